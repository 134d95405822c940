/*
 * Request extending ReqBase with a single ReqFactorWithToken param, where ReqGetScore instead
 * carries a list of ReqFactor.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

public class ReqGetScores extends ReqBase {

    private ReqFactorWithToken param;

    public ReqGetScores() {
    }

    public ReqFactorWithToken getParam() {
        return param;
    }

    public void setParam(final ReqFactorWithToken param) {
        this.param = param;
    }
}
