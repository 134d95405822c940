/*
 * Reads device and locale details: SDK level, default locale language and country, model name, and
 * screen size and density from the system resources. It also reads network operator and country
 * codes through TelephonyManager. Each telephony lookup catches any exception, logs it and falls
 * back to a default, so callers get a value rather than an error. getInstance creates a single
 * shared instance lazily.
 */
package com.linecorp.pion.promotion.internal.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public final class DeviceUtil implements DeviceUtilInterface {
    private static final String TAG = "PION_DeviceUtil";
    private static DeviceUtil instance = null;
    private DeviceUtil() { }
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static DeviceUtil getInstance() {
        if (instance == null) {
            instance = new DeviceUtil();
        }
        return instance;
    }
    public int getPlatformVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
    public String getLocaleLang() {
        return Locale.getDefault().getLanguage();
    }
    public String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }
    /**
     * Returns the network operator string when it is longer than three characters. Otherwise, or
     * when the lookup throws, it joins the numbers from getMcc and getMnc. For an operator of
     * "123", getMcc gives 123 and getMnc gives 0, so the result is "1230"; with an empty or null
     * operator both give 0 and the result is "00".
     */
    public String getMc(Context context){
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();

            if(!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 3){
                return networkOperator;
            }
        }catch(Exception e){
            Log.w(TAG, "getMc exception error message :"+e.getMessage());
        }
        return Integer.toString(getMcc(context)) + Integer.toString(getMnc(context));
    }
    /**
     * Parses the first three characters of the operator string as an int. A shorter or empty
     * string, a prefix that is not numeric, or any lookup failure leaves the result at 0.
     */
    public int getMcc(Context context){
        int mcc = 0;
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();

            if(!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3){
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
            }
        }catch(Exception e){
            Log.w(TAG, "getMcc exception error message :"+e.getMessage());
        }
        return mcc;
    }

    /**
     * Parses everything after the first three characters as an int, which drops leading zeros, so
     * "12305" gives 5. A string of exactly three characters leaves an empty remainder, which fails
     * to parse and leaves the result at 0.
     */
    public int getMnc(Context context){
        int mnc = 0;
        try{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getNetworkOperator();

            if(!TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3){
                mnc = Integer.parseInt(networkOperator.substring(3, networkOperator.length()));
            }
        }catch(Exception e){
            Log.w(TAG, "getMnc exception error message :"+e.getMessage());
        }
        return mnc;
    }

    @Override
    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public Point getScreenPixels() {
        // Takes its metrics from Resources.getSystem(), so no Context is needed; getScale reads
        // the same metrics.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
    @Override
    public float getScale() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return displayMetrics.density;
    }

    /**
     * Uses the SIM's country ISO code first and falls back to the configuration locale's country
     * when that code is null or empty. If an exception is thrown, it returns the empty string it
     * started with.
     */
    private  String getCountryCodeFromSIM(Context context) {
        String countryName = "";
        try {
            TelephonyManager telephonyMng = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            countryName = telephonyMng.getSimCountryIso();
            if(countryName == null || countryName.isEmpty()) {
                countryName = context.getResources().getConfiguration().locale.getCountry();
            }
        } catch (Exception e) {
            Log.e(DeviceUtil.TAG, "get country failed");
        }
        return countryName;
    }

    @Override
    public String getCountryCode(Context context) {
        String countryCode = getCountryCodeFromSIM(context);
        // An empty result, which comes back after an exception or when the locale country is also
        // empty, is retried with the configuration locale's country.
        if("".equals(countryCode)){
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        return countryCode ;
    }
}
