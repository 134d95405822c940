/*
 * Start and display numbers of a friends request; typeToken names the implementing class for
 * readers.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGGetFriendsRequestModel {

    public abstract Integer start();

    public abstract Integer display();

    public static Type typeToken() {
        return AutoValue_LGGetFriendsRequestModel.class;
    }
}
