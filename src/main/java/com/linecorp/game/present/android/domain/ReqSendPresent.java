package com.linecorp.game.present.android.domain;

/**
 * The body of a send present request.
 */
public class ReqSendPresent {
    private String contentId;
    private String to;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
