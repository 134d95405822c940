/*
 * Exercises CacheHelper's cache-aside call and its record lifetimes on the CacheManager that
 * CacheManagerModule builds for the Robolectric application. callFunction runs the given Callable.
 * It returns the value if it arrives within the wait of 500 given to the constructor, which the
 * 1500 ms delays exceed, and otherwise returns the cached value. In both cases the callback later
 * receives the real value. The storage tests write with setData and call sync twice before
 * expiring or clearing.
 */
package com.linecorp.game.cache.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dagger.ObjectGraph;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CacheHelper's cache-aside calls on the application's AsyncSqlCacheManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {

    private CacheManager cacheManager;
    private CacheHelper cacheHelper;

    @Before
    public void setUp() {
        cacheManager = ObjectGraph.create(new CacheManagerModule(RuntimeEnvironment.getApplication()))
            .get(CacheManager.class);
        cacheHelper = new CacheHelper(cacheManager, 500);
    }

    /**
     * Runs callFunction under the fixed key profile. The Callable sleeps delayMillis and then
     * returns value, and the callback queues whatever it receives, so a test can check both the
     * immediate return and the later delivery.
     */
    private String call(final String value, final long delayMillis, final BlockingQueue<String> delivered) {
        return cacheHelper.callFunction("profile", String.class, new Callable<String>() {
            @Override
            public String call() throws Exception {
                Thread.sleep(delayMillis);
                return value;
            }
        }, new CacheHelper.CacheHelperCallback<String>() {
            @Override
            public void call(String v) {
                delivered.add(v);
            }
        });
    }

    @Test
    public void callFunctionCachesItsValueAndAnswersFromTheCacheWhenLate() throws Exception {
        BlockingQueue<String> delivered = new LinkedBlockingQueue<>();
        assertEquals("first", call("first", 0, delivered));
        assertEquals("first", delivered.poll(5, TimeUnit.SECONDS));

        // A 1500 ms call is late: callFunction returns the cached first, while second still
        // arrives through the callback.
        assertEquals("first", call("second", 1500, delivered));
        assertEquals("second", delivered.poll(5, TimeUnit.SECONDS));
        // the late value is cached after its delivery, not before it: the next late call answers it
        assertEquals("second", call("third", 1500, delivered));
    }

    @Test
    public void lateValueWithNothingCachedGivesNull() throws Exception {
        BlockingQueue<String> delivered = new LinkedBlockingQueue<>();
        // Late with nothing cached under profile, so there is nothing to fall back on and the
        // return is null.
        assertNull(call("value", 1500, delivered));
        assertEquals("value", delivered.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void recordsOutliveTheirLifetimeOnlyUnderTheLoginKey() throws Exception {
        // The finally block restores 3 * 24 * 3600, three days in seconds, so 1 here is one second
        // and the 1200 ms sleep below passes it.
        cacheHelper.setCacheLifeTimeInterval(1);
        try {
            cacheHelper.setData("scores", "s");
            cacheHelper.setData("LoginInfo", "login");
            cacheManager.sync();
            cacheManager.sync();
            Thread.sleep(1200);
            // Both records are past their lifetime, yet the asserts expect only scores to be
            // dropped; LoginInfo keeps its value.
            cacheHelper.clearExpiredCache();

            assertNull(cacheHelper.getData("scores", String.class));
            assertEquals("login", cacheHelper.getData("LoginInfo", String.class));
        } finally {
            cacheHelper.setCacheLifeTimeInterval(3 * 24 * 3600);
        }
    }

    @Test
    public void clearCacheAllDropsWrittenAndPendingRecords() throws Exception {
        // written is pushed to storage by the syncs, while pending is only queued when
        // clearCacheAll runs; both must be gone afterwards.
        cacheHelper.setData("written", 1);
        cacheManager.sync();
        cacheManager.sync();
        cacheHelper.setData("pending", 2);

        cacheHelper.clearCacheAll();

        assertNull(cacheHelper.getData("written", Integer.class));
        assertNull(cacheHelper.getData("pending", Integer.class));
    }
}
