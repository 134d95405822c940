package com.linecorp.game.present.android.domain;

/**
 * The body of an accept present request: the id of the present in the box.
 */
public class ReqAcceptPresent {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
