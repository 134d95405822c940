/*
 * Builds a combined request as an immutable map from operation keys such as verify, getScore or
 * getFriends to per-operation request objects, tagged with a txid and the app id read from LGCore.
 * Each with* method fills one request object from the current language, country, txid and login
 * state and passes a one-entry map to withCustom, which returns a new instance holding the merged
 * map, so calls chain without changing earlier instances. toJson serialises txid, app id and map
 * with Gson; fromJson parses that back and rebuilds typed request objects from the key table.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.authadapter.android.domain.Factor;
import com.linecorp.game.authadapter.android.domain.FactorWithToken;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqGetScore;
import com.linecorp.game.authadapter.android.domain.ReqGetScores;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LGAggregateRequest {
  private static final String TAG = LGAggregateRequest.class.getSimpleName();

  /**
   * Only build() is ever called on this shared builder, so each call yields an empty map.
   */
  private static final ImmutableMap.Builder<String, Object> empty_map_builder = 	// NOSONAR
          ImmutableMap.builder();

  /**
   * Not final because withTxid, withCustom and fromJson overwrite it on the new instance right
   * after construction.
   */
  String                          txid;
  final String                    appId;
  ImmutableMap<String, Object>    merge_req_map;

  private static final Gson gson = new Gson(); 									// NOSONAR
  private static final Type __raw_json_type = new TypeToken<Map<String, Object>>(){}.getType();
  /**
   * Keys missing here, such as getProfile, keep whatever generic form Gson parsed; getProfile's
   * value is a plain token string, so it survives as is. A new key carrying a request object needs
   * an entry here, or fromJson leaves its value as a map.
   */
  private static final ImmutableMap<String, Class<?>> __req_types = ImmutableMap.<String, Class<?>>builder()
          .put("verify", ReqVerifyData.class).put("getScore", ReqGetScore.class)
          .put("getScores", ReqGetScores.class).put("getPrevScores", ReqGetScores.class)
          .put("getRankingMeta", ReqBase.class).put("getPendingCount", ReqBase.class)
          .put("getPresentMeta", ReqPresentMeta.class)
          .put("getFriends", ReqGetFriends.class).put("getChannelFriends", ReqGetFriends.class)
          .build();

  private LGAggregateRequest(ImmutableMap<String, Object> merge_req_map) {
    this.txid = LGTxid.get();
    this.appId = LGCore.getInstance().getAppId();
    this.merge_req_map = merge_req_map;
  }

  public LGAggregateRequest() {
    this.txid = LGTxid.get();
    this.appId = LGCore.getInstance().getAppId();
    this.merge_req_map = empty_map_builder.build();
  }

  /**
   * Copies txid and map from latest but reads appId from LGCore again instead of copying it.
   */
  public LGAggregateRequest(LGAggregateRequest latest) {
    this.txid = latest.txid;
    this.appId = LGCore.getInstance().getAppId();
    this.merge_req_map = ImmutableMap.copyOf(latest.merge_req_map);
  } 

  /**
   * Request objects in the map are serialised by Gson reflection, so the JSON holds their fields
   * and not their classes, which is why fromJson needs the key table.
   */
  public String toJson() {
    return gson.toJson(ImmutableMap.of(
            "txid"          , this.txid,
            "appId"         , this.appId,
            "merge_req_map" , this.merge_req_map)
    );
  }

  public static LGAggregateRequest fromJson(String json) { 							// NOSONAR
    Map<String, Object> raw = gson.fromJson(json, __raw_json_type);
    // a value comes back from JSON as a map: give each with* key its request type again (AuthAdapterCore tells them by type)
    ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
    for (Map.Entry<String, Object> e : ((Map<String, Object>) raw.get("merge_req_map")).entrySet()) {
      Class<?> type = __req_types.get(e.getKey());
      // Turning the generic map back into a JSON tree and parsing it with the looked-up class
      // yields a typed request; getScores and getPrevScores both become ReqGetScores.
      builder.put(e.getKey(), type == null ? e.getValue() : gson.fromJson(gson.toJsonTree(e.getValue()), type));
    }
    ImmutableMap<String, Object> merge_req_map = builder.build();
    // appId is not read from the JSON but from LGCore, and a missing txid key leaves txid null.
    LGAggregateRequest that = new LGAggregateRequest(merge_req_map);
    that.txid = (String) raw.get("txid");
    return that;
  }

  public static LGAggregateRequest create() {										// NOSONAR
    return new LGAggregateRequest();
  }

  public LGAggregateRequest withTxid(String txid) {									// NOSONAR
    LGAggregateRequest that = new LGAggregateRequest(this);
    that.txid = txid;
    return that;
  }

  public LGAggregateRequest withVerify() {
    ReqVerifyData data = new ReqVerifyData();
    // Each sub-request stamps LGTxid.get() at build time, which need not equal this.txid once
    // withTxid has set another value.
    data.setTxid(LGTxid.get());
    data.setAcceptLanguage(LGCoreConstants.languageCode);
    data.setCountryCode(LGCoreConstants.countryCode);
    data.setAppId(this.appId);
    String encryptVerifyInfo = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getEncryptVerifyInfo(this.appId);
    Log.i(TAG, "======[withVerify]======");
    data.setReqStr(encryptVerifyInfo);

    return withCustom(
            ImmutableMap.of("verify", data));
  }

  public LGAggregateRequest withMyScore(List<Integer> factorList) {
    ReqGetScore req_getScore = new ReqGetScore();
    req_getScore.setTxid(LGTxid.get());
    req_getScore.setAcceptLanguage(LGCoreConstants.languageCode);
    req_getScore.setCountryCode(LGCoreConstants.countryCode);
    req_getScore.setAppId(this.appId);
    // One Factor per list entry, in list order; a null factorList throws NullPointerException at
    // size().
    List<Factor> paramList = new ArrayList<Factor>(factorList.size());
    for (Integer factor : factorList) { paramList.add(new Factor(factor)); }
    req_getScore.setParams(paramList);

    return withCustom(
            ImmutableMap.of("getScore", req_getScore));
  }

  public LGAggregateRequest withRanking(Integer factor, int startIndex, int size) {  		// NOSONAR
    ReqGetScores req_getScores = new ReqGetScores();
    req_getScores.setTxid(LGTxid.get());
    req_getScores.setAcceptLanguage(LGCoreConstants.languageCode);
    req_getScores.setCountryCode(LGCoreConstants.countryCode);
    req_getScores.setAppId(this.appId);
    String token = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAccessToken();
    Log.i(TAG, "======[withRanking]======");
    // startIndex is treated as 1-based and shifted to a 0-based offset: 1 becomes 0, 11 becomes
    // 10, and 0 or any negative value is clamped to 0.
    req_getScores.setParam(new FactorWithToken(factor, token, startIndex < 1 ? 0 : startIndex - 1, size));

    return withCustom(
            ImmutableMap.of("getScores", req_getScores));
  }

  public LGAggregateRequest withPrevRanking(Integer factor, int startIndex, int size) {
    ReqGetScores req_getScores = new ReqGetScores();
    req_getScores.setTxid(LGTxid.get());
    req_getScores.setAcceptLanguage(LGCoreConstants.languageCode);
    req_getScores.setCountryCode(LGCoreConstants.countryCode);
    req_getScores.setAppId(this.appId);
    String token = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAccessToken();
    Log.i(TAG, "======[withPrevRanking]======");
    req_getScores.setParam(new FactorWithToken(factor, token, startIndex < 1 ? 0 : startIndex - 1, size));

    // Uses its own key, so previous-ranking and current-ranking requests can sit in the same map;
    // calling either method twice keeps only the last request.
    return withCustom(
            ImmutableMap.of("getPrevScores", req_getScores));
  }

  public LGAggregateRequest withRankingMeta() {
    ReqBase req_getRankingMeta = new ReqBase();
    req_getRankingMeta.setTxid(LGTxid.get());
    req_getRankingMeta.setAcceptLanguage(LGCoreConstants.languageCode);
    req_getRankingMeta.setCountryCode(LGCoreConstants.countryCode);
    req_getRankingMeta.setAppId(this.appId);

    return withCustom(
            ImmutableMap.of("getRankingMeta", req_getRankingMeta));
  }

  public LGAggregateRequest withPresentPendingCount() {
    ReqBase req_present_pending = new ReqBase();
    req_present_pending.setTxid(LGTxid.get());
    req_present_pending.setAcceptLanguage(LGCoreConstants.languageCode);
    req_present_pending.setCountryCode(LGCoreConstants.countryCode);
    req_present_pending.setAppId(this.appId);

    return withCustom(
            ImmutableMap.of("getPendingCount", req_present_pending));
  }

  public LGAggregateRequest withPresentMeta(String contentId) {
    ReqPresentMeta req_getPresentMeta = new ReqPresentMeta();
    req_getPresentMeta.setTxid(LGTxid.get());
    req_getPresentMeta.setAcceptLanguage(LGCoreConstants.languageCode);
    req_getPresentMeta.setCountryCode(LGCoreConstants.countryCode);
    req_getPresentMeta.setAppId(this.appId);
    req_getPresentMeta.setContentId(contentId);

    return withCustom(
            ImmutableMap.of("getPresentMeta", req_getPresentMeta));
  }

  public LGAggregateRequest withProfile() {
    // The value stored under getProfile is just the access token string, not a request object.
    String token = LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAccessToken();
    Log.i(TAG, "======[withProfile]======");
    return withCustom(
        ImmutableMap.of("getProfile", token));
  }

  public LGAggregateRequest withFriends(int startIndex, int count) {
    ReqGetFriends reqGetFriends = new ReqGetFriends();
    // Unlike the ranking methods, startIndex is passed through unshifted, and no txid, language or
    // app id is set on this request.
    reqGetFriends.setStart(startIndex);
    reqGetFriends.setDisplay(count);
    return withCustom(
        ImmutableMap.of("getFriends", reqGetFriends));
  }

  public LGAggregateRequest withSameChannelFriends(int startIndex, int count) {
    ReqGetFriends reqGetFriends = new ReqGetFriends();
    reqGetFriends.setStart(startIndex);
    reqGetFriends.setDisplay(count);
    return withCustom(
        ImmutableMap.of("getChannelFriends", reqGetFriends));
  }

  public LGAggregateRequest withPresentPendingList() {
    Log.d(TAG, "withPresentPendingList NOT IMPLEMENTED YET!");
    return this;
  }

  public LGAggregateRequest withPresentSetMyScore(double score) {
    Log.d(TAG, "withPresentSetMyScore NOT IMPLEMENTED YET!");
    return this;
  }

  /**
   * Copies the current map into a LinkedHashMap, so existing keys keep their order and new keys
   * follow; a key already present keeps its position but takes the new value. Example: {verify,
   * getScore} merged with {getScore: r2, getFriends: f} gives {verify, getScore: r2, getFriends:
   * f}. ImmutableMap.copyOf rejects null keys or values with NullPointerException.
   */
  public LGAggregateRequest withCustom(Map<String, Object> merge_req_map) {
    Map<String, Object> merged = new LinkedHashMap<String, Object>(this.merge_req_map);
    merged.putAll(merge_req_map);
    LGAggregateRequest that = new LGAggregateRequest(ImmutableMap.copyOf(merged));
    that.txid = this.txid;
    return that;
  }

}
