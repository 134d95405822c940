/*
 * Immutable wrapper around one required deviceId string. Equality, hashing and the text form all
 * depend on that single value.
 */
package com.linecorp.lgcore.model;

final class AutoValue_LGPushRegisterModel extends LGPushRegisterModel {

    private final String deviceId;

    AutoValue_LGPushRegisterModel(
            String deviceId) {
        // An empty deviceId passes; only null is rejected.
        if (deviceId == null) {
            throw new NullPointerException("Null deviceId");
        }
        this.deviceId = deviceId;
    }

    @Override
    public String deviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "LGPushRegisterModel{"
                + "deviceId=" + deviceId
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LGPushRegisterModel) {
            LGPushRegisterModel that = (LGPushRegisterModel) o;
            return (this.deviceId.equals(that.deviceId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For a deviceId of "a" (hash 97): h becomes 1000003, and 1000003 ^ 97 = 999970 is
        // returned.
        int h = 1;
        h *= 1000003;
        h ^= this.deviceId.hashCode();
        return h;
    }

}
