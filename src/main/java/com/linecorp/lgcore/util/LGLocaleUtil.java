package com.linecorp.lgcore.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class LGLocaleUtil {

    public static String getCountryCodeBySim(Context appContext) {
        final TelephonyManager telMgr =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        final String result = telMgr.getSimCountryIso().toUpperCase(Locale.ENGLISH);
        return result;
    }

    public static String getCountryCodeByLocale() {
        final Locale locale = Locale.getDefault();
        final String result = locale.getCountry().toUpperCase(Locale.ENGLISH);
        return result;
    }

    public static String getCountryCodeByConfig(Context appContext) {
        final Locale locale = appContext.getResources().getConfiguration().locale;
        final String result = locale.getCountry();
        return result;
    }

    public static String getCountryCode(Context appContext) {
        String result;

        // 심 상태를 확인하여 성공하면 해당 국가코드를 반환하고 실패하면 다음 방법으로 국가코드 구함
        result = getCountryCodeBySim(appContext);
        if (isValidCountryCode(result)) {
            return result;
        }

        // config 상태를 확인하여 성공하면 해당 국가코드를 반환하고 실패하면 다음 방법으로 국가코드 구함
        result = getCountryCodeByConfig(appContext);
        if (isValidCountryCode(result)) {
            return result;
        }

        // Locale.getDefault 를 이용해 위치정보를 반환하고 그래도 실패하면 "ZZ" 반환
        result = getCountryCodeByLocale();
        if (isValidCountryCode(result)) {
            return result;
        }

        return "ZZ";
    }

    private static boolean isValidCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // ISO 3166 국가코드 2자 로 'code' 의 문자길이가 3이상이면 결과 값으로 반환하지 않도록 하기 위해
        if (code.length() > 2) {
            return false;
        }

        return true;
    }
}
