/*
 * Immutable value holder for a txid string and two Integer numbers, startIdx and count, each
 * required to be non-null when it is built. Equality and hashing use all three fields by value, so
 * two instances built from equal values match as set members and map keys.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGPendingListModel extends LGPendingListModel {

    private final String txid;
    private final Integer startIdx;
    private final Integer count;

    AutoValue_LGPendingListModel(
            String txid,
            Integer startIdx,
            Integer count) {
        // Checks run in parameter order, so when several arguments are null the exception names
        // only the first. No range check is made, so a negative or zero startIdx or count is kept
        // as given.
        if (txid == null) {
            throw new NullPointerException("Null txid");
        }
        this.txid = txid;
        if (startIdx == null) {
            throw new NullPointerException("Null startIdx");
        }
        this.startIdx = startIdx;
        if (count == null) {
            throw new NullPointerException("Null count");
        }
        this.count = count;
    }

    @Override
    public String txid() {
        return txid;
    }

    @Override
    public Integer startIdx() {
        return startIdx;
    }

    @Override
    public Integer count() {
        return count;
    }

    @Override
    public String toString() {
        return "LGPendingListModel{"
                + "txid=" + txid + ", "
                + "startIdx=" + startIdx + ", "
                + "count=" + count
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGPendingListModel) {
            LGPendingListModel that = (LGPendingListModel) o;
            return (this.txid.equals(that.txid()))
                 && (this.startIdx.equals(that.startIdx()))
                 && (this.count.equals(that.count()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode is the int value itself, so a count of 10 contributes exactly 10 in the
        // last XOR step.
        int h = 1;
        h *= 1000003;
        h ^= this.txid.hashCode();
        h *= 1000003;
        h ^= this.startIdx.hashCode();
        h *= 1000003;
        h ^= this.count.hashCode();
        return h;
    }

}
