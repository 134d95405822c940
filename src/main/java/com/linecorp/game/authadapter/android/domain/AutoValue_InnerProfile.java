/*
 * Immutable profile value with four required strings: displayName, mid, pictureUrl and
 * statusMessage. The constructor throws NullPointerException naming the first null argument, and
 * equals and hashCode both use all four fields, so two profiles built from the same strings are
 * equal and hash alike.
 */
package com.linecorp.game.authadapter.android.domain;

final class AutoValue_InnerProfile extends InnerProfile {

    private final String displayName;
    private final String mid;
    private final String pictureUrl;
    private final String statusMessage;

    AutoValue_InnerProfile(
            String displayName,
            String mid,
            String pictureUrl,
            String statusMessage) {
        if (displayName == null) {
            throw new NullPointerException("Null displayName");
        }
        this.displayName = displayName;
        if (mid == null) {
            throw new NullPointerException("Null mid");
        }
        this.mid = mid;
        if (pictureUrl == null) {
            throw new NullPointerException("Null pictureUrl");
        }
        this.pictureUrl = pictureUrl;
        if (statusMessage == null) {
            throw new NullPointerException("Null statusMessage");
        }
        this.statusMessage = statusMessage;
    }

    @Override
    public String displayName() {
        return displayName;
    }

    @Override
    public String mid() {
        return mid;
    }

    @Override
    public String pictureUrl() {
        return pictureUrl;
    }

    @Override
    public String statusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        // Prints every field verbatim, including pictureUrl and statusMessage.
        return "InnerProfile{"
                + "displayName=" + displayName + ", "
                + "mid=" + mid + ", "
                + "pictureUrl=" + pictureUrl + ", "
                + "statusMessage=" + statusMessage
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any InnerProfile, not only this class, and compares through the other object's
        // accessors; String.equals is case-sensitive, so "Bob" and "bob" differ.
        if (o instanceof InnerProfile) {
            InnerProfile that = (InnerProfile) o;
            return (this.displayName.equals(that.displayName()))
                    && (this.mid.equals(that.mid()))
                    && (this.pictureUrl.equals(that.pictureUrl()))
                    && (this.statusMessage.equals(that.statusMessage()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same fold as the other values: h starts at 1, then for each field it is multiplied by
        // 1000003 and XORed with that field's hash, so swapping two field values generally changes
        // h.
        int h =1;
        h *= 1000003;
        h ^= displayName.hashCode();
        h *= 1000003;
        h ^= mid.hashCode();
        h *= 1000003;
        h ^= pictureUrl.hashCode();
        h *= 1000003;
        h ^= statusMessage.hashCode();
        return h;
    }

}
