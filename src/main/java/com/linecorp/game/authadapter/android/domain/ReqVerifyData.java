package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * The body of a verify request: the encrypted "mid,accessToken" of the logged-in user.
 */
public class ReqVerifyData extends ReqBase {
    private String reqStr;

    public String getReqStr() {
        return reqStr;
    }

    public void setReqStr(String reqStr) {
        this.reqStr = reqStr;
    }
}
