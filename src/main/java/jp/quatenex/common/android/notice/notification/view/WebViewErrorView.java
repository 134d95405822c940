/*
 * A white panel with its children centered vertically, holding a network error message above a
 * retry button, both texts looked up through NoticeLanguage. The retry button does nothing until
 * setReloadOnClickListener gives it a listener.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.quatenex.common.android.notice.res.NoticeLanguage;

/**
 * Shown over a WebView whose page could not load: a message and a retry button.
 */
public class WebViewErrorView extends LinearLayout {

    /**
     * Kept as a field so the listener can be attached after construction.
     */
    private final Button reload;

    public WebViewErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        TextView message = new TextView(context);
        message.setText(NoticeLanguage.getString("network_error"));
        addView(message);
        reload = new Button(context);
        reload.setText(NoticeLanguage.getString("retry"));
        addView(reload);
    }

    public void setReloadOnClickListener(View.OnClickListener listener) {
        // A later call replaces the earlier listener.
        reload.setOnClickListener(listener);
    }
}
