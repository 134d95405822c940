/*
 * Keeps the start and display numbers of a friends request as boxed Integers that may be null;
 * LGGetFriendsRequestModel.typeToken names this class, so a reader of that type builds this one.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGGetFriendsRequestModel extends LGGetFriendsRequestModel {

    private final Integer start;
    private final Integer display;

    AutoValue_LGGetFriendsRequestModel(Integer start, Integer display) {
        this.start = start;
        this.display = display;
    }

    @Override public Integer start() {
        return start;
    }

    @Override public Integer display() {
        return display;
    }

    @Override public String toString() {
        // A null field prints as null, e.g. start null and display 20 give
        // LGGetFriendsRequestModel{start=null, display=20}.
        return "LGGetFriendsRequestModel{"
                + "start=" + start
                + ", display=" + display
                + "}";
    }
}
