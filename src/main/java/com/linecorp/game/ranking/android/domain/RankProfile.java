/*
 * Immutable profile of one ranked user: the four strings are set once in the constructor and only
 * read afterwards. RankProfileWithScore copies them through these getters to add a best score.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * The profile of a user in a ranking.
 */
public class RankProfile {
    private final String mid;
    private final String displayName;
    private final String pictureUrl;
    private final String statusMessage;

    public RankProfile(String mid, String displayName, String pictureUrl, String statusMessage) {
        this.mid = mid;
        this.displayName = displayName;
        this.pictureUrl = pictureUrl;
        this.statusMessage = statusMessage;
    }

    public String getMid() {
        return mid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
