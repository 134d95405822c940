package com.linecorp.game.commons.android;

import java.util.UUID;

/**
 * Makes the transaction id that each server request carries and the server echoes back.
 */
public final class LGTxid {

    private LGTxid() {}

    public static String get() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
