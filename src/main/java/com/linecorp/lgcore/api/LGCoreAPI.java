package com.linecorp.lgcore.api;

import android.content.Context;
import android.content.Intent;

import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.enums.LGCoreLanguage;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGAcceptPresentModel;
import com.linecorp.lgcore.model.LGAggregateRequest;
import com.linecorp.lgcore.model.LGCoreInfoModel;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGGetProfilesRequestModel;
import com.linecorp.lgcore.model.LGGetScoreModel;
import com.linecorp.lgcore.model.LGGetSortedScoreModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLanBoardModel;
import com.linecorp.lgcore.model.LGLanReadConfirmModel;
import com.linecorp.lgcore.model.LGNeloModel;
import com.linecorp.lgcore.model.LGPendingListModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGReserveReqModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGSendPresentModel;
import com.linecorp.lgcore.model.LGSetScoreModel;
import com.linecorp.lgcore.model.LGSubscriptionProductInfoModel;
import com.linecorp.lgcore.model.LGTxidModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.List;
import java.util.Map;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public interface LGCoreAPI {
    void login(Context context);

    void leadLineLogin(Context context);

    void loginWithoutView(Context context, boolean isLineLogin);

    void deleteAuthInfo(boolean isLine);

    @Deprecated
    void setLANLanguageCode(String code);

    void setUILanguage(LGCoreLanguage language);

    LGCoreLanguage getUILanguage();

    void showBoard(LGLanBoardModel info);

    void showBoardWithTermId(LGLanBoardModel info);

    void sendMessage(LGSendMessageModel info, LGChannelAPIListener listener);

    void setClientInfoToPush(LGPushRegisterModel info);

    void setNoticeReadConfirm(LGLanReadConfirmModel info);

    void showNotice(boolean requestToServer);

    void getNotice(boolean requestToServer);

    void pause(Context context, boolean doSccPause);

    void resume(Context context);

    Profile getMyProfile(LGChannelAPIListener listener);

    Users getMyFriends(LGGetFriendsRequestModel info, LGChannelAPIListener listener);

    Users getMyGameFriends(LGGetFriendsRequestModel info, LGChannelAPIListener listener);

    Users getProfiles(LGGetProfilesRequestModel info, LGChannelAPIListener listener);

    void doInAppPurchase(LGInAppBillingModel info);

    @Deprecated
    void doVerify(Callback<String> callback);

    void sendBillingResult(int requestCode, int resultCode, Intent data);

    HttpReqParams getBillingReservationHttpReqParams(LGReserveReqModel info);

    void detectRootingAndGameCheating();

    String getGameToken();

    LGCoreInfoModel getLGCoreInfo();

    // In-App Purchase API
    /**
     * Return product information of requested products
     *
     * @param productIds List of item IDs
     */
    List<LGProductInfoModel> getProductsInfo(List<String> productIds);

    /**
     * Return subscription products information of requested products
     *
     * @param productIds List of item IDs
     */
    List<LGProductInfoModel> getSubscriptionProductsInfo(List<String> productIds);

    /**
     * Return active subscription items information for the user going through in-app billing.
     */
    List<LGSubscriptionProductInfoModel> getActiveSubscriptionProductsInfo();

    // Present API
    /**
     * Send Present Item
     *
     * @param request      parsed request data.
     * @param completion called on callback after Boolean is returned.
     */
    Boolean sendPresent(LGSendPresentModel request, Callback<Boolean> completion);

    /**
     * Accept Present Item
     *
     * @param request      parsed request data.
     * @param completion called on callback after Boolean is returned.
     */
    Boolean acceptPresent(LGAcceptPresentModel request, Callback<Boolean> completion);

    /**
     * Get Present pending list
     *
     * @param request      parsed request data.
     * @param completion called on callback after PendingList is returned.
     */
    PendingList getPendingList(LGPendingListModel request, Callback<PendingList> completion);

    /**
     * Get Present iteminfo list
     *
     * @param request      parsed request data.
     * @param completion called on callback after List<PresentMeta> is returned.
     */
    List<PresentMeta<Map<String, String>>> getPresentMeta(LGTxidModel request, Callback<List<PresentMeta<Map<String, String>>>> completion);

    /**
     * Get Pending Count
     *
     * @param request      parsed request data.
     * @param completion called on callback after PendingCount is returned.
     */
    PendingCount getPendingCount(LGTxidModel request, Callback<PendingCount> completion);

    // User Default API
    /**
     * Get aggregated UserDefault data
     *
     * @param request      parsed request data.
     * @param completion called on callback after MergeData is returned.
     */
    MergeData getUserDefaultInfo(LGUserDefaultInfoModel request, Callback<MergeData> completion);

    // UserAggregate API
    /**
     * Get aggregated data.
     *
     * @param request      parsed request model containing information about parameters of a request.
     * @param completion called on callback after MergeData is returned.
     */
    MergeData getAggregatedInfo(LGAggregateRequest request, Callback<MergeData> completion);

    // Ranking API
    /**
     * Get user ranking score.
     *
     * @param request      parsed request model containing information about parameters of a request.
     * @param completion called on callback after List of ScoreWithId is returned.
     */
    List<ScoreWithId> getRankingScoreList(LGGetSortedScoreModel request, Callback<List<ScoreWithId>> completion);

    /**
     * Get previous user ranking score.
     *
     * @param request      parsed request model containing information about parameters of a request.
     * @param completion called on callback after List of ScoreWithId is returned.
     */
    List<ScoreWithId> getPrevRankingScoreList(LGGetSortedScoreModel request, Callback<List<ScoreWithId>> completion);

    /**
     * Get user score.
     *
     * @param request      parsed request model containing information about parameters of a request.
     * @param completion called on callback after List of Score is returned.
     */
    List<Score> getMyScore(LGGetScoreModel request, Callback<List<Score>> completion);

    /**
     * Set Score
     *
     * @param request      parsed request model containing information about parameters of a request.
     * @param completion called on callback after Boolean is returned.
     */
    Boolean setMyScore(LGSetScoreModel request, Callback<Boolean> completion);

    /**
     * Get ranking Meta
     *
     * @param request      parsed request model containing information about parameters of a request.
     * @param completion called on callback after List of RankingMetaInfo is returned.
     */
    List<RankingMetaInfo> getRankingMeta(LGTxidModel request, Callback<List<RankingMetaInfo>> completion);

    // For logging
   /**
    * Sends the given log to the Nelo server.
    *
    * @param info      log model containing the message and log level.
    */
    void sendNeloLogWithLogLevel(LGNeloModel info);

    void setCacheLifeTimeInterval(long seconds);

    void clearCacheAll();

    void clearExpiredCache();

    void dispose();
}
