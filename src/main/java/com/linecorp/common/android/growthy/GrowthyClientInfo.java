/*
 * Holds the client facts that DeviceInfos fills in. The fields are package-private, so only this
 * package sets them, and toString prints every one.
 */
package com.linecorp.common.android.growthy;

/**
 * What Growthy reports of this client: the SDK, the app, the device and the user.
 */
public class GrowthyClientInfo {
    /**
     * Every field stays null, or 0 for loginType, until DeviceInfos.getClientInfo sets it.
     */
    String sdkVersion;
    String appId;
    String uuid;
    String userId;
    int loginType;
    String marketCode;
    String osVersion;
    String model;
    String appVersion;
    String country;
    String language;

    public GrowthyClientInfo() {
    }

    @Override
    public String toString() {
        return "GrowthyClientInfo{sdkVersion=" + sdkVersion + ", appId=" + appId + ", uuid=" + uuid + ", userId=" + userId
                + ", loginType=" + loginType + ", marketCode=" + marketCode + ", osVersion=" + osVersion + ", model=" + model
                + ", appVersion=" + appVersion + ", country=" + country + ", language=" + language + "}";
    }
}
