/*
 * Request extending ReqBase whose only added state is params, a list of ReqFactor entries that is
 * stored and returned by reference.
 */
package com.linecorp.game.ranking.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.List;

public class ReqGetScore extends ReqBase {

    private List<ReqFactor> params;

    public ReqGetScore() {
    }

    public List<ReqFactor> getParams() {
        return params;
    }

    public void setParams(final List<ReqFactor> params) {
        this.params = params;
    }
}
