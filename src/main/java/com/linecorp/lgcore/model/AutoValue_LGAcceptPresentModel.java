/*
 * Immutable implementation of LGAcceptPresentModel holding a transaction id and a present id. Its
 * package-private constructor stores both unchanged, and each accessor returns its own field.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGAcceptPresentModel extends LGAcceptPresentModel {

    private final String txid;
    private final String presentId;

    AutoValue_LGAcceptPresentModel(String txid, String presentId) {
        this.txid = txid;
        this.presentId = presentId;
    }

    @Override public String txid() {
        return txid;
    }

    @Override public String presentId() {
        return presentId;
    }

    /**
     * Prints both fields by name, with a null shown as the text null.
     */
    @Override public String toString() {
        return "LGAcceptPresentModel{"
                + "txid=" + txid
                + ", presentId=" + presentId
                + "}";
    }
}
