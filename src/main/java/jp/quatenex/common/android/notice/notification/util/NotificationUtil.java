/*
 * Decides whether a notice should be shown. isValidDate checks its open/close window against the
 * clock, isTarget checks each target against this device's app and OS versions, country and
 * language, and isRead joins an in-memory set with the database of notices read for good.
 * notifytReadNotification writes to one store or the other by the repeat flag, and isRead consults
 * both, so a notice marked either way reads as read.
 */
package jp.quatenex.common.android.notice.notification.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.notification.db.NotificationPrefDBHelper;
import jp.quatenex.common.android.notice.notification.model.NotificationData;
import jp.quatenex.common.android.notice.notification.model.NotificationTarget;
import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.util.DeviceUtil;
import jp.quatenex.common.android.notice.util.VersionUtil;

/**
 * Date windows, targets and read state of notices.
 */
public final class NotificationUtil {

    public enum ValidDateOption {
        BETWEEN_OPEN_CLOSE
    }

    /** notices put off for this run of the app only */
    private static final Set<Long> sessionRead = Collections.synchronizedSet(new HashSet<Long>());

    private NotificationUtil() {
    }

    /** close 0 means no end */
    public static boolean isValidDate(long open, long close, ValidDateOption option) {
        long now = System.currentTimeMillis();
        // open is inclusive and close exclusive: with now at 1000, open 1000 and close 2000 pass
        // and close 1000 fails; close 0 never ends.
        return open <= now && (close == 0 || now < close);
    }

    /** marks a notice read: a repeating one for this run only, any other for good */
    public static void notifytReadNotification(long id, boolean isRepeat) {
        if (isRepeat) {
            // The session set is in memory only, so a repeating notice can show again after the
            // process restarts.
            sessionRead.add(id);
        } else {
            new NotificationPrefDBHelper(LineNoticeConfig.getContext()).insertReadNotification(id);
        }
    }

    public static boolean isRead(long id) {
        // The in-memory set is checked first, so the database is opened only when the set misses.
        return sessionRead.contains(id) || new NotificationPrefDBHelper(LineNoticeConfig.getContext()).isReadNotification(id);
    }

    public static boolean isWhiteListMaintenance(NotificationData data) {
        return data.getType() == NotificationType.maintenance && LineNotice.isWhitelistUser();
    }

    /** true when the notice has no target or this device matches every one */
    public static boolean isTarget(NotificationData data) {
        // Every target must match; an empty target list never enters the loop and passes.
        for (NotificationTarget target : data.getTargets()) {
            if (!matches(target)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(NotificationTarget target) {
        String type = target.getType();
        int cmp;
        // Versions are compared after VersionUtil.getNormalizedVersion with 3 on both sides; cmp
        // is negative, 0 or positive as the device's version is lower, equal or higher than the
        // target value.
        if ("appVer".equals(type) || "osVer".equals(type)) {
            String mine = "appVer".equals(type) ? DeviceUtil.getAppVer() : DeviceUtil.getPlatformVer();
            cmp = compareVersions(VersionUtil.getNormalizedVersion(mine, 3), VersionUtil.getNormalizedVersion(target.getValue(), 3));
        } else if ("country".equals(type) || "lang".equals(type)) {
            String mine = "country".equals(type) ? LineNoticeConfig.getCountry() : LineNoticeConfig.getLanguage();
            // Country and language only test equality, ignoring case: cmp is 0 on a match and 1
            // otherwise, so ne, gt and ge hold on any mismatch and lt never holds; an empty device
            // value always mismatches.
            cmp = StringUtils.isNotEmpty(mine) && mine.equalsIgnoreCase(target.getValue()) ? 0 : 1;
        } else {
            return true; // a target this library doesn't know doesn't narrow the audience
        }
        String condition = target.getCondition();
        if ("ne".equals(condition)) {
            return cmp != 0;
        } else if ("gt".equals(condition)) {
            return cmp > 0;
        } else if ("ge".equals(condition)) {
            return cmp >= 0;
        } else if ("lt".equals(condition)) {
            return cmp < 0;
        } else if ("le".equals(condition)) {
            return cmp <= 0;
        }
        // A missing or unknown condition falls back to equality.
        return cmp == 0;
    }

    private static int compareVersions(String a, String b) {
        // split takes a regular expression, so the dot is escaped.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Only the parts both strings have are compared: 1.2 against 1.2.5 compares 1 and 2 and
        // gives 0; a part that isn't a number makes parseLong throw NumberFormatException.
        for (int i = 0; i < x.length && i < y.length; i++) {
            int c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
