/*
 * Shows a page notice full screen: a WebView fills the frame and a close button sits at the top
 * right. The WebViewClient tracks whether the current load failed and, when a page finishes
 * without error, tells the listener the notice was read; the close button calls onClickClose.
 * showView loads through LanLinkUtil so allowed hosts get the user cookies, and removeAllViews
 * also destroys the WebView, so nothing should be loaded after it.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.res.NoticeLanguage;
import jp.quatenex.common.android.notice.util.LanLinkUtil;

/**
 * A page notice: its content URL in a WebView, with a close button; the page loaded counts as read.
 */
public class EventPageView extends EventPageBaseView {

    /**
     * Kept so showView can load into it and removeAllViews can destroy it.
     */
    private final WebView webView;
    private long noticeId;
    private NotificationType type;

    public EventPageView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            // State for each load: cleared when a page starts, set by an error, read when the page
            // finishes.
            private boolean loadFailed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on each start, so an error from an earlier load doesn't block
                // onReadEvent for a later one.
                loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load, so the flag keeps an error page
                // from counting as read.
                if (!loadFailed && eventListener != null) {
                    eventListener.onReadEvent();
                }
            }
        });
        // Added before the button, so the FrameLayout draws the button on top of the WebView.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText(NoticeLanguage.getString("close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClickClose();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * An overload of View.setId(int) that only stores the notice id in noticeId; the view's own id
     * stays unchanged.
     */
    public void setId(long id) {
        this.noticeId = id;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    @Override
    public void showView(String url) {
        // Goes through LanLinkUtil so user cookies are set before loading when the host is
        // allowed.
        LanLinkUtil.setCookieNLoadUrl(webView, url);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Destroys the WebView right after removing it; showView must not be called afterwards.
        webView.destroy();
    }
}
