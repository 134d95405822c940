/*
 * Validates arguments, builds requests and parses replies for five present calls: send, pending
 * count, metadata, pending list and accept. The constructor fixes base headers and server
 * settings. setServer must run before any call gets past validation, since each such path uses the
 * server field. Bad input is answered locally through on_resp and the return value. Otherwise a
 * call adds per-call headers and hands the server a listener wrapping on_resp; it returns absent
 * if no Response comes back, else parses that Response again into an AtomicReference. The three
 * read calls parse codes 200 and 6003 directly and take other codes from the server's cache.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.constant.PresentConstants;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.present.android.domain.ReqAcceptPresent;
import com.linecorp.game.present.android.domain.ReqSendPresent;
import com.linecorp.game.present.android.domain.ResAcceptPresent;
import com.linecorp.game.present.android.domain.ResPendingCount;
import com.linecorp.game.present.android.domain.ResPendingList;
import com.linecorp.game.present.android.domain.ResPresentMetaData;
import com.linecorp.game.present.android.domain.ResSendPresent;
import com.linecorp.game.present.android.service.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Only code in this package can create it or give it a server, because the constructor and
 * setServer are package-private. All request methods share the base headers and whichever server
 * was set.
 */
public final class PresentCore {

  private static final String TAG = PresentCore.class.getSimpleName();

  // required header information
  private Map<String, String> base_headers = ImmutableMap.of();

  /**
   * Declared volatile, so a server assigned by setServer on one thread is visible to request
   * methods on another. It stays null until setServer runs.
   */
  private volatile Server server;

  // used to configure the server
  private final String serverUrl;
  /**
   * This timeout and asyncWaitTimeout are kept only so setServer can pass them on to the server
   * with serverUrl.
   */
  private final int connectionTimeout;
  private final int asyncWaitTimeout;
  /**
   * Also kept as a field because makeHeaders sends it a second time, as X-Linegame-AppId, on every
   * request.
   */
  private final String appId;

  // static constant variables
  private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  /**
   * Each token captures a generic reply type for Gson, so ServerCommunicator can parse into it.
   * The tokens are built once and shared by all calls.
   */
  private static TypeToken<ResSendPresent> SEND_PRESENT_TYPE_TOKEN = new TypeToken<ResSendPresent>(){};
  private static TypeToken<ResPendingCount> GET_PENDING_COUNT_TYPE_TOKEN = new TypeToken<ResPendingCount>(){};
  /**
   * Empty payload for metadata responses, whose data type is a generic list. It is passed where
   * the other calls pass ParsedResponse.noData.
   */
  private static Optional<List<PresentMeta<JsonElement>>> METADATA_ABSENT = Optional.absent();
  private static TypeToken<ResPresentMetaData<JsonElement>> GET_PRESENT_METADATA_TYPETOKEN = new TypeToken<ResPresentMetaData<JsonElement>>(){};
  private static TypeToken<ResPendingList> GET_PENDING_LIST_TYPE_TOKEN = new TypeToken<ResPendingList>(){};
  private static TypeToken<ResAcceptPresent> ACCEPT_PRESENT_TYPE_TOKEN = new TypeToken<ResAcceptPresent>(){};

  /**
   * countryCode and acceptLanguage are not stored in fields; they exist only inside the base
   * headers built below.
   */
  PresentCore(final String serverUrl,
              final int connectionTimeout,
              final int asyncWaitTimeout,
              final String appId,
              final String countryCode,
              final String acceptLanguage
  )
  {
    LGEnsure.logParams(TAG, "new PresentCore",
        "serverUrl", serverUrl,
        "connectionTimeout", connectionTimeout,
        "asyncWaitTimeout", asyncWaitTimeout,
        "appId", appId,
        "countryCode", countryCode,
        "acceptLanguage", acceptLanguage,
        "version", PresentConstants.getVersion()
    );

    // Guava's ImmutableMap.of rejects null keys and values, so a null appId, countryCode or
    // acceptLanguage throws NullPointerException here.
    this.base_headers = ImmutableMap.of(
        "X-LGServer-AppId", appId,
        "X-LGServer-CountryCode", countryCode,
        "X-LGServer-AcceptLanguage", acceptLanguage,
        PresentConstants.HTTP_CONTENT_TYPE_KEY, PresentConstants.HTTP_CONTENT_TYPE_VALUE
    );

    this.serverUrl = serverUrl;
    this.connectionTimeout = connectionTimeout;
    this.asyncWaitTimeout = asyncWaitTimeout;
    this.appId = appId;
  }

  /*package public*/ void setServer(final Server server) {
    // Configures the server before publishing it in the volatile field. A request method that
    // reads the field therefore gets a server that already has its URL and timeouts.
    server.setServerInfo(this.serverUrl, this.connectionTimeout, this.asyncWaitTimeout);
    this.server = server;
  }

  /**
   * Builds a fresh HashMap from the base headers on each call, so the shared immutable map is
   * never changed. It then adds the four per-request headers, giving eight headers in all.
   */
  private Map<String, String> makeHeaders(final String txid,
                              final String gameToken,
                              final String commonDeviceUUID)
  {
    final Map<String, String> headers = new HashMap<>(this.base_headers);

    headers.put("X-LGServer-RequestID", txid);
    headers.put("X-LGApp-GameToken", gameToken);
    headers.put("X-Linegame-AppId", appId);
    headers.put("X-Linegame-DeviceId", commonDeviceUUID);

    return headers;
  }

  /**
   * Returns request params carrying only headers. Callers add a JSON entity (send, accept) or
   * query params (pending list) afterwards.
   */
  private HttpReqParams makeHttpReqParams(final String txid,
                              final String gameToken,
                              final String commonDeviceUUID)
  {
    final HttpReqParams reqParams = new HttpReqParams();

    final Map<String, String> headers = makeHeaders(txid, gameToken, commonDeviceUUID);

    reqParams.setHeaders(headers);

    return reqParams;
  }

  /**
   * Sends contentId to toUser. Empty inputs give the invalid-parameter response. If the server
   * returns no Response, the method returns absent. Otherwise it returns the reply parsed into a
   * local reference.
   */
  public Optional<ParsedResponse<String>> sendPresent(
      final String txid,
      final String commonDeviceUUID,
      final String gameToken,
      final String contentId,
      final String toUser,
      final Predicate<ParsedResponse<String>> on_resp
  )
  {
    // The game token is logged as a mask, so its value never reaches the log.
    LGEnsure.logParams(TAG, "sendPresent",
        "txid", txid,
        "gameToken", "****",
        "commonDeviceUUID", commonDeviceUUID,
        "contentId", contentId,
        "toUser", toUser,
        "on_resp", on_resp
    );

    // Each check below overwrites the same variable, so one or three empty fields give the same
    // single response. A null string fails on length() with NullPointerException instead of being
    // reported.
    ParsedResponse<String> invalidParamResponse = null;
    if (gameToken.length() == 0) {
      invalidParamResponse = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
    }
    if (contentId.length() == 0) {
      invalidParamResponse = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
    }
    if (toUser.length() == 0) {
      invalidParamResponse = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
    }

    // Bad input is reported to on_resp and returned, and the server is never contacted.
    if (null != invalidParamResponse) {
      on_resp.apply(invalidParamResponse);
      return Optional.of(invalidParamResponse);
    }

    final HttpReqParams req = makeHttpReqParams(txid, gameToken, commonDeviceUUID);

    // The body carries contentId and toUser. The shared Gson has HTML escaping disabled, so
    // characters such as < and & are written literally.
    ReqSendPresent pushBody = new ReqSendPresent();
    pushBody.setContentId( contentId );
    pushBody.setTo( toUser );

    req.setEntity(
        LGEnsure.notNull(gson.toJson( pushBody ), "")
    );
    Log.d(TAG, "Entity:"+req.getEntity());

    // The listener passed here wraps the caller's on_resp. The read calls below pass true as
    // makeListener's seventh argument; sendPresent passes false.
    final Optional<Response> resp = server.sendPresent(
        false, txid, req, ServerCommunicator.makeListener(
            TAG+">sendPresent", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(String.class), SEND_PRESENT_TYPE_TOKEN, gson, false, on_resp)
    );

    // An absent Response ends the call with absent, and no local parse happens.
    if (!resp.isPresent()) {
      LGEnsure.logParams(TAG, "sendPresent>fast", "resp", "absent");
      return Optional.absent();
    }

    // A second listener with the same settings writes into ref instead of on_resp. Guava's
    // Optional.of rejects null, so the return below needs recv to have stored a value.
    final AtomicReference<ParsedResponse<String>> ref = new AtomicReference<>();

    ServerCommunicator
        .makeListener(TAG+">sendPresent", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(String.class), SEND_PRESENT_TYPE_TOKEN, gson, false, new LGSetRefOnApply<>(ref))
        .recv(resp.get());

    return Optional.of(ref.get());
  }

  /**
   * Reads the pending present count. Only gameToken is validated; txid may be empty.
   */
  public Optional<ParsedResponse<PendingCount>> getPendingCount(
      final String txid,
      final String commonDeviceUUID,
      final String gameToken,
      final Predicate<ParsedResponse<PendingCount>> on_resp
  )
  {
    LGEnsure.logParams(TAG, "getPendingCount",
        "txid", txid,
        "gameToken", "****",
        "commonDeviceUUID", commonDeviceUUID,
        "on_resp", on_resp
    );

    if (gameToken.length() == 0) {
      final ParsedResponse<PendingCount> invalidParamResponse = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(PendingCount.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
      on_resp.apply(invalidParamResponse);
      return Optional.of(invalidParamResponse);
    }

    // Here the listener given to the server gets true as its seventh argument, while the local
    // re-parse below gets false.
    Optional<Response> responseStatus = server.getPendingCount(
        false,
        txid,
        makeHttpReqParams(txid, gameToken, commonDeviceUUID),
        ServerCommunicator.makeListener(TAG+">getPendingCount", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(PendingCount.class), GET_PENDING_COUNT_TYPE_TOKEN, gson, true, on_resp)
    );

    if (!responseStatus.isPresent()) {
      LGEnsure.logParams(TAG, "getPendingCount>fast", "resp", "absent");
      return Optional.absent();
    }

    final AtomicReference<ParsedResponse<PendingCount>> ref = new AtomicReference<>();
    // any present response other than 200 or 6003 falls back to the cached response
    if ( !responseStatus.isPresent()
      || responseStatus.get().code() == 200L
      || responseStatus.get().code() == 6003L
    ) {
      // For code 200 or 6003, the server's own Response is parsed into ref.
      ServerCommunicator
          .makeListener(TAG+">getPendingCount2", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(PendingCount.class), GET_PENDING_COUNT_TYPE_TOKEN, gson, false, new LGSetRefOnApply<>(ref))
          .recv(responseStatus.get());
    } else
    {
      Log.d(TAG, "get response from cache========= start");
      // Parses the cached pending-count entry, looked up with an empty id and newly built params,
      // into the same ref. For example, a reply with code 500 makes the method return whatever the
      // cached entry parses to.
      ServerCommunicator
          .parsingCachedResponse(TAG + ">getPendingCount3", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(PendingCount.class), GET_PENDING_COUNT_TYPE_TOKEN, gson, new LGSetRefOnApply<>(ref))
          .recv(server.getResponseFromCache(Server.PresentCachedApiType.getPendingCount, "", makeHttpReqParams(txid, gameToken, commonDeviceUUID)));
      Log.d(TAG, "get response from cache========= end");
    }

    return Optional.of(ref.get());
  }

  /**
   * Fetches metadata for presentId as raw JsonElement values. presentId is not validated; it is
   * passed both to the server call and to the cache lookup.
   */
  public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> getPresentMetadata(
      final String txid,
      final String commonDeviceUUID,
      final String gameToken,
      final String presentId,
      final Predicate<ParsedResponse<List<PresentMeta<JsonElement>>>> on_resp
  )
  {
    LGEnsure.logParams(TAG, "getPresentMetadata",
        "txid", txid,
        "gameToken", "****",
        "commonDeviceUUID", commonDeviceUUID,
        "presentId", presentId,
        "on_resp", on_resp
    );

    // This is the only call that also requires a non-empty txid.
    if (txid.length() == 0 || gameToken.length() == 0) {
      final ParsedResponse<List<PresentMeta<JsonElement>>> resp = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, METADATA_ABSENT, PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
      on_resp.apply(resp);
      return Optional.of(resp);
    }
    final Optional<Response> responseStatus = server.getPresentMetaData(
        false,
        txid,
        presentId,
        makeHttpReqParams(txid, gameToken, commonDeviceUUID),
        ServerCommunicator.makeListener(TAG+">getPresentMeta", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, METADATA_ABSENT, GET_PRESENT_METADATA_TYPETOKEN, gson, true, on_resp)
    );

    if (!responseStatus.isPresent()) {
      LGEnsure.logParams(TAG, "getPresentMetadata>fast", "resp", "absent");
      return Optional.absent();
    }

    final AtomicReference<ParsedResponse<List<PresentMeta<JsonElement>>>> ref = new AtomicReference<>();
    // Same status rule as getPendingCount. For example, a reply with code 404 for a given
    // presentId is replaced by the cached metadata stored under that same presentId.
    if ( !responseStatus.isPresent()
      || responseStatus.get().code() == 200L
      || responseStatus.get().code() == 6003L
    ) {
      ServerCommunicator
          .makeListener(TAG+">getPresentMetaData2", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, METADATA_ABSENT, GET_PRESENT_METADATA_TYPETOKEN, gson, false, new LGSetRefOnApply<>(ref))
          .recv(responseStatus.get());
    } else {
      Log.d(TAG, "get response from cache========= start");
      ServerCommunicator
          .parsingCachedResponse(TAG + ">getPresentMetaData3", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, METADATA_ABSENT, GET_PRESENT_METADATA_TYPETOKEN, gson, new LGSetRefOnApply<>(ref))
          .recv(server.getResponseFromCache(Server.PresentCachedApiType.getPresentMetaData, presentId, makeHttpReqParams(txid, gameToken, commonDeviceUUID)));
      Log.d(TAG, "get response from cache========= end");
    }

    return Optional.of(ref.get());
  }

  /**
   * Reads pending presents, optionally as one page selected by startIdx and count.
   */
  public Optional<ParsedResponse<PendingList>> getPendingList(
      final String txid,
      final String commonDeviceUUID,
      final String gameToken,
      final int startIdx,
      final int count,
      final Predicate<ParsedResponse<PendingList>> on_resp
  )
  {
    LGEnsure.logParams(TAG, "getPendingList",
        "txid", txid,
        "gameToken", "****",
        "commonDeviceUUID", commonDeviceUUID,
        "startIdx", startIdx,
        "count", count,
        "on_resp", on_resp
    );

    if (gameToken.length() == 0) {
      final ParsedResponse<PendingList> resp = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(PendingList.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
      on_resp.apply(resp);
      return Optional.of(resp);
    }

    final HttpReqParams httpReqParams = makeHttpReqParams(txid, gameToken, commonDeviceUUID);
    // Paging is sent only when startIdx >= 0 and count > 0. For example, (0, 20) sends start "0"
    // and count "20", while (0, 0) or (-1, 10) sends neither param.
    if ( startIdx >= 0 && count > 0  ) {
      final Map<String, String> params = new HashMap<>();
      params.put("start", Integer.toString(startIdx));
      params.put("count", Integer.toString(count));

      httpReqParams.setParams(params);
    } else {
      Log.d(TAG, "get All PendingList! startIdx:" + startIdx + ", count:" + count );
    }
    Optional<Response> responseStatus = server.getPendingList(
        false,
        txid,
        httpReqParams,
        ServerCommunicator.makeListener(TAG+">getPendingList", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(PendingList.class), GET_PENDING_LIST_TYPE_TOKEN, gson, true, on_resp)
    );

    if (!responseStatus.isPresent()) {
      LGEnsure.logParams(TAG, "getPendingList>fast", "resp", "absent");
      return Optional.absent();
    }

    final AtomicReference<ParsedResponse<PendingList>> ref = new AtomicReference<>();
    // Same status rule as the other read calls. The cache lookup below gets the same
    // httpReqParams, paging params included.
    if ( !responseStatus.isPresent()
      || responseStatus.get().code() == 200L
      || responseStatus.get().code() == 6003L
      )
    {
      ServerCommunicator
          .makeListener(TAG + ">getPendingList2", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(PendingList.class), GET_PENDING_LIST_TYPE_TOKEN, gson, false, new LGSetRefOnApply<>(ref))
          .recv(responseStatus.get());
    } else
    {
      Log.d(TAG, "get response from cache========= start");
      ServerCommunicator
          .parsingCachedResponse(TAG + ">getPendingList3", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(PendingList.class), GET_PENDING_LIST_TYPE_TOKEN, gson, new LGSetRefOnApply<>(ref))
          .recv(server.getResponseFromCache(Server.PresentCachedApiType.getPendingList, "", httpReqParams));
      Log.d(TAG, "get response from cache========= end");
    }

    return Optional.of(ref.get());
  }

  /**
   * Accepts a received present by id. Like sendPresent, it has no cache fallback: any Response
   * that comes back is parsed into ref.
   */
  public Optional<ParsedResponse<String>> acceptPresent(
      final String txid,
      final String commonDeviceUUID, final String gameToken,
      final String receivedPresentId,
      final Predicate<ParsedResponse<String>> on_resp
  )
  {
    LGEnsure.logParams(TAG, "acceptPresent",
        "txid", txid,
        "gameToken", "****",
        "commonDeviceUUID", commonDeviceUUID,
        "receivedPresentId", receivedPresentId,
        "on_resp", on_resp
    );

    // An empty token or present id is answered locally, and nothing is sent.
    if (gameToken.length() == 0 || receivedPresentId.length() == 0) {
      final ParsedResponse<String> resp = ParsedResponse.create(PresentConstants.HTTP_CODE_EMPTY_DEFAULT, ParsedResponse.noData(String.class), PresentConstants.ERROR_INVALID_PARAMETER, "Invalid parameter.", ParsedResponse.NO_EXCEPTION);
      on_resp.apply(resp);
      return Optional.of(resp);
    }

    final HttpReqParams req = makeHttpReqParams(txid, gameToken, commonDeviceUUID);

    // The JSON body carries only the received present's id.
    final ReqAcceptPresent acceptPresentBody = new ReqAcceptPresent();
    acceptPresentBody.setId(receivedPresentId);
    req.setEntity(
        LGEnsure.notNull(gson.toJson( acceptPresentBody ), "")
    );
    Log.d(TAG, "Entity:"+req.getEntity());

    final Optional<Response> resp = server.acceptPresent(
        false, txid, req, ServerCommunicator.makeListener(
            TAG+">acceptPresent", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(String.class), ACCEPT_PRESENT_TYPE_TOKEN, gson, false, on_resp)
    );

    if (!resp.isPresent()) {
      LGEnsure.logParams(TAG, "acceptPresent>fast", "resp", "absent");
      return Optional.absent();
    }

    final AtomicReference<ParsedResponse<String>> ref = new AtomicReference<>();
    ServerCommunicator
        .makeListener(TAG+">acceptPresent", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, txid, ParsedResponse.noData(String.class), ACCEPT_PRESENT_TYPE_TOKEN, gson, false, new LGSetRefOnApply<>(ref))
        .recv(resp.get());

    return Optional.of(ref.get());
  }
}
