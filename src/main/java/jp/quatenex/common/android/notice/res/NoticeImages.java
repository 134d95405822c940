package jp.quatenex.common.android.notice.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * Images of the notice screens, read from the resource path (LineNoticeConfig.getResPath()) on the class path.
 */
public final class NoticeImages {

    private NoticeImages() {
    }

    /** @return the drawable, or null when the image isn't shipped */
    public static Drawable getDrawable(Context context, String path) {
        String resPath = LineNoticeConfig.getResPath();
        InputStream in = NoticeImages.class.getClassLoader().getResourceAsStream((resPath == null ? "" : resPath) + path);
        if (in == null) {
            return null;
        }
        try {
            return Drawable.createFromResourceStream(context.getResources(), null, in, path);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
