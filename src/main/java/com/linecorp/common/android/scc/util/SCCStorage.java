/*
 * Deprecated helper that returns the app's internal files directory and a "/linegame" path under
 * the external storage root; it only builds paths and creates no directories.
 */
package com.linecorp.common.android.scc.util;

import android.content.Context;
import android.os.Environment;

@Deprecated
public class SCCStorage {

	public static final String FNAME_SD_SUBDIR = "/linegame";

    public static String getAppLocalPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getTerminalLocalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + FNAME_SD_SUBDIR;
    }
	
}
