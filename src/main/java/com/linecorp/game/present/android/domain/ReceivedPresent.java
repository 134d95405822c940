package com.linecorp.game.present.android.domain;

/**
 * A present waiting in the box: its id (what acceptPresent sends back), its content and its sender.
 */
public class ReceivedPresent {
    private String id;
    private String contentId;
    private String from;

    public String getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getFrom() {
        return from;
    }
}
