/*
 * Static board screen settings with no setters: NoticeBoardActivity and orientation -1 are always
 * returned.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;

/**
 * The board screen's activity and orientation (-1: the activity's own).
 */
public final class BoardConfig {

    private static Class<? extends Activity> boardActivity = NoticeBoardActivity.class;
    private static int orientation = -1;

    private BoardConfig() {
    }

    public static Class<? extends Activity> getBoardActivity() {
        return boardActivity;
    }

    public static int getOrientation() {
        return orientation;
    }
}
