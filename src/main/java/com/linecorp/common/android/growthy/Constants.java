/*
 * Gives the Growthy package the SDK version from the shared Version class.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.game.commons.android.Version;

class Constants {
    private Constants() {
    }

    static String getVersion() {
        return Version.getVersion();
    }
}
