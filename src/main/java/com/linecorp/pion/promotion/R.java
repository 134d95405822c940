package com.linecorp.pion.promotion;

/** The promotion SDK's resource ids: those of the app's resources, which aapt numbers in com.linecorp.LGPTT.R. */
public final class R {
    public static final class raw {
        public static final int pion_pr_default_ui_configuration = com.linecorp.LGPTT.R.raw.pion_pr_default_ui_configuration;
    }
}
