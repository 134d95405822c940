package com.linecorp.game.pushadapter.android.core;

import com.google.common.base.MoreObjects;

/**
 * 등록 되었을 때 DeviceId등의 정보를 Native 객체로 저장하는 Class
 * PushServer에 등록을 요청하기 전에 Native 객체에 임시로 저장 후
 * 정상적으로 등록되었다면 SharedPreference에 다시 저장함(overwrite).
 */
public class PushAdapterDeviceInfo {
    private final String deviceId;
    private final String mid;
    private final String countryCd;
    private final String langCd;

    public PushAdapterDeviceInfo(String deviceId, String mid, String countryCd, String langCd) {
        this.deviceId = deviceId;
        this.mid = mid;
        this.countryCd = countryCd;
        this.langCd = langCd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMid() {
        return mid;
    }

    public String getCountryCd() {
        return countryCd;
    }

    public String getLangCd() {
        return langCd;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).toString();
    }
}
