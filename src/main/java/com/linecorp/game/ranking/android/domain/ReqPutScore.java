/*
 * Request extending ReqBase whose only added state is params, a list of ReqScoreData entries that
 * is stored and returned by reference.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.List;

public class ReqPutScore extends ReqBase {

    private List<ReqScoreData> params;

    public ReqPutScore() {
    }

    public List<ReqScoreData> getParams() {
        return params;
    }

    public void setParams(final List<ReqScoreData> params) {
        this.params = params;
    }
}
