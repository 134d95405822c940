/*
 * Device facts the SDK reads: model name, screen size in pixels, display scale and a country code
 * for a context.
 */
package com.linecorp.pion.promotion.internal.data;

import android.content.Context;
import android.graphics.Point;

public interface DeviceUtilInterface {
    String getDeviceModel();

    Point getScreenPixels();

    float getScale();

    String getCountryCode(Context context);
}
