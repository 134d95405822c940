package com.linecorp.pion.promotion.internal.util;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Always in milliseconds
     * @param timestamp 타임스탬프
     * @return timestamp 값이 지났는지
     */
    public boolean isPassedTimestamp(long timestamp) {
        return getCurrentTimestamp() >= timestamp;
    }

    /**
     * Next day
     * -- Calculate next day, hour minute sec = 0;
     */
    public long getTimestampAtNextDay(long timestamp) {
        return getTimestampOffsetDate(timestamp, 1);
    }

    /**
     * Previous 2 days
     * -- Calculate previous to 2, hour minute sec = 0;
     */
    public long getTimestampAtTwoDayAgo(long timestamp) {
        return getTimestampOffsetDate(timestamp, -2);
    }

    /**
     * Returns currentTimeMillis in millisec
     */
    public long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    private long getTimestampOffsetDate(long timestamp, int offsetDate) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        calendar.setTimeInMillis(timestamp);

        //Calculate offsetDate
        calendar.add(Calendar.DATE, offsetDate);

        //Reset hour, minutes, seconds and milliseconds
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }
}
