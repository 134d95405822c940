/*
 * Immutable record of three required strings: a txid, a contentId and a toUser recipient. The
 * constructor rejects null, and equals, hashCode and toString all use the three fields in that
 * order.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGSendPresentModel extends LGSendPresentModel {

    private final String txid;
    private final String contentId;
    private final String toUser;

    AutoValue_LGSendPresentModel(
            String txid,
            String contentId,
            String toUser) {
        // An empty string passes these checks; only null fails, and the exception names the first
        // null argument in parameter order.
        if (txid == null) {
            throw new NullPointerException("Null txid");
        }
        this.txid = txid;
        if (contentId == null) {
            throw new NullPointerException("Null contentId");
        }
        this.contentId = contentId;
        if (toUser == null) {
            throw new NullPointerException("Null toUser");
        }
        this.toUser = toUser;
    }

    @Override
    public String txid() {
        return txid;
    }

    @Override
    public String contentId() {
        return contentId;
    }

    @Override
    public String toUser() {
        return toUser;
    }

    @Override
    public String toString() {
        return "LGSendPresentModel{"
                + "txid=" + txid + ", "
                + "contentId=" + contentId + ", "
                + "toUser=" + toUser
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGSendPresentModel) {
            LGSendPresentModel that = (LGSendPresentModel) o;
            return (this.txid.equals(that.txid()))
                 && (this.contentId.equals(that.contentId()))
                 && (this.toUser.equals(that.toUser()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing walks txid, contentId, then toUser. A txid with hash 97 gives 1000003 ^ 97 =
        // 999970 after the first round, and the next two rounds multiply and XOR again, wrapping
        // on int overflow.
        int h = 1;
        h *= 1000003;
        h ^= this.txid.hashCode();
        h *= 1000003;
        h ^= this.contentId.hashCode();
        h *= 1000003;
        h ^= this.toUser.hashCode();
        return h;
    }

}
