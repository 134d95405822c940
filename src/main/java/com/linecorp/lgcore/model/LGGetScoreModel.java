/*
 * A score request made of a txid and a list of ReqFactor. create builds the implementation from
 * both, and typeToken hands that class to code that reads it by type.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqFactor;
import java.lang.reflect.Type;
import java.util.List;

public abstract class LGGetScoreModel {

    public abstract String txid();

    public abstract List<ReqFactor> listFactor();

    public static LGGetScoreModel create(String txid, List<ReqFactor> listFactor) {
        return new AutoValue_LGGetScoreModel(txid, listFactor);
    }

    public static Type typeToken() {
        return AutoValue_LGGetScoreModel.class;
    }
}
