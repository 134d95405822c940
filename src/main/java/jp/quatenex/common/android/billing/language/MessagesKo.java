/*
 * Supplies Korean text for the billing flow's numbered error codes and purchase states, with each
 * method returning a fixed string literal. Most error getters delegate to a few shared helpers, so
 * one message serves several codes: the try-again text for 101, 122, 199, 201 and 299, the network
 * text for 291, the failed and canceled texts for 301/442 and 302/443, and the order-history text
 * for 399, 401, 492, 493 and 499. The class has no fields, so calls need no particular order and
 * every instance returns the same strings.
 */
package jp.quatenex.common.android.billing.language;

class MessagesKo implements Messages {

    public String getErrorNetwork() {
        return "서버에 접속할 수 없습니다. 네트워크 연결을 확인해 주십시오.";
    }
    
    public String getErrorTryAgain() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }
    
    @Override
    public String getError102() {
        return "상품구입은 1회에 1개 상품만 구입할 수 있습니다.";
    }

    /**
     * Returns its own literal, which matches getErrorTryAgain's text, so editing that helper
     * leaves code 121 unchanged.
     */
    @Override
    public String getError121() {
        return "오류가 발생했습니다. 잠시 후 다시 해 주세요.";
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
        return "서버연결을 할 수 없습니다. 잠시 후에 다시 연결해 주세요.";
    }
    
    @Override
    public String getError293() {
        return "구입하시려면 로그인 하셔야 합니다.";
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
        // The embedded CR LF pair splits this text into two lines, and only code 491 uses it.
        return "네트워크 연결을 확인해 주십시오.\r\n결제내역에 문의가 있으시면, 고객센터로 연락해주시기 바랍니다.";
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
    
    /**
     * Five error codes return this text, so any change here reaches all of them at once.
     */
    public String getCheckOrderList() {
        return "결제가 정상처리 되지 않았습니다. 결제 내역을 확인해주세요.\r\n문의할 사항이 있으시면, 고객센터로 연락해주시기 바랍니다.";
    }

    @Override
    public String getError599() {
        return "";
    }
    
    @Override
    public String getPurchaseSuccess() {
        return "결제가 완료되었습니다.";
    }
    
    /**
     * Codes 301 and 442 both resolve here.
     */
    public String getPurchaseFailed() {
        return "결제가 되지 않았습니다. 처음부터 다시 시도해주세요.";
    }
    
    /**
     * Codes 302 and 443 both resolve here.
     */
    public String getPurchaseCanceled() {
        return "결제가 취소되었습니다.";
    }

    @Override
    public String getPurchasing() {
        return "결제중…";
    }

}
