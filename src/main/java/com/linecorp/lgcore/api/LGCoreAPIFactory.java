package com.linecorp.lgcore.api;

import android.content.Context;

import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.listener.LGCoreListener;

public class LGCoreAPIFactory {
    /**
     * Return lgcore Api instance created by factory methods.
     *
     * @return  lgcore Api instance
     */
    public static LGCoreAPI getInstance() {
        return LGCore.getInstance();
    }

    /**
     * Create a lgcore Api instance.
     *
     * @param context parsed android context.
     * @param userCode parsed user code.
     * @param phaseType parsed phase type.
     * @param environment parsed environment string.
     * @param  version  parsed version
     * @param  listener  parsed following listener
     * @return  lgcore Api instance
     */
    public static LGCoreAPI createInstance(Context context, String userCode, int phaseType,
                                    String environment, String version, LGCoreListener listener) {
        return LGCore.createInstance(context, userCode, phaseType, environment, version, listener);
    }
}
