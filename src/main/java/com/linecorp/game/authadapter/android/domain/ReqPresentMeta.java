package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * A present metadata request of the merge request: the content id, or none for all of them.
 */
public class ReqPresentMeta extends ReqBase {
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
