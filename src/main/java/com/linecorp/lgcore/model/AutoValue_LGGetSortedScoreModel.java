/*
 * Carries a txid plus factor, start and count for a sorted-score request, and
 * LGGetSortedScoreModel names this class through typeToken. The three numbers are boxed Integers,
 * so any may be null and a caller that unboxes them must check first.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGGetSortedScoreModel extends LGGetSortedScoreModel {

    private final String txid;
    private final Integer factor;
    private final Integer start;
    private final Integer count;

    AutoValue_LGGetSortedScoreModel(String txid, Integer factor, Integer start, Integer count) {
        this.txid = txid;
        this.factor = factor;
        this.start = start;
        this.count = count;
    }

    @Override public String txid() {
        return txid;
    }

    @Override public Integer factor() {
        return factor;
    }

    @Override public Integer start() {
        return start;
    }

    @Override public Integer count() {
        return count;
    }

    @Override public String toString() {
        // Fields appear in constructor order, e.g. LGGetSortedScoreModel{txid=t1, factor=0,
        // start=1, count=10}.
        return "LGGetSortedScoreModel{"
                + "txid=" + txid
                + ", factor=" + factor
                + ", start=" + start
                + ", count=" + count
                + "}";
    }
}
