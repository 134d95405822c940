/*
 * Runs social-graph requests through the SDK API client in lineSdkContext and reports each outcome
 * to an LGChannelAPIListener. The four read methods build a cache key, a Callable that starts the
 * request and a dispatcher for one listener method, then pass them to callSocialGraphFunction.
 * There the shared cache helper runs the request, which blocks until its future completes, and the
 * stored future goes to afterRequestFutureDone. That method turns the future's status and any
 * LineSdkApiException into a status code, a message and either the response or a per-type error
 * value. sendMessage bypasses the cache and calls afterRequestFutureDone from the SDK's completion
 * listener.
 */
package com.linecorp.lgcore;

import com.linecorp.game.cache.android.CacheHelper;
import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGSocialGraphStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGSendMessageModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.model.PostEventResult;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public class LGSocialGraph {
	private static final String TAG = "LGSocialGraph";

	/**
	 * Supplies the API client for every request; set once in the constructor.
	 */
	private LineSdkContext lineSdkContext;
	private static final Gson gson = new Gson();
	/**
	 * Empty Profile handed to the listener instead of a result whenever a profile request fails.
	 */
	private static final Profile profile_error_value = new Profile("", "", "", "");
	/**
	 * Users built from zeros and an empty list, used the same way by the three Users-returning
	 * methods.
	 */
	private static final Users users_error_value = new Users(0, 0, 0, 0, new ArrayList<>());

	public LGSocialGraph(LineSdkContext lineSdkContext) {
		this.lineSdkContext = lineSdkContext;
	}

	/**
	 * Adapts the generic outcome (status code, message, response or error value) to one specific
	 * LGChannelAPIListener callback.
	 */
	private static interface ChannelCompleteListenerDispatch<V> {
		void dispatch(final int stat_code, final String stat_msg, V return_value);
	}

	private <V> V callSocialGraphFunction(final String cache_key,
			Class<V> result_class,
			final V error_value,
			final Callable<ApiRequestFuture<V>> call_api,
			final ChannelCompleteListenerDispatch<V> complete_listener) {
		// The only state shared by the two closures below: the Callable stores the finished future
		// here so the cache callback can read its status and cause, not just the response value.
		final List<ApiRequestFuture<V>> future_value = new CopyOnWriteArrayList<>();

		Callable<V> callable = new Callable<V>() {
			@Override
			public V call() throws Exception {
				Log.d(TAG, "calling social graph API for " + cache_key);
				ApiRequestFuture<V> futureV = call_api.call();
				// Polls every 1 ms until the future finishes; an interrupt is only printed and
				// polling continues, so this returns only once isDone is true.
				while (!futureV.isDone()) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.d(TAG, "after http call. status:" + futureV.getStatus());
				// Stored before the status check so the callback also sees failed and canceled
				// futures; only SUCCESS gives the cache helper the response, every other status
				// gives it null.
				future_value.add(futureV);

				switch (futureV.getStatus()) {
					case SUCCESS: {
						return futureV.getResponseObject();
					}
				}
				return null;
			}
		};

		CacheHelper.CacheHelperCallback<V> cacheHelerCallack = new CacheHelper.CacheHelperCallback<V>() {
			@Override
			public void call(V obj) {
				// An empty list means the Callable never stored a future, for example because
				// call_api threw; the listener then gets UNKNOWN with the error value.
				if (future_value.size() == 0) {
					String errorMsg = "should not happen! the social graph api call" +
							" must have been abruptly interrupted.";
					Log.e(TAG, errorMsg);
					complete_listener.dispatch(LGSocialGraphStatus.UNKNOWN.getCode(),
							errorMsg, error_value);
					return;
				}
				Log.d(TAG, "cacheHelerCallack." + "[" + "future_value.size:"
						+ future_value.size() + "]");
				// The Callable adds at most one future per run, so the first entry is the one to
				// report.
				ApiRequestFuture<V> apiRequestFuture = future_value.get(0);
				afterRequestFutureDone(error_value, complete_listener, apiRequestFuture);
			}
		};

		// Whatever CacheHelper.callFunction returns is the method's result; the listener outcome
		// is always built from the stored future, not from this value.
		return LGCore.getCacheHelper().callFunction(cache_key, result_class, callable, cacheHelerCallack);
	}

	/**
	 * Success dispatches the response and returns; a FAILED or CANCELED future caused by a
	 * LineSdkApiException returns after its own handling; any other status or cause reaches the
	 * STAT_FAILURE dispatch at the end.
	 */
	private <V> void afterRequestFutureDone(V error_value, ChannelCompleteListenerDispatch<V> complete_listener, ApiRequestFuture<V> apiRequestFuture) {
		Log.d(TAG, "afterRequestFutureDone. check complete_listener:" + complete_listener);
		switch (apiRequestFuture.getStatus()) {
			case SUCCESS: {
				Log.d(TAG, "SUCCESS. apiRequestFuture:" + apiRequestFuture.toString());
				// The listener receives the response object itself as its value, with STAT_SUCCESS
				// and the response's text in the message.
				complete_listener.dispatch(LGCoreStatus.STAT_SUCCESS.getCode(),
						"Success!!! " + apiRequestFuture.getResponseObject().toString(),
						apiRequestFuture.getResponseObject());
				return;
			}
			case FAILED:
			case CANCELED: {
				Throwable cause = apiRequestFuture.getCause();
				if(cause instanceof LineSdkApiException) {
					LineSdkApiException apiException = (LineSdkApiException) cause;
					// Token expiry is checked before the apiError switch, so it reports
					// LGCORE_ERROR_EXPIRED_ACCESS_TOKEN whatever apiError holds.
					if (apiException.isAccessTokenExpired()) {
						Log.e(TAG, "The access token was already expired.\n" +
								"You should logout and remove the access token.");
						Log.e(TAG, "httpStatusCode:" + apiException.httpStatusCode + ", msg:" + apiException.getMessage());
						LineSdkApiError lineSdkApiError = apiException.apiError;
						Log.e(TAG, "hashCode:" + lineSdkApiError.hashCode() + ", ordinal:" + lineSdkApiError.ordinal());
						complete_listener.dispatch(LGCoreErrorCode.LGCORE_ERROR_EXPIRED_ACCESS_TOKEN.getCode(),
								LGCoreErrorMsg.LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN.getCode(),
								error_value);
					} else {
						LineSdkApiError lineSdkApiError = apiException.apiError;
						Log.d(TAG, "httpStatusCode:" + apiException.httpStatusCode + ", hashCode:" + lineSdkApiError.hashCode());
						Log.d(TAG, "apiException(" + apiException.getMessage() + "):" + apiException.getLocalizedMessage());
						// Each handled SDK error type maps to the LGSocialGraphStatus code of the
						// same name, with the exception message as the text.
						switch (lineSdkApiError) {
							case SERVER_ERROR: {
								LineSdkApiServerError serverError = apiException.serverError;
								// The server's own status message is preferred; without a
								// serverError object the exception message is sent, still under
								// SERVER_ERROR.
								if (serverError != null) {
									int statusCode = serverError.statusCode;
									String statusMessage = serverError.statusMessage;
									Log.e(TAG, "The error was returned from a server. statusCode:" + statusCode + ", statusMessage:" + statusMessage);
									complete_listener.dispatch(LGSocialGraphStatus.SERVER_ERROR.getCode(),
											statusMessage,
											error_value);
								} else {
									Log.e(TAG, "serverError is empty");
									complete_listener.dispatch(LGSocialGraphStatus.SERVER_ERROR.getCode(),
											apiException.getMessage(),
											error_value);
								}
								break;
							}
							case ILLEGAL_RESPONSE: {
								Log.e(TAG, "A format of the response was unusual.");
								complete_listener.dispatch(LGSocialGraphStatus.ILLEGAL_RESPONSE.getCode(),
										apiException.getMessage(),
										error_value);
								break;
							}
							case UNKNOWN: {
								Log.e(TAG, "Unexpected error occurred.");
								complete_listener.dispatch(LGSocialGraphStatus.UNKNOWN.getCode(),
										apiException.getMessage(),
										error_value);
								break;
							}
							case NOT_FOUND_ACCESS_TOKEN:
								Log.e(TAG, "Access token not found.");
								Log.e(TAG, "msg:" + apiException.getMessage());
								complete_listener.dispatch(LGSocialGraphStatus.NOT_FOUND_ACCESS_TOKEN.getCode(),
										apiException.getMessage(),
										error_value);
								break;
							default:
								break;
						}
					}
					// Returning here keeps an SDK exception from also producing the generic
					// failure below.
					return;
				}
				// A failure whose cause is not a LineSdkApiException falls through to the generic
				// failure.
				break;
			}
		}

		// Also reached for any status other than SUCCESS, FAILED and CANCELED.
		Log.e(TAG, "Uncatched Error. apiRequestFuture:" + apiRequestFuture.toString());
		complete_listener.dispatch(LGCoreStatus.STAT_FAILURE.getCode(), "Failed!!! ", error_value);
	}

	public Profile getMyProfile(final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getMyProfile");
		// A fixed key, so every call shares one cache entry whatever the caller; the outcome
		// arrives through onGetMyProfileAsyncComplete.
		final String cache_key = "MyProfile";

		Callable<ApiRequestFuture<Profile>> callApi = new Callable<ApiRequestFuture<Profile>>() {
			@Override
			public ApiRequestFuture<Profile> call() throws Exception {
				Log.d(TAG, "callable<Profile> - call()");
				return lineSdkContext.getApiClient().getMyProfile(null);
			}
		};

		ChannelCompleteListenerDispatch<Profile> channelCompleteListenerDispatch = new ChannelCompleteListenerDispatch<Profile>() {
			public void dispatch(int stat_code, String stat_msg, Profile return_value) {
				Profile profile = return_value;
				Log.d(TAG, "dispach profile:" + (profile != null ? profile.toString() : profile));
				retListener.onGetMyProfileAsyncComplete(stat_code, stat_msg, return_value);
			}
		};

		return callSocialGraphFunction(cache_key, Profile.class, profile_error_value, callApi, channelCompleteListenerDispatch);
	}

	public Users getMyFriends(final LGGetFriendsRequestModel reqFriends,
							  final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getMyFriends");
		// The key hashes "MyFriends" plus the request's JSON, so requests whose serialized forms
		// differ get separate cache entries.
		String cache_key = LGSocialGraph.makeCacheKey("MyFriends", gson.toJson(reqFriends));

		Callable<ApiRequestFuture<Users>> callApi = new Callable<ApiRequestFuture<Users>>() {
			@Override
			public ApiRequestFuture<Users> call() throws Exception {
				Log.d(TAG, "callable<Users> - call()");
				return lineSdkContext.getApiClient().getFriends(reqFriends.start(),
						reqFriends.display(), null);
			}
		};

		ChannelCompleteListenerDispatch<Users> channelCompleteListenerDispatch = new ChannelCompleteListenerDispatch<Users>() {
			public void dispatch(int stat_code, String stat_msg, Users return_value) {
				Users users = return_value;
				Log.d(TAG, "dispach Users:" + (users != null ? users.toString() : users));
				retListener.onGetMyFriendsAsyncComplete(stat_code, stat_msg, return_value);
			}
		};

		return callSocialGraphFunction(cache_key, Users.class, users_error_value,
				callApi, channelCompleteListenerDispatch);
	}

	public Users getMyGameFriends(final LGGetFriendsRequestModel reqFriends,
								  final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getMyGameFriends");
		// Same flow as getMyFriends under its own key prefix, but it calls getSameChannelFriend
		// and reports to onGetMyGameFriendsAsyncComplete.
		String cache_key = LGSocialGraph.makeCacheKey("MyGameFriends", gson.toJson(reqFriends));

		Callable<ApiRequestFuture<Users>> callApi = new Callable<ApiRequestFuture<Users>>() {
			@Override
			public ApiRequestFuture<Users> call() throws Exception {
				Log.d(TAG, "getMyGameFriends - callable<Users> - call()");
				return lineSdkContext.getApiClient().getSameChannelFriend(reqFriends.start(),
						reqFriends.display(), null);
			}
		};

		ChannelCompleteListenerDispatch<Users> channelCompleteListenerDispatch = new ChannelCompleteListenerDispatch<Users>() {
			public void dispatch(int stat_code, String stat_msg, Users return_value) {
				Users users = return_value;
				Log.d(TAG, "getMyGameFriends - dispach Users:" + (users != null ? users.toString() : users));
				retListener.onGetMyGameFriendsAsyncComplete(stat_code, stat_msg, return_value);
			}
		};

		return callSocialGraphFunction(cache_key, Users.class, users_error_value,
				callApi, channelCompleteListenerDispatch);
	}

	public Users getProfiles(final LGGetProfilesRequestModel reqProfiles,
							 final LGChannelAPIListener retListener) {
		Log.d(TAG, "call getProfiles");
		// Keyed by "AnyProfiles" plus the request JSON; the mids are copied only when the Callable
		// actually runs.
		String cache_key = LGSocialGraph.makeCacheKey("AnyProfiles", gson.toJson(reqProfiles));

		Callable<ApiRequestFuture<Users>> callApi = new Callable<ApiRequestFuture<Users>>() {
			@Override
			public ApiRequestFuture<Users> call() throws Exception {
				Log.d(TAG, "getProfiles - callable<Users> - call(). reqProfiles.mids.size:" + reqProfiles.mids().size());

				String[] eachUserMid = null;
				// Copies the mids into an array of the same size in iteration order; an empty list
				// sends an empty array.
				eachUserMid = new String[reqProfiles.mids().size()];
				int idx = 0;
				for (String mid : reqProfiles.mids()) {
					Log.d("eachUser", mid);
					eachUserMid[idx++] = mid;
				}
				return lineSdkContext.getApiClient().getFriends(eachUserMid, null);
			}
		};

		ChannelCompleteListenerDispatch<Users> channelCompleteListenerDispatch = new ChannelCompleteListenerDispatch<Users>() {
			public void dispatch(int stat_code, String stat_msg, Users return_value) {
				Users users = return_value;
				Log.d(TAG, "getProfiles - dispach Users:" + (users != null ? users.toString() : users));
				retListener.onGetProfilesAsyncComplete(stat_code, stat_msg, return_value);
			}
		};

		return callSocialGraphFunction(cache_key, Users.class, users_error_value,
				callApi, channelCompleteListenerDispatch);
	}

	/**
	 * Posts the event directly, not through the cache helper, so every call reaches the API. Its
	 * outcome goes through afterRequestFutureDone with a null error value, since
	 * onSendMessageAsyncComplete takes only a code and a message.
	 */
	public void sendMessage(LGSendMessageModel sendMessageObject,
							final LGChannelAPIListener retListener) {

		String eachUserMid[] = null;
		eachUserMid = new String[sendMessageObject.userIds().size()];
		int idx = 0;

		for (String mid : sendMessageObject.userIds()) {
			Log.d("eachUser", mid);
			eachUserMid[idx++] = mid;
		}

		String channelId = LGCoreConstants.toChannelId;
		String eventType = LGCoreConstants.eventType;

		// The template id and the four text parameters go into the event's content map under these
		// keys.
		Map<String, Object> restoreOrders = new HashMap<String, Object>();
		restoreOrders.put("templateId", sendMessageObject.templateId());
		restoreOrders.put("textParams", sendMessageObject.msg());
		restoreOrders.put("subTextParams", sendMessageObject.subMsg());
		restoreOrders.put("altTextParams", sendMessageObject.altMsg());
		restoreOrders.put("linkTextParams", sendMessageObject.linkMsg());

		// channelId must parse as a decimal int, otherwise parseInt throws NumberFormatException
		// before anything is posted.
		lineSdkContext.getApiClient().postEvent(eachUserMid,
				Integer.parseInt(channelId),
				eventType,
				restoreOrders,
				null,
				new ApiRequestFutureListener<PostEventResult>() {
					@Override
					public void requestComplete(final ApiRequestFuture<PostEventResult> apiRequestFuture) {
						Log.d(TAG, "Check:" + apiRequestFuture.toString());

						afterRequestFutureDone(null, new ChannelCompleteListenerDispatch<PostEventResult>() {
							@Override
							public void dispatch(int stat_code, String stat_msg, PostEventResult return_value) {
								Log.d(TAG, "dispatch - sendmessage: code:" + stat_code + ", desc:" + stat_msg);
								retListener.onSendMessageAsyncComplete(stat_code, stat_msg);
							}
						}, apiRequestFuture);
					}
				});

		return;
	}

	/**
	 * Concatenates apiKey with the request body after removing token and txid values, then hashes
	 * the result, so otherwise equal requests share a cache entry. First, quoteReplacement escapes
	 * any backslash and dollar sign in the body. Each pattern then removes the key name through
	 * the quote that opens its value, up to the next quote or dot. For example,
	 * {"token":"abc","page":1} becomes {"","page":1}; a value "a.b" loses only "a".
	 */
	public static String makeCacheKey(final String apiKey, final String requestBody) {
		StringBuilder strbuilder = new StringBuilder();
		Log.d(TAG, "apiKey:" + apiKey + ", requestBody:" + requestBody);
		strbuilder.append(apiKey);
		strbuilder.append(
				Matcher.quoteReplacement(requestBody)
						.replaceAll("(t|T)(o|O)(k|K)(e|E)(n|N)(\"|'):(\"|')[^\".]+", "")
						.replaceAll("(t|T)(x|X)(i|I)(d|D)(\"|'):(\"|')[^\".]+", "")
		);

		Log.d(TAG, "replaced apiKey+requestBody:" + strbuilder.toString());
		return makeMD5(strbuilder.toString());
	}

	/**
	 * Writes each digest byte as two lowercase hex digits, high nibble first, giving 32
	 * characters; e.g. byte 0x0A gives "0a" and byte -1 gives "ff". The string is encoded with the
	 * platform default charset, and if MD5 is unavailable the result is an empty string.
	 */
	private static String makeMD5(String str) {
		StringBuffer sb = new StringBuffer();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] tmp = md5.digest(str.getBytes());

			for (int i = 0; i < tmp.length; i++) {
				sb.append(Integer.toString((tmp[i] & 0xf0) >> 4, 16));
				sb.append(Integer.toString(tmp[i] & 0x0f, 16));
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Fail MD5", e);
		}
		return sb.toString();
	}
}
