/*
 * Gathers what the device and app report to Growthy, either as a GrowthyClientInfo object or as
 * the comma-joined X-Growthy-UA string. Both paths read the SDK version, OS release, model, app
 * version name, country and language in the same way, through the two private helpers. Missing
 * values come out as empty strings, and the country falls back to the default locale and then to
 * ZZ.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The client's facts as Growthy reports them: the client info and the X-Growthy-UA value.
 */
class DeviceInfos {
    private static final String TAG = DeviceInfos.class.getSimpleName();

    private DeviceInfos() {
    }

    /**
     * Fills a new info object: the caller's ids pass through unchanged, and the device fields are
     * read at call time.
     */
    static GrowthyClientInfo getClientInfo(Context context, String appId, String uuid, String userId, int loginType, String marketCode) {
        GrowthyClientInfo info = new GrowthyClientInfo();
        info.sdkVersion = Constants.getVersion();
        info.appId = appId;
        info.uuid = uuid;
        info.userId = userId;
        info.loginType = loginType;
        info.marketCode = marketCode;
        info.osVersion = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        info.appVersion = getAppVersion(context);
        info.country = getCountryCode(context);
        info.language = Locale.getDefault().getLanguage();
        return info;
    }

    /**
     * GROWTHY/ver,2(android),osVersion,model,appVersion,country,language,uuid,userId,loginType,providerKey,marketCode,instanceId,sessionId
     * (no ';': the header joins its parts with ';')
     */
    static String getGrowthyUa(GrowthyContext context) {
        Context androidContext = context.getApplicationContext();
        // The array order is the field order of the Javadoc above, and a null part becomes an
        // empty field, so the positions never shift.
        String[] parts = {
                "GROWTHY/" + Constants.getVersion(), "2", Build.VERSION.RELEASE, Build.MODEL, getAppVersion(androidContext),
                getCountryCode(androidContext), Locale.getDefault().getLanguage(), UUIDManager.get(androidContext),
                context.getUserId(), String.valueOf(context.getLoginType().getValue()), context.getProviderKey(),
                context.getMarketCode(), context.getInstanceID(), context.getSessionID()
        };
        StringBuilder ua = new StringBuilder();
        for (String part : parts) {
            if (ua.length() > 0) {
                ua.append(',');
            }
            // Commas and semicolons inside a part become underscores, so a model such as "A,B" is
            // sent as "A_B" and the value keeps exactly fourteen fields.
            ua.append(part == null ? "" : part.replace(',', '_').replace(';', '_'));
        }
        return ua.toString();
    }

    /**
     * Returns the version name of the app's own package, or an empty string when that name is null
     * or the package lookup fails.
     */
    private static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            GLog.e(TAG, "no package info", e);
            return "";
        }
    }

    private static String getCountryCode(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Example: if both the configuration country and the default country are empty, the result
        // is "ZZ", and "jp" becomes "JP". The English locale keeps the upper-casing independent of
        // the device language.
        return TextUtils.isEmpty(country) ? "ZZ" : country.toUpperCase(Locale.ENGLISH);
    }
}
