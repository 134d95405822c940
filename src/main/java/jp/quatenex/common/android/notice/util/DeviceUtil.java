/*
 * Reads device and app facts used for target matching: the OS release string and model from Build,
 * and the app's versionName from the package manager through the configured context. An empty
 * string stands in when that versionName is null or the package isn't found.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.quatenex.common.android.notice.LineNoticeConfig;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getPlatformVer() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVer() {
        try {
            Context context = LineNoticeConfig.getContext();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDevice() {
        return Build.MODEL;
    }
}
