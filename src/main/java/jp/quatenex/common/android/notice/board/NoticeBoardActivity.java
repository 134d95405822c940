/*
 * Thin activity that passes the board screen's lifecycle callbacks, activity results, back presses
 * and WebView client events to NoticeBoardActivityImpl, which does the work. The client is handed
 * to the impl before initBoardInfo and the impl's onCreate run, so the impl already holds it
 * during its own setup.
 */
package jp.quatenex.common.android.notice.board;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The board screen (notice, terms, help): hosts NoticeBoardActivityImpl and hands it the WebView's events.
 */
public class NoticeBoardActivity extends Activity {

    private NoticeBoardActivityImpl impl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The impl is created right after super.onCreate, because every later callback here
        // dereferences it.
        impl = new NoticeBoardActivityImpl(this);
        impl.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                impl.webViewOnPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                impl.webViewOnPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When the impl returns true, the WebView does not load the URL itself.
                return impl.webViewShouldOverrideUrlLoading(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older error callback is deprecated on newer API levels, hence the
                // suppression.
                impl.webViewOnReceivedError(view, errorCode, description, failingUrl);
            }
        });
        impl.initBoardInfo();
        impl.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        impl.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown reaches the impl before the framework's own handling, the reverse of onCreate
        // and onResume.
        impl.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        impl.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        impl.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        impl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!impl.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
