/*
 * Immutable value of the six fields a push device registration sends. It is built only through
 * create, which passes them in the same order to the AutoValue-generated subclass.
 */
package com.linecorp.game.pushadapter.android.http.domain;

/**
 * The body of a push device registration.
 */
public abstract class ReqRegisterBody {

    public abstract String appId();

    public abstract String deviceId();

    public abstract String mid();

    public abstract String notifySvc();

    public abstract String countryCd();

    public abstract String langCd();

    public static ReqRegisterBody create(String appId, String deviceId, String mid, String notifySvc,
            String countryCd, String langCd) {
        return new AutoValue_ReqRegisterBody(appId, deviceId, mid, notifySvc, countryCd, langCd);
    }
}
