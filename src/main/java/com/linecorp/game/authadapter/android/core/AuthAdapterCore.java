/*
 * Keeps a game client's login credentials encrypted in SharedPreferences and uses them to talk to
 * the game platform server. verify trades the stored mid and access token for a game token, and
 * getMergeData bundles several API calls into one merged request. setServer must run before any
 * request, because verify, getMergeData and setServerUrl all go through the server field.
 * getMergeData turns the caller's map into ReqMergeData entries keyed by API path, sends them with
 * the game-token headers, and parses the merged JSON reply into typed values keyed by request
 * name; when the call fails it falls back to the server's cached reply. The game token lives only
 * in memory: verify, or a merge that includes verify, sets it, and resetStoredAuthInfo clears it.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResBase;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResGetRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResGetScore;
import com.linecorp.game.authadapter.android.domain.InnerResGetSortedScoresWithId;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerResPresentMetaData;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqMergeData;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.ResGetVerify;
import com.linecorp.game.authadapter.android.domain.ResMerge;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Instances are created only from inside this package, since the constructor is package-private.
 * All instances share one static preferences handle, but each holds its own game token, headers
 * and server.
 */
public final class AuthAdapterCore {
	private static final String TAG = AuthAdapterCore.class.getSimpleName();

	private static final String PREF_AUTH_ADAPTER_CORE = "AuthAdapter_Prefs";
	/**
	 * Passed to every AES128 encrypt and decrypt of the stored MID and tokens, so the reads here
	 * and the writes in setAuthInfo use the same number.
	 */
	private static final int ENCRYPTION_SEED = 75007600;

	// hours before expiry at which the access token should be refreshed
	private static final Integer REFRESH_TIME_THRESHOLD = 72;

	private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * Static, so each new AuthAdapterCore replaces it for every instance. The methods check it for
	 * null because the static field can be read before any constructor has run.
	 */
	private static SharedPreferences prefsLoginAuth;

	/**
	 * Shared empty Optionals are reused as the data of error responses. The TypeToken carries the
	 * generic ResGetVerify type through to Gson, which Class alone cannot do.
	 */
	private static Optional<VerifyData> VERIFYDATA_ABSENT = Optional.absent();
	private static TypeToken<ResGetVerify> VERIFY_TYPE_TOKEN = new TypeToken<ResGetVerify>() {
	};

	private static Optional<Map<String, Object>> MERGE_DATA_ABSENT = Optional.absent();

	private final Context applicationContext;

	private final String serverUrl;

	/**
	 * Null until setServer runs. Being volatile, a server set on one thread is seen by requests
	 * made on another.
	 */
	private volatile Server server;

	private final int connectionTimeout;
	private final int asyncWaitTimeout;

	private final String appId;
	private final String countryCode;
	private final String acceptLanguage;

	/**
	 * An empty value means no verification has succeeded yet. getMergeData refuses any merge that
	 * lacks a verify entry while it is empty. Being volatile, a value written by a response
	 * listener is seen by later reads on other threads.
	 */
	private volatile String gameToken = "";

	/**
	 * Replaced in the constructor by the four app-level headers. makeHeaders copies it before
	 * adding the per-request headers, so this map itself never changes.
	 */
	private Map<String, String> baseHeaders = ImmutableMap.of();

	AuthAdapterCore(final String serverUrl, final Integer connectionTimeout, final Integer asyncWaitTimeout,
			final Context context, final String appId, final String countryCode, final String acceptLanguage) {
		// Assigned before anything else, so the static store points at this app's private
		// "AuthAdapter_Prefs" file even if a later step throws.
		prefsLoginAuth = context.getSharedPreferences(PREF_AUTH_ADAPTER_CORE, Context.MODE_PRIVATE);

		LGEnsure.logParams(TAG, "<constructor> AuthAdapterCore", "serverUrl", serverUrl, "connectionTimeout",
				connectionTimeout, "asyncWaitTimeout", asyncWaitTimeout, "context", context, "appId", appId,
				"countryCode", countryCode, "acceptLanguage", acceptLanguage, "version",
				AuthAdapterConstants.getVersion());

		// ImmutableMap.of rejects null keys and values, so appId, countryCode and acceptLanguage
		// must all be non-null or construction fails here.
		this.baseHeaders = ImmutableMap.of("X-LGServer-AppId", appId,
				"X-LGServer-CountryCode", countryCode,
				"X-LGServer-AcceptLanguage", acceptLanguage,
				"Content-Type", "application/json");
		this.appId = appId;
		this.countryCode = countryCode;
		this.acceptLanguage = acceptLanguage;
		this.serverUrl = serverUrl;
		this.connectionTimeout = connectionTimeout;
		this.asyncWaitTimeout = asyncWaitTimeout;

		// Keeps the application context rather than the passed one, and uses it for every AES128
		// call.
		this.applicationContext = context.getApplicationContext();
	}

	/**
	 * Hands the server the url and timeouts fixed at construction before storing it. Calling
	 * setServer again resets the url to the constructor value, even after setServerUrl.
	 */
	void setServer(final Server server) {
		server.setServerInfo(this.serverUrl, this.connectionTimeout, this.asyncWaitTimeout);
		this.server = server;
	}

	/**
	 * Starts from a copy of baseHeaders, so the game token, app id and device id are added per
	 * request without touching the shared map. Content-Type is written again with the same value.
	 */
	private Map<String, String> makeHeaders(final String gameToken, final String commonDeviceUUID) {
		final Map<String, String> headers = new HashMap<String, String>(this.baseHeaders);
		headers.put("X-LGApp-GameToken", gameToken);
		headers.put("X-Linegame-AppId", this.appId);
		headers.put("X-Linegame-DeviceId", commonDeviceUUID);
		headers.put("Content-Type", "application/json");
		return headers;
	}

	/**
	 * The entity is the Gson JSON of the request body, falling back to an empty string when toJson
	 * yields null.
	 */
	private HttpReqParams makeHttpReqParams(final ReqBase body, final String gameToken, final String commonDeviceUUID) {
		final HttpReqParams httpParam = new HttpReqParams();
		httpParam.setHeaders(this.makeHeaders(gameToken, commonDeviceUUID));
		httpParam.setEntity(LGEnsure.notNull(gson.toJson(body), ""));
		Log.d(TAG, "Entity:" + httpParam.getEntity());
		return httpParam;
	}

	/**
	 * Fills the common request fields in place and returns the same object. make_get_headers later
	 * reads these fields back.
	 */
	private ReqBase initReqBase(final ReqBase reqBase, final String txid) {
		reqBase.setTxid(txid);
		reqBase.setAppId(this.appId);
		reqBase.setCountryCode(this.countryCode);
		reqBase.setAcceptLanguage(this.acceptLanguage);
		return reqBase;
	}

	/**
	 * Wraps a callback so that a successful verify stores the new game token before the caller's
	 * callback runs; that callback then already sees it through getGameToken. When no data is
	 * present, the token stays as it was. A null token in the data is stored as an empty string.
	 */
	private Predicate<ParsedResponse<VerifyData>> addSetGameToken(
			final Predicate<ParsedResponse<VerifyData>> delegate) {
		return new Predicate<ParsedResponse<VerifyData>>() {

			@Override
			public boolean apply(final ParsedResponse<VerifyData> cref) {
				final Optional<VerifyData> data = cref.data();

				if (!data.isPresent()) {
					return delegate.apply(cref);
				}
				AuthAdapterCore.this.gameToken = LGEnsure.notNull(data.get().getGameToken(), "");

				return delegate.apply(cref);
			}

			@Override
			public boolean equals(final Object o) {
				return super.equals(o);
			}
		};
	}

	/**
	 * The method to perform verification. On success the game token received
	 * from the server is stored for later requests.
	 *
	 * @param commonDeviceUUID
	 *            common device UUID
	 * @param on_resp
	 *            result listener for handling return values. Return value is a
	 *            VerifyData that contains a gameToken.
	 * @return the parsed response bound with the VerifyData.
	 */
	@Deprecated
	public Optional<ParsedResponse<VerifyData>> verify(final String commonDeviceUUID,
			final Predicate<ParsedResponse<VerifyData>> on_resp) {

		LGEnsure.logParams(TAG, "verify", "appId", this.appId, "gameToken", "***", "commonDeviceUUID",
				commonDeviceUUID);

		// State 0 means no MID is stored or it cannot be decrypted. The same error is both given
		// to on_resp and returned, and no request is sent.
		if (this.getAuthorizationState() == 0) {
			Log.e(TAG, "You should do login first!");
			final ParsedResponse<VerifyData> errorResponse = ParsedResponse.create(
					AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, VERIFYDATA_ABSENT,
					AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, "Invalid parameter.",
					ParsedResponse.NO_EXCEPTION);
			on_resp.apply(errorResponse);

			return Optional.of(errorResponse);
		}

		final String txid = LGTxid.get();

		final ReqVerifyData body = new ReqVerifyData();
		this.initReqBase(body, txid);
		// reqStr is the hex text from getEncryptVerifyInfo; it can be empty or null when the
		// stored values or the encryption fail.
		body.setReqStr(this.getEncryptVerifyInfo(this.appId));

		// The listener given to doLoginVerify wraps on_resp with addSetGameToken, so on_resp
		// receives the parsed VerifyData after the token is stored.
		final Optional<Response> luListener =
				this.server.doLoginVerify(true, txid, this.makeHttpReqParams(body, this.gameToken, commonDeviceUUID),

						ServerCommunicator.makeListener(TAG + ">verify", AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA,
								txid, VERIFYDATA_ABSENT, VERIFY_TYPE_TOKEN, gson, false,
								this.addSetGameToken(on_resp)));
		// Without a response the error is only returned; on_resp is not called from this branch.
		if (!luListener.isPresent()) {
			final ParsedResponse<VerifyData> errorResponse = ParsedResponse.create(
					AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, VERIFYDATA_ABSENT,
					AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.",
					ParsedResponse.NO_EXCEPTION);
			return Optional.of(errorResponse);
		}
		// Parses the same response a second time, into a holder, so the result can also be
		// returned directly. This pass also goes through addSetGameToken, so it stores the token
		// from the same data again.
		final AtomicReference<ParsedResponse<VerifyData>> holder_for_parsed_value_if_common = new AtomicReference<ParsedResponse<VerifyData>>();
		ServerCommunicator
				.makeListener(TAG + ">verify2", AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, txid,
						VERIFYDATA_ABSENT, VERIFY_TYPE_TOKEN, gson, false,
						this.addSetGameToken(new LGSetRefOnApply<ParsedResponse<VerifyData>>(
								holder_for_parsed_value_if_common)))
				.recv(luListener.get());

		return Optional.of(holder_for_parsed_value_if_common.get());
	}

	/**
	 * The method to make several requests for the LINE game platform in a
	 * bulk. If the server request fails, the cached response is used instead.
	 *
	 * @param txid
	 *            transaction id
	 * @param commonDeviceUUID
	 *            common device UUID
	 * @param inMap
	 *            we can make a request like this, Map<String, Object> inMap = {
	 *            "verify", data, "getPendingCount", data, "getFriends", data,
	 *            "getChannelFriends", data, "getPresentMeta", data, "getScore",
	 *            data, "getPrevScores", data, "getScores", data, "getRankingMeta",
	 *            data, "getProfile", data, "custom", data };
	 * @param on_resp
	 *            result listener.
	 * @return the parsed response, or an error response for invalid input.
	 */
	public Optional<ParsedResponse<Map<String, Object>>> getMergeData(final String txid,
			final String commonDeviceUUID, final Map<String, Object> inMap,
			final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {

		// Only the request keys are logged, not the request values.
		LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "commonDeviceUUID", commonDeviceUUID, "inMap", inMap.keySet());
		if (this.getAuthorizationState() == 0) {
			Log.e(TAG, "You should do login first!");

			final Map<String, Object> parsedValue = new HashMap<String, Object>();
			parsedValue.put("error", InnerResError.create(
					AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE.intValue(),
					"Invalid logged state. You should do login at once."));
			final ParsedResponse<Map<String, Object>> errorResponse =
					ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT,
							LGEnsure.optional(parsedValue), AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE,
							"Invalid logged state. You should do login at once.", ParsedResponse.NO_EXCEPTION);
			on_resp.apply(errorResponse);

			return Optional.of(errorResponse);
		}
		// An empty map is rejected before any path lookup. A map whose values are all null still
		// passes this check, but makeReqMergeData skips null values, so outMap can still end up
		// empty.
		if (inMap.isEmpty()) {
			Log.e(TAG, "You should check your input parameter!");

			final Map<String, Object> parsedValue = new HashMap<String, Object>();
			parsedValue.put("error", InnerResError.create(
					AuthAdapterConstants.ERROR_INVALID_PARAMETER.intValue(),
					"Invalid input parameter. Please check your input parameters."));
			final ParsedResponse<Map<String, Object>> errorResponse =
					ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT,
							LGEnsure.optional(parsedValue), AuthAdapterConstants.ERROR_INVALID_PARAMETER,
							"Invalid input parameter. Please check your input parameters.",
							ParsedResponse.NO_EXCEPTION);
			on_resp.apply(errorResponse);

			return Optional.of(errorResponse);
		}

		// outMap is keyed by API path, except for custom entries (keyed by request key) and
		// getPresentMeta (path plus a content id or "@all").
		final Map<String, ReqMergeData> outMap = this.makeReqMergeData(this.server.getUrl(), inMap);

		// Verification counts as included only when the verify API path is among the built
		// entries, so a "verify" key whose value was null does not count.
		final boolean includeVerify = outMap.keySet().contains(AuthAdapterConstants.apiPath.get("verify"));
		if (!includeVerify && TextUtils.isEmpty(this.gameToken)) {
			Log.e(TAG, " GameToken is empty. You should do verifing at once.");
			final Map<String, Object> parsedValue = new HashMap<String, Object>();
			parsedValue.put("error", InnerResError.create(
					AuthAdapterConstants.ERROR_INVALID_PARAMETER.intValue(),
					"GameToken is not valid. You should do verification at once."));

			final ParsedResponse<Map<String, Object>> errorResponse = ParsedResponse.create(
					AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, LGEnsure.optional(parsedValue),
					AuthAdapterConstants.ERROR_INVALID_PARAMETER,
					"GameToken is not valid. You should do verification at once", ParsedResponse.NO_EXCEPTION);
			on_resp.apply(errorResponse);

			return Optional.of(errorResponse);
		}

		// The check above guarantees this call gets a non-empty game token or a verify entry, so
		// the returned params always carry headers and an entity.
		final HttpReqParams httpParam = this.makeHttpReqParams(txid, includeVerify, commonDeviceUUID, outMap);

		LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "includeVerify", includeVerify, "on_resp", on_resp);

		// The holder starts with a placeholder RawAndParsed, so the raw and parsed log lines below
		// can call toString even when no listener stored a result.
		final AtomicReference<RawAndParsed> holder_for_parsed_value_if_common = new AtomicReference<RawAndParsed>(
				new RawAndParsed());

		Log.d(TAG, "=========call server request start=========");
		final Optional<Response> r = this.server.doMerge(true, txid, httpParam,
				this.makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify, on_resp));

		Log.d(TAG, "=========call server request end=========");

		Log.i(TAG, "check! holder_for_parsed_value_if_common.get().raw:"
				+ holder_for_parsed_value_if_common.get().raw.toString());
		Log.i(TAG, "check! holder_for_parsed_value_if_common.get().parsed:"
				+ holder_for_parsed_value_if_common.get().parsed.toString());

		// check cache, with Response.code()

		Log.i(TAG, "[1]ref is called!!!! create ref.");
		// Receives the result that this method returns, whether it comes from the live response or
		// from the cache.
		final AtomicReference<ParsedResponse<Map<String, Object>>> ref =
				new AtomicReference<ParsedResponse<Map<String, Object>>>();
		Log.i(TAG, "[2]makes listener for return value. ref:" + ref);
		// Only HTTP_OK and 6003 count as a usable live response. A missing response, or any other
		// code, takes the failure branch.
		if (!r.isPresent() || r.get() == null || !(r.get().code() == AuthAdapterConstants.HTTP_OK || r.get().code() == 6003L)) {

			// A rejected game token returns an error straight away, without reading the cache, so
			// no earlier cached merge is handed back after the token is refused.
			if (r.isPresent() && r.get().code() == AuthAdapterConstants.HTTP_FAIL_INVALID_GAME_TOKEN) {
				Log.e(TAG, "You should do login first!");

				final Map<String, Object> parsedValue = new HashMap<String, Object>();
				// the same error the listener of doMerge gave on_resp for this 403: the callers read the expired code
				parsedValue.put("error", InnerResError.create(AuthAdapterConstants.ERROR_EXPIRED_ACCESS_TOKEN,
						AuthAdapterConstants.ERROR_MSG_EXPIRED_ACCESS_TOKEN));
				final ParsedResponse<Map<String, Object>> errorResponse =
						ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT,
								LGEnsure.optional(parsedValue), AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE,
								"Invalid logged state. You should do login at once.",
								ParsedResponse.NO_EXCEPTION);
				// on_resp has already heard the 403 from the listener of doMerge

				return Optional.of(errorResponse);
			}

			Log.d(TAG, "get response from cache========= start(http response is not ok.)");

			// the server call failed, so fall back to the cached response
			this.parsingCachedResponseListener(new LGSetRefOnApply<ParsedResponse<Map<String, Object>>>(ref)).recv(this.server.getResponseFromCache(httpParam));

			Log.d(TAG, "get response from cache========= end");

			Log.i(TAG, "[3]ref is called!!!! ref:" + (ref.get() != null ? "has data." : "didn't have data."));
		}
		else {

			Log.d(TAG, "get response from server response start(http response is ok.)");
			// Runs the merge listener again on the same response to capture the parsed map in ref.
			// The body is parsed a second time, holder is set again, and with includeVerify
			// gameToken is written again from the same header.
			this.makeMergeResultListener(holder_for_parsed_value_if_common, includeVerify,
					new LGSetRefOnApply<ParsedResponse<Map<String, Object>>>(ref)).recv(r.get());

			Log.d(TAG, "get response from server response end");
			Log.i(TAG, "[4]ref is called!!!! ref:" + ((ref.get() != null) ? "has data." : "didn't have data."));
		}

		return LGEnsure.optional(ref.get());
	}

	/**
	 * Pairs a raw Response with its parsed form, so getMergeData can log both after the request.
	 */
	private final static class RawAndParsed {
		public final Response raw;
		public final ParsedResponse<Map<String, Object>> parsed;

		/**
		 * Placeholder values with code -1 and no data, so the holder is never empty before a
		 * listener replaces it.
		 */
		public RawAndParsed() {
			this.raw = Response.create("", null, -1L, null);
			this.parsed =
					ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, Optional.<Map<String, Object>> absent(), -1L,
							"", ParsedResponse.NO_EXCEPTION);
		}

		public RawAndParsed(final Response raw, final ParsedResponse<Map<String, Object>> parsed) {
			this.raw = raw;
			this.parsed = parsed;
		}
	}

	/**
	 * Builds the listener that turns a merge Response into a parsed map for on_resp. Each failure
	 * calls on_resp with an error and returns false. Full success stores the result in the holder,
	 * calls on_resp, and returns true. With includeVerify it also takes the new game token from
	 * the response headers.
	 */
	private ResultListener makeMergeResultListener(
			final AtomicReference<RawAndParsed> holder_for_parsed_value_if_common, final boolean includeVerify,
			final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {
		return new ResultListener() {
			@Override
			public boolean recv(final Response res) {
				final String txid = res.txid();
				final Long httpCode_or_statusCode_linegamePlatform = res.code();
				final HttpResData httpResData = res.httpResData();
				{
					LGEnsure.logParams(TAG, "makeMergeResultListener>recv", "txid", txid, "responseCode",
							httpCode_or_statusCode_linegamePlatform, "on_resp", on_resp);

					// Every code other than HTTP_OK is handled in this block and ends with false,
					// so parsing below runs only for HTTP_OK.
					if (AuthAdapterConstants.HTTP_OK != httpCode_or_statusCode_linegamePlatform.longValue()) {

						Log.i(TAG, ">>>>>> recv data:" + res);
						Log.i(TAG, ">>>>>> recv resp:" + httpResData);

						// error case: forbidden, the platform server sends the
						// status code and message in the response body
						if ((AuthAdapterConstants.HTTP_FAIL_INVALID_GAME_TOKEN == httpCode_or_statusCode_linegamePlatform.longValue())
								&& (httpResData != null) && (!TextUtils.isEmpty(httpResData.body()))) {
							// Gson reads JSON numbers in a Map<String, Object> as Double, hence
							// the Number check. For example, "statusCode": 401 arrives as 401.0
							// and becomes 401L. A missing or non-numeric statusCode falls back to
							// the HTTP code.
							final Map<String, Object> mapData =
									gson.fromJson(httpResData.body(), mergeErrorResponseMapType);
							final Long statusCode = (mapData.get("statusCode") instanceof Number)
									? ((Number) mapData.get("statusCode")).longValue()
									: httpCode_or_statusCode_linegamePlatform;
							// Null when the body has no statusMessage. The cast fails if the value
							// is present but not a string.
							final String statusMessage =
									(String) mapData.get("statusMessage");
							{
								// The ParsedResponse carries the HTTP code as its code and the
								// platform statusCode as its error code. The map always carries
								// ERROR_EXPIRED_ACCESS_TOKEN under "error".
								on_resp.apply(ParsedResponse.create(
										httpCode_or_statusCode_linegamePlatform,
										LGEnsure.optional(new HashMap<String, Object>() {
											{
												put("error", InnerResError.create(
														AuthAdapterConstants.ERROR_EXPIRED_ACCESS_TOKEN,
														"The access token was already expired.\n You should logout and remove the access token."));
											}
										}), statusCode.longValue(), statusMessage, ParsedResponse.NO_EXCEPTION));
							}
						}
						// other error cases of the platform server
						else {
							Log.d(TAG, ">>>> error.");
							{
								ServerCommunicator.httpNotOk(
										httpCode_or_statusCode_linegamePlatform,
										TAG + ">makeMergeResultListener.",
										LGEnsure.optional(new HashMap<String, Object>() {
											{
												put("error", InnerResError.create(
														AuthAdapterConstants.ERROR_GET_UESR_DEFAULT_DATA,
														"Can not get a userDefaultInfo.\n Please check your network connection and input parameter."));
											}
										}), on_resp, res);
							}
						}
						return false;
					}

					// Each of the three null checks reports ERROR_RECEIVED_EMPTY_DATA with its own
					// message and returns false before any parsing, so the holder keeps its
					// previous value.
					if (httpResData == null) {
						Log.e(TAG, "HTTP_OK, but received httpResData null.");
						final Map<String, Object> parsedValue = new HashMap<String, Object>();
						parsedValue.put("error",
								InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(),
										"Received an empty response data."));
						on_resp.apply(ParsedResponse.create(httpCode_or_statusCode_linegamePlatform,
								LGEnsure.optional(parsedValue), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA,
								"Received an empty response data.", ParsedResponse.NO_EXCEPTION));
						return false;
					}
					final String body = httpResData.body();
					if (body == null) {
						Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is null.");
						final Map<String, Object> parsedValue = new HashMap<String, Object>();
						parsedValue.put("error",
								InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(),
										"Received an empty response data body."));
						on_resp.apply(ParsedResponse.create(httpCode_or_statusCode_linegamePlatform,
								LGEnsure.optional(parsedValue), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA,
								"Received an empty response data body.", ParsedResponse.NO_EXCEPTION));
						return false;
					}
					final Map<String, List<String>> headers = httpResData.headers();

					if (headers == null) {
						Log.e(TAG, "HTTP_OK, but received httpResData.getResHeaders is null.");
						final Map<String, Object> parsedValue = new HashMap<String, Object>();
						parsedValue.put("error",
								InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(),
										"Received an empty response data headers."));
						on_resp.apply(ParsedResponse.create(httpCode_or_statusCode_linegamePlatform,
								LGEnsure.optional(parsedValue), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA,
								"Received an empty response data headers.", ParsedResponse.NO_EXCEPTION));
						return false;
					}

					// Only a merge that includes verify takes a new game token, from the first
					// value of the "gameToken" response header. Other merges keep the current
					// token.
					if (includeVerify) {
						List<String> resGameToken = null;
						resGameToken = headers.get("gameToken");
						if (resGameToken == null || resGameToken.isEmpty()) {
							Log.d(TAG, "getMergeData>recv (empty!!!)resGameToken:" + resGameToken);
							final Map<String, Object> parsedValue = new HashMap<String, Object>();
							parsedValue.put("error",
									InnerResError.create(AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA.intValue(),
											"Received an empty gameToken."));
							on_resp.apply(ParsedResponse.create(httpCode_or_statusCode_linegamePlatform,
									LGEnsure.optional(parsedValue), AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA,
									"Received an empty gameToken.", ParsedResponse.NO_EXCEPTION));
							return false;
						}
						// Stored before parsing and before on_resp runs, so the callback already
						// sees the new token.
						AuthAdapterCore.this.gameToken = LGEnsure.assertNotNull(resGameToken.get(0));
					}
					Log.d(TAG, "getMergeData>recv includeVerify:" + includeVerify);
					Log.d(TAG, "getMergeData>recv gameToken:" + (TextUtils.isEmpty(gameToken) ? "" : "***"));

					// parseMergeData starts from the defaults in emptyParsedMap, so the map always
					// contains every known request key and an "error" entry with code 0.
					final Map<String, Object> parsedValue = AuthAdapterCore.this.parseMergeData(body);

					// txid is added after parsing, so it overwrites any entry a server key might
					// have mapped to "txid".
					parsedValue.put("txid", res.txid());
					Log.i(TAG, "getMergeData> parse end");
					final RawAndParsed rap = new RawAndParsed(res, ParsedResponse.create(
							httpCode_or_statusCode_linegamePlatform, LGEnsure.optional(parsedValue), 0L, "",
							ParsedResponse.NO_EXCEPTION));
					Log.i(TAG, "getMergeData> holder set begin");
					// The holder is set before on_resp, so it already holds this result while the
					// callback runs.
					holder_for_parsed_value_if_common.set(rap);
					Log.i(TAG, "getMergeData> holder set end. apply begin.");
					on_resp.apply(rap.parsed);
					Log.i(TAG, "getMergeData> apply end. ");
					return true;
				}
			}
		};
	}

	/**
	 * Parses a cached merge response the same way as a live one, with the same null checks and
	 * defaults. It does not check the response code, and it never changes the game token.
	 */
	private ResultListener parsingCachedResponseListener(final Predicate<ParsedResponse<Map<String, Object>>> onResp) {

		return new ResultListener() {
			@Override
			public boolean recv(final Response res) {
				final String txid = res.txid();
				final Long responseCode = res.code();
				final HttpResData httpResData = res.httpResData();
				{
					LGEnsure.logParams(TAG, "parsingCachedResponseListener>recv", "txid", txid, "responseCode", responseCode,
							"on_resp", onResp);

					if (httpResData == null) {
						Log.e(TAG, "Received httpResData null.");
						onResp.apply(ParsedResponse.create(responseCode, MERGE_DATA_ABSENT,
								AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
						return false;
					}
					final String body = httpResData.body();
					if (body == null) {
						Log.e(TAG, "Received httpResData.getResBody is null.");
						onResp.apply(ParsedResponse.create(responseCode, MERGE_DATA_ABSENT,
								AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data body.", ParsedResponse.NO_EXCEPTION));
						return false;
					}
					final Map<String, List<String>> headers = httpResData.headers();

					if (headers == null) {
						Log.e(TAG, "Received httpResData.getResHeaders is null.");
						onResp.apply(ParsedResponse.create(responseCode, MERGE_DATA_ABSENT,
								AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data headers.", ParsedResponse.NO_EXCEPTION));
						return false;
					}

					// A cached game token is only logged, never applied, so the cache cannot
					// replace the token held in memory.
					final List<String> resGameToken = headers.get("gameToken");
					if (resGameToken == null || resGameToken.isEmpty()) {
						Log.d(TAG, "parsingCachedResponseListener>recv (empty!!!)resGameToken:" + resGameToken);
					}
					else {
						Log.d(TAG, "parsingCachedResponseListener>recv cached gameToken:"
								+ (LGEnsure.assertNotNull(resGameToken.get(0)).isEmpty() ? "" : "***"));
					}

					final Map<String, Object> parsedValue = AuthAdapterCore.this.parseMergeData(body);

					parsedValue.put("txid", res.txid());
					Log.i(TAG, "parsingCachedResponseListener> parse end");
					onResp.apply(ParsedResponse.create(responseCode, LGEnsure.optional(parsedValue), 0L, "", ParsedResponse.NO_EXCEPTION));
					Log.i(TAG, "parsingCachedResponseListener> apply end. ");
					// Returns false even after a successful parse. getMergeData ignores the return
					// value of this listener.
					return false;
				}
			}
		};

	}

	/**
	 * The value must serialise to a JSON object; Gson's getAsJsonObject throws for a string,
	 * number or array.
	 */
	private JsonObject toJsonObject(final Object v) {
		return LGEnsure.notNull(gson.toJsonTree(v).getAsJsonObject(), emptyJsonObject);
	}

	/**
	 * Static initialisers run in textual order. These fields depend on gson, which is initialised
	 * further up; moving gson below them would leave it null during their initialisation.
	 */
	private static final JsonObject emptyJsonObject = gson.fromJson("", JsonObject.class);

	private static final Type mapStringStringType = new TypeToken<Map<String, String>>() {
	}.getType();
	private static final Map<String, String> emptySsMap = ImmutableMap.of();

	/**
	 * Serialises the object to a JSON tree and reads it back as string pairs, so each field
	 * becomes a query parameter.
	 */
	private Map<String, String> toMapStringString(final Object v) {
		return LGEnsure.notNull(gson.<Map<String, String>> fromJson(gson.toJsonTree(v), mapStringStringType), emptySsMap);
	}

	/**
	 * Sent as the only per-entry header of every POST entry.
	 */
	private static final Map<String, String> defaultPostHeaders = ImmutableMap.of(
			"Content-Type", "application/json");

	/**
	 * These request keys become POST entries whose body is the value serialised as JSON. Every
	 * other key is handled by a type-specific branch or as a custom entry.
	 */
	private static final Set<String> postReqs = new HashSet<String>(Arrays.asList("verify", "getScore", "getScores",
			"getPrevScores", "getRankingMeta"));

	/**
	 * Always uses the stored access token, whatever token a getProfile caller passed in.
	 */
	private Map<String, String> access_token_headers() {
		return ImmutableMap.of("X-Line-ChannelToken", this.getAccessToken());
	}

	/**
	 * Builds GET headers from the request's own fields, so initReqBase must have filled them;
	 * ImmutableMap.of throws if any of them is null.
	 */
	private Map<String, String> make_get_headers(final ReqBase req) {
		return ImmutableMap.of("X-LGServer-AcceptLanguage", req.getAcceptLanguage(),
				"X-LGServer-AppId", req.getAppId(), "X-LGServer-CountryCode",
				req.getCountryCode(), "X-LGServer-RequestID", req.getTxid());
	}

	/**
	 * Builds the per-request entries of a merge request, keyed by API path.
	 *
	 * @param serverUrl
	 * @param inMap
	 *            we can make a request like this, Map<String, Object> inMap = {
	 *            "verify", data, "getPendingCount", data, "getFriends", data,
	 *            "getChannelFriends", data, "getPresentMeta", data, "getScore",
	 *            data, "getPrevScores", data, "getScores", data, "getRankingMeta",
	 *            data, "getProfile", data, "custom", data };
	 * @return the merge entries keyed by API path, or by request key for
	 *         custom queries.
	 */
	private Map<String, ReqMergeData> makeReqMergeData(final String serverUrl, final Map<String, Object> inMap) {
		// Each input entry becomes at most one ReqMergeData. Null values, and values of the wrong
		// type for getProfile, getFriends, getChannelFriends, getPresentMeta and getPendingCount,
		// are dropped with no entry and no error.
		LGEnsure.logParams(TAG, "makeReqMergeData", "serverUrl", serverUrl, "inMap", inMap.keySet());

		final Map<String, ReqMergeData> outMap = new HashMap<String, ReqMergeData>();

		for (final Map.Entry<String, Object> e : inMap.entrySet()) {
			final String reqKey = e.getKey();
			final Object value = e.getValue();
			// An unknown key gets the text "no path for " plus the key as its path. The custom
			// branch ignores this and keys by reqKey instead.
			final String apiPath = LGEnsure.notNull(AuthAdapterConstants.apiPath.get(reqKey), "no path for " + reqKey);

			Log.d(TAG, "reqKey :" + reqKey + ", apiPath:" + apiPath);

			if (value == null) {
				Log.d(TAG, "reqKey :" + reqKey + ", value empty.");
				continue;
			}

			final ReqMergeData reqMergeData = new ReqMergeData();

			if (postReqs.contains(reqKey)) {
				reqMergeData.setMethod("POST");

				reqMergeData.setBody(this.toJsonObject(value));
				reqMergeData.setHeaders(this.toJsonObject(defaultPostHeaders));

				outMap.put(apiPath, reqMergeData);
			}

			else if ("getProfile".equals(reqKey)) {
				// getProfile needs the access token as a String. The passed token only decides
				// which log line is written; the header always uses the stored token.
				if (value instanceof String) {
					reqMergeData.setMethod("GET");
					final String inputAccessToken = LGEnsure.notNull((String) value, "");

					if (inputAccessToken.length() == 0) {
						Log.d(TAG, "merge getProfile inputAccessToken is empty!");
					}

					else if (inputAccessToken.equals(this.getAccessToken())) {
						Log.d(TAG, "merge getProfile inputAccessToken is same with the saved token.");
					}

					reqMergeData.setHeaders(this.toJsonObject(this.access_token_headers()));
					outMap.put(apiPath, reqMergeData);
				}
			}

			else if ("getFriends".equals(reqKey)) {
				if (value instanceof ReqGetFriends) {
					reqMergeData.setMethod("GET");
					// Query string is "?" followed by the value's fields as parameters, built by
					// HttpUtils.makeParamString.
					reqMergeData.setQueries("?" + HttpUtils.makeParamString(this.toMapStringString(value)));
					reqMergeData.setHeaders(this.toJsonObject(this.access_token_headers()));

					outMap.put(apiPath, reqMergeData);
				}
			}

			else if ("getChannelFriends".equals(reqKey)) {
				if (value instanceof ReqGetFriends) {
					reqMergeData.setMethod("GET");
					reqMergeData.setQueries("?" + HttpUtils.makeParamString(this.toMapStringString(value)));
					reqMergeData.setHeaders(this.toJsonObject(this.access_token_headers()));

					outMap.put(apiPath, reqMergeData);
				}
			}
			else if ("getPresentMeta".equals(reqKey)) {
				if (value instanceof ReqPresentMeta) {
					reqMergeData.setMethod("GET");

					// This path can treat a contentId.(getPresentMeta)
					final ReqPresentMeta presentMeta = (ReqPresentMeta) value;
					String apiPathWithContentId;
					final String contentId = presentMeta.getContentId();
					if ((contentId == null) || (contentId.length() <= 0)) {
						apiPathWithContentId = apiPath + "@all";
					}
					else {
						apiPathWithContentId = apiPath + contentId;
					}

					reqMergeData.setHeaders(this.toJsonObject(this.make_get_headers(presentMeta)));
					reqMergeData.setQueries("");

					outMap.put(apiPathWithContentId, reqMergeData);
				}
			}

			else if ("getPendingCount".equals(reqKey)) {
				// Any ReqBase works here; only its header fields are sent, with no body or
				// queries.
				if (value instanceof ReqBase) {
					reqMergeData.setMethod("GET");
					reqMergeData.setHeaders(this.toJsonObject(this.make_get_headers((ReqBase) value)));

					outMap.put(apiPath, reqMergeData);
				}
			}

			else {
				Log.i(TAG, "custom query put into merge with request key: " + reqKey);
				// A custom value must be a Map with METHOD, BODY, HEADERS and QUERIES. The
				// unchecked cast throws ClassCastException for any other type, and assertNotNull
				// rejects any missing field. BODY and HEADERS must serialise to JSON objects.
				final Map<String, Object> paramMap = (Map<String, Object>) value;
				reqMergeData.setMethod(LGEnsure.assertNotNull((String) paramMap.get("METHOD")));
				reqMergeData.setBody(LGEnsure.assertNotNull(
						this.toJsonObject(LGEnsure.assertNotNull(paramMap.get("BODY")))));
				reqMergeData.setHeaders(LGEnsure.assertNotNull(
						this.toJsonObject(LGEnsure.assertNotNull(paramMap.get("HEADERS")))));
				reqMergeData.setQueries(LGEnsure.assertNotNull((String) paramMap.get("QUERIES")));

				// Keyed by the request key itself. generateKey returns keys it does not know
				// unchanged, so the reply comes back under the same name.
				outMap.put(reqKey, reqMergeData);
			}
		}

		return outMap;
	}

	/**
	 * Builds the single HTTP request that carries the whole merge: game-token headers, plus outMap
	 * serialised as one JSON object keyed by path.
	 */
	private HttpReqParams makeHttpReqParams(final String txid, final boolean includeVerify,
			final String commonDeviceUUID, final Map<String, ReqMergeData> inMap) {
		Log.d(TAG, "is called. inMap:" + inMap);
		final HttpReqParams httpReqParams = new HttpReqParams();

		// Without a game token or a verify entry, the params are returned with no headers and no
		// entity. getMergeData checks the same condition first.
		if (!includeVerify && TextUtils.isEmpty(this.gameToken)) {
			Log.e(TAG, " GameToken is null. You should do verifing at once.");
			return httpReqParams;
		}

		// ImmutableMap.of throws if gameToken, appId or commonDeviceUUID is null.
		httpReqParams.setHeaders(
				ImmutableMap.of("X-LGApp-GameToken", this.gameToken, "X-Linegame-AppId", this.appId,
						"X-Linegame-DeviceId", commonDeviceUUID, "Content-Type", "application/json"));

		final String strJsonBody = LGEnsure.assertNotNull(gson.toJson(inMap));
		Log.d(TAG, "strJsonBody length:" + strJsonBody.length());
		httpReqParams.setEntity(strJsonBody);

		return httpReqParams;
	}

	/**
	 * Maps an API path of a merge response back to its request key.
	 *
	 * @param origKey
	 *            API path of the merge response entry.
	 * @return the request key, or the key itself (a custom entry) if the path is unknown.
	 */
	private String generateKey(final String origKey) {
		// apiPath's inverse maps a path back to its request key.
		final String emk = AuthAdapterConstants.apiPath.inverse().get(origKey);
		if (emk != null) {
			return emk;
		}
		else if ((origKey.length() >= 8) && "/Present".equals(origKey.substring(0, 8))) {
			if ((origKey.length() >= 22)
					&& AuthAdapterConstants.apiPath.get("getPresentMeta").equals(origKey.substring(0, 22))) {
				return "getPresentMeta";
			}
			else if (AuthAdapterConstants.apiPath.get("getPendingCount").equals(origKey)) {
				return "getPendingCount";
			}
		}

		// Keys with no known path, such as custom entries, are returned unchanged.
		return origKey;
	}

	/**
	 * Convenience overload for non-generic response classes. It wraps the class in a TypeToken and
	 * delegates.
	 */
	private final <U, V extends InnerResBase & HasData<U>> U parseExtract(final ResMerge res, final Class<V> cls,
			final U defaultValue) {

		return this.parseExtract(res, TypeToken.get(cls), defaultValue);
	}

	/**
	 * Returns the inner data only when the entry code is HTTP_OK and the parsed statusCode rounds
	 * to 0; otherwise it returns defaultValue. Examples: statusCode 0.0 or 0.4 rounds to 0 and
	 * returns the data, while 1.0 returns the default. A body that Gson parses to null also gives
	 * the default.
	 */
	private final <U, V extends InnerResBase & HasData<U>> U parseExtract(final ResMerge res,
			final TypeToken<V> tt, final U defaultValue) {

		if (res.getCode().intValue() == AuthAdapterConstants.HTTP_OK) {
			final V v = gson.<V> fromJson(res.getData(), tt.getType());

			if (v != null) {
				if (Math.round(v.getStatusCode()) == 0L) {
					return v.getData();
				}
			}
		}

		return defaultValue;
	}

	private static final Type mergeErrorResponseMapType = new TypeToken<Map<String, Object>>() {
	}.getType();

	/**
	 * Turns a merged reply body into a map keyed by request name. Every known key starts with its
	 * default, each reply entry then replaces its default with a typed value, and "error" is set
	 * last.
	 */
	private Map<String, Object> parseMergeData(final String body) {

		// A copy of the defaults, so known keys that are missing from the reply still carry an
		// empty value.
		final Map<String, Object> parsed = new HashMap<String, Object>(emptyParsedMap);

		// The body must be a JSON object whose keys are API paths and whose values are per-call
		// objects; each is read as a ResMerge for its code and data.
		final Map<String, JsonObject> mergedResults = gson.fromJson(body, mergeRespBodyTypeToken);

		for (final Map.Entry<String, JsonObject> e : mergedResults.entrySet()) {
			final String kk = e.getKey();
			if (kk == null) {
				Log.d(TAG, "skipped a null key while parsing merge data");
				continue;
			}

			final JsonObject data = e.getValue();
			final ResMerge res = gson.fromJson(data, ResMerge.class);

			final String origKey = this.generateKey(kk);

			// Entries whose key maps to an empty name are skipped and keep no value.
			if (origKey == null || origKey.length() == 0) {
				Log.d(TAG, "skipping entry with empty key.");
				continue;
			}

			final int code = res.getCode();

			// A non-OK code for an unknown key stores an empty JsonObject. Known keys fall through
			// to their branches below, which supply their own defaults for non-OK codes.
			if (res.getCode().intValue() != AuthAdapterConstants.HTTP_OK && !emptyParsedMap.containsKey(origKey)) {
				Log.d(TAG, "bad return code (" + code + ") for key: " + origKey);
				parsed.put(origKey, new JsonObject());
				continue;
			}

			// The score and ranking keys use parseExtract, so any failure, at HTTP level or in the
			// statusCode, yields an empty list.
			if ("getScore".equals(origKey)) {
				parsed.put(origKey, this.parseExtract(res, InnerResGetScore.class, ImmutableList.of()));
			}
			else if ("getScores".equals(origKey)) {
				parsed.put(origKey, this.parseExtract(res, InnerResGetSortedScoresWithId.class, ImmutableList.of()));
			}
			else if ("getPrevScores".equals(origKey)) {
				parsed.put(origKey, this.parseExtract(res, InnerResGetSortedScoresWithId.class, ImmutableList.of()));
			}
			else if ("getRankingMeta".equals(origKey)) {
				parsed.put(origKey, this.parseExtract(res, InnerResGetRankingMetaInfo.class, ImmutableList.of()));
			}
			else if ("getProfile".equals(origKey)) {
				// Unlike the lists above, the profile is taken from the data whenever the code is
				// HTTP_OK; its statusCode is not checked.
				final InnerProfile profile =
						(res.getCode().intValue() == AuthAdapterConstants.HTTP_OK ? gson.<InnerProfile> fromJson(res.getData(), InnerProfile.type)
								: InnerProfile.create("", "", "", ""));

				parsed.put(origKey, profile);
			}
			else if ("getFriends".equals(origKey)) {
				final InnerFriendsList friendsList = (res.getCode().intValue() == AuthAdapterConstants.HTTP_OK
						? gson.<InnerFriendsList> fromJson(res.getData(), InnerFriendsList.type)
						: InnerFriendsList.createEmpty());

				parsed.put(origKey, friendsList);
			}
			else if ("getChannelFriends".equals(origKey)) {
				final InnerFriendsList friendsList = (res.getCode().intValue() == AuthAdapterConstants.HTTP_OK
						? gson.<InnerFriendsList> fromJson(res.getData(), InnerFriendsList.type)
						: InnerFriendsList.createEmpty());

				parsed.put(origKey, friendsList);
			}
			else if ("getPresentMeta".equals(origKey)) {
				// Extracted as JsonObject-backed metas, then converted by parsePresentMeta into
				// string maps. A failure converts the empty list into an empty result.
				List<InnerPresentMeta<JsonObject>> presentMetaList = ImmutableList.of();
				if (res.getCode().intValue() == AuthAdapterConstants.HTTP_OK) {
					presentMetaList = this.parseExtract(res,
							new TypeToken<InnerResPresentMetaData<JsonObject>>() {
							}, ImmutableList.<InnerPresentMeta<JsonObject>> of());
				}
				parsed.put(origKey, this.parsePresentMeta(presentMetaList));
			}
			else if ("getPendingCount".equals(origKey)) {
				if (res.getCode().intValue() == AuthAdapterConstants.HTTP_OK) {
					final JsonObject tmp = res.getData();
					// Read as a float, so "statusCode": 0 becomes 0.0f and takes the normal parse
					// below. Any non-zero value builds the zero-count response.
					final float statusCode = tmp.get("statusCode").getAsFloat();
					final String txid = tmp.get("txid").getAsString();
					final String statusMessage = tmp.get("statusMessage").getAsString();

					// a non-zero status carries no count data, so report zero counts
					if (statusCode != 0) {
						final InnerResPendingCount resPendingCount = new InnerResPendingCount();
						resPendingCount.setTxid(txid);
						resPendingCount.setStatusCode((double) statusCode);
						resPendingCount.setStatusMessage(statusMessage);
						final InnerPendingCount pendingCount = new InnerPendingCount();
						pendingCount.setUser(0.0);
						pendingCount.setAdmin(0.0);
						resPendingCount.setData(pendingCount);
						parsed.put(origKey, resPendingCount);
					}
					else {
						final InnerResPendingCount r = gson.fromJson(res.getData(), InnerResPendingCount.class);
						parsed.put(origKey, r);
					}
				}
				else {
					// A non-OK code gives a fresh InnerResPendingCount with no fields set.
					parsed.put(origKey, new InnerResPendingCount());
				}
			}
			else {
				Log.d(TAG, "unhandled case. key:" + origKey + ", value:" + res.getData());
				// Custom and other unrecognised keys get the raw data JsonObject as it arrived.
				parsed.put(origKey, res.getData());
			}
		}

		// Set after every entry, so a parsed reply always reports code 0 and an empty message
		// here, replacing anything placed under "error" above.
		parsed.put("error", InnerResError.create(0, ""));

		return parsed;
	}

	/**
	 * Copies each present meta and turns its sourceData and text JSON objects into flat string
	 * maps. Missing or empty values become empty maps rather than null.
	 */
	private List<InnerPresentMeta<Map<String, String>>> parsePresentMeta(
			final List<InnerPresentMeta<JsonObject>> src) {
		final List<InnerPresentMeta<Map<String, String>>> result =
				new ArrayList<InnerPresentMeta<Map<String, String>>>(src.size());
		for (final InnerPresentMeta<JsonObject> from : src) {
			final InnerPresentMeta<Map<String, String>> to = new InnerPresentMeta<Map<String, String>>();
			to.setContentId(from.getContentId());
			to.setDuplicateMinimumIntervalMinutes(from.getDuplicateMinimumIntervalMinutes());
			to.setSourceType(from.getSourceType());
			to.setValid(from.getValid());
			Log.d(TAG, "from.sourceData:" + from.getSourceData());

			String sourceDataStr = "";
			if (from.getSourceData() != null) {
				// String.valueOf on a JsonObject yields its JSON text, for example {"k":"v"},
				// which parseBodyStr then reads back.
				sourceDataStr = String.valueOf(from.getSourceData());
			}
			Log.d(TAG, "sourceDataStr:" + sourceDataStr + ", length:" + sourceDataStr.length());
			// Both empty text and the two-character text of an empty JSON string ("") are treated
			// as no data.
			if (!TextUtils.isEmpty(sourceDataStr) && !"\"\"".equals(sourceDataStr)) {
				to.setSourceData(parseBodyStr(sourceDataStr));
			}
			else {
				to.setSourceData(new HashMap<String, String>());
			}
			Log.d(TAG, "from.text:" + from.getText());
			String textStr = "";
			if (from.getText() != null) {
				textStr = String.valueOf(from.getText());
			}
			Log.d(TAG, "textStr:" + textStr + ", length:" + textStr.length());
			if (!TextUtils.isEmpty(textStr) && !"\"\"".equals(textStr)) {
				to.setText(parseBodyStr(textStr));
			}
			else {
				to.setText(new HashMap<String, String>());
			}

			result.add(to);
		}

		return result;
	}

	/**
	 * Reads the text as one JSON object and returns its top-level pairs as strings. For example,
	 * {"a":"x","b":3} gives {a=x, b=3}. The cast fails for any text that is not an object, and
	 * getAsString throws for a nested object or for an array that does not hold exactly one
	 * element.
	 */
	public static HashMap<String, String> parseBodyStr(final String jsonStr) {
		final JsonObject tmp = (JsonObject) new JsonParser().parse(jsonStr);
		final Iterator<Map.Entry<String, JsonElement>> entrys = tmp.entrySet().iterator();

		final HashMap<String, String> resultMap = new HashMap<String, String>();

		while (entrys.hasNext()) {
			final Map.Entry<String, JsonElement> entry = entrys.next();

			resultMap.put(entry.getKey(), entry.getValue().getAsString());
		}

		return resultMap;
	}

	/**
	 * The default value for every known request key, plus "error" with code 0. parseMergeData
	 * copies it and also uses its keys to decide which non-OK entries get typed defaults.
	 */
	private static final Map<String, Object> emptyParsedMap;

	private static final Type mergeRespBodyTypeToken = new TypeToken<Map<String, JsonObject>>() {
	}.getType();
	static {

		final List<Object> getScore = ImmutableList.of();
		final List<Object> getScores = ImmutableList.of();
		final List<Object> getPrevScores = ImmutableList.of();
		final List<Object> getRankingMeta = ImmutableList.of();
		final InnerProfile getProfile = InnerProfile.create("", "", "", "");
		final InnerFriendsList getFriends = InnerFriendsList.createEmpty();
		final InnerFriendsList getChannelFriends = InnerFriendsList.createEmpty();
		final List<InnerPresentMeta<Map<String, String>>> getPresentMeta = ImmutableList.of();
		final InnerResPendingCount getPendingCount = new InnerResPendingCount();
		final InnerResError error = InnerResError.create(0, "");

		final Map<String, Object> e0 = ImmutableMap.<String, Object> of("getScore", getScore,
				"getScores", getScores, "getPrevScores", getPrevScores,
				"getRankingMeta", getRankingMeta, "getProfile", getProfile);

		final Map<String, Object> e1 = ImmutableMap.<String, Object> of("getFriends", getFriends,
				"getChannelFriends", getChannelFriends, "getPresentMeta", getPresentMeta,
				"getPendingCount", getPendingCount, "error", error);

		// The builder throws on duplicate keys, so e0 and e1 must never share a key.
		emptyParsedMap = ImmutableMap.<String, Object> builder().putAll(e0).putAll(e1).build();
	}

	/**
	 * The method to update the stored user auth information.
	 *
	 * @param mid
	 *            userInfo id
	 * @param accessToken
	 *            userInfo accessToken
	 * @param refreshToken
	 *            userInfo refreshToken
	 * @param expiresDate
	 *            userInfo expiresDate
	 * @return true if the information was stored.
	 */
	public boolean setAuthInfo(final String mid, final String accessToken, final String refreshToken,
			final Date expiresDate) {

		LGEnsure.logParams(TAG, "setAuthInfo", "mid", mid, "accessToken", "***", "refreshToken", "***",
				"expiresDate", expiresDate);

		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return false;
		}

		// All three strings must be non-empty and the date non-null, otherwise nothing is stored
		// and false is returned. A null string throws here instead of returning false.
		if (!((mid.length() > 0) && (accessToken.length() > 0) && (refreshToken.length() > 0)
				&& (expiresDate != null))) {
			return false;
		}

		final SharedPreferences.Editor edit = AuthAdapterCore.prefsLoginAuth.edit();

		// All three values are encrypted before any put, so an encryption failure leaves the
		// stored values as they were; the commit in the catch then writes no change.
		try {
			final String encryptedMID = AES128.encrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED, mid);

			final String encryptedAccessToken =
					AES128.encrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED, accessToken);

			final String encryptedRefreshToken =
					AES128.encrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED, refreshToken);

			Log.d(TAG, encryptedMID + ", " + encryptedAccessToken + ", " + encryptedRefreshToken);

			edit.putString("MID", encryptedMID);
			edit.putString("accessToken", encryptedAccessToken);
			edit.putString("refreshToken", encryptedRefreshToken);

		}
		catch (final Exception e) {
			Log.e(TAG, "Could not store auth info. e:" + e.toString());
			edit.commit();
			return false;
		}
		// Stored as epoch milliseconds, the form getExpiresDate and checkExpiresDate read back.
		edit.putLong("expiresDate", expiresDate.getTime());
		edit.commit();

		return true;
	}

	/**
	 * The method to update the stored user auth information.
	 *
	 * @param inputAuthInfo
	 *            AuthInfo instance which has mid, accessToken, refreshToken and expiresDate.
	 * @return true if the information was stored.
	 */
	public boolean setAuthInfo(final AuthInfo inputAuthInfo) {

		// Unlike the other overload, this one does not check for empty values, so empty fields are
		// encrypted and stored as given.
		LGEnsure.logParams(TAG, "setAuthInfo",
				"input", inputAuthInfo);

		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return false;
		}

		final SharedPreferences.Editor edit = AuthAdapterCore.prefsLoginAuth.edit();

		try {
			final String encryptedMID = AES128.encrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED,
					inputAuthInfo.getMid());

			final String encryptedAccessToken =
					AES128.encrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED,
							inputAuthInfo.getAccessToken());

			final String encryptedRefreshToken = AES128.encrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED,
					inputAuthInfo.getRefreshToken());

			Log.d(TAG, encryptedMID + ", " + encryptedAccessToken + ", " + encryptedRefreshToken);

			edit.putString("MID", encryptedMID);
			edit.putString("accessToken", encryptedAccessToken);
			edit.putString("refreshToken", encryptedRefreshToken);

		}
		catch (final Exception e) {
			Log.e(TAG, "Could not store auth info. e:" + e.toString());
			edit.commit();
			return false;
		}
		edit.putLong("expiresDate", inputAuthInfo.getExpiresDate());
		edit.commit();

		return true;
	}

	/**
	 * The method to get a state of auth/guest/none.
	 *
	 * @return 0 if not logged in, 1 for a LINE login, 2 for a guest login.
	 */
	public int getAuthorizationState() {
		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return 0;
		}

		int ret = 0;

		final String encryptedMid =
				AuthAdapterCore.prefsLoginAuth.getString("MID", "");

		// An empty MID, which is also what resetStoredAuthInfo leaves, means state 0.
		if (encryptedMid.length() > 0) {
			String decryptedMid;

			try {
				decryptedMid = AES128.decrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED, encryptedMid);
			}
			catch (final Exception e) {
				e.printStackTrace();
				// A MID that cannot be decrypted also counts as not logged in.
				return 0;
			}

			// guest mids start with "t"
			if (decryptedMid.startsWith("t")) {
				ret = 2;
			}
			else {
				ret = 1;
			}
		}

		return ret;
	}

	/**
	 * The method to get a state of auth/guest/none as a string.
	 *
	 * @return "LINE", "GUEST" or "NONE".
	 */
	public String getStrAuthorizationState() {
		// Maps 1 and 2 to names; 0 and any other value give "NONE".
		final int ret = this.getAuthorizationState();

		String str;
		switch (ret) {
		case 1:
			str = "LINE";
			break;
		case 2:
			str = "GUEST";
			break;
		default:
			str = "NONE";
			break;
		}

		return str;
	}

	/**
	 * The method to get the stored accessToken.
	 *
	 * @return the accessToken, or an empty string if none can be read.
	 */
	public String getAccessToken() {
		// Gives "" when there is no preferences store, no stored token, or the token cannot be
		// decrypted.
		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return "";
		}

		final String encryptedAccessToken =
				AuthAdapterCore.prefsLoginAuth.getString("accessToken", "");

		String decryptedAccessToken = "";
		try {
			if (encryptedAccessToken.length() > 0) {
				decryptedAccessToken =
						AES128.decrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED, encryptedAccessToken);
			}
		}
		catch (final Exception e) {
			Log.e(TAG, "Could not decrypt data. e:" + e.toString());
		}
		return decryptedAccessToken;
	}

	/**
	 * The method to get the stored mid.
	 *
	 * @return the mid, or an empty string if none can be read.
	 */
	public String getMID() {
		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return "";
		}

		final String encryptedMid =
				AuthAdapterCore.prefsLoginAuth.getString("MID", "");

		String decryptedMid = "";
		try {
			if (encryptedMid.length() > 0) {
				decryptedMid =
						AES128.decrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED, encryptedMid);
			}
		}
		catch (final Exception e) {
			Log.e(TAG, "Could not decrypt data. e:" + e.toString());
		}
		return decryptedMid;
	}

	/**
	 * The method to get the stored refreshToken.
	 *
	 * @return the refreshToken, or an empty string if none can be read.
	 */
	public String getRefreshToken() {
		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return "";
		}

		final String encryptedRefreshToken =
				AuthAdapterCore.prefsLoginAuth.getString("refreshToken", "");

		String decryptedRefreshToken = "";
		try {
			if (encryptedRefreshToken.length() > 0) {
				decryptedRefreshToken = AES128.decrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED,
						encryptedRefreshToken);
			}
		}
		catch (final Exception e) {
			Log.e(TAG, "Could not decrypt data. e:" + e.toString());
		}
		return decryptedRefreshToken;
	}

	/**
	 * The method to get a saved accessToken expires date.
	 *
	 * @return If we get a saved accessToken, return a expires date otherwise
	 *         return the 0.
	 */
	public long getExpiresDate() {
		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return 0;
		}
		// Epoch milliseconds written by setAuthInfo; 0 after a reset or when nothing was stored.
		return AuthAdapterCore.prefsLoginAuth.getLong("expiresDate", 0);
	}

	/**
	 * The method to reset the stored mid, accessToken, refreshToken and
	 * expiresDate.
	 */
	public void resetStoredAuthInfo() {
		LGEnsure.logParams(TAG, "resetStoredAuthInfo");
		// Cleared before the preferences check, so the in-memory game token is dropped even when
		// no store is set.
		this.gameToken = "";
		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return;
		}

		final SharedPreferences.Editor edit = AuthAdapterCore.prefsLoginAuth.edit();

		// Writing empty strings instead of removing keys leaves every reader's length check seeing
		// nothing stored. getAuthorizationState then returns 0, and checkExpiresDate sees expiry 0
		// and reports that a refresh is needed.
		edit.putString("MID", "");
		edit.putString("accessToken", "");
		edit.putString("refreshToken", "");
		edit.putLong("expiresDate", 0);
		edit.commit();

		Log.d(TAG, "is finished.");
	}

	/**
	 * The method checks whether the accessToken needs to be refreshed, i.e.
	 * whether it expires within the refresh threshold.
	 *
	 * @return If need to refresh, return the true. if not, return the false.
	 */
	public boolean checkExpiresDate() {
		Log.d(TAG, "is called");
		Boolean isNeedRefresh = false;
		final long currentTime = System.currentTimeMillis();
		final java.util.Date currentDate = new Date(currentTime);
		final java.util.Date expiresData = new Date(this.getExpiresDate());
		Log.d(TAG, "Current date:" + currentDate.toString() + ", expires date:" + expiresData.toString());

		// Milliseconds left until expiry; negative once it has passed, and very negative when no
		// date is stored (0).
		final Long ldiff = expiresData.getTime() - currentDate.getTime();
		// The threshold is 72 × 60 × 60 × 1000 = 259,200,000 ms, which still fits in an int.
		// Example: an expiry 48 hours away leaves 172,800,000 ms ≤ threshold, so a refresh is
		// needed; one 100 hours away does not.
		if (ldiff <= (REFRESH_TIME_THRESHOLD.intValue() * 60 * 60 * 1000)) {
			Log.d(TAG, "Need to refresh!!! now:" + currentDate.getTime() + ", expires:" + expiresData.getTime()
					+ ", ldiff:" + ldiff);
			isNeedRefresh = true;
		}
		Log.d(TAG, "return value is :" + isNeedRefresh);
		Log.d(TAG, "is finished");
		return isNeedRefresh;
	}

	/**
	 * The method used for generating the ReqStr for receiving a game token.
	 *
	 * @return string can be sent to the game platform in verification.
	 *         generating rule is "mid,accessToken" String ->
	 *         AES encryption with a key derived from the appId, hex encoded.
	 *         Returns null if the encryption failed.
	 */
	public String getEncryptVerifyInfo(final String appID) {
		// Returns "" when there is no store or the stored values cannot be decrypted, and null
		// when key creation succeeded but the cipher step failed.
		Log.d(TAG, "is called. appId:" + appID);
		if (AuthAdapterCore.prefsLoginAuth == null) {
			Log.e(TAG, "prefs_loginAuth null!");
			return "";
		}

		String encryptedMid;
		String encryptedAccessToken;
		String decryptedMid;
		String decryptedAccessToken;

		try {
			encryptedMid = AuthAdapterCore.prefsLoginAuth.getString("MID", "");
			encryptedAccessToken =
					AuthAdapterCore.prefsLoginAuth.getString("accessToken", "");
			decryptedMid = ((encryptedMid.length() > 0)
					? AES128.decrypt(this.applicationContext, AuthAdapterCore.ENCRYPTION_SEED, encryptedMid) : "");
			decryptedAccessToken = ((encryptedAccessToken.length() > 0) ? AES128.decrypt(this.applicationContext,
					AuthAdapterCore.ENCRYPTION_SEED, encryptedAccessToken) : "");

		}
		catch (final Exception e) {
			Log.e(TAG, "Could not decrypt data. e:" + e.toString());
			return "";
		}

		// A missing mid or token becomes an empty part. For example, mid "u1" and token "abc" give
		// "u1,abc", and no token at all gives "u1,".
		final String strUserInfo = decryptedMid + "," + decryptedAccessToken;

		String key16byte = "";
		byte[] raw = null;
		try {
			key16byte = AES128.generate16ByteKey(appID);
		}
		catch (final Exception e) {
			Log.e(TAG, "Could not decrypt data. e:" + e.toString());
			return "";
		}
		Log.d(TAG, "key:" + key16byte);

		SecretKeySpec skeySpec = null;
		Cipher cipher = null;
		try {
			// The key is used as its UTF-8 bytes, so 16 single-byte characters make a 16-byte AES
			// key. Any other AES-invalid length throws InvalidKeyException, which is caught below
			// and leaves raw null.
			skeySpec = new SecretKeySpec(key16byte.getBytes("UTF-8"), "AES");
			cipher = Cipher.getInstance("AES");
			if (cipher != null) {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				raw = cipher.doFinal(strUserInfo.getBytes("UTF-8"));
			}
		}
		catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
		}
		catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
		}
		catch (final NoSuchPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
		}
		catch (final IllegalBlockSizeException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
		}
		catch (final BadPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "BadPaddingException. e:" + e.toString());
		}
		catch (final InvalidKeyException e) {
			e.printStackTrace();
			Log.e(TAG, "InvalidKeyException. e:" + e.toString());
		}

		// byte to hex
		String hex_encoded = null;
		// raw stays null after any caught cipher error, so the method then returns null.
		if (raw != null) {
			hex_encoded = byteArrayToHex(raw);
		}
		return hex_encoded;
	}

	/**
	 * Builds a 16-character key from the app id by truncating or repeating it. Example: "abcdef"
	 * has length 6, so 16 / 6 = 2 copies give "abcdefabcdef", then the first 16 % 6 = 4 characters
	 * "abcd" are added, giving "abcdefabcdefabcd". An empty appID divides by zero and throws
	 * ArithmeticException.
	 */
	@Deprecated
	private String generate16byteKey(final String appID) {
		String key16byte = "";

		if (appID.length() >= 16) {
			key16byte = LGEnsure.assertNotNull(appID.substring(0, 16));
		}
		else {
			final StringBuilder loopedAppID = new StringBuilder();
			for (int i = 0; i < 16 / appID.length(); i++) {
				loopedAppID.append(appID);
			}
			loopedAppID.append(appID.subSequence(0, 16 % appID.length()));
			key16byte = LGEnsure.assertNotNull(loopedAppID.toString());
		}
		return key16byte;
	}

	/**
	 * Returns null for a null or empty array, otherwise two lowercase hex digits per byte.
	 */
	private static String byteArrayToHex(final byte[] ba) {
		if ((ba == null) || (ba.length == 0)) {
			return null;
		}

		final StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			// Masking with 0xff makes the byte unsigned, and the leading "0" plus the last two
			// characters pads single digits. Examples: byte 10 gives "0a", giving "0a"; byte -1
			// gives "0ff", giving "ff".
			hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}

	/**
	 * The method returns the game token received from the server.
	 *
	 * @return the game token, or an empty string if none was received.
	 */
	public String getGameToken() {
		// Empty until verify, or a merge with verify, succeeds; resetStoredAuthInfo empties it
		// again.
		return this.gameToken;
	}

	/**
	 * The method changes the url of the server used for communication.
	 *
	 * @param serverUrl
	 *            the new server url.
	 */
	public void setServerUrl(final String serverUrl) {
		Log.d(TAG, "called setServerUrl. old:" + this.serverUrl + ", new:" + serverUrl);
		// Only the server's url changes; this.serverUrl keeps the constructor value, so the "old"
		// logged here and any later setServer still use that value.
		this.server.setServerUrl(serverUrl);
	}

}
