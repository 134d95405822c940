/*
 * Holds process-wide static references to the application context and the current Activity, and
 * answers package queries about version, permissions and meta-data through that context.
 * initialize must run before any method that uses the context. Only its first call takes effect,
 * and it also captures the package name. Setting, clearing and reading these references goes
 * through a shared lock, except removeActivity.
 */
package com.linecorp.lgcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCoreApplication;

import java.util.List;

public class LGResourceUtil {
    private static final String TAG = "LGResourceUtil";
    /**
     * Monitor for initialize, setActivity, getContext and getActivity. removeActivity and the
     * package queries do not take it.
     */
    private static final Object lock = new Object[0];

    private static Context sAppContext = null;
    private static Activity sActivity = null;

    /**
     * Empty until initialize. The two version getters look up this name, while checkPermissions
     * and getMetaDataWithKey ask the context again.
     */
    private static String sPackageName = "";

    private LGResourceUtil() {
    }

    public static LGCoreApplication getApplication() {
        // The check only logs. The cast runs regardless, so it throws ClassCastException when the
        // application is not an LGCoreApplication, and returns null before initialize.
        if (sAppContext instanceof LGCoreApplication) {
            Log.d(TAG, "sAppContext is LGCoreApplication.");
        }
        return (LGCoreApplication) sAppContext;
    }

    public static void initialize(Context appContext) {
        synchronized (lock) {
            if (sAppContext == null) {
                // Keeping the application context means a passed Activity is not retained. Later
                // initialize calls are ignored, even with a different context.
                sAppContext = appContext.getApplicationContext();
                sPackageName = sAppContext.getPackageName();
                Log.d(TAG, "sAppContext:" + sAppContext + ",packageName:" + sPackageName);
            }
        }
    }

    public static void setActivity(Activity activity) {
        synchronized (lock) {
            // Compares references, so passing the current Activity again changes nothing.
            if (sActivity != activity) {
                Log.d(TAG, "before sActivity:" + sActivity);
                sActivity = activity;
                Log.d(TAG, "after sActivity:" + sActivity);
            } else {
                Log.d(TAG, "same sActivity:" + sActivity);
            }
        }
    }

    public static void removeActivity() {
        sActivity = null;
    }

    public static Context getContext() {
        synchronized (lock) {
            return sAppContext;
        }
    }

    public static Activity getActivity() {
        synchronized (lock) {
            return sActivity;
        }
    }

    public static String getAppVersion() {
        // Returns "" and logs when the package is not found. versionCode is read only for the log
        // line.
        String versionName = "";
        int versionCode = 0;

        try {
            PackageInfo pi = sAppContext.getPackageManager().getPackageInfo(sPackageName, 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;

            Log.d(TAG, "AppVersion:" + versionName + ", AppVersionCode:" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        return versionName;
    }

    public static int getAppVersionCode() {
        // Returns 0 when the package is not found.
        int versionCode = 0;

        try {
            PackageInfo pi = sAppContext.getPackageManager().getPackageInfo(sPackageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        return versionCode;
    }

    /**
     * Returns true only if all given permission are granted to the application.
     */
    public static boolean checkPermissions(final List<String> permissions) {
        Log.d(TAG, "Check permissions: " + permissions);

        // Each permission must be defined on the device and granted to this package, and the first
        // that fails returns false. An empty list returns true.
        final PackageManager pm = sAppContext.getPackageManager();
        for (final String permission : permissions) {
            try {
                Log.d(TAG, "Check permission: " + permission);
                PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                Log.d(TAG, "Check permission : " + permission + " protection level : "
                        + pi.protectionLevel);
            } catch (PackageManager.NameNotFoundException e1) {
                Log.e(TAG, "Not found permission : " + permission);
                return false;
            }
            // Reached only for a permission that exists, to check that it is granted.
            if (pm.checkPermission(permission, sAppContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Not granted permission : " + permission);
                return false;
            }
        }
        return true;
    }

    public static String getMetaDataWithKey(String key) {
        String metaValue = "";

        PackageManager pm = sAppContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(sAppContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key gives "". Other values go through String.valueOf,
            // so an integer 42 comes back as "42".
            Object value = applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
            metaValue = value == null ? "" : String.valueOf(value);

            Log.d(TAG, "Check meta-data: " + metaValue);
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e(TAG, "Not found application info.");
        }

        return metaValue;
    }
}
