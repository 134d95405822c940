/*
 * Drives SCC reporting as a process-wide singleton, created or refreshed through createInstance,
 * that builds comma-separated or JSON messages from device data and an AES-encrypted user id and
 * posts them via SCCServerCommunicater with a shared header map. start and resume send the
 * account, play-time, launch-referrer and install-referrer messages in that order; suspend reports
 * elapsed play time and stores a finish time; each heartbeat expiry sends an RTA message, retried
 * on failure with a growing delay. Persisted state (last acknowledged account, last finish time,
 * pending referrers) sits in SharedPreferences, and isForceStop gates both resume and retries.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.linecorp.common.android.scc.SCCConstants;
import com.linecorp.common.android.scc.SCCManager;
import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCDeviceInfos;
import com.linecorp.common.android.scc.util.SCCReachability;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.UUIDManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class SCCImpl implements SCCManager, ITimeCycleManager {
	private static final String TAG = SCCImpl.class.getName();
	/**
	 * Monitor guarding sInstance; createInstance and getInstance both synchronize on it, so
	 * creating the instance and reading it never interleave.
	 */
	private final static Object sInstanceLock = new Object[0];
	private static SCCImpl sInstance = null;

	/* application context */
	private Context mContext;
	/* SCC parameters */
	private String mServerIP;
	private String mAppId;
	/**
	 * Holds the hex AES ciphertext from getEncryptSccInfo, not the raw id; every outgoing message
	 * carries it, and the new-account check compares it.
	 */
	private String mUserId;
	private int mLoginType;

	/* timer instance */
	private SCCTimeCycleManager mTimeCycleManager;
	/* server communication instance */
	private SCCServerCommunicater mServerCommunicater;
	/* procedure control */
	private Calendar mPlayStartTime = null;
	/**
	 * Timer of the pending RTA retry, if any; it is replaced on each failure and cancelled by
	 * suspend.
	 */
	private Timer retryTimer = null;
	/**
	 * Seconds before the next RTA retry: it starts at 3, is tripled after each failure up to 60,
	 * and returns to 3 on success, so successive failures wait 3, 9, 27, 60, 60... seconds.
	 */
	private int mRtaRetryDelay = 3;
	/**
	 * Set by suspend and cleared by start or resume; while set, failed RTA sends schedule no
	 * retry, and resume uses it to know it has work to do.
	 */
	private boolean isForceStop = false;
	/* check unique id */
	private UUIDManager mUUIDManager;

	/**
	 * HTTP headers attached to every request, built once in initialize.
	 */
	private HashMap<String, String> mProperties;

	/**
	 * SCCImpl constructor for singleton instance.
	 *
	 */
	private SCCImpl(final Context context, final String serverIP,
			final String appId, final String userID, final int loginType) {
		Log.d(TAG, "is called. contenxt:" + context + ", serverIP:" + serverIP
				+ ", appId:" + appId + ", userId" + userID + ", loginType:"
				+ loginType);
		Log.i(TAG, "version:" + SCCConstants.getVersion());

		this.mContext = context;
		this.mServerIP = serverIP;
		this.mAppId = appId;
		// Only the encrypted form, whose key comes from appId, is kept; it is an empty string or
		// null if encryption fails.
		this.mUserId = getEncryptSccInfo(appId, userID);
		this.mLoginType = loginType;

		mTimeCycleManager = new SCCTimeCycleManager();
		// The communicater needs the server address before any send; changeSCCManagerInfo repeats
		// this step when the address changes.
		mServerCommunicater = new SCCServerCommunicater();
		mServerCommunicater.setServerIP(this.mServerIP);

		Log.d(TAG, "country code : " + SCCDeviceInfos.getCountryCode(mContext));
		Log.d(TAG, "country code by shim : "
				+ SCCDeviceInfos.getCountryCodeBySim(mContext));
		Log.d(TAG, "country code by locale : "
				+ SCCDeviceInfos.getCountryCodeByLocale());
		Log.d(TAG, "country code by config : "
				+ SCCDeviceInfos.getCountryCodeByConfig(mContext));

		Log.d(TAG, "is finished.");
	}

	/**
	 * SCCManager instance create method which is singleton implementation
	 *
	 * @param context
	 *            - application context
	 * @param serverIP
	 *            - server IP address
	 * @param appId
	 *            - application id
	 * @param userID
	 *            - user id
	 * @param loginType
	 *            - login type
	 * @param debugLevel
	 *            - initial debug level for log.i, log.d, log.e and so on.
	 * @return the singleton instance
	 */
	public final static SCCImpl createInstance(Context context,
			String serverIP, String appId, String userID, int loginType,
			String debugLevel) {
		// The log level is applied before taking the lock, so every call changes it even when the
		// instance already exists.
		setDebugLevel(debugLevel);
		synchronized (sInstanceLock) {
			// The first call builds and initializes the instance; later calls only update its
			// parameters, and initialize does not run again.
			if (sInstance == null) {
				sInstance = new SCCImpl(context, serverIP, appId, userID,
						loginType);
				sInstance.initialize();
			} else {
				sInstance.changeSCCManagerInfo(context, serverIP, appId,
						userID, loginType);
			}
		}
		return sInstance;
	}

	/**
	 * Set log level or stop dispaly log message.
	 *
	 * @param debugLevel
	 *            - HIGH, MIDDLE, LOW or NONE
	 */
	private static void setDebugLevel(String debugLevel) {
		android.util.Log.i(TAG, "Set Debug Level: " + debugLevel);
		// Unknown or null levels fall through every branch and leave the current level unchanged;
		// putting the literal first in equalsIgnoreCase keeps a null argument from throwing.
		if ("HIGH".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.DEBUG);
		} else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.INFO);
		} else if ("LOW".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.ERROR);
		} else if ("NONE".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(Log.NONE);
			android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: "
					+ debugLevel);
		}
	}

	/**
	 * SCCImpl initialization method
	 *
	 */
	private void initialize() {
		Log.d(TAG, "is called.");
		/* Initialize SCCReachbility instance */
		SCCReachability.initialize(mContext);
		/* Initialize http header properties */
		mProperties = new HashMap<String, String>();
		// These header values are fixed for the lifetime of the instance, except the channel id.
		mProperties.put("X-LGSCC-TerminalId", UUIDManager.get(mContext));
		mProperties.put("X-LGSCC-ChannelId", mAppId);
		mProperties.put("X-LGSCC-Device",
				SCCDeviceInfos.replace2String(Build.MODEL));
		mProperties.put("User-Agent",
				SCCDeviceInfos.getUserAgent(mContext));
		Log.i(TAG, "HTTP Request Header : " + mProperties.toString());
		Log.d(TAG, "is finished.");
	}

	/**
	 * Update SCCManager information such as ServerIP in case configuration is
	 * changed.
	 *
	 * @param context
	 *            - application context
	 * @param serverIP
	 *            - server IP address
	 * @param appId
	 *            - application id
	 * @param userID
	 *            - user id
	 * @param loginType
	 *            - login type
	 */
	private void changeSCCManagerInfo(Context context, String serverIP,
			String appId, String userID, int loginType) {
		Log.d(TAG, "is called. contenxt:" + context + ", serverIP:" + serverIP
				+ ", appId:" + appId + ", userId:" + userID + ", loginType:"
				+ loginType);
		Log.i(TAG, "version:" + SCCConstants.getVersion());

		this.mContext = context;
		this.mServerIP = serverIP;
		this.mAppId = appId;
		// The user id is re-encrypted with the new appId-derived key; a different result makes the
		// next start or resume treat the account as new.
		this.mUserId = getEncryptSccInfo(appId, userID);
		this.mLoginType = loginType;

		if (mServerCommunicater != null) {
			mServerCommunicater.setServerIP(this.mServerIP);
		}
		// Only the channel id header follows the new appId; the terminal id, device and User-Agent
		// headers keep the values built in initialize.
		mProperties.put("X-LGSCC-ChannelId", mAppId);

		Log.d(TAG, "is finished.");
	}

	/**
	 * Singleton instance getter. It returns SCCManager instance.
	 *
	 * @return the singleton instance, or null if not created yet
	 */
	public final static SCCImpl getInstance() {
		Log.d(TAG, "is called.");
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Send RTA Method
	 *
	 */
	private void send2RegistRTA() {
		Log.d(TAG, "is called.");
		// Device values are read on every call, so a retry reports the network type and country at
		// retry time rather than at the first attempt.
		String localCountryCode = SCCDeviceInfos.getCountryCode(mContext);
		String language = SCCDeviceInfos.getLanguage();
		int networkType = SCCReachability.getCurrentNetworkType();
		String appVersion = SCCDeviceInfos.getApplicationVersion(mContext);
		String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);
		String rtaMessage = mUserId + "," + localCountryCode + "," + language
				+ "," + networkType + "," + appVersion + "," + mLoginType + ",2,"
				+ osVersion;
		mServerCommunicater.send2R(rtaMessage, mAppId, mProperties,
				new SCCServerCommunicater.Listener() {
					// Snapshot of the delay for this attempt; the one-element array lets the
					// callback update it, and copying it back to the field hands the grown value
					// to the next attempt's listener.
					final Integer[] delay = { mRtaRetryDelay };

					public void onResultServer(InputStream input,
							int resultCode, Exception e) {
						if (resultCode == HttpStatus.SC_OK) {
							Log.i(TAG, "send2RegistRTA OK");
							// Success resets the backoff, so the next failure starts again at 3
							// seconds.
							mRtaRetryDelay = 3;
						} else {
							Log.e(TAG, "send2RegistRTA NG");
							// Checked when the reply arrives, so a failure that comes back after
							// suspend schedules nothing.
							if (!isForceStop) {
								TimerTask task = new TimerTask() {
									public void run() {
										Log.i(TAG,
												"retry send2RTA start");
										retrySend2RegistRTA();
									}
								};

								// Cancelling the earlier timer discards its pending task, leaving
								// at most one retry scheduled.
								if (retryTimer != null) {
									retryTimer.cancel();
								}
								retryTimer = new Timer();
								// Example: a delay of 3 schedules the retry at 3000 ms and grows
								// to 9; from 27 it would grow to 81, which is capped to 60.
								retryTimer.schedule(task, delay[0] * 1000);
								delay[0] = Math.min(delay[0] * 3, 60);
								mRtaRetryDelay = delay[0];
							} else {
								Log.i(TAG, "isForceStop:"
										+ isForceStop);
							}
						}
					}
				});
		Log.d(TAG, "is finished.");
	}

	/**
	 * Retry opration in case previous send2RegistRTA fail.
	 *
	 */
	protected void retrySend2RegistRTA() {
		Log.d(TAG, "is called.");
		// Builds a fresh message rather than resending the old one, and runs on the retry timer's
		// thread.
		send2RegistRTA();
		Log.d(TAG, "is finished.");
	}

	/**
	 * Send NAM(New Account Message) to SCC server
	 *
	 */
	private void send2RegistNewAccount() {
		Log.d(TAG, "is called.");

		SharedPreferences accountPreferences = mContext.getSharedPreferences(
				"SCC_New_Account",
				Context.MODE_PRIVATE);
		// The last account the server acknowledged, saved only on success; it is empty if none was
		// ever acknowledged.
		final String encryptedUserId = accountPreferences.getString(
				"SCC_Account", "");
		// An unchanged encrypted id means the server already has this account, so nothing is sent.
		if (mUserId.equals(encryptedUserId)) {
			Log.d(TAG, "Account is same as the previous account. old:"
					+ encryptedUserId + ", now:" + mUserId);
			Log.d(TAG, "Don't Send NewAccountMsg. isNotNewAccount : "
					+ true);
		} else {
			Log.d(TAG, "Account is changed. old:" + encryptedUserId
					+ ", now:" + mUserId);
			Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
			// Clearing the finish time makes the play-time message that start sends next report 0
			// return minutes for the new account.
			reset2LocalCachedFinishTime();

			String localCountryCode = SCCDeviceInfos.getCountryCode(mContext);
			String language = SCCDeviceInfos.getLanguage();
			String appVersion = SCCDeviceInfos.getApplicationVersion(mContext);
			String osVersion = SCCDeviceInfos
					.replace2String(Build.VERSION.RELEASE);

			// Fields: encrypted user id, country code, language, app version, the literal 2 and OS
			// version; unlike RTA it carries no network type or login type.
			String naMessage = mUserId + "," + localCountryCode + "," + language
					+ "," + appVersion + ",2,"
					+ osVersion;
			mServerCommunicater.send2A(naMessage, mProperties, new SCCServerCommunicater.Listener() {
				@Override
				public void onResultServer(InputStream input, int resultCode, Exception e) {
					if (resultCode == HttpStatus.SC_OK) {
						Log.i(TAG, "send2RegistNewAccount OK");
						Log.e(TAG, "send2RegistNewAccount mUserId:"
								+ mUserId);
						SharedPreferences accountPreferences = mContext
								.getSharedPreferences(
										"SCC_New_Account",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor accountEditor = accountPreferences
								.edit();
						// Saved only after an OK reply, so a failed send is attempted again on the
						// next start or resume.
						accountEditor.putString(
								"SCC_Account",
								mUserId);
						accountEditor.commit();
					} else {
						Log.e(TAG, "send2RegistNewAccount NG");
					}
				}
			});
			Log.d(TAG, "is finished.");
		}
	}

	/**
	 * Send play time to SCC server.
	 *
	 * @param isSuspend
	 */
	private void send2RegistPlayTime(boolean isSuspend) {
		Log.d(TAG, "is called.");
		// Suspend mode reports the seconds played since mPlayStartTime with a return time of 0;
		// resume mode reports 0 seconds played and the minutes since the finish time saved at the
		// last suspend.
		long playTime = 0;
		int returnTimeInMin = 0;

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		if (isSuspend == true) {
			// Without a recorded start there is nothing to report; returning here also skips
			// saving a finish time.
			if (mPlayStartTime == null) {
				Log.d(TAG, "There isn't any saved playTime instance.");
				return;
			}
			playTime = (cal.getTimeInMillis() - mPlayStartTime
					.getTimeInMillis()) / 1000;
			Log.d(TAG, "PlayTime is " + playTime + "!!!!");
			// A clock set backwards can make the difference negative; it is clamped to 0.
			if (playTime <= 0) {
				Log.d(TAG, "PlayTime is not under 0 seconds. playtime:"
						+ playTime);
				playTime = 0;
			}
			Log.d(TAG, ">>> currPlayTime:" + playTime + ", returnTimeInMin:"
					+ returnTimeInMin);
		} else {
			SharedPreferences finishPreferences = mContext
					.getSharedPreferences("SCC_Play",
							Context.MODE_PRIVATE);
			String prevFinishTime = finishPreferences.getString(
					"SCC_FinishTime", null);
			Log.d(TAG, "stored prevFinishTime : " + prevFinishTime);
			if (prevFinishTime == null) {
				Log.d(TAG, "prevFinishTime is null. First Time Play!");
			} else {
				try {
					// Seconds in local wall-clock time, computed the same way as in
					// saveFinishTimeToLocalCache so that the two values can be subtracted.
					int currTime = (int) ((cal.getTimeInMillis() + cal
							.getTimeZone().getOffset(cal.getTimeInMillis())) / 1000);
					// Example: a stored value of 1000000 and now 1000150 give 150 / 60 = 2
					// minutes; now 1000030 gives 0, which is reported as 1.
					returnTimeInMin = (currTime - Integer
							.parseInt(prevFinishTime)) / 60;
					Log.d(TAG, "returnTimeInMin:" + returnTimeInMin);
					if (returnTimeInMin <= 0) {
						// a non-positive gap is reported as one minute
						returnTimeInMin = 1;
					}
				} catch (Exception ne) {
					// A stored value that fails to parse is removed, so the next resume-mode send
					// treats play as starting for the first time.
					SharedPreferences.Editor editor = finishPreferences.edit();
					editor.remove("SCC_FinishTime");
					editor.commit();
				}
			}
			Log.d(TAG, ">>> currPlayTime:" + playTime + ", returnTimeInMin:"
					+ returnTimeInMin);
		}

		String localCountryCode = SCCDeviceInfos.getCountryCode(mContext);
		String appVersion = SCCDeviceInfos.getApplicationVersion(mContext);
		String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);

		// Fields: encrypted user id, play seconds, return minutes, country code, app version, the
		// literal 2 and OS version.
		String ptMessage = mUserId + "," + playTime + "," + returnTimeInMin
				+ "," + localCountryCode + "," + appVersion + ",2,"
				+ osVersion;
		mServerCommunicater.send2P(ptMessage, mProperties, new SCCServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream orgDataInputStream, int resultCode, Exception exception) {
				if (resultCode == HttpStatus.SC_OK) {
					Log.i(TAG, "send2RegistPlayTime OK");
				} else {
					Log.e(TAG, "send2RegistPlayTime NG");
				}
			}
		});

		// Clearing after use keeps one finish time from being reported twice; a later resume-mode
		// send with no suspend in between reports 0 return minutes.
		if (isSuspend == false) {
			// restart play time and clear the cached finish time
			setPlayStartTime();
			reset2LocalCachedFinishTime();
		} else {
			// The saved finish time is the point the next resume-mode send measures the return gap
			// from.
			saveFinishTimeToLocalCache();
		}

		Log.d(TAG, "is finished.");
	}

	/**
	 * set start play time
	 *
	 */
	private void setPlayStartTime() {
		// The Calendar is created once and then reset to the current time on each call.
		if (mPlayStartTime == null) {
			mPlayStartTime = Calendar.getInstance();
		}
		Date mTime = new Date();
		mPlayStartTime.setTime(mTime);
		Log.d(TAG, "mStartTime :" + mPlayStartTime.getTimeInMillis()
				+ ", date:" + new Date(mPlayStartTime.getTimeInMillis()));
	}

	/**
	 * saveFinishTimeToLocalCache
	 *
	 */
	private void saveFinishTimeToLocalCache() {
		Log.d(TAG, "is called.");
		SharedPreferences finishPreferences = mContext.getSharedPreferences(
				"SCC_Play", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = finishPreferences.edit();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		DateFormat formatTime = DateFormat.getInstance();

		// Stored as a decimal string of local-time seconds: UTC milliseconds plus the zone offset,
		// divided by 1000 and cast to int.
		int currTime = (int) ((c.getTimeInMillis() + c.getTimeZone().getOffset(
				c.getTimeInMillis())) / 1000);
		editor.putString("SCC_FinishTime",String.valueOf(currTime));
		Log.d(TAG, "save finish time : " + currTime + ", formatted:"
				+ formatTime.format(c.getTime()));
		editor.commit();
		Log.d(TAG, "is finished.");
	}

	private void reset2LocalCachedFinishTime() {
		Log.d(TAG, "is called.");
		SharedPreferences finishPreferences = mContext.getSharedPreferences(
				"SCC_Play", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = finishPreferences.edit();
		// Putting null removes the key in SharedPreferences, so the next read returns null and
		// counts as a first play.
		editor.putString("SCC_FinishTime", null);
		editor.commit();
		Log.d(TAG, "is finished.");
	}

	/**
	 * Generate encrypted Id for SCC server
	 *
	 * @param appId
	 *            - application id, used to derive the encryption key
	 * @param userId
	 *            - user id
	 * @return encrypted Id
	 */
	public String getEncryptSccInfo(String appId, String userId) {
		Log.d(TAG, "is called. appId:" + appId);
		String unencryptKey = "LG," + userId;
		String key;
		try {
			// If key derivation fails, an empty string is returned and becomes mUserId.
			key = AES128.generate16ByteKey(appId);
		} catch (Exception e) {
			Log.e(TAG, "Could not decrypt data. e:" + e.toString());
			return "";
		}
		Log.d(TAG, "key is generated.");

		byte[] hashKey = null;
		try {
			// The key string's UTF-8 bytes become the AES key, so they must have a valid AES key
			// length or init throws InvalidKeyException.
			SecretKeySpec bks = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			if (cipher != null) {
				cipher.init(Cipher.ENCRYPT_MODE, bks);
				hashKey = cipher.doFinal(unencryptKey.getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
		} catch (BadPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "BadPaddingException. e:" + e.toString());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Log.e(TAG, "InvalidKeyException. e:" + e.toString());
		}

		// Any encryption exception above leaves hashKey null, so byteArrayToHex returns null and
		// so does this method.
		String encryptedKey = byteArrayToHex(hashKey); // byte array to hex

		Log.d(TAG, "is finished");
		return encryptedKey;
	}

	/**
	 * Truncates origin to 16 characters, or repeats it to fill exactly 16. Example: "abcde" gives
	 * 16 / 5 = 3 copies (15 chars) plus its first 16 % 5 = 1 char, so "abcdeabcdeabcdea".
	 */
	private String generate16byteKey(String origin) {
		if (origin.length() >= 16) {
			return origin.substring(0, 16);
		} else {
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < 16 / origin.length(); ++i) {
				key.append(origin);
			}
			key.append(origin.subSequence(0, 16 % origin.length()));
			return key.toString();
		}
	}

	/**
	 * Returns null for null or empty input; otherwise it writes two lowercase hex digits per byte.
	 */
	private String byteArrayToHex(byte[] a) {
		if (a == null || a.length == 0) {
			return null;
		}

		StringBuffer sb = new StringBuffer(a.length * 2);
		for (int i = 0; i < a.length; i++) {
			// Masking maps the signed byte to 0..255; prefixing "0" and keeping the last two
			// characters pads single digits, so 10 becomes "0a" and 255 stays "ff".
			int v = a[i] & 0xff;
			String hexVal = "0" + Integer.toHexString(v);
			sb.append(hexVal.substring(hexVal.length() - 2));
		}

		return sb.toString();
	}

	/**
	 * Start hearbeat interval? start functionality and send necessary messages
	 * to SCC server
	 *
	 */
	@Override
	public void start() {
		Log.i(TAG, "is called.");
		// Cleared first so that RTA failures from this point on may schedule retries again.
		isForceStop = false;
		if (mTimeCycleManager != null) {
			mTimeCycleManager.start(mContext);
		}
		// Runs before the play-time send because an account change clears the cached finish time
		// that send reads.
		send2RegistNewAccount();
		send2RegistPlayTime(false);
		/* Send Launch Uri referrer */
		sendLaunchReferrer();
		/* Send Install Referrer */
		sendInstallReferrer();
		Log.i(TAG, "is finished.");
	}

	/**
	 * Resume hearbeat interval? start functionality and send necessary messages
	 * to SCC server
	 *
	 */
	public void resume(Context context) {
		Log.d(TAG, "is called.");
		// The context is replaced even when nothing else runs, so later preference and device
		// reads use the caller's context.
		mContext = context;
		// Only suspend sets this flag, so resume sends the start messages again only after a
		// suspend.
		if (isForceStop == true) {
			isForceStop = false;
			if (mTimeCycleManager != null) {
				mTimeCycleManager.resume(context);
			}
			send2RegistNewAccount();
			send2RegistPlayTime(false);
			/* Send Launch Uri referrer */
			sendLaunchReferrer();
			/* Send Install Referrer */
			sendInstallReferrer();
		} else {
			Log.d(TAG, "isForceStop is " + isForceStop + ". So, just passed it");
		}
		Log.d(TAG, "is finished.");
	}

	/**
	 * Stop hearbeat interval. In case onPause or onStop comes on Android
	 * developer can stop internal process for SCC and send play time to SCC
	 * server
	 *
	 */
	public void suspend(Context context) {
		Log.d(TAG, "is called.");
		// Set before anything else so that an RTA failure arriving during or after this call
		// schedules no retry.
		isForceStop = true;
		// Cancelling also drops a retry that was already scheduled.
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
		// Reports play time since the last start or resume and saves the finish time that the next
		// resume measures from.
		send2RegistPlayTime(true);
		if (mTimeCycleManager != null) {
			mTimeCycleManager.suspend(context);
		}
		Log.d(TAG, "is finished.");
	}

	/**
	 * To support interval management OCP, I need this interface
	 */
	@Override
	public void expireHeartBeat() {
		Log.d(TAG, "is called.");
		// A failure of this send cancels any retry still pending from an earlier one, because both
		// share retryTimer.
		send2RegistRTA();
		Log.d(TAG, "is finished.");
	}

	/**
	 * Stop SCC sevice. Does nothing; kept only for backward compatibility.
	 * Every function is controlled via the forceStop value.
	 *
	 */
	@Override
	@Deprecated
	public void stop() {
		Log.d(TAG, "is called. -- DO NOTHING!!!!");
		Log.d(TAG, "is finished.");
	}

	public void sendInstallReferrer() {
		Log.d(TAG, "is called.");
		final SharedPreferences sp = mContext.getSharedPreferences(
				"SCC_PrefName",
				Context.MODE_PRIVATE);
		// A referrer saved in SCC_PrefName is sent once: a missing or empty value means there is
		// nothing to do, and an OK reply clears it.
		String referrer = sp.getString(
				"InstallReferrer", null);
		if (TextUtils.isEmpty(referrer)) {
			Log.d(TAG, "Install Referrer does not exist.");
			return;
		}

		try {
			JSONObject json = new JSONObject();
			json.put("emid", mUserId);
			json.put("referrer", referrer);
			json.put("loc",
					SCCDeviceInfos.getCountryCode(mContext));
			json.put("lng",
					SCCDeviceInfos.getLanguage());
			json.put("apv",
					SCCDeviceInfos.getApplicationVersion(mContext));
			json.put("ost", "2");
			json.put("osv",
					SCCDeviceInfos.replace2String(Build.VERSION.RELEASE));
			mServerCommunicater.sendInstallReferrer(json, mProperties, new SCCServerCommunicater.Listener() {
				@Override
				public void onResultServer(InputStream orgDataInputStream,
						int resultCode, Exception exception) {
					if (resultCode == HttpStatus.SC_OK) {
						Log.d(TAG, "sendInstallReferrer OK");
						// Cleared only on success, so a failed send is attempted again on the next
						// start or resume.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(
								"InstallReferrer",
								null);
						editor.commit();
					} else {
						Log.e(TAG, "sendInstallReferrer NG");
					}
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, "JSON exception.", e);
		}
		Log.d(TAG, "is finished.");
	}

	public void sendLaunchReferrer() {
		Log.d(TAG, "is called.");
		final SharedPreferences sp = mContext.getSharedPreferences(
				"SCC_PrefName",
				Context.MODE_PRIVATE);
		String launchUri = sp.getString("LaunchURI",
				null);
		if (TextUtils.isEmpty(launchUri)) {
			Log.d(TAG, "Launch Uri does not exist.");
			return;
		}

		Uri uri = Uri.parse(launchUri);
		if (uri == null) {
			Log.d(TAG, "Launch Uri is null.");
			SCCLaunchUriManager.reset(mContext);
			return;
		}

		// Only a URI whose query has both trtype and trid is reported; any other stored URI is
		// passed to SCCLaunchUriManager.reset instead of being sent.
		Map<String, String> args = queryToMap(uri.getQuery());
		String trackType = args.get("trtype");
		String trackId = args.get("trid");
		if (TextUtils.isEmpty(trackType) || TextUtils.isEmpty(trackId)) {
			Log.d(TAG, "Launch Uri get-query is not for SCC.");
			SCCLaunchUriManager.reset(mContext);
			return;
		}
		Log.d(TAG, "track type : " + trackType);
		Log.d(TAG, "track id : " + trackId);

		try {
			JSONObject json = new JSONObject();
			json.put("type", trackType);
			json.put("track_id", trackId);
			json.put("emid", mUserId);
			json.put("loc",
					SCCDeviceInfos.getCountryCode(mContext));
			json.put("lng",
					SCCDeviceInfos.getLanguage());
			json.put("apv",
					SCCDeviceInfos.getApplicationVersion(mContext));
			json.put("ost", "2");
			json.put("osv",
					SCCDeviceInfos.replace2String(Build.VERSION.RELEASE));
			mServerCommunicater.sendLaunchReferrer(json, mProperties, new SCCServerCommunicater.Listener() {
				@Override
				public void onResultServer(InputStream orgDataInputStream, int resultCode, Exception exception) {
					if (resultCode == HttpStatus.SC_OK) {
						Log.i(TAG, "sendLaunchReferrer OK");
						Log.d(TAG, "Reset Launch Uri.");
						// On failure the stored URI is left untouched, so the next start or resume
						// reads it again.
						SCCLaunchUriManager.reset(mContext);
					} else {
						Log.e(TAG, "sendLaunchReferrer NG");
					}
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, "JSON exception.", e);
		}
		Log.d(TAG, "is finished.");
	}

	/**
	 * Splits on "&" and then on "="; parameters without a value are dropped, a later duplicate key
	 * overwrites an earlier one, and a value containing "=" keeps only the part before its second
	 * "=". Example: "trtype=a&trid=7&x" gives {trtype=a, trid=7}.
	 */
	private Map<String, String> queryToMap(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String param : query.split("&")) {
				String pair[] = param.split("=");
				if (pair.length > 1) {
					map.put(pair[0], pair[1]);
				}
			}
		}
		return map;
	}
}
