/*
 * Immutable value for LGUserDefaultInfoModel carrying a txid, three boxed integers and two
 * strings. The constructor checks the arguments in parameter order and throws NullPointerException
 * naming the first null one, so none of the six accessors can return null. equals, hashCode and
 * toString cover all six fields in the same order.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGUserDefaultInfoModel extends LGUserDefaultInfoModel {

    private final String txid;
    private final Integer start;
    private final Integer display;
    private final Integer factor;
    private final String contentId;
    private final String verifyToken;

    AutoValue_LGUserDefaultInfoModel(
        String txid,
        Integer start,
        Integer display,
        Integer factor,
        String contentId,
        String verifyToken) {
        // Checks run field by field, so when several arguments are null only the first in
        // parameter order is reported.
        if (txid == null) {
            throw new NullPointerException("Null txid");
        }
        this.txid = txid;
        if (start == null) {
            throw new NullPointerException("Null start");
        }
        this.start = start;
        if (display == null) {
            throw new NullPointerException("Null display");
        }
        this.display = display;
        if (factor == null) {
            throw new NullPointerException("Null factor");
        }
        this.factor = factor;
        if (contentId == null) {
            throw new NullPointerException("Null contentId");
        }
        this.contentId = contentId;
        if (verifyToken == null) {
            throw new NullPointerException("Null verifyToken");
        }
        this.verifyToken = verifyToken;
    }

    @Override
    public String txid() {
        return txid;
    }

    @Override
    public Integer start() {
        return start;
    }

    @Override
    public Integer display() {
        return display;
    }

    @Override
    public Integer factor() {
        return factor;
    }

    @Override
    public String contentId() {
        return contentId;
    }

    @Override
    public String verifyToken() {
        return verifyToken;
    }

    @Override
    public String toString() {
        return "LGUserDefaultInfoModel{"
             + "txid=" + txid + ", "
             + "start=" + start + ", "
             + "display=" + display + ", "
             + "factor=" + factor + ", "
             + "contentId=" + contentId + ", "
             + "verifyToken=" + verifyToken
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGUserDefaultInfoModel) {
            LGUserDefaultInfoModel that = (LGUserDefaultInfoModel) o;
            // The Integer fields are compared with equals, which compares values; reference
            // comparison would fail for separate boxed objects outside the small-integer cache,
            // such as two Integer objects each holding 1000.
            return (this.txid.equals(that.txid()))
                 && (this.start.equals(that.start()))
                 && (this.display.equals(that.display()))
                 && (this.factor.equals(that.factor()))
                 && (this.contentId.equals(that.contentId()))
                 && (this.verifyToken.equals(that.verifyToken()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field's hash; an Integer hashes to
        // its own value, so with start = 5 that step is h = h * 1000003 ^ 5, wrapping on overflow.
        int h = 1;
        h *= 1000003;
        h ^= txid.hashCode();
        h *= 1000003;
        h ^= start.hashCode();
        h *= 1000003;
        h ^= display.hashCode();
        h *= 1000003;
        h ^= factor.hashCode();
        h *= 1000003;
        h ^= contentId.hashCode();
        h *= 1000003;
        h ^= verifyToken.hashCode();
        return h;
    }
}
