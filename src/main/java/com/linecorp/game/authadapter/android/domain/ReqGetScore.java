package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.List;

/**
 * The body of a score request of the merge request.
 */
public class ReqGetScore extends ReqBase {
    private List<Factor> params;

    public List<Factor> getParams() {
        return params;
    }

    public void setParams(final List<Factor> params) {
        this.params = params;
    }
}
