/*
 * Wraps one deviceId; create builds the implementation directly, and typeToken names the same
 * class for readers.
 */
package com.linecorp.lgcore.model;

import java.lang.reflect.Type;

public abstract class LGPushRegisterModel {

    public abstract String deviceId();

    public static LGPushRegisterModel create(String deviceId) {
        return new AutoValue_LGPushRegisterModel(deviceId);
    }

    public static Type typeToken() {
        return AutoValue_LGPushRegisterModel.class;
    }
}
