/*
 * Round-trip and stability checks for the commons helpers. They cover AES128 keyed by an integer
 * seed through the context or by a string, AES256 with its own key or a given one, and the
 * per-installation keys Lspg keeps in shared preferences. They also cover the device UUID. The
 * last test only requires that logParams accepts an odd number of arguments without throwing.
 */
package com.linecorp.game.commons.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AES128 and AES256 with Lspg's keys, the device UUID, and LGEnsure's parameter log.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    @Test
    public void aes128RoundTripsPerSeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String encrypted = AES128.encrypt(context, 85417641, "{\"name\":\"ユーザー\"}");

        assertEquals("{\"name\":\"ユーザー\"}", AES128.decrypt(context, 85417641, encrypted));
        // The same text under another seed gives a different ciphertext.
        assertNotEquals(encrypted, AES128.encrypt(context, 75007600, "{\"name\":\"ユーザー\"}"));
        // the same text twice gives two ciphertexts, and a string key works too
        assertNotEquals(encrypted, AES128.encrypt(context, 85417641, "{\"name\":\"ユーザー\"}"));
        assertEquals("token", AES128.decrypt("secret", AES128.encrypt("secret", "token")));
    }

    @Test
    public void aes128KeysAreKeptPerInstallation() {
        Context context = RuntimeEnvironment.getApplication();
        // gk returns the same key for a seed while the preferences file named by Lspg.getKey() is
        // intact. Once that file is cleared, the next call produces a different key, so the key
        // lives in that file.
        byte[] key = Lspg.gk(context, 75007610);

        assertArrayEquals(key, Lspg.gk(context, 75007610));
        context.getSharedPreferences(Lspg.getKey(), Context.MODE_PRIVATE).edit().clear().commit();
        assertFalse(Arrays.equals(key, Lspg.gk(context, 75007610)));
    }

    @Test
    public void aes256RoundTrips() {
        byte[] data = "keychain".getBytes(StandardCharsets.UTF_8);
        AES256 aes = AES256.getInstance();

        assertArrayEquals(data, aes.decrypt(aes.encrypt(data)));
        byte[] key = "other".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, aes.decrypt(key, aes.encrypt(key, data)));
    }

    @Test
    public void uuidIsStable() {
        Context context = RuntimeEnvironment.getApplication();
        String uuid = UUIDManager.get(context);

        // Expected to be 32 characters and identical on the second call, so the value is kept
        // rather than made anew each time.
        assertEquals(32, uuid.length());
        assertEquals(uuid, UUIDManager.get(context));
    }

    @Test
    public void logParamsTakesAnOddCount() {
        LGEnsure.logParams("test", "register", "token");
    }
}
