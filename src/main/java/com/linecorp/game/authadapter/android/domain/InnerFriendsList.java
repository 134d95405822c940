/*
 * One page of friends: count, display, start and total as Doubles, plus the contact profiles.
 * createEmpty returns a page of zeros with an empty contact list, and type names the
 * AutoValue_InnerFriendsList class.
 */
package com.linecorp.game.authadapter.android.domain;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of LINE friends as the merge request returns it.
 */
public abstract class InnerFriendsList {

    public static final Type type = AutoValue_InnerFriendsList.class;

    public abstract Double count();

    public abstract Double display();

    public abstract Double start();

    public abstract Double total();

    public abstract List<? extends InnerProfile> contacts();

    public static InnerFriendsList createEmpty() {
        return new AutoValue_InnerFriendsList(0d, 0d, 0d, 0d, new ArrayList<AutoValue_InnerProfile>());
    }
}
