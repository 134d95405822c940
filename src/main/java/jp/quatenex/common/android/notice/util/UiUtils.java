/*
 * Converts dp to pixels by screen density, rounding half up: 10.3 dp at density 2.0 gives 20.6 +
 * 0.5, which truncates to 21.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;

public final class UiUtils {

    private UiUtils() {
    }

    public static int dp2Px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
