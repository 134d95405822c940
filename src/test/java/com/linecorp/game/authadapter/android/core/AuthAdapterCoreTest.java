/*
 * Exercises the auth core that GameModules.auth builds against the StubServer. Each test sets auth
 * info, then calls verify or getMergeData and checks the parsed response together with the game
 * token and authorization state the core keeps. JUnit creates a new test instance for every test
 * method, so the auth field is built anew from a fresh object graph each time. Where only the
 * returned Optional matters, the callback is Predicates.alwaysTrue(); the refusal test passes a
 * list's add method instead, so it can count deliveries.
 */
package com.linecorp.game.authadapter.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonObject;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The auth module as LoginConfigure and LGAuth use it: verify and the merge request against the stand-in proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthAdapterCoreTest {

    /**
     * The app id given to the auth module; base() stamps the same id onto every sub-request, so
     * the module and the merged requests name one app.
     */
    private static final String APP = "authTestApp";

    private final AuthAdapterCore auth = GameModules.auth(RuntimeEnvironment.getApplication(), APP);

    /**
     * Fills the four header fields that every merge sub-request carries and returns the same
     * object, so a request can be built inline. The generic bound keeps the concrete type, for
     * example ReqVerifyData, for callers that set more on it.
     */
    private static <T extends ReqBase> T base(T req, String txid) {
        req.setTxid(txid);
        req.setAppId(APP);
        req.setCountryCode("JP");
        req.setAcceptLanguage("ja");
        return req;
    }

    @Test
    public void verifyStoresTheGameTokenTheServerIssues() {
        // The expiry is one day ahead (86400000 ms = 24 h), so the access token is not already
        // past its expiry when verify runs.
        auth.setAuthInfo("u-auth-1", "at-1", "rt-1", new Date(System.currentTimeMillis() + 86400000L));

        // get() on a Guava Optional throws if verify returned absent, so this line also asserts
        // that a response came back.
        ParsedResponse<VerifyData> verified = auth.verify("device-1", Predicates.alwaysTrue()).get();

        assertEquals(0L, verified.statusCode().longValue());
        String token = verified.data().get().getGameToken();
        assertTrue(token.startsWith("gt"));
        assertEquals(token, auth.getGameToken());
        // After a successful verify the state is 1; compare the 2 expected after the refused
        // verify in the last test.
        assertEquals(1, auth.getAuthorizationState());
    }

    @Test
    public void mergeOfSeveralSubRequestsIsParsedIntoTheResultMapAndKeepsTheGameToken() {
        auth.setAuthInfo("u-auth-2", "at-2", "rt-2", new Date(System.currentTimeMillis() + 86400000L));
        // The keys choose the sub-requests. The built-in names expect ReqBase-derived requests,
        // getProfile takes a bare access token string, and a path key takes a raw request given as
        // METHOD, HEADERS, BODY and QUERIES.
        Map<String, Object> in = new HashMap<>();
        ReqVerifyData verify = base(new ReqVerifyData(), "tx-v");
        verify.setReqStr(auth.getEncryptVerifyInfo(APP));
        in.put("verify", verify);
        in.put("getPendingCount", base(new ReqBase(), "tx-c"));
        in.put("getPresentMeta", base(new ReqPresentMeta(), "tx-m"));
        in.put("getRankingMeta", base(new ReqBase(), "tx-r"));
        in.put("getProfile", "at-2");
        in.put("/Present/1.0/box", ImmutableMap.of("METHOD", "GET", "HEADERS",
            ImmutableMap.of("X-LGServer-RequestID", "tx-b"), "BODY", ImmutableMap.of(), "QUERIES", "?start=0&count=5"));

        // The two get() calls assume a present response with present data; the map holds an error
        // entry, the txid and one entry per input key.
        Map<String, Object> merged = auth.getMergeData("tx-merge", "device-2", in, Predicates.alwaysTrue())
            .get().data().get();

        // Code 0 in the error entry is the merge-wide result; each sub-result is then cast to the
        // type its key maps to.
        assertEquals(0, ((InnerResError) merged.get("error")).code().intValue());
        assertEquals("tx-merge", merged.get("txid"));
        assertEquals(Double.valueOf(0), ((InnerResPendingCount) merged.get("getPendingCount")).getData().getUser());
        @SuppressWarnings("unchecked")
        List<InnerPresentMeta<Map<String, String>>> metas =
            (List<InnerPresentMeta<Map<String, String>>>) merged.get("getPresentMeta");
        assertEquals(2, metas.size());
        assertEquals("heart", metas.get(0).getSourceData().get("item"));
        assertEquals(new ArrayList<>(), merged.get("getRankingMeta"));
        // the LINE gateway refuses a user it doesn't know: the entry keeps its typed empty profile
        assertEquals("", ((InnerProfile) merged.get("getProfile")).mid());
        // a custom entry comes back under its own key
        assertTrue(((JsonObject) merged.get("/Present/1.0/box")).getAsJsonObject("data").has("user"));

        // the token from the gameToken header now carries a merge without verify
        assertTrue(auth.getGameToken().startsWith("gt"));
        // This time the input map has only a pending-count entry and no verify entry.
        Optional<ParsedResponse<Map<String, Object>>> next = auth.getMergeData("tx-next", "device-2",
            ImmutableMap.<String, Object>of("getPendingCount", base(new ReqBase(), "tx-c2")), Predicates.alwaysTrue());
        assertEquals(0L, next.get().statusCode().longValue());
        assertTrue(next.get().data().get().get("getPendingCount") instanceof InnerResPendingCount);
    }

    @Test
    public void serverRefusalsReachTheCallerOnce() {
        // a guest whose access token the guest server never issued is refused by verify
        auth.setAuthInfo("t-unknown-guest", "at-x", "rt-x", new Date(System.currentTimeMillis() + 86400000L));
        ParsedResponse<VerifyData> refused = auth.verify("device-3", Predicates.alwaysTrue()).get();
        // statusCode is the server's status field; the merge below checks httpCode apart from it.
        assertEquals(4003L, refused.statusCode().longValue());
        assertFalse(refused.data().isPresent());
        assertEquals(2, auth.getAuthorizationState());

        // a later login of the same user elsewhere ends this session: the merge gets a 403, heard once
        GameModules.login(auth, "u-auth-3");
        GameModules.login(GameModules.auth(RuntimeEnvironment.getApplication(), APP), "u-auth-3");
        // Copy-on-write, so additions made on any thread are visible to the assertions. heard::add
        // fits as the Predicate because List.add returns a boolean.
        List<ParsedResponse<Map<String, Object>>> heard = new CopyOnWriteArrayList<>();
        auth.getMergeData("tx-403", "device-3",
            ImmutableMap.<String, Object>of("getPendingCount", base(new ReqBase(), "tx-c3")), heard::add);

        assertEquals(1, heard.size());
        // The refusal shows at three levels: httpCode 403 from the transport, statusCode 4030 from
        // the server, and a separate code inside the map's error entry.
        assertEquals(403L, heard.get(0).httpCode().longValue());
        assertEquals(4030L, heard.get(0).statusCode().longValue());
        assertEquals(131584, ((InnerResError) heard.get(0).data().get().get("error")).code().intValue());
    }
}
