/*
 * Collects device and app details: a country code, the language, the local offset from UTC as
 * text, and the app version name with spaces and dots turned to underscores. getUserAgent joins
 * the country and language with an SCC version into one comma-separated string. The offset text is
 * cached in static fields shared across calls, and is rebuilt only when the zone's raw offset
 * changes.
 */
package com.linecorp.common.android.scc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.linecorp.common.android.scc.SCCConstants;

import java.util.Locale;
import java.util.TimeZone;

public class SCCDeviceInfos {
	/**
	 * Last formatted offset string, reused while the raw offset matches lastRawOffsetInTimeZone.
	 */
	private static String cachedOffsetStringLocalTimeFromUTC = null;
	/**
	 * Long.MIN_VALUE here only marks that no offset has been formatted yet; the null check on the
	 * cached string also forces the first build.
	 */
	private static long lastRawOffsetInTimeZone = Long.MIN_VALUE;

	public static String getCountryCodeBySim(Context context) {
		TelephonyManager telManager =
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		return telManager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
	}
	
	public static String getCountryCodeByLocale() {
		return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
	}

	public static String getCountryCodeByConfig(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Tries the SIM, then the resource configuration locale, then the default locale, and falls
	 * back to "ZZ"; the configuration value is not upper-cased, unlike the other two.
	 */
	public static String getCountryCode(Context context) {
		String countryCode = getCountryCodeBySim(context);
		if (isValidCountryCode(countryCode)) {
			return countryCode;
		}

		countryCode = getCountryCodeByConfig(context);
		if (isValidCountryCode(countryCode)) {
			return countryCode;
		}

		countryCode = getCountryCodeByLocale();
		if (isValidCountryCode(countryCode)) {
			return countryCode;
		}

		return "ZZ";
	}

	/**
	 * Accepts any non-empty code of one or two characters; the characters themselves are not
	 * checked, so "1" passes.
	 */
	private static boolean isValidCountryCode(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return false;
		}
		if (countryCode.length() > 2) {
			return false;
		}
		return true;
	}

	/**
	 * Formats the raw offset, which leaves out daylight saving, as a sign, unpadded hours and
	 * two-digit minutes: -12600000 ms gives "-3:30", and 3600000 gives "+1:00".
	 */
	public static String getOffsetStringLocalTimeFromUTC() {
		long rawOffsetInTimeZone = TimeZone.getDefault().getRawOffset();

		if (cachedOffsetStringLocalTimeFromUTC != null && lastRawOffsetInTimeZone == rawOffsetInTimeZone) {
			return cachedOffsetStringLocalTimeFromUTC;
		}

		lastRawOffsetInTimeZone = rawOffsetInTimeZone;
		StringBuilder text = new StringBuilder();

		if (rawOffsetInTimeZone < 0) {
			text.append("-");
			rawOffsetInTimeZone *= -1;
		} else {
			text.append("+");
		}

		text.append(rawOffsetInTimeZone / (60 * 60 * 1000));
		text.append(":");
		long minute = (rawOffsetInTimeZone % (60 * 60 * 1000)) / (60 * 1000);

		// Pad single-digit minutes with a leading zero
		if (minute < 10) {
			text.append("0");
		}
		text.append(minute);

		cachedOffsetStringLocalTimeFromUTC = text.toString();
		return cachedOffsetStringLocalTimeFromUTC;
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * For example, a versionName of "1.2 beta" comes back as "1_2_beta".
	 */
	public static String getApplicationVersion(Context context) {
		String sDisplayVersion = null;

		try {
			PackageInfo packageInfo = null;
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sDisplayVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return replace2String(sDisplayVersion);
	}

	public static String replace2String(String str) {
		return str.replace(" ", "_").replace(".", "_");
	}

	/**
	 * Yields "SCC/<SCCConstants version>,2,<country>,<language>"; with country "JP" and language
	 * "ja", the string ends in ",2,JP,ja".
	 */
	public static String getUserAgent(Context context) {
		return (new StringBuffer())
				.append("SCC")
				.append("/")
				.append(SCCConstants.getVersion())
				.append(",")
				.append("2")
				.append(",")
				.append(getCountryCode(context))
				.append(",")
				.append(getLanguage())
				.toString();
	}
}
