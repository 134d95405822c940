package com.linecorp.game.pushadapter.android.http.domain;

import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * The answer of a push device registration.
 */
public abstract class ResRegisterBody {

    public static final Type type = AutoValue_ResRegisterBody.class;

    public abstract Boolean success();

    public abstract JsonObject data();
}
