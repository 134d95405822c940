/*
 * Immutable value for one page of a friends list: count, display, start and total as Double plus a
 * list of profiles. The constructor refuses any null, equals compares against any InnerFriendsList
 * through its accessors, and hashCode folds the same five fields. The contacts list is stored as
 * passed, so later changes to that list show through this object.
 */
package com.linecorp.game.authadapter.android.domain;

import java.util.List;

final class AutoValue_InnerFriendsList extends InnerFriendsList {

    private final Double count;
    private final Double display;
    private final Double start;
    private final Double total;
    private final List<AutoValue_InnerProfile> contacts;

    /**
     * Package-private, so only code in the domain package can build one; the checks run in
     * parameter order and the exception names the first null field.
     */
    AutoValue_InnerFriendsList(
            Double count,
            Double display,
            Double start,
            Double total,
            List<AutoValue_InnerProfile> contacts) {
        if (count == null) {
            throw new NullPointerException("Null count");
        }
        this.count = count;
        if (display == null) {
            throw new NullPointerException("Null display");
        }
        this.display = display;
        if (start == null) {
            throw new NullPointerException("Null start");
        }
        this.start = start;
        if (total == null) {
            throw new NullPointerException("Null total");
        }
        this.total = total;
        if (contacts == null) {
            throw new NullPointerException("Null contacts");
        }
        this.contacts = contacts;
    }

    @Override
    public Double count() {
        return count;
    }

    @Override
    public Double display() {
        return display;
    }

    @Override
    public Double start() {
        return start;
    }

    @Override
    public Double total() {
        return total;
    }

    @Override
    public List<AutoValue_InnerProfile> contacts() {
        return contacts;
    }

    @Override
    public String toString() {
        return "InnerFriendsList{"
                + "count=" + count + ", "
                + "display=" + display + ", "
                + "start=" + start + ", "
                + "total=" + total + ", "
                + "contacts=" + contacts
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InnerFriendsList) {
            InnerFriendsList that = (InnerFriendsList) o;
            // Double.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
            return (this.count.equals(that.count()))
                    && (this.display.equals(that.display()))
                    && (this.start.equals(that.start()))
                    && (this.total.equals(that.total()))
                    && (this.contacts.equals(that.contacts()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 1000003 then XORs in the field's hash,
        // with int overflow wrapping; after count the value is 1000003 ^ count.hashCode(). Field
        // order changes the result.
        int h =1;
        h *= 1000003;
        h ^= count.hashCode();
        h *= 1000003;
        h ^= display.hashCode();
        h *= 1000003;
        h ^= start.hashCode();
        h *= 1000003;
        h ^= total.hashCode();
        h *= 1000003;
        h ^= contacts.hashCode();
        return h;
    }

}
