/*
 * A LINE profile's display name, mid, picture URL and status message. create builds an
 * AutoValue_InnerProfile, and type names that class.
 */
package com.linecorp.game.authadapter.android.domain;

import java.lang.reflect.Type;

/**
 * A LINE profile as the merge request returns it.
 */
public abstract class InnerProfile {

    public static final Type type = AutoValue_InnerProfile.class;

    public abstract String displayName();

    public abstract String mid();

    public abstract String pictureUrl();

    public abstract String statusMessage();

    public static InnerProfile create(String displayName, String mid, String pictureUrl, String statusMessage) {
        return new AutoValue_InnerProfile(displayName, mid, pictureUrl, statusMessage);
    }
}
