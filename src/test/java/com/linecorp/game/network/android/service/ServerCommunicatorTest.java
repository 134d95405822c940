package com.linecorp.game.network.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.cache.android.CacheManagerModule;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ResBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.sun.net.httpserver.HttpServer;

import dagger.ObjectGraph;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A request through ServerCommunicator, HttpClient, Async and the cache to a local http server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCommunicatorTest {

    public static class ResCount extends ResBase implements HasData<Integer> {
        Integer data;

        @Override
        public Integer getData() {
            return data;
        }
    }

    private static final TypeToken<ResCount> RES_COUNT = new TypeToken<ResCount>() {};

    private final AtomicInteger served = new AtomicInteger();
    private final AtomicLong delayMillis = new AtomicLong();
    private final BlockingQueue<ParsedResponse<Integer>> answers = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String url;
    private ServerCommunicator communicator;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/count", exchange -> {
            try {
                Thread.sleep(delayMillis.get());
            } catch (InterruptedException ignored) {
            }
            String txid = exchange.getRequestHeaders().getFirst("X-Txid");
            byte[] body = ("{\"txid\":\"" + txid + "\",\"statusCode\":0,\"statusMessage\":\"OK\",\"data\":"
                + served.incrementAndGet() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/count";

        CacheManager cacheManager = ObjectGraph.create(new CacheManagerModule(RuntimeEnvironment.getApplication()))
            .get(CacheManager.class);
        communicator = new ServerCommunicator(cacheManager);
        communicator.setAsyncWaitTimeout(1000);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Response post(String url, String txid) {
        return communicator.sendRequestAsyncPost(false, url, txid, ImmutableMap.of("user", "u1"),
            ImmutableMap.of("X-Txid", txid), "{\"txid\":\"" + txid + "\",\"q\":1}", listener(txid));
    }

    private com.linecorp.game.network.android.http.ResultListener listener(String txid) {
        return ServerCommunicator.makeListener("test", 0L, txid, Optional.<Integer>absent(), RES_COUNT, new Gson(),
            true, new Predicate<ParsedResponse<Integer>>() {
                @Override
                public boolean apply(ParsedResponse<Integer> response) {
                    return answers.add(response);
                }
            });
    }

    @Test
    public void answerIsParsedCachedAndServedFromCacheWhenTheServerIsLate() throws Exception {
        Response first = post(url, "tx1");
        assertEquals(200L, first.code().longValue());
        ParsedResponse<Integer> parsed = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(1), parsed.data().get());
        assertEquals(0L, parsed.statusCode().longValue());

        delayMillis.set(2000);
        Response late = post(url, "tx2");
        assertEquals(200L, late.code().longValue());
        assertTrue(late.httpResData().body().contains("\"data\":1"));
        // the real answer still reaches the listener when it comes
        assertEquals(Integer.valueOf(2), answers.poll(5, TimeUnit.SECONDS).data().get());
    }

    @Test
    public void lateAnswerWithNothingCachedGivesTheTimeoutCode() throws Exception {
        delayMillis.set(2000);
        assertEquals(6003L, post(url, "tx3").code().longValue());
        assertEquals(Integer.valueOf(1), answers.poll(5, TimeUnit.SECONDS).data().get());
    }

    @Test
    public void refusedConnectionGives6001() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Response response = post("http://127.0.0.1:" + port + "/count", "tx4");
        assertEquals(6001L, response.code().longValue());
        assertEquals(6001L, answers.poll(5, TimeUnit.SECONDS).httpCode().longValue());
    }

    @Test
    public void getIsCachedUnderTheKeyThatABodylessLookupFinds() throws Exception {
        Map<String, String> params = ImmutableMap.of("user", "u1");
        Response response = communicator.sendRequestAsyncGet(false, url, "tx5", params,
            ImmutableMap.of("X-Txid", "tx5"), listener("tx5"));
        assertEquals(200L, response.code().longValue());
        answers.poll(5, TimeUnit.SECONDS);

        Response cached = communicator.getCachedDataWithKeyParams(url, params, null);
        assertEquals(200L, cached.code().longValue());
        assertTrue(cached.httpResData().body().contains("\"data\":1"));
    }
}
