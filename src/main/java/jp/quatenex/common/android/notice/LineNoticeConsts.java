package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.commons.LogObject;

public final class LineNoticeConsts {

    public static final LogObject LOG = new LogObject("LAN");

    public static final String SDK_VERSION = "3.5.0";

    /** how long a fetched notification list is served from the local cache (ms) */
    public static final long NOTIFICATION_CACHE_INTERVAL = 10 * 60 * 1000L;

    private LineNoticeConsts() {
    }
}
