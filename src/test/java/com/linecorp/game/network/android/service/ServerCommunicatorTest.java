/*
 * Sends present's pending-count GET through ServerCommunicator to the StubServer and checks both
 * results. One is the Response returned within the async wait, the other is the ParsedResponse
 * that the listener from makeListener delivers later. The game token comes from a fresh login and
 * verify through the auth module, and the communicator uses the CacheManager of a new graph. Tests
 * cover a late answer, a refused connection, an empty body and a later cache lookup of a GET.
 */
package com.linecorp.game.network.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.authadapter.android.core.GameModules;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.present.android.constant.PresentConstants;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.ResPendingCount;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GameEndpoints;
import stubserver.StubServer;

/**
 * A request through ServerCommunicator, HttpClient, Async and the cache to the stand-in game server: present's
 * pending count, with a game token from the auth module.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCommunicatorTest {

    private static final String APP = "communicatorTestApp";
    private static final String URL = GameModules.PROXY_URL + "/Present/1.0/pending/count";

    /**
     * Every listener delivery lands here. The tests poll it with a timeout, so a missing delivery
     * fails the test instead of hanging it.
     */
    private final BlockingQueue<ParsedResponse<PendingCount>> answers = new LinkedBlockingQueue<>();
    private Map<String, String> headers;
    private ServerCommunicator communicator;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sent with every request: the game token from logging u-comm in and verifying, and the
        // app id.
        headers = ImmutableMap.of("X-LGApp-GameToken", GameModules.login(GameModules.auth(app, APP), "u-comm"),
            "X-Linegame-AppId", APP);
        communicator = new ServerCommunicator(GameModules.graph(app).get(CacheManager.class));
        // A wait of 1000, which the 2000 ms delay set in the timeout test exceeds, so that call
        // returns before the reply arrives.
        communicator.setAsyncWaitTimeout(1000);
    }

    @After
    public void tearDown() {
        // GameEndpoints' delay is set through a static call, so it outlives the test instance;
        // resetting it keeps later requests prompt.
        GameEndpoints.setDelayMillis(0);
    }

    /** a GET whose cache key is the url and the txid as its one parameter */
    private Response get(String url, String txid) {
        // With the txid as the one parameter, each test gets its own cache key. makeListener's
        // second argument is the status reported for an empty body: 0 here, and
        // ERROR_RECEIVED_EMPTY_DATA in the empty-body test, which asserts that status.
        return communicator.sendRequestAsyncGet(false, url, txid, ImmutableMap.of("q", txid), headers,
            ServerCommunicator.makeListener("test", 0L, txid, Optional.<PendingCount>absent(),
                new TypeToken<ResPendingCount>() {}, new Gson(), true, answers::add));
    }

    @Test
    public void lateAnswerWithNothingCachedGivesTheTimeoutCode() throws Exception {
        GameEndpoints.setDelayMillis(2000);
        // Nothing is cached under this key, so after the wait the call returns code 6003.
        assertEquals(6003L, get(URL, "tx3").code().longValue());
        // the real answer still reaches the listener when it comes
        assertEquals(0L, answers.poll(5, TimeUnit.SECONDS).data().get().getUser());
    }

    @Test
    public void refusedConnectionGives6001() throws Exception {
        int port;
        // Port 0 picks a free port; closing the socket leaves nothing listening there, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Response response = get("http://127.0.0.1:" + port + "/count", "tx4");
        assertEquals(6001L, response.code().longValue());
        // The refusal also reaches the listener, as its httpCode.
        assertEquals(6001L, answers.poll(5, TimeUnit.SECONDS).httpCode().longValue());
    }

    @Test
    public void emptyBodyWithHttpOkReachesTheListenerAsEmptyData() throws Exception {
        // Registers a route for this test's own path on the shared StubServer, replying HTTP 200
        // with an empty body.
        StubServer.start().route("GET", "^/communicatorTest/empty$", request -> new StubServer.Reply(200, ""));
        communicator.sendRequestAsyncGet(false, GameModules.PROXY_URL + "/communicatorTest/empty", "tx6",
            ImmutableMap.of("q", "tx6"), headers,
            ServerCommunicator.makeListener("test", PresentConstants.ERROR_RECEIVED_EMPTY_DATA, "tx6",
                Optional.<PendingCount>absent(), new TypeToken<ResPendingCount>() {}, new Gson(), true, answers::add));
        assertEquals(PresentConstants.ERROR_RECEIVED_EMPTY_DATA, answers.poll(5, TimeUnit.SECONDS).statusCode());
    }

    @Test
    public void getIsCachedUnderTheKeyThatABodylessLookupFinds() throws Exception {
        assertEquals(200L, get(URL, "tx5").code().longValue());
        answers.poll(5, TimeUnit.SECONDS);

        // The lookup uses the same url and parameters with a null body and finds the record the
        // GET stored, still with status 200 and its body.
        Response cached = communicator.getCachedDataWithKeyParams(URL, ImmutableMap.of("q", "tx5"), null);
        assertEquals(200L, cached.code().longValue());
        assertTrue(cached.httpResData().body().contains("\"user\":0"));
    }
}
