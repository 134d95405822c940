/*
 * Sets up the notice SDK's global configuration in the constructor, then forwards notice, board,
 * app-info and read-confirmation requests to the SDK's static LineNotice calls. Callers register
 * result callbacks through setLineNoticeCallback, and each later request passes the matching
 * stored callback, so registration is expected before the request methods are used. Board screens
 * rebuild a per-category BoardInfo map, pick one entry, apply shared list settings to it and hand
 * it to the config before the board is shown. Most other methods are one-line passthroughs to
 * LineNoticeConfig setters.
 */
package com.linecorp.lgcore.lan;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.notice.AbstractLineNoticeListener;
import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.board.model.DocumentContent;
import jp.quatenex.common.android.notice.board.model.DocumentList;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;
import jp.quatenex.common.android.notice.model.LineNoticePhase;
import jp.quatenex.common.android.notice.model.NoticeOption;
import jp.quatenex.common.android.notice.model.NotificationReadResult;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;
import jp.quatenex.common.android.notice.res.NoticeLanguage;
import jp.quatenex.common.android.notice.util.NoticePreference;

/**
 * Configures the notice SDK (LAN) and wraps its notice, board and app info calls.
 */
public class LanConfigure {

    private static final String TAG = "LanConfigure";

    private final Context mContext;

    /**
     * Result callback passed by both getLAN and getLANUseOption; it stays null until
     * setLineNoticeCallback receives a non-null value for it.
     */
    LineNoticeCallback<UnifiedNotices> mNoticeCallback;
    /**
     * Used only by the two show methods that open the notice list UI. It is separate from
     * mNoticeCallback, so silent fetches and the list UI can report to different handlers.
     */
    LineNoticeCallback<UnifiedNotices> mShowNoticeCallback;
    /**
     * Each of the board and app-info callbacks below is read by one method only: list by
     * getBoardList, content by getBoardContent, new count by getBoardNewArticleCount and app info
     * by getAppInfo.
     */
    LineNoticeCallback<DocumentList> mBoardListCallback;
    LineNoticeCallback<DocumentContent> mBoardContentCallback;
    LineNoticeCallback<BoardNewCount> mBoardNewCountCallback;
    LineNoticeCallback<AppInfoData> mAppInfoDataCallback;
    /**
     * Maps the category keys "notice", "terms" and "help" to BoardInfo. Both setBoardInfo
     * overloads replace all three entries with new objects, and setBoardConfig reads one entry and
     * mutates it in place.
     */
    private Map<String, BoardInfo> boardInfoMap = new HashMap<String, BoardInfo>();

    /**
     * Precondition: phase and loglevel must be non-null, because equalsIgnoreCase is called on
     * them directly. The SDK is configured through static setters, so building a second instance
     * calls every setter again.
     */
    public LanConfigure(Context context, String appId, String phase, String loglevel, String userId) {

        this.mContext = context;

        Log.d(TAG, "context:" + context + ", appId:" + appId + ", phase:" + phase + ", logLevel:"
                + loglevel + " whitelist:" + userId);

        /** Config property # Set debug mode. */
        boolean isDebugMode = false;

        // Debug mode ends up false only when phase is "real" and loglevel is "none". For example,
        // phase "real" with loglevel "debug" still turns it on through the next check.
        if (!phase.equalsIgnoreCase("real")) {
            isDebugMode = true;
        }

        if (!loglevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        } // if

        Log.d(TAG, "setDebug:" + isDebugMode);
        // The debug flag is set before LineNotice.init runs, so it is already in place at init
        // time.
        LineNoticeConfig.setDebug(isDebugMode);

        /** Config property # Set appId */
        // Set initial context
        LineNotice.init(context);

        LineNoticeConfig.setAppId(appId);

        // Phase names map one step up: "dev" selects ALPHA and "alpha" selects BETA, while "real"
        // and "sandbox" map to their own values. Any other string, such as "beta", sets no phase
        // here.
        if (phase.equalsIgnoreCase("dev")) {
            LineNoticeConfig.setPhase(LineNoticePhase.ALPHA);
        } else if (phase.equalsIgnoreCase("alpha")) {
            LineNoticeConfig.setPhase(LineNoticePhase.BETA);
        } else if (phase.equalsIgnoreCase("real")) {
            LineNoticeConfig.setPhase(LineNoticePhase.REAL);
        } else if (phase.equalsIgnoreCase("sandbox")) {
            LineNoticeConfig.setPhase(LineNoticePhase.SANDBOX);
        } // if

        LineNoticeConfig.setDomain(LineNoticeDomain.LINE3RD);
        // Language and country come from global constants read at construction time;
        // setLANLangaugeCode can replace the language later.
        LineNoticeConfig.setLanguage(LGCoreConstants.uiLanguageCode);
        LineNoticeConfig.setCountry(LGCoreConstants.countryCode);

        // A blank or empty userId is only logged and never passed to the SDK, so no user id is set
        // in that case. setLanUserId has no such check.
        if (StringUtils.isBlank(userId) || StringUtils.isEmpty(userId)) {
            Log.d(TAG, "setUserId:" + userId);
        }else{
            Log.d(TAG, "setUserId:" + userId);
            LineNoticeConfig.setUserId(userId);
        }
        LineNoticeConfig.setDefaultLanguage("en");
        LineNoticeConfig.setMarketCode("googleplay");

        // 확장필드 설정
        Map<String, String> extraInfo = new HashMap<String, String>();
        // The "lanExtra" property is optional. When it is empty, the extras map is still set but
        // left empty, so setExtras always receives a non-null map.
        String lanExtraStr = LGCoreUtil.getInstance().getProperty("lanExtra","");
        if(!TextUtils.isEmpty(lanExtraStr)){
            extraInfo.put("lanExtra", lanExtraStr);
            Log.d(TAG, "check extraInfo:" + extraInfo);
        }
        LineNoticeConfig.setExtras(extraInfo);

        // 최신순서 설정
        LineNoticeConfig.setIsNewly(false);

        // resource path 설정
        LineNoticeConfig.setResPath("assets/line_notice_resources/");
        Log.d(TAG, "resPath:" + LineNoticeConfig.getResPath());

        // 로컬 노티 설정
        LineNoticeConfig.setNotificationOrientation(4);

        Log.d(TAG, "set ConnectionTimeout(" + LGCoreConstants.LGCORE_CONNECTION_TIMEOUT + ")" + " to LAN.");
        LineNoticeConfig.setConnectionTimeout( LGCoreConstants.LGCORE_CONNECTION_TIMEOUT );

        // whitelist 유저 체크용 호스트 추가
        LineNoticeConfig.addValidUserHost("support-beta.example");
        LineNoticeConfig.addValidUserHost("support-sandbox.example");
        LineNoticeConfig.addValidUserHost("notice-web.example");
        LineNoticeConfig.addValidUserHost("notice-web-alpha.example");
        LineNoticeConfig.addValidUserHost("notice-web-beta.example");
        LineNoticeConfig.addValidUserHost("notice-web-sandbox.example");
        LineNoticeConfig.addValidUserHost("portal.example");
        LineNoticeConfig.addValidUserHost("portal-alpha.example");
        LineNoticeConfig.addValidUserHost("portal-beta.example");
        LineNoticeConfig.addValidUserHost("events.example");
        LineNoticeConfig.addValidUserHost("events-beta.example");
        LineNoticeConfig.addValidUserHost("events-alpha.example");
    }

    /**
     * LAN에서 발생되는 이벤트들을 리스닝 할 listener를 설정합니다.
     */
    public void setNoticeListener(AbstractLineNoticeListener listener){
        // The listener is set on the static LineNotice entry point, not on this instance.
        LineNotice.setNoticeListener(listener);
    }

    /**
     * Unlike the constructor, this passes userId through without a blank or empty check.
     */
    public void setLanUserId(String userId){
        LineNoticeConfig.setUserId(userId);
    }

    // Callback 설정부분..
    public void setLineNoticeCallback(LineNoticeCallback<UnifiedNotices> showNoticeCallback,
            LineNoticeCallback<UnifiedNotices> noticeCallback,
            LineNoticeCallback<DocumentList> boardListCallback,
            LineNoticeCallback<DocumentContent> boardContentCallback,
            LineNoticeCallback<BoardNewCount> boardNewCountCallback,
            LineNoticeCallback<AppInfoData> appInfoDataCallback) {

        // Each argument replaces its stored callback only when non-null, so a caller can update
        // one callback by passing null for the rest. A stored callback cannot be reset to null
        // this way.
        if (null != noticeCallback) {
            Log.d(TAG, "[setLineNoticeCallback] noticeCallback is setted. noticeCallback:" + noticeCallback);
            this.mNoticeCallback = noticeCallback;
        } // if

        if (null != showNoticeCallback) {
            Log.d(TAG, "[setShowLineNoticeCallback] showNoticeCallback is setted. showNoticeCallback:" + showNoticeCallback);
            this.mShowNoticeCallback = showNoticeCallback;
        } // if

        if (null != boardListCallback) {
            Log.d(TAG, "[setLineNoticeCallback] boardListCallback is setted");
            this.mBoardListCallback = boardListCallback;
        } // if

        if (null != boardContentCallback) {
            Log.d(TAG, "[setLineNoticeCallback] boardContentCallback is setted");
            this.mBoardContentCallback = boardContentCallback;
        } // if

        if (null != boardNewCountCallback) {
            Log.d(TAG, "[setLineNoticeCallback] boardNewCountCallback is setted");
            this.mBoardNewCountCallback = boardNewCountCallback;
        } // if

        if (null != appInfoDataCallback) {
            Log.d(TAG, "[setLineNoticeCallback] appInfoDataCallback is setted");
            this.mAppInfoDataCallback = appInfoDataCallback;
        } // if

    }


    public void getLAN(boolean fromServer) {

        Log.d(TAG, "getLAN - Start");
        // fromServer is forwarded unchanged, and the result goes to mNoticeCallback, which is
        // still null if setLineNoticeCallback has not supplied one.
        LineNotice.getNotices(fromServer, mNoticeCallback);
        Log.d(TAG, "getLAN - End");
    }

    /**
     * Notice를 Silent하게 가져옵니다.
     *
     * @param fromServer
     *            서버 싱크 여부
     * @param option
     *            AbstractLineNoticeOption을 상속 받은 혹은 NoticeOption
     */
    public void getLANUseOption(boolean fromServer, NoticeOption option) {

        Log.d(TAG, "getLANUseOption - Start");
        // This is the same fetch as getLAN with an option object added. Both methods share
        // mNoticeCallback, so overlapping calls report to the same handler.
        LineNotice.getNotices(fromServer, option, mNoticeCallback); // NoticeOption

        Log.d(TAG, "getLANUseOption - End");
    }

    /**
     * Notice를 Notice List UI 형태로 띄워줍니다. ( 기본 옵션으로 호출 )
     *
     * @param fromServer
     *            서버 싱크 여부
     */
    public void showLAN(boolean fromServer) {

        Log.d(TAG, "showLAN - Start");

        Log.d(TAG, "showLAN - requestToServer:" + fromServer + ", mShowNoticeCallback:"
                + mShowNoticeCallback);
        LineNotice.showNotices(fromServer, mShowNoticeCallback);
        Log.d(TAG, "showLAN - End");
    }

    /**
     * Notice를 Notice List UI 형태로 띄워줍니다.
     *
     * @param fromServer
     *            서버 싱크 여부
     * @param option
     *            AbstractLineNoticeOption을 상속 받은 혹은 NoticeOption
     */
    public void showLANUseOption(boolean fromServer, NoticeOption option) {

        Log.d(TAG, "showLANUseOption - Start. requestToServer:" + fromServer + ",mShowNoticeCallback:"
                + mShowNoticeCallback);
        LineNotice.showNotices(fromServer, option, mShowNoticeCallback);
        Log.d(TAG, "showLANUseOption - End");
    }

    /**
     * 로컬 저장된 LAN 정보를 삭제합니다.
     */
    public void deleteLANInfo() {

        Log.d(TAG, "deleteLANInfo - Start");

        // Removes the local timestamp, last revision and whitelist entries from the SDK
        // preferences, one key at a time.
        NoticePreference.remove("notice_local_timestamp");
        NoticePreference.remove("notice_last_revision");
        NoticePreference.remove("white_list");

        Log.d(TAG, "deleteLANInfo - End");

    }

    public void setStartup(boolean isStartup) {
        LineNoticeConfig.setStartup(isStartup);
    }

    /**
     * B/D 띄우기.
     */
    public void showBoardLAN(String boardCategory) {

        Log.d(TAG, "showBoardLAN - Start");
        // setBoardInfo must run before setBoardConfig, which reads the map entry it fills. Calling
        // it here also resets every header title to the default strings, replacing a title set by
        // an earlier showBoardLANWithTitle.
        setBoardInfo();
        setBoardConfig(boardCategory);
        showBoard(boardCategory);

        Log.d(TAG, "showBoardLAN - End");
    }

    /**
     * B/D content 띄우기.
     */
    public void showBoardLAN(String boardCategory, String id) {
        Log.d(TAG, "showBoardLAN with Id - Start. id:" + id);
        setBoardInfo();
        setBoardConfig(boardCategory);

        // A null or empty id opens the list view for the category; any other id opens that
        // document directly.
        if (TextUtils.isEmpty(id)) { // listview
            Log.d(TAG, "showBoardLAN without Id.");
            showBoard(boardCategory);
        } else {
            showBoard(boardCategory, id);
        } // if

        Log.d(TAG, "showBoardLAN with Id - End. id:" + id);
    }

    /**
     * B_D title 변경.
     */
    public void showBoardLANWithTitle(String boardCategory, String id, String title) {
        Log.d(TAG, "showBoardLANWithTitle - Start. id:" + id + ", title:" + title);
        // A non-empty title becomes the header of all three categories, not only boardCategory.
        // The other show methods reset the headers again through the no-argument setBoardInfo.
        setBoardInfo(title);
        setBoardConfig(boardCategory);

        if (TextUtils.isEmpty(id)) { // listview
            Log.d(TAG, "showBoardLAN without Id.");
            showBoard(boardCategory);
        } else {
            showBoard(boardCategory, id);
        } // if

        Log.d(TAG, "showBoardLANWithTitle - End. id:" + id + ", title:" + title);
    }

    /**
     * B/D 내용보기.
     *
     * @param boardCategory
     *            "help", "notice" or "terms"
     */
    private void showBoard(String boardCategory) {

        LineNotice.showBoard(boardCategory);
    }

    /**
     * B/D 본문 내용보기.
     *
     * @param boardCategory
     *            "help", "notice" or "terms"
     * @param documentId
     *            Boardcontent에서 사용할 문서 ID
     */
    private void showBoard(String boardCategory, String documentId) {

        LineNotice.showBoardContent(boardCategory, documentId);
    }

    /**
     * This method is public, but every show method rebuilds the map first. A title set here
     * without a following showBoardLANWithTitle is therefore replaced on the next show.
     */
    public void setBoardInfo(String title) {

        // --------- B/D info setting < Start > ----------//

        BoardInfo noticeBoardInfo = new BoardInfo();
        noticeBoardInfo.category = "notice";
        // A null or empty title falls back to each category's localized default. For example,
        // title "" gives the board_title_notice string for this entry.
        noticeBoardInfo.headerTitle =
                TextUtils.isEmpty(title) ? NoticeLanguage.getString("board_title_notice") : title;

        BoardInfo termsBoardInfo = new BoardInfo();
        termsBoardInfo.category = "terms";
        termsBoardInfo.headerTitle =
                TextUtils.isEmpty(title) ? NoticeLanguage.getString("board_title_terms_service") : title;

        BoardInfo hepBoardInfo = new BoardInfo();
        hepBoardInfo.category = "help";
        hepBoardInfo.headerTitle = TextUtils.isEmpty(title) ? NoticeLanguage.getString("board_title_help") : title;

        boardInfoMap.put("notice", noticeBoardInfo);
        boardInfoMap.put("terms", termsBoardInfo);
        boardInfoMap.put("help", hepBoardInfo);

        // --------- B/D info setting < End > ----------//
    }

    /**
     * Fills the map the same way as setBoardInfo(String), using only the localized default titles.
     */
    private void setBoardInfo() {

        // --------- B/D info setting < Start > ----------//

        BoardInfo noticeBoardInfo = new BoardInfo();
        noticeBoardInfo.category = "notice";
        noticeBoardInfo.headerTitle = NoticeLanguage.getString("board_title_notice");

        BoardInfo termsBoardInfo = new BoardInfo();
        termsBoardInfo.category = "terms";
        termsBoardInfo.headerTitle = NoticeLanguage.getString("board_title_terms_service");

        BoardInfo hepBoardInfo = new BoardInfo();
        hepBoardInfo.category = "help";
        hepBoardInfo.headerTitle = NoticeLanguage.getString("board_title_help");

        boardInfoMap.put("notice", noticeBoardInfo);
        boardInfoMap.put("terms", termsBoardInfo);
        boardInfoMap.put("help", hepBoardInfo);

        // --------- B/D info setting < End > ----------//
    }

    /**
     * Precondition: boardCategory must be one of the three keys put by setBoardInfo. Any other key
     * gives null from the map, and the first field assignment then throws NullPointerException.
     */
    private void setBoardConfig(String boardCategory) {

        // --------- B/D config setting < Start > ----------//

        BoardInfo boardInfo = boardInfoMap.get(boardCategory);
        // List size, new-mark term, body inclusion and PC view come from shared constants, so
        // every category gets the same values. The changed object stays in the map until the next
        // setBoardInfo replaces it.
        boardInfo.listSize = LGCoreConstants.BOARD_LIST_SIZE;
        boardInfo.newMarkTerm = LGCoreConstants.BOARD_NEW_MARK_TERM;
        boardInfo.includeBody = LGCoreConstants.BOARD_INCLUDE_BODY;
        boardInfo.pcView = LGCoreConstants.BOARD_PC_VIEW;

        // The cache interval is set again on every board show, with the same constant each time.
        LineNoticeConfig.setBoardNewCountCacheInterval(LGCoreConstants.BOARD_CACHE_INTERVAL);
        LineNoticeConfig.setBoardInfo(boardInfo);

        // --------- B/D config setting < End > ----------//
    }

    /**
     * B/D의 새글 개수를 알려준다.
     */
    public void getBoardNewArticleCount(String boardCategory) {

        // The result goes to mBoardNewCountCallback. Unlike the show methods, none of the getBoard
        // calls rebuild or apply BoardInfo.
        LineNotice.getBoardNewCount(boardCategory, mBoardNewCountCallback);
    }

    /**
     * B/D의 목록을 알려준다.
     *
     * @param boardCategory
     *            "help", "notice" or "terms"
     * @param offset
     *            목록 offset
     */
    public void getBoardList(String boardCategory, long offset) {

        // offset is passed to the SDK unchanged, and the list arrives through mBoardListCallback.
        LineNotice.getBoardList(boardCategory, offset, mBoardListCallback);
    }

    /**
     * B/D 본문을 알려준다.
     * @param boardCategory
     *            "help", "notice" or "terms"
     * @param articleId
     *            문서 ID
     */
    public void getBoardContent(String boardCategory, String articleId) {
        LineNotice.getBoardContent(boardCategory, articleId, mBoardContentCallback);
    }

    private void setAppInfoConfig(String cacheTime) {

        // An empty cacheTime means 60. A non-numeric value such as "abc" makes Long.parseLong
        // throw NumberFormatException before the SDK is called.
        LineNoticeConfig.setAppInfoCacheInterval(StringUtils.isEmpty(cacheTime) ? 60L
                : Long.parseLong(cacheTime));
    }

    /**
     * App정보를 받아올 수 있는 부분
     * @param cacheTime 캐시 시간, 비어 있으면 60
     */
    public void getAppInfo( String cacheTime) {

        // The cache interval is applied before the request and stays in the config for later
        // calls.
        setAppInfoConfig(cacheTime);
        LineNotice.getAppInfo(mAppInfoDataCallback);
    }

    public void setNoticeReadConfirm(
            long noticeId,
            NotificationReadResult notificationReadResult ) {


        // For OK, only the id is sent, through the one-argument overload. Any other result,
        // including null, goes through the two-argument overload with the result attached.
        if( NotificationReadResult.OK == notificationReadResult){
            // SDK에서 알아서 처리함
            LineNotice.onReadNotification(noticeId);
        }else{
            LineNotice.onReadNotification(noticeId, notificationReadResult);
        } // if
    }

    public void setLANLangaugeCode(String languageCode){
        LineNoticeConfig.setLanguage(languageCode);
    }

    public void clearAppInfoData(){
        LineNoticeConfig.clearAppInfoData();
    }

    public boolean isWhiteListUser(){
        return LineNotice.isWhitelistUser();
    }
}
