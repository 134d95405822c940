/*
 * Supplies Simplified Chinese text for the billing flow's numbered error codes and purchase
 * states, with each method returning a fixed literal. Many codes share one message through helper
 * getters: try-again for 101, 122, 199, 201 and 299, network for 291, failed and canceled for
 * 301/442 and 302/443, and the order-history text for 399, 401, 492, 493 and 499. The class has no
 * fields, so there is no shared state and no required call order.
 */
package jp.quatenex.common.android.billing.language;

class MessagesZhCn implements Messages {

    public String getErrorNetwork() {
        return "无法连接网络。请检查网络连接。";
    }
    
    public String getErrorTryAgain() {
        return "发生错误，请重试。";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }
    
    @Override
    public String getError102() {
        return "每次只能购买一种商品。";
    }

    @Override
    public String getError121() {
        // Holds a copy of getErrorTryAgain's text rather than calling it, so the two can drift
        // apart if only one is edited.
        return "发生错误，请重试。";
    }

    @Override
    public String getError122() {
        return getErrorTryAgain();
    }

    @Override
    public String getError199() {
        return getErrorTryAgain();
    }

    @Override
    public String getError201() {
        return getErrorTryAgain();
    }

    @Override
    public String getError291() {
        return getErrorNetwork();
    }
    
    @Override
    public String getError292() {
        return "服务器发生错误，请稍后再试。";
    }
    
    @Override
    public String getError293() {
        return "购买商品需要登陆。";
    }

    @Override
    public String getError299() {
        return getErrorTryAgain();
    }

    @Override
    public String getError301() {
        return getPurchaseFailed();
    }

    @Override
    public String getError302() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError399() {
        return getCheckOrderList();
    }

    @Override
    public String getError401() {
        return getCheckOrderList();
    }

    @Override
    public String getError442() {
        return getPurchaseFailed();
    }
    
    @Override
    public String getError443() {
        return getPurchaseCanceled();
    }

    @Override
    public String getError491() {
        // The CR LF pair splits the text into two lines.
        return "请检查网络连接。\r\n交易记录中若出现您未曾购买过的商品，请查询帮助。";
    }

    @Override
    public String getError492() {
        return getCheckOrderList();
    }

    @Override
    public String getError493() {
        return getCheckOrderList();
    }

    @Override
    public String getError499() {
        return getCheckOrderList();
    }
    
    public String getCheckOrderList() {
        // Both literals are constants, so the compiler joins them into one string with a single CR
        // LF between the two parts.
        return "交易未完成，请确认交易记录。\r\n" +
                "若出现您未曾购买过的商品，请查询帮助。";
    }

    @Override
    public String getError599() {
        return "";
    }
    
    @Override
    public String getPurchaseSuccess() {
        return "交易成功";
    }
    
    public String getPurchaseFailed() {
        return "未完成结算，请重试。";
    }
    
    public String getPurchaseCanceled() {
        return "成功取消购买。";
    }

    @Override
    public String getPurchasing() {
        return "交易中…";
    }

}
