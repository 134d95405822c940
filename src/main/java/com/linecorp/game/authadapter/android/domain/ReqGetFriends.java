package com.linecorp.game.authadapter.android.domain;

/**
 * The page of a friends request of the merge request (sent as "?start=..&display=..").
 */
public class ReqGetFriends {
    private int start;
    private int display;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}
