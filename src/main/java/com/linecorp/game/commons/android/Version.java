/*
 * Builds a dotted version string from four integer constants, always giving major and minor and
 * adding patch and build only when they are needed.
 */
package com.linecorp.game.commons.android;

public class Version {
	//Note: Version format: MAJOR_VERSION[.MINOR_VERSION[.PATCH_VERSION[.BUILD_VERSION]]]
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 1;
	public static final int PATCH_VERSION = 0;
	public static final int BUILD_VERSION = 15;
	
    public static final String getVersion() {
        final StringBuilder version = new StringBuilder();
        version.append(MAJOR_VERSION);
        version.append(".");
        version.append(MINOR_VERSION);
        if (PATCH_VERSION != 0 || BUILD_VERSION != 0) {
        	version.append(".");
        	version.append(PATCH_VERSION);
        	if (BUILD_VERSION != 0) {
        		version.append(".");
        		version.append(BUILD_VERSION);
        	}
        }
        return version.toString();
    }
}
