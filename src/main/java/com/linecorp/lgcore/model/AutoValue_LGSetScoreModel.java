/*
 * Immutable two-field value for LGSetScoreModel: the constructor rejects a null txid or a null
 * score list with a NullPointerException naming the field, and the accessors return the stored
 * references. equals and hashCode use the same two fields, so equal instances hash alike. The list
 * is stored as passed, so later changes to it by the caller show through the accessor, equals and
 * hashCode.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;

import java.util.List;

final class AutoValue_LGSetScoreModel extends LGSetScoreModel {

    private final String txid;
    private final List<ReqScoreDataWithFactorType> inputScoreWithFactorType;

    AutoValue_LGSetScoreModel(
        String txid,
        List<ReqScoreDataWithFactorType> inputScoreWithFactorType) {
        if (txid == null) {
            throw new NullPointerException("Null txid");
        }
        this.txid = txid;
        if (inputScoreWithFactorType == null) {
            throw new NullPointerException("Null inputScoreWithFactorType");
        }
        this.inputScoreWithFactorType = inputScoreWithFactorType;
    }

    @Override
    public String txid() {
        return txid;
    }

    @Override
    public List<ReqScoreDataWithFactorType> inputScoreWithFactorType() {
        return inputScoreWithFactorType;
    }

    @Override
    public String toString() {
        return "LGSetScoreModel{"
             + "txid=" + txid + ", "
             + "inputScoreWithFactorType=" + inputScoreWithFactorType
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matching on the abstract type lets any LGSetScoreModel implementation compare equal,
        // with its fields read through its accessors.
        if (o instanceof LGSetScoreModel) {
            LGSetScoreModel that = (LGSetScoreModel) o;
            return (this.txid.equals(that.txid()))
                 && (this.inputScoreWithFactorType.equals(that.inputScoreWithFactorType()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= txid.hashCode();
        h *= 1000003;
        h ^= inputScoreWithFactorType.hashCode();
        return h;
    }
}
