/*
 * Pairs a txid with a list of ReqFactor for a score request built by LGGetScoreModel.create. The
 * list is kept by reference, not copied, and toString prints it with the list's own toString after
 * the txid.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqFactor;
import java.util.List;

final class AutoValue_LGGetScoreModel extends LGGetScoreModel {

    private final String txid;
    private final List<ReqFactor> listFactor;

    AutoValue_LGGetScoreModel(String txid, List<ReqFactor> listFactor) {
        this.txid = txid;
        this.listFactor = listFactor;
    }

    @Override public String txid() {
        return txid;
    }

    @Override public List<ReqFactor> listFactor() {
        return listFactor;
    }

    @Override public String toString() {
        return "LGGetScoreModel{"
                + "txid=" + txid
                + ", listFactor=" + listFactor
                + "}";
    }
}
