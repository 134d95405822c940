/*
 * A score update made of a txid and a list of ReqScoreDataWithFactorType entries. create builds
 * the implementation from both, and typeToken returns that class so a reader can build it by type.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class LGSetScoreModel {

    public abstract String txid();

    public abstract List<ReqScoreDataWithFactorType> inputScoreWithFactorType();

    public static LGSetScoreModel create(String txid, List<ReqScoreDataWithFactorType> inputScoreWithFactorType) {
        return new AutoValue_LGSetScoreModel(txid, inputScoreWithFactorType);
    }

    public static Type typeToken() {
        return AutoValue_LGSetScoreModel.class;
    }
}
