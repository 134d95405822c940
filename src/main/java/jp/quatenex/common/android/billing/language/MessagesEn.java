/*
 * English messages, which MessagesFactory returns for any locale flag without its own set. Many
 * numbered errors reuse a few shared texts: try again, network, payment failed, payment canceled
 * and check payment history, so editing one shared method changes every code that calls it.
 */
package jp.quatenex.common.android.billing.language;

/**
 * Package-private: code outside this package gets it through MessagesFactory.
 */
class MessagesEn implements Messages {

    public String getErrorNetwork() {
        return "Cannot connect to the server. Please check your network connection.";
    }
    
    /**
     * Not part of Messages; shared by the texts for 101, 122, 199, 201 and 299.
     */
    public String getErrorTryAgain() {
        return "An error occurred. Please try again later.";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }
    
    @Override
    public String getError102() {
        return "Only one item can be purchased at a time.";
    }

    @Override
    public String getError121() {
        // Same words as getErrorTryAgain but written out, so editing getErrorTryAgain does not
        // change this text.
        return "An error occurred. Please try again later.";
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
        return "Cannot connect to the server. Please try again later.";
    }
    
    @Override
    public String getError293() {
        return "Please log in to make a purchase.";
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
        // \r\n splits the message into two lines.
        return "Please check your network connection.\r\nIf you have any questions about your payment, please contact customer support.";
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
     * Shared by 399, 401, 492, 493 and 499.
     */
    public String getCheckOrderList() {
        return "The payment was not completed normally. Please check your payment history.\r\nIf you have any questions, please contact customer support.";
    }

    @Override
    public String getError599() {
        // Empty, so in English a code outside 1xx–4xx gets no text from ErrorMsgHandler.
        return "";
    }
    
    @Override
    public String getPurchaseSuccess() {
        return "The payment has been completed.";
    }
    
    /**
     * Shared by 301 and 442.
     */
    public String getPurchaseFailed() {
        return "The payment failed. Please try again from the beginning.";
    }
    
    /**
     * Shared by 302 and 443.
     */
    public String getPurchaseCanceled() {
        return "The payment was canceled.";
    }

    @Override
    public String getPurchasing() {
        return "Purchasing…";
    }

}
