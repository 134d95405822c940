/*
 * Supplies Traditional Chinese text for the billing flow's numbered error codes and purchase
 * states, with each method returning a fixed literal. Several codes reuse one helper's text:
 * try-again for 101, 122, 199, 201 and 299, network for 291, failed and canceled for 301/442 and
 * 302/443, and the order-history text for 399, 401, 492, 493 and 499. With no fields, every call
 * is independent of any earlier one.
 */
package jp.quatenex.common.android.billing.language;

class MessagesZhTw implements Messages {

    public String getErrorNetwork() {
        return "無法連接至伺服器，請確認網路連線狀況。";
    }
    
    public String getErrorTryAgain() {
        return "發生錯誤。請再試一次。";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }
    
    @Override
    public String getError102() {
        return "您一次僅能購買一項商品";
    }

    @Override
    public String getError121() {
        // Repeats getErrorTryAgain's literal instead of calling it, so a change to that helper
        // does not reach code 121.
        return "發生錯誤。請再試一次。";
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
        return "伺服器發生問題，請稍後再試一次。";
    }
    
    @Override
    public String getError293() {
        return "如需購買，請先登入。";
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
        return "請確認網路的連線狀況\r\n若訂單記錄內有您未曾購買的商品，請與我們聯絡。";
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
        // The compiler folds these constant literals into one string, with one CR LF between the
        // two parts.
        return "結帳手續未能正常結束，請確認您的訂單記錄。\r\n" +
                "若這不是您購買的商品，請與我們聯絡。";
    }

    @Override
    public String getError599() {
        return "";
    }
    
    @Override
    public String getPurchaseSuccess() {
        return "結帳成功";
    }
    
    public String getPurchaseFailed() {
        return "目前無法結帳，請稍後再試。";
    }
    
    public String getPurchaseCanceled() {
        return "您的訂單已取消完畢";
    }

    @Override
    public String getPurchasing() {
        return "結帳中…";
    }

}
