/*
 * Connects game-core requests to a notice and board library. Public methods record the request in
 * progress in the coreCmd and lanCmd fields and forward it to a LanConfigure instance. Anonymous
 * callback objects later turn the library's results into JSON and pass them, with a status, to one
 * LGLanListener. initialize must run before any other call that touches lanConfigure, because it
 * creates that object and registers the six result callbacks and the notification listener on it.
 * Notice results are sorted into success, force update, maintenance or failure, and app
 * information and server addresses from the server are merged into the stored login data. The
 * isMaintenance flag, set while notices are read, later decides in onFinishShowNotifications
 * whether a whitelisted user is reported.
 */
package com.linecorp.lgcore.lan;

import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.common.base.Function;
import com.google.gson.Gson;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreErrorMsg;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;
import com.linecorp.lgcore.listener.LGLanListener;
import com.linecorp.lgcore.model.AppInfo;
import com.linecorp.lgcore.model.LGErrorResponse;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.ServerAddress;
import com.linecorp.lgcore.util.LGNetworkUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationList;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one configuration, one listener and the command fields of the latest request. The
 * callbacks read those fields when they run, so a request started before an earlier callback has
 * run changes the commands that earlier result is reported under.
 */
public class LGLan {
	private static final String TAG = "LGLan";
	private LanConfigure lanConfigure;

	/**
	 * Shared by every method and callback to turn LGErrorResponse objects and UnifiedNotices into
	 * JSON text, which is then parsed into org.json objects for the listener.
	 */
	private static final Gson gson = new Gson();

	private String appInnerLinkCallbackName;
	private String showBannerCallbackName;

	/**
	 * Placeholder used until initialize installs the caller's listener; it only logs an error and
	 * discards the result it is given.
	 */
	private LGLanListener lgLanListener = new LGLanListener() {
		public void onResultFromLan(LGCoreCommand coreCmd, LGCoreStatus rc,
				LGLanCommand lanCmd, JSONObject error, JSONObject data) {
			Log.e(TAG,
					"data going through default lan listener! you should set a custom lan listener!");
		}
	};

	/**
	 * The notice, board-query and app-info request methods set coreCmd and lanCmd before calling
	 * lanConfigure, and each callback passes their current values back to the listener; showBoard,
	 * showBoardWithTermId and deleteLANInfo leave them as they were and report fixed commands
	 * instead.
	 */
	private LGCoreCommand coreCmd;
	private LGLanCommand lanCmd;

	private String appId;
	private String phase;
	private String logLevel;
	private String whitelist;

	/**
	 * Reset to false by the four notice request methods and set to true by the two notice
	 * callbacks when a currently valid maintenance notice is found; onFinishShowNotifications
	 * reads it to decide whether to check the whitelist.
	 */
	private boolean isMaintenance = false;

	/**
	 * Only stores the settings; the LanConfigure that uses them is built later in initialize, so
	 * until then no method that touches lanConfigure can run.
	 */
	public LGLan(String appId, String phase, String logLevel, String whitelist) {
		Log.d(TAG, "is called." + " appId:" + appId + ", phase:" + phase
				+ ", whitelist:" + whitelist);

		this.appId = appId;
		this.phase = phase;
		this.logLevel = logLevel;
		this.whitelist = whitelist;
	}

	public String getAppInnerLinkCallbackName() {
		return appInnerLinkCallbackName;
	}

	public void setAppInnerLinkCallbackName(String appInnerLinkCallbackName) {
		this.appInnerLinkCallbackName = appInnerLinkCallbackName;
	}

	public String getShowBannerCallbackName() {
		return showBannerCallbackName;
	}

	public void setShowBannerCallbackName(String showBannerCallbackName) {
		this.showBannerCallbackName = showBannerCallbackName;
	}

	/**
	 * LGCore initialize.
	 */
	public void initialize(LGLanListener lgLanListener) {
		// The listener is replaced first so that every result produced by the callbacks registered
		// below goes to the caller instead of the logging placeholder.
		Log.d(TAG, "is called. lgLanListener:" + lgLanListener);

		this.lgLanListener = lgLanListener;

		// Builds the configuration from the application context and the settings kept by the
		// constructor; calling initialize again replaces the field with a new object.
		lanConfigure = new LanConfigure(LGResourceUtil.getContext(), appId,
				phase, logLevel, whitelist);

		// The callback fields are instance initializers, so they already exist when initialize
		// runs; they are passed in the order show-notice, get-notice, board list, board content,
		// board new count, app info, and each formats only its own result type.
		lanConfigure.setLineNoticeCallback(showNoticeCallback, noticeCallback,
				boardListCallback, boardContentCallback, boardNewCountCallback,
				appInfoDataCallback);

		// Registers the listener whose onFinishShowNotifications and onMoveTaskToBack methods
		// report back to lgLanListener.
		lanConfigure.setNoticeListener(abstractLineNoticeListener);
	}

	/**
	 * LGCore.showNotice 動作.
	 */
	public void showNotice(LGCoreCommand coreCmd, boolean requestToServer) {
		// Clears maintenance state left from an earlier notice read, then records the commands
		// that showNoticeCallback will report with; requestToServer is passed through unchanged.
		isMaintenance = false;
		this.coreCmd = coreCmd;
		lanCmd = LGLanCommand.LGShowNotice;
		lanConfigure.showLAN(requestToServer);
	}

	/**
	 * Reads the "options" string from request, a comma-separated list of type numbers. An empty
	 * string falls back to the plain show path; otherwise each number becomes a NotificationType
	 * in a NoticeOption. Example: {"options":"0,1"} adds forceupdate and maintenance and calls
	 * showLANUseOption. Malformed JSON, a missing key or a non-number such as "a" lands in the
	 * catch and reports STAT_FAILURE with an internal error.
	 */
	public void showNoticeUseOption(LGCoreCommand coreCmd, String request,
			boolean requestToServer) {
		Log.d(TAG, "showNoticeUseOption. command:" + coreCmd.getCode()
				+ ", request:" + request + ", requestToServer:"
				+ requestToServer);

		this.coreCmd = coreCmd;
		isMaintenance = false;

		try {
			JSONObject json = new JSONObject(request);
			// getString turns a JSON null into the text "null", which is not empty, so {"options":
			// null} reaches parseInt and fails instead of falling back to the plain path.
			String options = json.getString("options");
			if (TextUtils.isEmpty(options)) {
				lanCmd = LGLanCommand.LGShowNotice;
				lanConfigure.showLAN(requestToServer);
			} else {
				NoticeOption lineNoticeOption = new NoticeOption();
				// indexOf must be above zero, so a leading comma as in ",3" takes the single-value
				// path, where parseInt(",3") throws and the request fails. split drops trailing
				// empty parts, so "2,5," yields update and banner, while "2,,5" contains an empty
				// part whose parseInt throws.
				if (options.indexOf(",") > 0) {
					String[] optionArray = options.split(",");
					for (int i = 0; i < optionArray.length; i++) {
						NotificationType notificationType = convertStringToNotificationType(optionArray[i]);
						lineNoticeOption.addShowingType(notificationType);
					}
				} else {
					NotificationType notificationType = convertStringToNotificationType(options);
					lineNoticeOption.addShowingType(notificationType);
				}

				// lanCmd is set only after every option has converted, so a failed conversion
				// leaves the previous value in the field.
				lanCmd = LGLanCommand.LGShowNoticeWithOption;
				lanConfigure.showLANUseOption(requestToServer, lineNoticeOption);
			}
		} catch (Exception e) {
			// The failure is reported with the LGShowNoticeWithOption literal rather than the
			// lanCmd field. If the Gson text cannot be parsed, err stays null and the listener
			// receives null as its error object.
			LGErrorResponse errorResponse = LGErrorResponse.create(
					LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
					LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
			JSONObject err = null;
			try {
				err = new JSONObject(gson.toJson(errorResponse));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE,
					LGLanCommand.LGShowNoticeWithOption, err, new JSONObject());
			Log.e(TAG, "showNoticeUseOption", e);
		}

		Log.d(TAG, "showNoticeUseOption - End");
	}

	/**
	 * Maps 0 to 5 onto forceupdate, maintenance, update, system, page and banner; any other
	 * integer, such as 6 or -1, yields undefined. Text that is not an integer makes parseInt throw
	 * NumberFormatException, which both callers catch and report as a failure.
	 */
	private NotificationType convertStringToNotificationType(String comparisonTarget) {
		NotificationType rtnValue = NotificationType.undefined;
		switch (Integer.parseInt(comparisonTarget)) {
		case 0:
			rtnValue = NotificationType.forceupdate;
			break;
		case 1:
			rtnValue = NotificationType.maintenance;
			break;
		case 2:
			rtnValue = NotificationType.update;
			break;
		case 3:
			rtnValue = NotificationType.system;
			break;
		case 4:
			rtnValue = NotificationType.page;
			break;
		case 5:
			rtnValue = NotificationType.banner;
			break;
		}

		return rtnValue;
	}

	/**
	 * LGCore.getNotice 動作.
	 */
	public void getNotice(LGCoreCommand coreCmd, boolean requestToServer) {
		// Same steps as showNotice but calls getLAN, so the result arrives in noticeCallback
		// instead of showNoticeCallback and is tagged LGGetNotice.
		isMaintenance = false;
		this.coreCmd = coreCmd;
		lanCmd = LGLanCommand.LGGetNotice;
		lanConfigure.getLAN(requestToServer);
	}

	/**
	 * Mirrors showNoticeUseOption with the get variants: empty options call getLAN, non-empty ones
	 * build a NoticeOption and call getLANUseOption, and parse or conversion failures report
	 * LGGetNoticeWithOption with an internal error.
	 */
	public void getNoticeUseOption(LGCoreCommand coreCmd, String request,
			boolean requestToServer) {
		Log.d(TAG, "getNoticeUseOption. command:" + coreCmd.getCode()
				+ ", request:" + request + ", requestToServer:"
				+ requestToServer);

		this.coreCmd = coreCmd;
		isMaintenance = false;

		try {
			JSONObject json = new JSONObject(request);
			String options = json.getString("options");
			if (TextUtils.isEmpty(options)) {
				lanCmd = LGLanCommand.LGGetNotice;
				lanConfigure.getLAN(requestToServer);
			} else {
				NoticeOption lineNoticeOption = new NoticeOption();
				if (options.indexOf(",") > 0) {
					String[] optionArray = options.split(",");
					for (int i = 0; i < optionArray.length; i++) {
						NotificationType notificationType = convertStringToNotificationType(optionArray[i]);
						lineNoticeOption.addShowingType(notificationType);
					}
				} else {
					NotificationType notificationType = convertStringToNotificationType(options);
					lineNoticeOption.addShowingType(notificationType);
				}
				lanCmd = LGLanCommand.LGGetNoticeWithOption;
				lanConfigure.getLANUseOption(requestToServer, lineNoticeOption);
			}
		} catch (Exception e) {
			LGErrorResponse errorResponse = LGErrorResponse.create(
					LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
					LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
			JSONObject err = null;
			try {
				err = new JSONObject(gson.toJson(errorResponse));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE,
					LGLanCommand.LGGetNoticeWithOption, err, new JSONObject());
			Log.e(TAG, "getNoticeUseOption", e);
		}

		Log.d(TAG, "getNoticeUseOption - end");
	}

	/**
	 * LGCore.showBoard taking an action.
	 */
	public void showBoard(final LGLanBoardModel request) {
		// Calls showBoardLAN with the category and at once reports STAT_SUCCESS with empty JSON
		// under CMD_LAN and LGShowBoard; no callback is registered for this call, and the coreCmd
		// and lanCmd fields stay as they were.
		Log.d(TAG, "showBoard. request:" + request.toString());

		lanConfigure.showBoardLAN(request.category());

		lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN,
				LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGShowBoard, new JSONObject(),
				new JSONObject());

		Log.d(TAG, "showBoard - End");
	}

	/**
	 * LGCore.showBoardWithTermId taking an action.
	 */
	public void showBoardWithTermId(final LGLanBoardModel request) {
		// A null or empty title selects the two-argument showBoardLAN; any other title goes to
		// showBoardLANWithTitle. Success is reported immediately, as in showBoard.
		Log.d(TAG, "showBoardWithTermId. request:" + request.toString());

		if (TextUtils.isEmpty(request.title())) {
			lanConfigure.showBoardLAN(request.category(), request.termId());
		} else {
			lanConfigure.showBoardLANWithTitle(request.category(), request.termId(),
					request.title());
		}
		lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN,
				LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGShowBoardWithTermId,
				new JSONObject(), new JSONObject());

		Log.d(TAG, "showBoardWithTermId - End");
	}

	/**
	 * LGCore.getBoardList 動作. Format: {"category": "list", "nextSeq": "0" }
	 */
	public void getBoardList(String request) {
		// getString coerces a numeric nextSeq such as 0 to "0", which parseLong turns into 0L; a
		// value like "next" or a missing key throws and is reported as an LGGetBoardList failure.
		// The fields are set before the call, so boardListCallback reports under CMD_LAN and
		// LGGetBoardList.
		Log.d(TAG, "getBoardList. request:" + request);

		try {
			JSONObject json = new JSONObject(request);
			coreCmd = LGCoreCommand.CMD_LAN;
			lanCmd = LGLanCommand.LGGetBoardList;
			lanConfigure.getBoardList(json.getString("category"),
					Long.parseLong(json.getString("nextSeq")));
		} catch (Exception e) {
			LGErrorResponse errorResponse = LGErrorResponse.create(
					LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
					LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
			JSONObject err = null;
			try {
				err = new JSONObject(gson.toJson(errorResponse));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN,
					LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardList, err,
					new JSONObject());
			Log.e(TAG, "getBoardList", e);
		}
		Log.d(TAG, "getBoardList - end");
	}

	/**
	 * LGCore.getBoardContent 動作. Format:
	 * {"category": "list","documentId": "001"}
	 */
	public void getBoardContent(String request) {
		// Reads category and documentId as strings and hands them to getBoardContent;
		// boardContentCallback later reports under CMD_LAN and LGGetBoardContent. A missing key
		// throws JSONException and gives an internal-error failure.
		Log.d(TAG, "getBoardContent. request:" + request);

		try {
			JSONObject json = new JSONObject(request);
			coreCmd = LGCoreCommand.CMD_LAN;
			lanCmd = LGLanCommand.LGGetBoardContent;
			lanConfigure.getBoardContent(json.getString("category"),
					json.getString("documentId"));
		} catch (Exception e) {
			LGErrorResponse errorResponse = LGErrorResponse.create(
					LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
					LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
			JSONObject err = null;
			try {
				err = new JSONObject(gson.toJson(errorResponse));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN,
					LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardContent, err,
					new JSONObject());
			Log.e(TAG, "getBoardContent", e);
		}
		Log.d(TAG, "getBoardContent - end");
	}

	/**
	 * LGCore.getBoardNewArticleCount 動作. Format: {"category": "list" }
	 */
	public void getBoardNewArticleCount(String request) {
		// Needs only category; the result comes back through boardNewCountCallback, which sends
		// the count as a string.
		Log.d(TAG, "getBoardContent. request:" + request);

		try {
			JSONObject json = new JSONObject(request);
			coreCmd = LGCoreCommand.CMD_LAN;
			lanCmd = LGLanCommand.LGGetBoardNewArticleCount;
			lanConfigure.getBoardNewArticleCount(json.getString("category"));
		} catch (Exception e) {
			LGErrorResponse errorResponse = LGErrorResponse.create(
					LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
					LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
			JSONObject err = null;
			try {
				err = new JSONObject(gson.toJson(errorResponse));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN,
					LGCoreStatus.STAT_FAILURE, LGLanCommand.LGGetBoardNewArticleCount, err,
					new JSONObject());
			Log.e(TAG, "getBoardNewArticleCount", e);
		}
		Log.d(TAG, "getBoardNewArticleCount - end");
	}

	/**
	 * LGCore.getAppInfoData 動作. Format: 無
	 */
	public void getAppInfoData() {
		// Takes no input and passes the fixed text "60" to getAppInfo. lanCmd is set to UNKNOWN,
		// so appInfoDataCallback reports every outcome under CMD_LAN with that command.
		Log.d(TAG, "is called.");
		coreCmd = LGCoreCommand.CMD_LAN;
		lanCmd = LGLanCommand.UNKNOWN;
		lanConfigure.getAppInfo(String.valueOf(60L));
		Log.d(TAG, "is ended.");
	}

	/**
	 * LGCore.deleteLANInfo taking an action.
	 */
	public void deleteLANInfo() {
		// Clears the stored notice information and reports STAT_SUCCESS under LGDeleteLANInfo as
		// soon as the call returns.
		Log.d(TAG, "is called.");
		lanConfigure.deleteLANInfo();
		lgLanListener.onResultFromLan(LGCoreCommand.CMD_LAN,
				LGCoreStatus.STAT_SUCCESS, LGLanCommand.LGDeleteLANInfo, new JSONObject(),
				new JSONObject());
		Log.d(TAG, "is ended.");
	}

	/**
	 * Performs the same deletion as deleteLANInfo but sends nothing to the listener.
	 */
	public void deleteLANInfoForNotResponseService() {
		Log.d(TAG, "is called.");
		lanConfigure.deleteLANInfo();
		Log.d(TAG, "is called.");
	}

	/**
	 * A null or empty mid is ignored, and whatever user ID lanConfigure already holds stays in
	 * place.
	 */
	public void setLanUserID(String mid) {
		Log.d(TAG, "is called. mid:" + mid);

		if (TextUtils.isEmpty(mid)) {
			Log.d(TAG, "skip setting userId.");
			return;
		}

		lanConfigure.setLanUserId(mid);
		Log.d(TAG, "is ended.");
	}

	/**
	 * Sets the startup flag on the configuration to true; no method in this class sets it back.
	 */
	public void setNoticeStartup() {
		Log.d(TAG, "is called.");
		lanConfigure.setStartup(true);
		Log.d(TAG, "is ended.");
	}

	/**
	 * A null or empty code is replaced by LGCoreConstants.defaultLanguageCode before being handed
	 * to the configuration.
	 */
	public void setLANLanguageCode(String languageCode) {
		Log.d(TAG, "is called. languageCode:" + languageCode);

		if (TextUtils.isEmpty(languageCode)) {
			Log.d(TAG, "use default languageCode:"
					+ LGCoreConstants.defaultLanguageCode);
			lanConfigure
					.setLANLangaugeCode(LGCoreConstants.defaultLanguageCode);
			return;
		}

		lanConfigure.setLANLangaugeCode(languageCode);
		Log.d(TAG, "is ended.");
	}

	/**
	 * Converts readConfirmType with convertToReadResult and forwards it with the notice id. Any
	 * exception is printed and swallowed; the listener is called neither on success nor on
	 * failure.
	 */
	public void setNoticeReadConfirm(LGLanReadConfirmModel request) {
		Log.d(TAG, "input request:" + request.toString());
		try {
			Long id = request.id();
			NotificationReadResult result = convertToReadResult(request
					.readConfirmType());
			lanConfigure.setNoticeReadConfirm(id, result);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "invalid input parameter.");
			return;
		}
	}

	/**
	 * 0 gives OK, 1 LATER and 2 DONT_SHOW_AGAIN; any other value, for example 3 or -1, falls back
	 * to OK, the same as the initial value.
	 */
	private NotificationReadResult convertToReadResult(int readConfirmType) {
		NotificationReadResult rtnValue = NotificationReadResult.OK;

		switch (readConfirmType) {
		case 0:
			rtnValue = NotificationReadResult.OK;
			break;
		case 1:
			rtnValue = NotificationReadResult.LATER;
			break;
		case 2:
			rtnValue = NotificationReadResult.DONT_SHOW_AGAIN;
			break;
		default:
			rtnValue = NotificationReadResult.OK;
		}

		return rtnValue;
	}

	// =================================================================
	// private functions.
	// =================================================================
	private void resetAppInfo() {
		// Clears the app information held by lanConfigure; both notice callbacks call it before
		// reporting a force update or maintenance.
		Log.d(TAG, "is called.");
		lanConfigure.clearAppInfoData();
		Log.d(TAG, "is end.");
	}

	/**
	 * Asks lanConfigure whether the current user is on the whitelist; onFinishShowNotifications
	 * calls it only after isMaintenance is true.
	 */
	private boolean isWhiteListUser() {
		Log.d(TAG, "is called.");
		boolean isWhiteListUser = lanConfigure.isWhiteListUser();
		Log.d(TAG, "is end. isWhiteListUser:" + isWhiteListUser);
		return isWhiteListUser;
	}

	/**
	 * Returns the extras value for key when it is neither null nor empty, else the given default.
	 * Example: extras {"cdnServerIP": ""} with default D returns D, while the value "host1"
	 * replaces it.
	 */
	private String overwriteIfNotEmpty(Map<String, String> extra, String key,
			String serverAddress) {
		String temp = extra.get(key);
		if (!TextUtils.isEmpty(temp)) {
			Log.i(TAG, "======[" + key + "]======:" + temp);
			return temp;
		}
		return serverAddress;
	}

	/**
	 * Builds a ServerAddress with the defaults for the current phase, overrides each of its eight
	 * fields from the matching extras key, and stores it in the login data only when it differs
	 * from the stored set; returns whether it differed. Example: a non-empty gameServerIP that
	 * differs from the stored one returns true and saves the new set; an empty map keeps the phase
	 * defaults and returns true only if the stored addresses differ from them.
	 */
	private boolean parseServerAddressCache(final Map<String, String> extra) {
		// ServerAddress for the current phase
		final ServerAddress serverAddress = new ServerAddress(phase);

		// GAMESERVER_ADDRESS
    serverAddress.GAMESERVER_ADDRESS =
      overwriteIfNotEmpty(extra, "gameServerIP", serverAddress.GAMESERVER_ADDRESS);

		// GUESTAUTHSERVER_ADDRESS
    serverAddress.GUESTAUTHSERVER_ADDRESS =
      overwriteIfNotEmpty(extra, "guestAuthServerIP", serverAddress.GUESTAUTHSERVER_ADDRESS);

		// BILLINGWSERVER_ADDRESS
    serverAddress.BILLINGWSERVER_ADDRESS =
      overwriteIfNotEmpty(extra, "billingGWServerIP", serverAddress.BILLINGWSERVER_ADDRESS);

		// SCCSERVER_ADDRESS
    serverAddress.SCCSERVER_ADDRESS =
      overwriteIfNotEmpty(extra, "sccServerIP", serverAddress.SCCSERVER_ADDRESS);

		// LGPROXYSERVER_ADDRESS
    serverAddress.LGPROXYSERVER_ADDRESS =
      overwriteIfNotEmpty(extra, "proxyServerIP", serverAddress.LGPROXYSERVER_ADDRESS);

		// LGTermsUrl
    serverAddress.LGTermsUrl =
      overwriteIfNotEmpty(extra, "termsURL", serverAddress.LGTermsUrl);

		// CDNSERVER_ADDRESS
    serverAddress.CDNSERVER_ADDRESS =
      overwriteIfNotEmpty(extra, "cdnServerIP", serverAddress.CDNSERVER_ADDRESS);

		// HTTPS_SERVER_ADDRESS
    serverAddress.HTTPS_SERVER_ADDRESS =
      overwriteIfNotEmpty(extra, "httpsServerIP", serverAddress.HTTPS_SERVER_ADDRESS);

		// store Server Addresses into LGLoginData(session)
		final Boolean[] isSvrAddrChanged = { false };
		// The one-element array lets the anonymous Function pass the comparison back, since a
		// captured local cannot be reassigned; it is read after withLoginData returns, so it holds
		// the comparison once apply has run.
		LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
			@Override
			public LGLoginData apply(LGLoginData loginData) {
				// With no stored login data, a new one is created for the core's phase, and the
				// comparison is made against that object's serverAddress.
				if (loginData == null) {
					loginData = LGLoginData.create(LGCore.getInstance()
							.getsPhase());
				}

				Log.i(TAG, "======[serverAddress(LAN Updated)]====== : "+serverAddress.toString());
				Log.i(TAG, "======[loginData.serverAddress(Stored)]====== : "+loginData.serverAddress().toString());

				isSvrAddrChanged[0] = !serverAddress.equals(loginData
						.serverAddress());

				Log.d(TAG, "isSvrAddrChanged : " + isSvrAddrChanged[0]);

				// Only a changed set is written through updateServerAddress; equal addresses
				// return the loaded object as it is.
				return isSvrAddrChanged[0] ? loginData
						.updateServerAddress(serverAddress) : loginData;
			}
		});

		return isSvrAddrChanged[0];
	}

	// =================================================================
	// Callback
	// =================================================================
	private LineNoticeCallback<UnifiedNotices> showNoticeCallback = new LineNoticeCallback<UnifiedNotices>() {

		// Turns the unified result of a show-notice request into one listener call. A failed
		// request is reported as a network or received-fail error. A successful one is serialised
		// only when all three parts succeeded; valid force-update and maintenance notices are
		// summed into resultType; app info and server addresses are merged into the login data;
		// the sum then selects success, force update, maintenance or a combined error report. Any
		// exception on the way becomes an internal failure.
		@Override
		public void onResult(boolean success,
				NoticeCallbackResult<UnifiedNotices> result) {
			Log.d(TAG, "showNoticeCallback success:" + success + ", coreCmd:"
					+ coreCmd.getCode());
			try {
				Log.i(TAG, "ShowNotice result:" + result.toString());

				if (result.isSuccess()) {
					UnifiedNotices unifiedData = result.getData();
					Log.d(TAG, "ShowNotice callback! [unifiedData]:"
							+ unifiedData.toString());

					// Stays empty unless the notification, new-count and app-info parts all
					// succeeded; an empty value later replaces resultType with the UNKNOWN code
					// and sends an empty resultData.
					String strUnifiedData = "";
					if (unifiedData != null) {
						Log.i(TAG,
								"unifiedData.notificationResult:"
										+ unifiedData.notificationResult
										+ ", unifiedData.newCountResult:"
										+ unifiedData.newCountResult
										+ ", unifiedData.appInfoResult:"
										+ unifiedData.appInfoResult);
						if (unifiedData.notificationResult) {
							if (unifiedData.newCountResult
									&& unifiedData.appInfoResult) {
								// Gson serialises the whole UnifiedNotices with all its fields
								// into the text that becomes resultData on the success,
								// force-update and maintenance paths.
								strUnifiedData = gson.toJson(unifiedData);
							} else {
								Log.e(TAG, "unifiedData contains error");
								Log.e(TAG, "unifiedData.appInfoError:"
										+ ((unifiedData.appInfoError != null) ? unifiedData.appInfoError
												.toString()
												: unifiedData.appInfoError));
								Log.e(TAG, "unifiedData.newCountError:"
										+ ((unifiedData.newCountError != null) ? unifiedData.newCountError
												.toString()
												: unifiedData.newCountError));
							}
							Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
						} else {
							Log.e(TAG, "unifiedData.notification contains error");
							Log.e(TAG, "if newCountResult and "
									+ "appInfoResult are not null, we can not "
									+ "parse the unifiedData to JSONObject "
									+ "without any custom configuration.");
							Log.e(TAG,
									"[check]unifiedData.notificationError:"
											+ ((unifiedData.notificationError != null) ? unifiedData.notificationError
													.toString()
											: unifiedData.notificationError));
							Log.e(TAG,
									"[check]unifiedData.appInfoError:"
											+ ((unifiedData.appInfoError != null) ? unifiedData.appInfoError
													.toString()
											: unifiedData.appInfoError));
							Log.e(TAG,
									"[check]unifiedData.newCountError:"
											+ ((unifiedData.newCountError != null) ? unifiedData.newCountError
													.toString()
											: unifiedData.newCountError));
						}
					}
					Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);

					NotificationList notificationsData = unifiedData.notifications;
					// Adds the STAT_FORCE_UPDATE or STAT_MAINTENANCE code once per matching
					// notice, so the later branches see a sum, not a single status. Example: one
					// valid force-update notice leaves exactly the force-update code and selects
					// the force-update branch; one force-update and one maintenance notice give
					// the sum of both codes.
					int resultType = 0; // sum of force update / maintenance status codes

					if (unifiedData.notificationResult) {
						List<NotificationData> notifications = notificationsData
								.getNotifications();
						for (NotificationData notification : notifications) {
							// Notices outside their valid date range, as judged by
							// LineNotice.isValidNotificationDate, neither add to resultType nor
							// set isMaintenance.
							if (!LineNotice.isValidNotificationDate(notification)) {
								continue;
							}
							// Compares the text of the notice type with the text of the enum
							// constant, so both sides are turned into strings before equals.
							if (String.valueOf(NotificationType.forceupdate)
									.equals(String.valueOf(notification
											.getType()))) {
								resultType += LGCoreStatus.STAT_FORCE_UPDATE
										.getCode();
							}
							if (String.valueOf(NotificationType.maintenance)
									.equals(String.valueOf(notification
											.getType()))) {
								resultType += LGCoreStatus.STAT_MAINTENANCE
										.getCode();
								// Set here for onFinishShowNotifications; it stays true even when
								// the final status is not maintenance, for example when
								// strUnifiedData is empty.
								isMaintenance = true;
							}
						}
					} else {
						if (unifiedData.notificationError != null) {
							Log.e(TAG,
									"showNotice callback. error("
											+ unifiedData.notificationError.getType()
											+ "):["
											+ unifiedData.notificationError
													.getMessage()
											+ "]"
											+ unifiedData.notificationError
													.getLocalizedMessage());
						} else {
							Log.e(TAG,
									"showNotice callback. error(unifiedData.notificationError is null)");
						}
					}

					// The new count is only written to the log here; it reaches the listener as
					// part of the serialised resultData.
					BoardNewCount newCount = unifiedData.newCount;
					if (unifiedData.newCountResult) {
						Log.d(TAG, "showNotice callback. newCount:"
								+ newCount.getNewCount());
					} else {
						if (unifiedData.newCountError != null) {
							Log.e(TAG,
									"showNotice callback. error("
											+ unifiedData.newCountError
													.getType()
											+ "):["
											+ unifiedData.newCountError
													.getMessage()
											+ "]"
											+ unifiedData.newCountError
													.getLocalizedMessage());
						} else {
							Log.e(TAG,
									"showNotice callback. error(unifiedData.newCountError is null)");
						}
					}

					// Array holder so the anonymous Function below can write the change flag.
					final Boolean[] isAppInfoChanged = { false };
					if (unifiedData.appInfoResult) {
						final AppInfoData serverAppInfo = unifiedData.appInfo;

						// application information Save.
						LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
									@Override
									public LGLoginData apply(
											LGLoginData loginData) {
										// Creates login data for the core's phase when none is
										// stored, so the app info has an object to attach to.
										if (loginData == null) { // LOGIN data 생성&저장
											loginData = LGLoginData
													.create(LGCore
															.getInstance()
															.getsPhase());
										}

										AppInfo cacheAppInfo = loginData
												.appInfo();

										// With no cached app info, a fresh AppInfo seeded with the
										// installed app version is compared with the server links
										// and then overwritten with the server version and links.
										if (cacheAppInfo == null) {
											Log.i(TAG,
													"========[LAN0]========load_appinfo_from_cache is null. Creates new appInfo.");
											
											AppInfo appInfo = new AppInfo();
                      appInfo.setAppVersion(LGResourceUtil.getAppVersion());

                      // String.valueOf turns a null server link into the text "null", so the
                      // comparison is between texts and a null server value does not throw here.
                      isAppInfoChanged[0] = (!String.valueOf
                        (serverAppInfo.marketAppLink).equals(appInfo.getMarketAppLink())
                        || !String.valueOf(serverAppInfo.marketBrowserLink)
                        .equals(appInfo.getMarketBrowserLink()));

											Log.i(TAG,
													"========[LAN0]========isAppInfoChanged:"
															+ isAppInfoChanged[0]);

                      // Overwrites the seeded local version with the server version, so from here
                      // on the stored version comes from the server.
                      appInfo.setAppVersion(String.valueOf(serverAppInfo.version));
                      appInfo.setMarketAppLink(String.valueOf(serverAppInfo.marketAppLink));
                      appInfo.setMarketBrowserLink(String.valueOf(serverAppInfo.marketBrowserLink));

											return loginData
													.updateAppInfo(appInfo);
										} else {
											Log.i(TAG,
													"========[LAN1]========load_appinfo_from_cache is not null.");
											
											// With a cached AppInfo, the server links are compared
											// with the cached ones; example: cached app link "a"
											// and server link "b" gives true, identical links give
											// false.
											isAppInfoChanged[0] = (!String.valueOf(serverAppInfo.marketAppLink).equals(cacheAppInfo.getMarketAppLink())
                        || !String.valueOf(serverAppInfo.marketBrowserLink)
                        .equals(cacheAppInfo.getMarketBrowserLink()));

											Log.i(TAG,
													"========[LAN1]========isAppInfoChanged:"
															+ isAppInfoChanged[0]);

                      // The cached object is changed in place and then written back through
                      // updateAppInfo.
                      cacheAppInfo.setAppVersion(String.valueOf(serverAppInfo.version));
                      cacheAppInfo.setMarketAppLink(String.valueOf(serverAppInfo.marketAppLink));
                      cacheAppInfo.setMarketBrowserLink(String.valueOf(serverAppInfo.marketBrowserLink));

											return loginData
													.updateAppInfo(cacheAppInfo);
										}
									}
								});

            Map<String, String> extras;
            // Server addresses are refreshed only when the app info carries an extras map;
            // parseServerAddressCache stores a changed set in the login data.
            if ((extras = serverAppInfo.getExtras()) != null) {
	            boolean isServerAddressChanged =
                parseServerAddressCache(extras);
              Log.i(TAG,
									"=========[LAN2]=======isServerAddressChanged:"
										+ isServerAddressChanged);

              JSONObject extrasJson = new JSONObject();
              for (String key : extras.keySet()) {
                extrasJson.put(key, extras.get(key));
              }
            }
          } else {
						if (unifiedData.appInfoError != null) {
							Log.e(TAG,
									"showNotice callback. error("+ unifiedData.appInfoError
											.getType() + "):["+ unifiedData.appInfoError
											.getMessage() + "]"
											+ unifiedData.appInfoError.getLocalizedMessage());
						} else {
							Log.e(TAG,"showNotice callback. error(unifiedData.appInfoError is null)");
						}
          }

					JSONObject resultData = null;
					// TextUtils.isEmpty is true for both null and "", so every partial result
					// takes this path and its counted resultType is replaced by the UNKNOWN code.
					if (TextUtils.isEmpty(strUnifiedData)) {
						Log.e(TAG, "strUnifiedData is null.");
						resultData = new JSONObject();
						resultType = LGCoreStatus.UNKNOWN.getCode();
					} else {
						// Parsing the Gson text can throw JSONException, which the outer catch
						// reports as an internal failure.
						resultData = new JSONObject(strUnifiedData);
					}
					// Branches are tried in order: zero means no valid force-update or maintenance
					// notice; exactly the force-update code means force update alone; a sum at or
					// above the maintenance code means maintenance; the UNKNOWN code means a
					// partial unified result. A value matching none of these sends nothing to the
					// listener.
					if (resultType == 0) {
						lgLanListener.onResultFromLan(coreCmd,
								LGCoreStatus.STAT_SUCCESS, lanCmd,
								new JSONObject(), resultData);
					} else if (resultType == LGCoreStatus.STAT_FORCE_UPDATE
							.getCode()) {
						// Clears cached app info before reporting STAT_FORCE_UPDATE; resultData
						// still carries the parsed notices.
						resetAppInfo();

						LGErrorResponse errorResponse = LGErrorResponse
								.create(LGCoreErrorCode.LGCORE_ERROR_LAN
										.getCode(),
										LGCoreErrorMsg.LGCORE_ERROR_MSG_FORCE_UPDATE
												.getCode());
						JSONObject err = null;
						try {
							err = new JSONObject(gson.toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lgLanListener.onResultFromLan(coreCmd,
								LGCoreStatus.STAT_FORCE_UPDATE, lanCmd, err,
								resultData);

					} else if (resultType >= LGCoreStatus.STAT_MAINTENANCE
							.getCode()) {
						// Clears cached app info before reporting STAT_MAINTENANCE with the parsed
						// notices in resultData.
						resetAppInfo();

						LGErrorResponse errorResponse = LGErrorResponse
								.create(LGCoreErrorCode.LGCORE_ERROR_LAN
										.getCode(),
										LGCoreErrorMsg.LGCORE_ERROR_MSG_MAINTENANCE
												.getCode());
						JSONObject err = null;
						try {
							err = new JSONObject(gson.toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lgLanListener.onResultFromLan(coreCmd,
								LGCoreStatus.STAT_MAINTENANCE, lanCmd, err,
								resultData);
					} else if (resultType == LGCoreStatus.UNKNOWN.getCode()) {
						// Builds errorData from the parts that failed. Each put reuses the same
						// two keys, so the last non-null error wins: with both notificationError
						// and appInfoError set, errorData holds the app-info type and message.
						JSONObject errorData = new JSONObject();
						LGCoreStatus statusCode = LGCoreStatus.STAT_FAILURE;
						// Only a notification error switches the status to
						// STAT_UNSUPPORTED_LAN_APP_ID; otherwise it stays STAT_FAILURE.
						if (unifiedData.notificationError != null) {
							Log.e(TAG, "unifiedData.notificationError:"+ unifiedData.notificationError.toString());
							errorData.put(LANErrorType.errorType.getCode(),unifiedData.notificationError.getType());
							errorData.put(LANErrorType.errorMessage.getCode(),unifiedData.notificationError.getMessage());
							// LAN ID설정 에러
							statusCode = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID;
						}

						if (unifiedData.newCountError != null) {
							Log.e(TAG,"showNotice callback. newCountError("+ unifiedData.newCountError.getType()+ "):["+ unifiedData.newCountError.getMessage()
											+ "]"+ unifiedData.newCountError.getLocalizedMessage());
              errorData.put(LANErrorType.errorType.getCode(), unifiedData.newCountError.getType());
              errorData.put(LANErrorType.errorMessage.getCode(), unifiedData.newCountError.getMessage());
						}

						if (unifiedData.appInfoError != null) {
							Log.e(TAG,"showNotice callback. appInfoError("
											+ unifiedData.appInfoError.getType()+ "):["+ unifiedData.appInfoError.getMessage()
											+ "]"+ unifiedData.appInfoError.getLocalizedMessage());
              errorData.put(LANErrorType.errorType.getCode(), unifiedData.appInfoError.getType());
              errorData.put(LANErrorType.errorMessage.getCode(), unifiedData.appInfoError.getMessage());
						}

						LGErrorResponse errorResponse = null;
						// Connectivity at callback time picks the error object: connected gives a
						// received-fail error, disconnected gives the network error code and
						// message.
						if (LGNetworkUtil.isNetworkConnected()) {
							// 網絡有 - 請求
							errorResponse = LGErrorResponse.create(
										LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
										LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
						} else {
							// 網絡無 - 請求
							errorResponse = LGErrorResponse.create(
											LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode(),
											LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR.getCode());

						}
						JSONObject err = null;
						try {
							err = new JSONObject(gson.toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lgLanListener.onResultFromLan(coreCmd, statusCode,
								lanCmd, err, errorData);
					}

				} else {
					// The request itself failed: its error type and message go into errorData
					// under the LANErrorType keys.
					JSONObject errorData = new JSONObject();
          errorData.put(LANErrorType.errorType.getCode(), result.getError().getType());
          errorData.put(LANErrorType.errorMessage.getCode(), result.getError().getMessage());

					Log.e(TAG, ">>>>result.getError:" + result.getError().toString());
					Log.e(TAG, ">>>>result.getError(localizedMsg):" + result.getError().getLocalizedMessage());
					Log.e(TAG, ">>>>result.getError(Msg):" + result.getError().getMessage());
					Log.e(TAG, ">>>>result.getError(type):" + result.getError().getType());

					LGErrorResponse errorResponse = null;

					// An error type whose text is NETWORK_ERROR in any letter case, or no
					// connectivity, yields the network error; anything else yields received-fail.
					// The status is STAT_FAILURE either way.
					if ("NETWORK_ERROR".equalsIgnoreCase(result.getError().getType().toString())
							|| !LGNetworkUtil.isNetworkConnected()) {
						// network_error
						Log.e(TAG, "network_error");
						errorResponse = LGErrorResponse.create(
								LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR
										.getCode(),
										LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR
										.getCode());
					} else {
						// abnormal_error
						Log.e(TAG, "abnormal_error");
						errorResponse = LGErrorResponse.create(
								LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
								LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL
										.getCode());
					}
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
							LGCoreStatus.STAT_FAILURE, lanCmd, err, errorData);
				}
			} catch (Exception e) {
				// Any exception from the block above still produces one STAT_FAILURE call, with an
				// internal-error object and an empty errorData, under the current coreCmd and
				// lanCmd.
				Log.e(TAG, "ShowNotice data toJson Fail", e);

				JSONObject errorData = new JSONObject();
				LGErrorResponse errorResponse = LGErrorResponse.create(
						LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
						LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
				JSONObject err = null;
				try {
					err = new JSONObject(gson.toJson(errorResponse));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				lgLanListener.onResultFromLan(coreCmd,
						LGCoreStatus.STAT_FAILURE, lanCmd, err, errorData);
			}
		}
	};

	// getNotice Callback
	private LineNoticeCallback<UnifiedNotices> noticeCallback = new LineNoticeCallback<UnifiedNotices>() {

		// Handles get-notice results with the same steps as showNoticeCallback: serialise only a
		// fully successful result, sum valid force-update and maintenance notices, merge app info
		// and server addresses into the login data, then report success, force update,
		// maintenance, a combined error or a request failure. The branches and statuses match
		// those of showNoticeCallback; lanCmd here comes from getNotice or getNoticeUseOption.
		@Override
		public void onResult(boolean success,
				NoticeCallbackResult<UnifiedNotices> result) {
			Log.d(TAG, "noticeCallback success:" + success + ", coreCmd:"
					+ coreCmd.getCode() + ", lanCmd:" + lanCmd.getCode());
			try {
				Log.i(TAG, "result:" + result.toString());

				if (result.isSuccess()) {
					UnifiedNotices unifiedData = result.getData();
					Log.d(TAG, "notice callback! [unifiedData]:"
							+ unifiedData.toString());

					String strUnifiedData = "";
					if (unifiedData != null) {
						Log.i(TAG,
								"unifiedData.notificationResult:"
										+ unifiedData.notificationResult
										+ ", unifiedData.newCountResult:"
										+ unifiedData.newCountResult
										+ ", unifiedData.appInfoResult:"
										+ unifiedData.appInfoResult);
						if (unifiedData.notificationResult) {
							if (unifiedData.newCountResult
									&& unifiedData.appInfoResult) {
								strUnifiedData = gson.toJson(unifiedData);
							} else {
								Log.e(TAG, "unifiedData contains error");
								Log.e(TAG, "unifiedData.appInfoError:"
										+ ((unifiedData.appInfoError != null) ? unifiedData.appInfoError
												.toString()
												: unifiedData.appInfoError));
								Log.e(TAG, "unifiedData.newCountError:"
										+ ((unifiedData.newCountError != null) ? unifiedData.newCountError
												.toString()
												: unifiedData.newCountError));
							}
							Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);
						} else {
							Log.e(TAG,
									"unifiedData.notification contains error");
							Log.e(TAG, "if newCountResult and "
									+ "appInfoResult are not null, we can not "
									+ "parse the unifiedData to JSONObject "
									+ "without any custom configuration.");
							Log.e(TAG,
									"[check]unifiedData.notificationError:"
											+ ((unifiedData.notificationError != null) ? unifiedData.notificationError
													.toString()
											: unifiedData.notificationError));
							Log.e(TAG,
									"[check]unifiedData.appInfoError:"
											+ ((unifiedData.appInfoError != null) ? unifiedData.appInfoError
													.toString()
											: unifiedData.appInfoError));
							Log.e(TAG,
									"[check]unifiedData.newCountError:"
											+ ((unifiedData.newCountError != null) ? unifiedData.newCountError
													.toString()
											: unifiedData.newCountError));
						}
					}
					Log.d(TAG, "[check]strUnfiedData:" + strUnifiedData);

					NotificationList notificationsData = unifiedData.notifications;
					int resultType = 0; // sum of force update / maintenance status codes

					if (unifiedData.notificationResult) {
						List<NotificationData> notifications = notificationsData
								.getNotifications();
						for (NotificationData notification : notifications) {
							// Only notices within their valid date range count; the nested if has
							// the same effect as the continue in showNoticeCallback.
							if (LineNotice.isValidNotificationDate(notification)) {
								if (String.valueOf(NotificationType.forceupdate).equals(String.valueOf(notification.getType()))) {
									resultType += LGCoreStatus.STAT_FORCE_UPDATE.getCode();
								}
								if (String.valueOf(NotificationType.maintenance).equals(String.valueOf(notification.getType()))) {
									resultType += LGCoreStatus.STAT_MAINTENANCE.getCode();
									isMaintenance = true;
								}
							}
						}
					} else {
						if (unifiedData.notificationError != null) {
							Log.e(TAG,
									"notice callback. error("
											+ unifiedData.notificationError.getType()
											+ "):["
											+ unifiedData.notificationError
													.getMessage()
											+ "]"
											+ unifiedData.notificationError
													.getLocalizedMessage());
						} else {
							Log.e(TAG,
									"notice callback. unifiedData.notificationError is null.");
						}
					}

					BoardNewCount newCount = unifiedData.newCount;
					if (unifiedData.newCountResult) {
						Log.d(TAG, "notice callback. [newCount]:"
								+ newCount.getNewCount());
					} else {
						if (unifiedData.newCountError != null) {
							Log.e(TAG,
									"notice callback. error("
											+ unifiedData.newCountError
													.getType()
											+ "):["
											+ unifiedData.newCountError
													.getMessage()
											+ "]"
											+ unifiedData.newCountError
													.getLocalizedMessage());
						} else {
							Log.e(TAG,
									"notice callback. unifiedData.newCountError is null.");
						}
					}

					final Boolean[] isAppInfoChanged = { false };
					// App info and server addresses are merged only when the app-info part
					// succeeded; a failed part is just logged below.
					if (unifiedData.appInfoResult) {
						final AppInfoData serverAppInfo = unifiedData.appInfo;

						// application information Save.
						LGCore.withLoginData(new Function<LGLoginData, LGLoginData>() {
									@Override
									public LGLoginData apply(
											LGLoginData loginData) {
										// LOGIN data 생성&저장
										if (loginData == null) {
											loginData = LGLoginData
													.create(LGCore
															.getInstance()
															.getsPhase());
										}

										AppInfo cacheAppInfo = loginData
												.appInfo();

										// With no cached app info, a new AppInfo seeded with the
										// installed version is compared with the server links,
										// then filled with the server version and links and
										// stored.
										if (cacheAppInfo == null) {
											Log.i(TAG,
													"========[LAN0]========load_appinfo_from_cache is null. Creates new appInfo.");
											
											AppInfo appInfo = new AppInfo();
                      appInfo.setAppVersion(LGResourceUtil.getAppVersion());

                      isAppInfoChanged[0] = (!String.valueOf
                        (serverAppInfo.marketAppLink).equals(appInfo.getMarketAppLink())
			                  || !String.valueOf(serverAppInfo.marketBrowserLink)
                        .equals(appInfo.getMarketBrowserLink()));

											Log.i(TAG,
													"========[LAN0]========isAppInfoChanged:"
															+ isAppInfoChanged[0]);

                      appInfo.setAppVersion(String.valueOf(serverAppInfo.version));
                      appInfo.setMarketAppLink(String.valueOf(serverAppInfo.marketAppLink));
                      appInfo.setMarketBrowserLink(String.valueOf(serverAppInfo.marketBrowserLink));
											
											return loginData
													.updateAppInfo(appInfo);
										} else {
											Log.i(TAG,
													"========[LAN1]========load_appinfo_from_cache is not null.");

                      // Compares the server links with the cached ones; a null server link
                      // compares as the text "null".
                      isAppInfoChanged[0] = (!String.valueOf
                        (serverAppInfo.marketAppLink).equals(cacheAppInfo.getMarketAppLink())
                        || !String.valueOf(serverAppInfo.marketBrowserLink)
                        .equals(cacheAppInfo.getMarketBrowserLink()));

											Log.i(TAG,
													"========[LAN1]========isAppInfoChanged:"
															+ isAppInfoChanged[0]);

                      cacheAppInfo.setAppVersion(String.valueOf(serverAppInfo.version));
                      cacheAppInfo.setMarketAppLink(String.valueOf(serverAppInfo.marketAppLink));
                      cacheAppInfo.setMarketBrowserLink(String.valueOf(serverAppInfo.marketBrowserLink));
											
											return loginData
													.updateAppInfo(cacheAppInfo);
										}
									}
								});

            Map<String, String> extras;
						// Extras, when present, refresh the server addresses in the login data
						// through parseServerAddressCache.
						if ((extras = serverAppInfo.getExtras())!= null) {
							boolean isServerAddressChanged = parseServerAddressCache(extras);
							Log.i(TAG,
									"=========[LAN2]=======isServerAddressChanged:"
											+ isServerAddressChanged);

              JSONObject extrasJson = new JSONObject();
              for (String key : extras.keySet()) {
                extrasJson.put(key, extras.get(key));
              }
            }
					} else {
						if (unifiedData.appInfoError != null) {
							Log.e(TAG,
									"notice callback. error("
											+ unifiedData.appInfoError.getType()
											+ "):["
											+ unifiedData.appInfoError
													.getMessage()
											+ "]"
											+ unifiedData.appInfoError
													.getLocalizedMessage());
						} else {
							Log.e(TAG,
									"notice callback. unifiedData.appInfoError is null.");
						}
					}

					JSONObject resultData = null;
					// An empty serialisation again replaces resultType with the UNKNOWN code,
					// whatever notices were counted.
					if (TextUtils.isEmpty(strUnifiedData)) {
						Log.e(TAG, "strUnifiedData is null.");
						resultData = new JSONObject();
						resultType = LGCoreStatus.UNKNOWN.getCode();
					} else {
						resultData = new JSONObject(strUnifiedData);
					}
					// Same ordered dispatch as in showNoticeCallback: zero, exact force-update
					// code, at or above maintenance, then UNKNOWN.
					if (resultType == 0) {
						lgLanListener.onResultFromLan(coreCmd,
								LGCoreStatus.STAT_SUCCESS, lanCmd,
								new JSONObject(), resultData);
					} else if (resultType == LGCoreStatus.STAT_FORCE_UPDATE
							.getCode()) {
						resetAppInfo();

						LGErrorResponse errorResponse = LGErrorResponse
								.create(LGCoreErrorCode.LGCORE_ERROR_LAN
										.getCode(),
										LGCoreErrorMsg.LGCORE_ERROR_MSG_FORCE_UPDATE
												.getCode());
						JSONObject err = null;
						try {
							err = new JSONObject(gson.toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lgLanListener.onResultFromLan(coreCmd,
								LGCoreStatus.STAT_FORCE_UPDATE, lanCmd, err,
								resultData);

					} else if (resultType >= LGCoreStatus.STAT_MAINTENANCE.getCode()) {
						resetAppInfo();

						LGErrorResponse errorResponse = LGErrorResponse
								.create(LGCoreErrorCode.LGCORE_ERROR_LAN
										.getCode(),
										LGCoreErrorMsg.LGCORE_ERROR_MSG_MAINTENANCE
												.getCode());
						JSONObject err = null;
						try {
							err = new JSONObject(gson.toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lgLanListener.onResultFromLan(coreCmd,
								LGCoreStatus.STAT_MAINTENANCE, lanCmd, err,
								resultData);
					} else if (resultType == LGCoreStatus.UNKNOWN.getCode()) {
						JSONObject errorData = new JSONObject();
						LGCoreStatus statusCode = LGCoreStatus.STAT_FAILURE;
						// Only a notification error changes the status to
						// STAT_UNSUPPORTED_LAN_APP_ID; later errors overwrite errorData's type and
						// message keys.
						if (unifiedData.notificationError != null) {
							Log.e(TAG, "unifiedData.notificationError:"
									+ unifiedData.notificationError.toString());
              errorData.put(LANErrorType.errorType.getCode(), unifiedData.notificationError.getType());
              errorData.put(LANErrorType.errorMessage.getCode(), unifiedData.notificationError.getMessage());
							// LAN ID설정 에러
							statusCode = LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID;
						}

						if (unifiedData.newCountError != null) {
							Log.e(TAG,
									"showNotice callback. newCountError("
											+ unifiedData.newCountError.getType()
											+ "):["
											+ unifiedData.newCountError.getMessage()
											+ "]"
											+ unifiedData.newCountError
													.getLocalizedMessage());
              errorData.put(LANErrorType.errorType.getCode(), unifiedData.newCountError.getType());
              errorData.put(LANErrorType.errorMessage.getCode(), unifiedData.newCountError.getMessage());
						}

						if (unifiedData.appInfoError != null) {
							Log.e(TAG,
									"showNotice callback. appInfoError("
											+ unifiedData.appInfoError.getType()
											+ "):["
											+ unifiedData.appInfoError.getMessage()
											+ "]"
											+ unifiedData.appInfoError
													.getLocalizedMessage());
              errorData.put(LANErrorType.errorType.getCode(), unifiedData.appInfoError.getType());
              errorData.put(LANErrorType.errorMessage.getCode(), unifiedData.appInfoError.getMessage());
						}

						LGErrorResponse errorResponse = null;
						// Connectivity picks between the received-fail error and the network
						// error, as in showNoticeCallback.
						if (LGNetworkUtil.isNetworkConnected()) {
							// 網絡有 - 請求
							errorResponse = LGErrorResponse
									.create(LGCoreErrorCode.LGCORE_ERROR_LAN
											.getCode(),
											LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL
													.getCode());
						} else {
							// 網絡無 - 請求
							errorResponse = LGErrorResponse
									.create(LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR
											.getCode(),
											LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR
													.getCode());
						}
						JSONObject err = null;
						try {
							err = new JSONObject(gson.toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lgLanListener.onResultFromLan(coreCmd, statusCode,
								lanCmd, err, errorData);
					}

				} else {
					JSONObject errorData = new JSONObject();
          errorData.put(LANErrorType.errorType.getCode(), result.getError().getType());
          errorData.put(LANErrorType.errorMessage.getCode(), result.getError().getMessage());

					Log.e(TAG, ">>>>result.getError:" + result.getError().toString());
					Log.e(TAG, ">>>>result.getError(localizedMsg):" + result.getError().getLocalizedMessage());
					Log.e(TAG, ">>>>result.getError(Msg):" + result.getError().getMessage());
					Log.e(TAG, ">>>>result.getError(type):" + result.getError().getType());

					LGErrorResponse errorResponse = null;

					// A NETWORK_ERROR type in any case, or no connectivity, yields the network
					// error; other types yield received-fail.
					if ("NETWORK_ERROR".equalsIgnoreCase(result.getError().getType().toString()) || !LGNetworkUtil.isNetworkConnected()) {
						// network_error
						Log.e(TAG, "network_error");
						errorResponse = LGErrorResponse.create(
								LGCoreErrorCode.LGCORE_ERROR_LAN_NETWORK_ERROR.getCode(),
								LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_NETWORK_ERROR.getCode());
					} else {
						// abnormal_error
						Log.e(TAG, "abnormal_error");
						errorResponse = LGErrorResponse.create(
								LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
								LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
					}
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
							LGCoreStatus.STAT_FAILURE, lanCmd, err, errorData);
				}
			} catch (Exception e) {
				// Any exception in the block above is reported once as an internal STAT_FAILURE
				// with empty errorData.
				Log.e(TAG, "notice data toJson Fail", e);

				JSONObject errorData = new JSONObject();
				LGErrorResponse errorResponse = LGErrorResponse.create(
						LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
						LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
				JSONObject err = null;
				try {
					err = new JSONObject(gson.toJson(errorResponse));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				lgLanListener.onResultFromLan(coreCmd,
						LGCoreStatus.STAT_FAILURE, lanCmd, err, errorData);
			}
		}
	};

	/**
	 * Reports the new-article count of a board category. On success the count is sent as a string
	 * under the newCount key; on failure the error type and message are sent as strings next to a
	 * received-fail error; an exception while building either JSON is reported as an internal
	 * failure.
	 */
	private LineNoticeCallback<jp.quatenex.common.android.notice.board.model.BoardNewCount> boardNewCountCallback = 
			new LineNoticeCallback<BoardNewCount>() {
		@Override
		public void onResult(boolean success, NoticeCallbackResult<BoardNewCount> result) {
			if (success) {
				BoardNewCount data = result.getData();
				try {
					JSONObject newCountData = new JSONObject();
          // String.valueOf makes the count a string in the JSON, so a count of 3 arrives as "3"
          // rather than a number.
          newCountData.put(LANNoticeFieldNames.newCount.getCode(), String.valueOf(data	.getNewCount()));

					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_SUCCESS, lanCmd, new JSONObject(), newCountData);
				} catch (Exception e) {
					Log.e(TAG, "board newcount get fail", e);
					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
					JSONObject errData = null;
					try {
						errData = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, errData, new JSONObject());
				}
			} else {
				NoticeException error = result.getError();

				try {
					JSONObject errData = new JSONObject();
          // String.valueOf turns a null type or message into the text "null" instead of leaving
          // the key out.
          errData.put(LANErrorType.errorType.getCode(), String.valueOf(error.getType()));
          errData.put(LANErrorType.errorMessage.getCode(), String.valueOf(error.getMessage()));

					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
							LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, errData);
				} catch (Exception e) {
					Log.e(TAG, "board newcount get fail (error message created)", e);
					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, new JSONObject());
				}
			}
		}
	};

	/**
	 * Converts a page of board documents into JSON with nextSeq, count and a document array that
	 * keeps the library's order; each entry holds id, revision, registered, updated, newBadge,
	 * title and body. The same json object takes the error fields on failure and is passed as data
	 * from the catch, so there it may be only partly filled.
	 */
	private LineNoticeCallback<DocumentList> boardListCallback = new LineNoticeCallback<DocumentList>() {

		@Override
		public void onResult(boolean success, NoticeCallbackResult<DocumentList> result) {
			JSONObject json = new JSONObject();

			try {
				if (success) {
					DocumentList data = result.getData();

					long nextSeq = data.getNextSeq();
					int count = data.getCount();
					List<DocumentContent> documents = data.getDocuments();

          json.put(LANBoardFieldNames.nextSeq.getCode(), nextSeq);
          json.put(LANBoardFieldNames.count.getCode(), count);

					JSONArray jsonDocuments = new JSONArray();

					// Each DocumentContent becomes one JSON object, appended in iteration order.
					for (DocumentContent documentContent : documents) {
						JSONObject jsonDocumentContent = new JSONObject();
            jsonDocumentContent.put(LANBoardFieldNames.id.getCode(), documentContent.getId());
            jsonDocumentContent.put(LANBoardFieldNames.revision.getCode(), documentContent.getRevision());
            jsonDocumentContent.put(LANBoardFieldNames.registered.getCode(), documentContent.getRegistered());
            jsonDocumentContent.put(LANBoardFieldNames.updated.getCode(), documentContent.getUpdated());
            jsonDocumentContent.put(LANBoardFieldNames.newBadge.getCode(), documentContent.isNewBadge());
            jsonDocumentContent.put(LANBoardFieldNames.title.getCode(), documentContent.getTitle());
            jsonDocumentContent.put(LANBoardFieldNames.body.getCode(), documentContent.getBody());
            jsonDocuments.put(jsonDocumentContent);
					}

          json.put(LANBoardFieldNames.document.getCode(), jsonDocuments);

					lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS,
				            lanCmd, new JSONObject(), json);

				} else {
          // On failure the error type and message are put into the same json object and sent with
          // a received-fail error.
          json.put(LANErrorType.errorType.getCode(), result.getError().getType());
          json.put(LANErrorType.errorMessage.getCode(), result.getError().getMessage());

					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_FAILURE,
				            lanCmd, err, json);
				}
				
				// Logs the final json on both the success and failure paths.
				Log.d(TAG, "boardData:" + json.toString());
			} catch (Exception e) {
				Log.e(TAG, "board data get fail (error message created)", e);
				LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
						LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
				JSONObject err = null;
				try {
					err = new JSONObject(gson.toJson(errorResponse));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				lgLanListener.onResultFromLan(coreCmd,
			            LGCoreStatus.STAT_FAILURE, lanCmd, err, json);
			}
		}
	};

	/**
	 * Converts one board document to JSON with the literal keys id, revision, registered, updated,
	 * newBadge, title and body; failures use the literal keys type and message instead of
	 * LANErrorType. A partly filled jsonDocumentContent is passed as data when building it throws.
	 */
	private LineNoticeCallback<DocumentContent> boardContentCallback = new LineNoticeCallback<DocumentContent>() {
		@Override
		public void onResult(boolean success, NoticeCallbackResult<DocumentContent> result) {
			JSONObject jsonDocumentContent = new JSONObject();

			if (success) {
				DocumentContent data = result.getData();
				try {
					jsonDocumentContent.put("id", data.getId());
					jsonDocumentContent.put("revision", data.getRevision());
					jsonDocumentContent.put("registered", data.getRegistered());
					jsonDocumentContent.put("updated", data.getUpdated());
					jsonDocumentContent.put("newBadge", data.isNewBadge());
					jsonDocumentContent.put("title", data.getTitle());
					jsonDocumentContent.put("body", data.getBody());

					lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_SUCCESS,
				            lanCmd, new JSONObject(), jsonDocumentContent);
				} catch (Exception e) {
					Log.e(TAG, "boardContentCallback", e);
					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, jsonDocumentContent);
				}
			} else {
				NoticeException error = result.getError();
				try {
					jsonDocumentContent.put("type", error.getType());
					jsonDocumentContent.put("message", error.getMessage());

					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, jsonDocumentContent);
				} catch (Exception e) {
					Log.e(TAG, "boardContentCallback", e);
					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, jsonDocumentContent);
				}
			}
		}
	};

	/**
	 * Reports app information requested by getAppInfoData. It copies version, version code, links
	 * and short URL into resultData, saves the server version and links into the login data,
	 * refreshes server addresses from any extras, and reports STAT_REFRESH_APP_INFO with a refresh
	 * error when the market links or the server addresses changed, otherwise STAT_SUCCESS.
	 */
	private LineNoticeCallback<jp.quatenex.common.android.notice.appinfo.dto.AppInfoData> appInfoDataCallback = 
			new LineNoticeCallback<AppInfoData>() {
		@Override
		public void onResult(boolean success,
				NoticeCallbackResult<AppInfoData> result) {
			JSONObject resultData = new JSONObject();

			if (success) {
				AppInfoData data = result.getData();
				Log.d(TAG, "appInfoDataCallback.");

				String strAppInfoData = gson.toJson(data);
				Log.d(TAG, "strAppInfoData:" + strAppInfoData);

				try {
					resultData.put(LANNoticeFieldNames.version.getCode(), String.valueOf(data.version));
          resultData.put(LANNoticeFieldNames.versionCode.getCode(), String.valueOf(data.versionCode));
          resultData.put(LANNoticeFieldNames.marketAppLink.getCode(), String.valueOf(data.marketAppLink));
          resultData.put(LANNoticeFieldNames.marketBrowserLink.getCode(), String.valueOf(data.marketBrowserLink));
          // marketShortUrl is put without String.valueOf; org.json removes the key when the value
          // is null, so a null short URL leaves no key, while the other fields would hold the text
          // "null".
          resultData.put(LANNoticeFieldNames.marketShortUrl.getCode(), data.marketShortUrl);

					boolean isServerAddressChanged = false;

					// Loads and saves the login data directly instead of through withLoginData;
					// missing data is created for the core's phase, and a missing AppInfo is
					// seeded with the installed app version before the comparison.
					LGLoginData loginData = LGCore.loadLoginData();
					if (loginData == null) {
						loginData = LGLoginData.create(LGCore.getInstance().getsPhase());
					}
					AppInfo appInfo = loginData.appInfo();
					if (appInfo == null) {
						appInfo = new AppInfo();
						appInfo.setAppVersion(LGResourceUtil.getAppVersion());
					}
					// True when either server link differs from the stored one; example: stored
					// browser link "x" and server browser link "y" gives true, which ends in
					// STAT_REFRESH_APP_INFO.
					boolean isAppInfoChanged = (!String.valueOf(data.marketAppLink).equals(appInfo.getMarketAppLink())
							|| !String.valueOf(data.marketBrowserLink).equals(appInfo.getMarketBrowserLink()));

          appInfo.setAppVersion(String.valueOf(data.version));
          appInfo.setMarketAppLink(String.valueOf(data.marketAppLink));
          appInfo.setMarketBrowserLink(String.valueOf(data.marketBrowserLink));

					// Saved before parseServerAddressCache runs, so the app info update is stored
					// even if the address step later throws.
					LGCore.saveLoginData(loginData.updateAppInfo(appInfo));

					Map<String, String> extras;
					if ((extras = data.getExtras()) != null) {
						isServerAddressChanged = parseServerAddressCache(extras);

            JSONObject extrasJson = new JSONObject();
						for (String key : extras.keySet()) {
              extrasJson.put(key, extras.get(key));
            }
            // extras is stored as one JSON text, not a nested object, so the caller has to parse
            // the "extras" value again.
            resultData.put("extras", extrasJson.toString());
					}

					// Either change triggers the refresh status; if neither links nor addresses
					// changed, the result is plain success with an empty error object.
					if (isAppInfoChanged || isServerAddressChanged) {
						Log.d(TAG, "Send restart msg!");
						LGErrorResponse errorResponse = LGErrorResponse.create(
								LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(),
								LGCoreErrorMsg.LGCORE_ERROR_MSG_REFRESH_APP_INFO.getCode());
						JSONObject err = null;
						try {
							err = new JSONObject(gson.toJson(errorResponse));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						lgLanListener.onResultFromLan(coreCmd, LGCoreStatus.STAT_REFRESH_APP_INFO,
								lanCmd, err, resultData);
					} else {
						lgLanListener.onResultFromLan(coreCmd,
								LGCoreStatus.STAT_SUCCESS, lanCmd,
								new JSONObject(), resultData);
					}
				} catch (Exception e) {
					Log.e(TAG, "appinfo get fail", e);
					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, resultData);
				}
			} else {
				NoticeException error = result.getError();
				try {
					// String.valueOf keeps a null type or message as the text "null" in the
					// failure data.
					resultData.put(LANErrorType.errorType.getCode(), String.valueOf(error.getType()));
          resultData.put(LANErrorType.errorMessage.getCode(), String.valueOf(error.getMessage()));
					Log.e(TAG, "appinfo get fail. sAppInfoJson:" + resultData.toString());

					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, resultData);
				} catch (Exception e) {
					Log.e(TAG, "appinfo get fail (error message created)", e);
					LGErrorResponse errorResponse = LGErrorResponse.create(LGCoreErrorCode.LGCORE_ERROR_LAN.getCode(), 
							LGCoreErrorMsg.LGCORE_ERROR_MSG_INTERNAL.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_FAILURE, lanCmd, err, resultData);
				}
			}
		}
	};

	// lineNotice callback.
	private AbstractLineNoticeListener abstractLineNoticeListener = new AbstractLineNoticeListener() {
		// Only logs the banner data; nothing is sent to the listener.
		public void onShowBanner(NotificationData data) {
			Log.i(TAG, "[onShowBanner] :" + data);
			Log.i(TAG, "[onShowBanner] end");
		};

		// Only logs the URL; nothing is sent to the listener.
		@Override
		public void onReceiveAppLink(String url) {
			Log.i(TAG, "[onReceiveAppLink] :" + url);
			Log.i(TAG, "[onReceiveAppLink] end");
		};

		// Runs when the notice screens are done. For CMD_LAN it reports STAT_WHITE_LIST_USER with
		// a whitelist error when maintenance was seen and the user is whitelisted, else
		// STAT_FINISH_SHOW_NOTIFICATIONS. For login, lead login, billing or internal check paired
		// with a WithOption notice command, only the whitelist case is reported. Every other pair
		// sends nothing.
		@Override
		public void onFinishShowNotifications() {
			Log.i(TAG, "[onFinishShowNotifications]"
					+ " coreCmd:" + String.valueOf(coreCmd) 
					+ ", lanCmd:"+ String.valueOf(lanCmd)
					+ ", isMaintenance:" + isMaintenance);

			// >>>> LGCoreCommand.CMD_LAN
			if (coreCmd == LGCoreCommand.CMD_LAN) {
				// The short-circuit && means isWhiteListUser is asked only when isMaintenance is
				// true.
				if (isMaintenance && isWhiteListUser()) {
					Log.i(TAG, "[onFinishShowNotifications]" 
							+ " LGCoreCommand.CMD_LAN >>>> only for maintenance");

					LGErrorResponse errorResponse = LGErrorResponse.create(
									LGCoreErrorCode.LGCORE_ERROR_LAN_WHITELIST.getCode(), 
									LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_WHITELIST.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_WHITE_LIST_USER, lanCmd, err, new JSONObject());

					return;
				}

				lgLanListener.onResultFromLan(coreCmd,
						LGCoreStatus.STAT_FINISH_SHOW_NOTIFICATIONS, lanCmd,
						new JSONObject(), new JSONObject());

				return;
			}

			// >>>> LGCoreCommand.CMD_LOGIN or CMD_LEAD_LINE_LOGIN or
			// CMD_BILLING or CMD_INTERNAL_CHECK
			if ((coreCmd == LGCoreCommand.CMD_LOGIN
					|| coreCmd == LGCoreCommand.CMD_LEAD_LINE_LOGIN
					|| coreCmd == LGCoreCommand.CMD_BILLING || coreCmd == LGCoreCommand.CMD_INTERNAL_CHECK)
					&& (lanCmd == LGLanCommand.LGShowNoticeWithOption || lanCmd == LGLanCommand.LGGetNoticeWithOption)) {

				// Same whitelist check as for CMD_LAN, reported under the login, billing or
				// internal check command that started the notice read.
				if (isMaintenance && isWhiteListUser()) {
					Log.i(TAG, "[onFinishShowNotifications]" 
							+ " coreCmd:(" + String.valueOf(coreCmd)+ ")>>>> only for maintenance");

					LGErrorResponse errorResponse = LGErrorResponse.create(
								LGCoreErrorCode.LGCORE_ERROR_LAN_WHITELIST.getCode(), 
								LGCoreErrorMsg.LGCORE_ERROR_MSG_LAN_WHITELIST.getCode());
					JSONObject err = null;
					try {
						err = new JSONObject(gson.toJson(errorResponse));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lgLanListener.onResultFromLan(coreCmd,
				            LGCoreStatus.STAT_WHITE_LIST_USER, lanCmd, err, new JSONObject());

					return;
				}

				// Without maintenance plus whitelist membership, these commands get no listener
				// call from here.
				Log.i(TAG, "[onFinishShowNotifications]" + " finish!!!"
						+ " coreCmd:(" + String.valueOf(coreCmd) + ")"
						+ " isMaintenance:" + isMaintenance);

				// do nothing
				return;
			}
		};

		@Override
		public void onMoveTaskToBack() {
			Log.i(TAG, "[onMoveTaskToBack]"
					+ " coreCmd:" + String.valueOf(coreCmd) 
					+ ", lanCmd:" + String.valueOf(lanCmd)
					+ ", isMaintenance:" + isMaintenance);

			// Always reports STAT_MOVE_TASK_TO_BACK with empty JSON, under whatever commands are
			// stored at that moment.
			lgLanListener.onResultFromLan(coreCmd,
			            LGCoreStatus.STAT_MOVE_TASK_TO_BACK, lanCmd, new JSONObject(), new JSONObject());
		};
	};
}
