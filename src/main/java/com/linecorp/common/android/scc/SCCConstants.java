/*
 * Gives the SCC package the SDK version from the shared Version class.
 */
package com.linecorp.common.android.scc;

import com.linecorp.game.commons.android.Version;

public class SCCConstants {
	private SCCConstants() {
	}

	public static final String getVersion() {
		return Version.getVersion();
	}
}
