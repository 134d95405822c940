package jp.quatenex.common.android.billing.language;

class MessagesJa implements Messages {

    public String getErrorNetwork() {
        return "サーバーに接続できません。ネットワーク接続を確認してください。";
    }
    
    public String getErrorTryAgain() {
        return "エラーが発生しました。しばらくしてから再度お試しください。";
    }

    @Override
    public String getError101() {
        return getErrorTryAgain();
    }
    
    @Override
    public String getError102() {
        return "商品は1回に1つだけ購入できます。";
    }

    @Override
    public String getError121() {
        return "エラーが発生しました。しばらくしてから再度お試しください。";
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
        return "サーバーに接続できません。しばらくしてから再度接続してください。";
    }
    
    @Override
    public String getError293() {
        return "購入するにはログインが必要です。";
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
        return "ネットワーク接続を確認してください。\r\n決済内容についてのお問い合わせは、カスタマーサポートまでご連絡ください。";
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
        return "決済が正常に処理されませんでした。決済履歴を確認してください。\r\nお問い合わせは、カスタマーサポートまでご連絡ください。";
    }

    @Override
    public String getError599() {
        return "";
    }
    
    @Override
    public String getPurchaseSuccess() {
        return "決済が完了しました。";
    }
    
    public String getPurchaseFailed() {
        return "決済できませんでした。最初からやり直してください。";
    }
    
    public String getPurchaseCanceled() {
        return "決済がキャンセルされました。";
    }

    @Override
    public String getPurchasing() {
        return "決済中…";
    }

    @Override
    public String getRestoreProgress() {
        return "購入履歴を復元中…";
    }

    @Override
    public String getRestoreFail() {
        return "購入履歴を復元できませんでした。しばらくしてから再度お試しください。";
    }

    @Override
    public String getSubscriptionNotExist() {
        return "定期購入が見つかりません。";
    }

    @Override
    public String getSubscriptionValidationFail() {
        return "定期購入を確認できませんでした。しばらくしてから再度お試しください。";
    }

}
