/*
 * Reports a check result for an LGCoreCommand to an LGLitmusListener. checkLitmus first calls
 * initialize, which sets a flag on its first call and returns it, then reports CLEAR, or
 * LITMUS_INITIALIZATION_FAIL if initialize returned false. dispose and setUserId only log.
 */
package com.linecorp.lgcore;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.listener.LGLitmusListener;

public class LGLitmus {

    private final static String TAG = "LGLitmus";
    private LGLitmusListener lgLitmusListener;
    private AlertDialog alertDialog;

    /**
     * False from construction until the first initialize call; later calls leave it true.
     */
    private boolean isInitialized = false;

    public LGLitmus (LGLitmusListener lgLitmusListener) {
        this.lgLitmusListener = lgLitmusListener;
        isInitialized = false;
    }

    /**
     * Repeated calls change nothing and return the flag's current value.
     */
    public boolean initialize () {
        Log.d(TAG, "is called. isInitialized:" + isInitialized);
        if (!isInitialized) {
            isInitialized = true;
        } else {
            Log.d(TAG, "Already initialized.");
        }

        return isInitialized;
    }

    public void dispose() {
        Log.d(TAG, "call dispose.");

    }

    public void checkLitmus(LGCoreCommand lgCoreCommand) {

        Log.d(TAG, "is called. isInitialized:" + isInitialized);

        if (!initialize()) {
            Log.d(TAG, "re-init fail again. - Do exit[0] -");

            lgLitmusListener.onResultFromLitmus(
                    lgCoreCommand, LGLitmusStatus.LITMUS_INITIALIZATION_FAIL);

            return;
        }

        lgLitmusListener.onResultFromLitmus(lgCoreCommand, LGLitmusStatus.CLEAR);

        Log.d(TAG, "is ended.");
    }

    /**
     * Null or empty ids are ignored; other ids are only logged, not stored.
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            Log.d(TAG, "input value is empty.");
            return;
        }

        Log.d(TAG, "setUserId:" + userId);
    }
}
