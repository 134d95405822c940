/*
 * Builds and drives the UI of a host Activity that shows a notice board, help page or terms
 * document in a WebView. The host forwards its lifecycle, back key, activity results and
 * WebViewClient callbacks here. The static start methods put openType, category and either a
 * timestamp or a documentId into the Intent. onCreate reads them back, builds a header above a
 * frame holding the WebView and an error view, and loads a base URL chosen by category plus query
 * parameters. Link taps are routed by scheme, and setWebViewClient must be called before onCreate.
 */
package jp.quatenex.common.android.notice.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.api.ApiHelper;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.commons.LogObject;
import jp.quatenex.common.android.notice.model.CSFormData;
import jp.quatenex.common.android.notice.model.LanSchmePair;
import jp.quatenex.common.android.notice.notification.view.WebViewErrorView;
import jp.quatenex.common.android.notice.res.NoticeImages;
import jp.quatenex.common.android.notice.util.DeviceParameterInjectionUtils;
import jp.quatenex.common.android.notice.util.DeviceUtil;
import jp.quatenex.common.android.notice.util.LanLinkUtil;
import jp.quatenex.common.android.notice.util.NoticeCookieManager;
import jp.quatenex.common.android.notice.util.UiUtils;
import jp.quatenex.common.android.notice.util.VersionUtil;

public class NoticeBoardActivityImpl {
    
    protected Activity              activity;
    protected WebView               webView;
    private LogObject               log = new LogObject("LAN-Board");
    protected WebViewErrorView      errorLayout;
    protected WebViewClient         webViewClient;
    protected LinearLayout          rootView;
    protected BoardInfo             boardInfo;

    /**
     * The file-chooser result for request code 1 goes to mUploadMessage, and the result for code
     * 100, set by onShowFileChooser, goes to mUploadMessageExt.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageExt;

    public NoticeBoardActivityImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * openType 0 opens the list, so onCreate adds the list size, the new-mark term and the
     * timestamp when it is non-zero.
     */
    public static void startActivityWithBoard(Context context, String category, long timestamp) {
        // The Intent is built on LineNoticeConfig's context, and NEW_TASK lets a non-Activity
        // context start it.
        Intent intent = new Intent(LineNoticeConfig.getContext(), BoardConfig.getBoardActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("openType", 0);
        intent.putExtra("category", category);
        intent.putExtra("timestamp", timestamp);
        context.startActivity(intent);
    }
    
    /**
     * openType 1 opens one document, so onCreate adds the documentId, or a contentId for help.
     */
    public static void startActivityWithContent(Context context, String category, String documentId) {
        Intent intent = new Intent(LineNoticeConfig.getContext(), BoardConfig.getBoardActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("openType", 1);
        intent.putExtra("category", category);
        intent.putExtra("documentId", documentId);
        context.startActivity(intent);
    }

    /**
     * Lets a subclass look up board info before onCreate, which then skips its own lookup because
     * boardInfo is already set.
     */
    public BoardInfo initBoardInfo() {
        Bundle extra = activity.getIntent().getExtras();
        String category = extra.getString("category");
        boardInfo = BoardManager.getBoardInfo(category);
        return boardInfo;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }
    
    /**
     * Requires Intent extras with a non-null category, as the start methods put.
     */
    public void onCreate(Bundle savedInstanceState) {
        setOrientation();

        Bundle extras = activity.getIntent().getExtras();
        int openType = extras.getInt("openType", 0);
        String category = extras.getString("category");
        String documentId = extras.getString("documentId");
        long timestamp = extras.getLong("timestamp", 0);
        // Neither start method here sets contentId. When it is non-empty on a document open of a
        // non-help category, it selects the expand query.
        String contentId = extras.getString("contentId");
        
        if (boardInfo == null) {
            boardInfo = BoardManager.getBoardInfo(category);
        }

        // Set up before initView builds the WebView and before onResume starts cookie sync.
        NoticeCookieManager.createCookieSyncManager(activity);

        initView();

        String baseUrl = "";

        // "help" picks its URL by the board's pcView flag and "terms" by documentId. Any other
        // category is passed straight to getBoardWebUrl.
        if (category.equals("help")) {
            baseUrl = ApiHelper.getBoardWebHelpUrl(boardInfo.pcView);
        } else if (category.equals("terms")) {
            baseUrl = ApiHelper.getBoardWebTermsUrl(documentId);
        }else {
            baseUrl = ApiHelper.getBoardWebUrl(category);
        }

        StringBuilder qsb = getCommonQueryString();

        // For example, openType 1 with category "notice", no contentId and documentId "42" appends
        // "&documentId=42" after the common parameters.
        if (openType == 0) {
            setBoardQueryString(qsb, timestamp);
        } else {
            if (category.equals("help")) {
                setHelpContentQueryString(qsb, documentId);
            }else if (contentId != null && contentId.length()>0) {
                setBoardContentExpandQueryString(qsb, contentId, timestamp);
            }else{
                setBoardContentQueryString(qsb, documentId);
            }
        }

        // Extra parameters from LineNoticeConfig always come last, after the type-specific ones.
        setExtraQueryString(qsb);

        String url = baseUrl + qsb.toString();
        webView.loadUrl(url);
    }
    
    public void onResume() {
        // Restarts cookie sync and resumes the WebView's JavaScript timers each time the Activity
        // comes back to the front.
        NoticeCookieManager.startCookieSync();
        webView.resumeTimers();
    }

    public void onPause() {
        NoticeCookieManager.stopCookieSync();
    }
    
    public void onStop() {
        // Runs on every stop, not only when the Activity is destroyed.
        NoticeCookieManager.clearNoticeCookie();
    }

    /**
     * Frees the WebView's resources and drops the view references.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        rootView = null;
        log.debug("onDestroy");
    }

    /**
     * true means the key was used to step back in WebView history, and false leaves back handling
     * to the Activity. The error view is hidden because the previous page is shown instead.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack() == true) {
            errorLayout.setVisibility(View.GONE);
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * A subclass can build the layout itself, and initView then skips its own building because
     * rootView is no longer null.
     */
    public LinearLayout makeRootView() {
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        return rootView;
    }

    /**
     * Needs rootView from makeRootView first, because the WebView frame is added to it.
     */
    public void makeContentView() {
        addContentview(rootView);
    }

    public void addHeader(LinearLayout parent) {
        String headerTitle = "";
        headerTitle = boardInfo.headerTitle;
        
        // A header resource id of 0 or one that isn't found falls back to the bundled nine-patch
        // image.
        int resId = boardInfo.headerResId;
        Drawable headerDrawable = null;
        if (resId != 0) {
            try{
                headerDrawable = activity.getResources().getDrawable(resId);
            }catch(Resources.NotFoundException nfe){// ignore not found exception.
            }
        }
        
        if (headerDrawable == null) {
            headerDrawable = NoticeImages.getDrawable(activity, "images/img_topbar_bg.9.png");
        }

        // The header height is 42.67dp converted to pixels, and the width fills the parent.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.dp2Px(activity, 42.67));
        RelativeLayout header = new RelativeLayout(activity);
        header.setBackgroundDrawable(headerDrawable);
        
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView tv = new TextView(activity);
        tv.setText(headerTitle);
        tv.setTextSize(18.67f);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setShadowLayer(1, 0, 1, Color.parseColor("#181E2A"));
        header.addView(tv, rlp);
        parent.addView(header, lParams);
    }
    
    public void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
        log.debug("onPageStarted : " + url);
    }

    public void webViewOnPageFinished(WebView view, String url) {
        log.debug("onPageFinished : " + url);
        applyCS20Form(view, url);
    }

    /**
     * Returns true when the WebView must not load the URL itself, and the order of checks matters.
     * https stays in the WebView except PDFs, which go to the browser. Plain http goes to the
     * browser, and market links open in the current task. lan links are routed by host, and
     * anything else goes to the app.
     */
    public boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        log.debug("shouldOverrideUrlLoading : " + url);

        if (LanLinkUtil.isHttpsWebLink(Uri.parse(url))) {
            if (LanLinkUtil.isPdfFileLink(Uri.parse(url))) {
                LanLinkUtil.sendToBrowser(view.getContext(), url);
                return true;
            }else{
                return false;
            }
        } else if (LanLinkUtil.isHttpWebLink(Uri.parse(url))) {
            LanLinkUtil.sendToBrowser(view.getContext(), url);
            return true;
        } else if (LanLinkUtil.isMarketLink(Uri.parse(url))) {
            LanLinkUtil.sendToBrowserInCurrentTask(view.getContext(), url);
            return true;
        } else if (LanLinkUtil.isLanLink(Uri.parse(url))) {
            LanSchmePair lanSchemePair = LanLinkUtil.getLanSchemePair(url);
            // A lan link that can't be parsed is swallowed with only a debug log.
            if (lanSchemePair == null) {
                log.debug("LanSchmePair null url:" + url);
                return true;
            }

            if (LanLinkUtil.isLanHostBrowser(lanSchemePair.host)) {
                LanLinkUtil.sendToBrowser(view.getContext(), lanSchemePair.query);
            } else if (LanLinkUtil.isLanHostLanUserInfo(lanSchemePair.host)) {
                LanLinkUtil.setCookieNLoadUrl(view, lanSchemePair.query);
            } else if (LanLinkUtil.isLanHostClose(lanSchemePair.host)) {
                activity.finish();
            } else {
                // Unknown lan hosts are handed to the app as the full rebuilt scheme.
                LanLinkUtil.sendLinkToApp(lanSchemePair.getFullScheme());
            }
            return true;
        }
        

        // A scheme not matched above is never loaded in the WebView.
        LanLinkUtil.sendLinkToApp(url);
        return true;
    }
    
    public void webViewOnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        log.debug("onReceivedError : " + errorCode + " " + description + " url:" + failingUrl);
        // The error view covers the WebView in the shared frame until a reload or back press hides
        // it again.
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts with "?" and joins URL-encoded pairs with "&". For example, language "ja" and country
     * "JP" give "?lang=ja&country=JP&platformVer=…".
     */
    private StringBuilder getCommonQueryString() {
        StringBuilder qsb = new StringBuilder("?");
        qsb.append(getParamString("lang", LineNoticeConfig.getLanguage()));
        qsb.append("&");
        qsb.append(getParamString("country", LineNoticeConfig.getCountry()));
        qsb.append("&");
        qsb.append(getParamString("platformVer", VersionUtil.getNormalizedVersion(DeviceUtil.getPlatformVer(), 3)));
        qsb.append("&");
        qsb.append(getParamString("appVer", VersionUtil.getNormalizedVersion(DeviceUtil.getAppVer(), 3)));
        qsb.append("&");
        qsb.append(getParamString("device", DeviceUtil.getDevice()));
        qsb.append("&");
        qsb.append(getParamString("userHash", ApiHelper.makeUserHash()));
       
        // isNewly is added only when it is true and is left out otherwise rather than sent as
        // "false".
        if (LineNoticeConfig.isNewly()) {
            qsb.append("&");
            qsb.append(getParamString("isNewly", "true"));
        }

        return qsb;
    }

    private void setBoardQueryString(StringBuilder sb, long timestamp) {
        sb.append("&");
        // The numeric board settings are turned into strings by concatenating them with "".
        sb.append(getParamString("size", boardInfo.listSize + ""));
        sb.append("&");
        sb.append(getParamString("newTerm", boardInfo.newMarkTerm + ""));
        // A zero timestamp counts as none and is left out.
        if (timestamp != 0) {
            sb.append("&");
            sb.append(getParamString("timestamp", timestamp+""));
        }
    }
    
    private void setBoardContentQueryString(StringBuilder sb, String documentId) {
        sb.append("&");
        // A null documentId becomes the text "null", and getParamString's String.valueOf does the
        // same for a null contentId.
        sb.append(getParamString("documentId", documentId + ""));
    }
    
    private void setBoardContentExpandQueryString(StringBuilder sb, String contentId, long timestamp) {
        sb.append("&");
        sb.append(getParamString("contentId", contentId));
        if (timestamp != 0) {
            sb.append("&");
            sb.append(getParamString("timestamp", timestamp+""));
        }
    }
    
    private void setHelpContentQueryString(StringBuilder sb, String contentId) {
        sb.append("&");
        sb.append(getParamString("contentId", contentId + ""));
    }
    
    private void setExtraQueryString(StringBuilder sb) {
        Map<String, String> map = LineNoticeConfig.getExtras();
        if (map != null) {
            // Extras are appended in the map's iteration order.
            for (String key : map.keySet()) {
                sb.append("&");
                sb.append(getParamString(key, map.get(key)));
            }
        }
    }
    
    /**
     * A null value becomes "null", and the value is then UTF-8 URL-encoded; if encoding threw, the
     * raw text would be kept. For example, key "device" with value "a b&c" gives "device=a+b%26c".
     */
    private String getParamString(String key, String value) {
        String encoded = String.valueOf(value);
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return new StringBuilder(key).append("=").append(encoded).toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // Builds only when rootView is null, so a subclass that made its own root and content
        // keeps them; setContentView runs either way.
        if (rootView == null) {
            makeRootView();
            addHeader(rootView);
            addContentview(rootView);
        }
        activity.setContentView(rootView);
    }

    private void addContentview(LinearLayout rootView) {
        android.widget.FrameLayout.LayoutParams frp = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout fl = new FrameLayout(activity);
        // The WebView is added before the error view, so the error view lies on top in the
        // FrameLayout.
        addWebView(fl);
        addErrorView(fl);

        rootView.addView(fl, frp);
    }

    private void addWebView(FrameLayout fl) {
        webView = new WebView(activity);
        setWebview();

        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        fl.addView(webView, lllp);
    }

    private void addErrorView(FrameLayout parent) {
        errorLayout = new WebViewErrorView(activity);

        android.widget.FrameLayout.LayoutParams lParams = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        parent.addView(errorLayout, lParams);
        errorLayout.setReloadOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onReload();
            }
        });
        
        // Stays hidden until onReceivedError shows it.
        errorLayout.setVisibility(View.GONE);
    }

    private void onReload() {
        webView.reload();
        errorLayout.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebview() {
        WebSettings webSettings = webView.getSettings();
        
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new AlertWebChromeClient());
        // Uses whatever client setWebViewClient held when the view was built, which is why that
        // call must come before onCreate.
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    public class AlertWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            
            // The dialog is built on the host's parent activity. If there is none, or it is
            // finishing or restricted, false lets the WebView handle the alert its default way.
            Activity activity = NoticeBoardActivityImpl.this.activity.getParent();
            if (activity == null || activity.isFinishing() || activity.isRestricted()) {
                return false;
            }
            try {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(true).create().show();
            } catch (Exception e) {
                // If the dialog can't be shown, cancelling the result keeps the page's script from
                // waiting forever.
                result.cancel();
            }
            return true;
        }

        //For Android >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            log.debug("onShowFileChooser ");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Stores the callback for onActivityResult and launches the chooser with request
                // code 100. Returning true tells the WebView the callback will be answered.
                mUploadMessageExt = filePathCallback;

                if (activity != null) {
                    activity.startActivityForResult(fileChooserParams.createIntent(), 100);
                }
                return true;
            }
            return false;
        }
    }

    private void setOrientation() {
        int orientation = BoardConfig.getOrientation();
        // Only plain portrait or landscape is applied, and any other value leaves the Activity's
        // orientation unchanged.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * The host Activity must forward its results here. Code 1 delivers null when the pick was
     * cancelled or no intent came back, while code 100 leaves that case to parseResult.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == mUploadMessageExt)
                    return;

                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                mUploadMessageExt.onReceiveValue(results);
            }
        }
    }

    /**
     * Runs after each page load. When CS 2.0 is on and the page is a CS form, it injects the
     * device parameters. Missing form data is replaced with five empty strings, so the injection
     * still runs.
     */
    private void applyCS20Form(WebView view, String currentUrl) {
        log.debug("try to applyCS20Form " + currentUrl);
        if (LineNoticeConfig.isCs20Enable() && DeviceParameterInjectionUtils.isCsFormUrl(currentUrl)) {
            CSFormData csFormData = LineNoticeConfig.getCsFormData();
            if (csFormData == null) {
                csFormData = new CSFormData("", "", "", "", "");
            }
            log.debug("applyCS20Form csFormData "+ csFormData);
            DeviceParameterInjectionUtils.injectDeviceParameterToCsForm(view, csFormData.mid, csFormData.phoneNumber, csFormData.email,
                    csFormData.userHash, csFormData.udid);
        }
    }

}
