/*
 * Runs a sequence of promotion pages in one activity, each drawn in a WebView inside a view tree
 * built in code. The intent's bundle supplies the list of WebViewParam. pages and current act as a
 * queue and cursor: showNext moves the cursor and builds the page, closePage records the hide
 * checkbox and moves on, and finishNavigation ends the activity and reports to WebViewServiceImpl.
 * Links from the page go through handleUrl, and template links can insert derived pages after the
 * current one. Styling applies the shared layout configuration first, then the promotion's frame.
 */
package com.linecorp.pion.promotion.internal.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.imagecache.ImageCacheManager;
import com.linecorp.pion.promotion.internal.model.Frame;
import com.linecorp.pion.promotion.internal.model.LayoutConfigure;
import com.linecorp.pion.promotion.internal.model.WebViewParam;
import com.linecorp.pion.promotion.internal.model.layout.Checkbox;
import com.linecorp.pion.promotion.internal.model.layout.Label;
import com.linecorp.pion.promotion.internal.model.layout.Layout;
import com.linecorp.pion.promotion.internal.network.NetworkManager;
import com.linecorp.pion.promotion.internal.network.model.WebViewReq;
import com.linecorp.pion.promotion.internal.service.WebViewServiceImpl;
import com.linecorp.pion.promotion.internal.ui.RoundedLayout;
import com.linecorp.pion.promotion.internal.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.internal.util.LayoutConfigurationManager.Direction;
import com.linecorp.pion.promotion.internal.util.LayoutConfigurationManager.SizeType;
import com.linecorp.pion.promotion.internal.util.LinkActionManager;
import com.linecorp.pion.promotion.internal.util.LocalizationHelper;
import com.linecorp.pion.promotion.internal.util.PionPRWebUIEventHandlerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotion screen: shows, one after another, the promotion pages (WebViewParam) that WebViewServiceImpl hands it,
 * styled by the layout configuration and each promotion's frame. When the last page closes it reports the end of
 * the navigation to WebViewServiceImpl (or the error that ended it), always exactly once.
 */
public class NavigationActivity extends Activity {
    private static final String TAG = "PION_Navigation";

    /**
     * Pages in display order; starts as the intent's list and grows when a template link inserts
     * pages after current.
     */
    private final List<WebViewParam> pages = new ArrayList<>();
    /**
     * Index of the shown page: -1 before the first, and at or past pages.size() once the last page
     * has closed or a link has ended the navigation.
     */
    private int current = -1;
    /**
     * Set by the first finishNavigation call, so WebViewServiceImpl hears one outcome even though
     * errors, the last close, links and onDestroy all reach finishNavigation.
     */
    private boolean reported;
    /**
     * The shown page's hide checkbox, or null when its frame hides it; closePage reads it to
     * decide whether to call setHide.
     */
    private CheckBox hideCheckBox;
    /**
     * Kept so the previous page's WebView can be destroyed when the next page is built or when the
     * activity is destroyed.
     */
    private WebView shownWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing bundle makes the next line throw a NullPointerException, which the catch
            // turns into a reported failure.
            Bundle wrapper = getIntent().getBundleExtra("wrapper");
            // The bundle needs this class loader to unparcel WebViewParam; the default loader may
            // not find the class.
            wrapper.setClassLoader(WebViewParam.class.getClassLoader());
            ArrayList<WebViewParam> params = wrapper.getParcelableArrayList("webViewParams");
            if (params == null || params.isEmpty()) {
                throw new IllegalArgumentException("no promotion to show");
            }
            pages.addAll(params);
            // Created before the first page, because showPage fetches the frame background through
            // ImageCacheManager.getInstance().
            ImageCacheManager.createInstance(getApplicationContext());
            // Moves current from -1 to 0 and shows the first page.
            showNext();
        } catch (Exception e) {
            Log.e(TAG, "navigation failed", e);
            // An empty list, a bad bundle or a failure on the first page ends the activity and
            // reports the exception instead of a normal finish.
            finishNavigation(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the current page and shows the next one instead of leaving; super is not
        // called, so on the last page finishNavigation is what ends the activity.
        closePage();
    }

    @Override
    protected void onDestroy() {
        // Reports a normal end if nothing was reported yet, for example when the system destroys
        // the activity mid-sequence; otherwise it does nothing.
        finishNavigation(null);
        destroyWebView(shownWebView);
        shownWebView = null;
        super.onDestroy();
    }

    private void showNext() {
        // Example: with two pages and current at 1, current becomes 2, which is past the end, so
        // the navigation finishes normally.
        current++;
        if (current >= pages.size()) {
            finishNavigation(null);
            return;
        }
        try {
            showPage(pages.get(current));
            // The open event is sent only after showPage succeeded, so a failed page reports an
            // error and no open event.
            notifyHandler("open", pages.get(current).getPromotionId());
        } catch (Exception e) {
            Log.e(TAG, "page failed", e);
            finishNavigation(e);
        }
    }

    private void closePage() {
        // Out of range means no page is shown, either before the first or after the end, so
        // closing just ends the navigation.
        if (current < 0 || current >= pages.size()) {
            finishNavigation(null);
            return;
        }
        WebViewParam page = pages.get(current);
        // A checked box marks this promotion as hidden for its placement before the next page is
        // shown.
        if (hideCheckBox != null && hideCheckBox.isChecked()) {
            WebViewServiceImpl.getInstance().setHide(page.getPlacement(), page.getPromotionId());
        }
        notifyHandler("close", page.getPromotionId());
        showNext();
    }

    private void finishNavigation(Exception e) {
        if (reported) {
            return;
        }
        reported = true;
        // isFinishing prevents a second finish when this runs from onDestroy; the zero transitions
        // drop the exit animation.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
        // A null exception means a normal end; any other exception is reported as the failure.
        if (e == null) {
            WebViewServiceImpl.getInstance().navigationFinishCallback();
        } else {
            WebViewServiceImpl.getInstance().navigationFinishCallbackWithException(e);
        }
    }

    private static Layout layoutFor(android.content.Context context, WebViewParam page) {
        LayoutConfigurationManager manager = LayoutConfigurationManager.sharedInstance();
        // The configuration is loaded lazily on first use; a load failure leaves it null, and
        // pages then get only the frame styling.
        if (manager.getLayoutConfigure() == null) {
            try {
                manager.initConfig(context);
            } catch (Exception e) {
                Log.e(TAG, "layout configuration not loaded: plain layout", e);
            }
        }
        LayoutConfigure configure = manager.getLayoutConfigure();
        if (configure == null) {
            return null;
        }
        Promotion.FrameType frameType = Promotion.FrameType.BOARD;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null; both fall back to BOARD.
            frameType = Promotion.FrameType.valueOf(page.getFrameType());
        } catch (RuntimeException e) {
            Log.w(TAG, "unknown frame type " + page.getFrameType());
        }
        return configure.getLayout(frameType);
    }

    private void showPage(WebViewParam page) throws Exception {
        // A null or empty frame JSON yields a default Frame.
        Frame frame = page.getFrameJson() == null || page.getFrameJson().isEmpty() ? new Frame() : new Frame(page.getFrameJson());
        Layout layout = layoutFor(this, page);
        LayoutConfigurationManager style = LayoutConfigurationManager.sharedInstance();
        // A null language becomes an empty string for LocalizationHelper and the dialogs.
        String language = page.getLanguage() == null ? "" : page.getLanguage();
        // Pixels per dp, rounded to an integer: density 2.625 gives 3, so the header is
        // HEADER_HEIGHT * 3 pixels tall unless the layout resizes it.
        int dp = Math.round(getResources().getDisplayMetrics().density);

        // View tree: window holds root, and root holds a vertical column of header, WebView and
        // footer.
        ConstraintLayout window = new ConstraintLayout(this);
        final RoundedLayout root = new RoundedLayout(this);
        root.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);
        window.addView(root);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ConstraintLayout header = new ConstraintLayout(this);
        column.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutConfigure.HEADER_HEIGHT * dp));
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton closeButton = new ImageButton(this);
        closeButton.setContentDescription("close");
        // Close advances to the next page, exactly as the back key does.
        closeButton.setOnClickListener(v -> closePage());
        ConstraintLayout.LayoutParams closeParams = new ConstraintLayout.LayoutParams(LayoutConfigure.HEADER_HEIGHT * dp, LayoutConfigure.HEADER_HEIGHT * dp);
        closeParams.endToEnd = closeParams.topToTop = closeParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        header.addView(closeButton, closeParams);
        ImageButton backButton = null;
        // Only derived pages, made by template links, get a back button; it calls closePage, which
        // shows the original page when the link re-queued it after the derived one.
        if (Boolean.TRUE.equals(page.getIsDerived())) {
            backButton = new ImageButton(this);
            backButton.setContentDescription("back");
            backButton.setOnClickListener(v -> closePage());
            ConstraintLayout.LayoutParams backParams = new ConstraintLayout.LayoutParams(LayoutConfigure.HEADER_HEIGHT * dp, LayoutConfigure.HEADER_HEIGHT * dp);
            backParams.startToStart = backParams.topToTop = backParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            header.addView(backButton, backParams);
        }

        // The previous page's WebView is detached and destroyed before its replacement is built.
        destroyWebView(shownWebView);
        WebView webView = new WebView(this);
        shownWebView = webView;
        // Height 0 with weight 1 lets the WebView take all the height left between header and
        // footer.
        column.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        ConstraintLayout footer = new ConstraintLayout(this);
        column.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Cleared so that closePage never reads the previous page's checkbox.
        hideCheckBox = null;
        if (frame.isHideCheckbox()) {
            // With the checkbox hidden, the footer is gone and hideCheckBox stays null, so closing
            // never calls setHide.
            footer.setVisibility(View.GONE);
        } else {
            hideCheckBox = new CheckBox(this);
            hideCheckBox.setText(LocalizationHelper.CheckBoxTitle(language));
            ConstraintLayout.LayoutParams checkParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkParams.startToStart = checkParams.topToTop = checkParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            footer.addView(hideCheckBox, checkParams);
        }

        // Configuration styling applies only when layoutFor found a configuration; the frame
        // values below apply either way.
        if (layout != null) {
            style.setBackgroundColor(this, window, layout.getWindow());
            style.setBackgroundImage(this, window, layout.getWindow());
            style.setMargin(root, layout.getRoot(), Direction.ALL);
            style.setPadding(root, layout.getRoot());
            style.setBackgroundColor(this, root, layout.getRoot());
            style.setBackgroundImage(this, root, layout.getRoot());
            style.setCornerWithBorder(root, layout.getRoot());
            style.setSize(header, layout.getHeader(), SizeType.HEIGHT);
            style.setPadding(header, layout.getHeader());
            style.setBackgroundColor(this, header, layout.getHeader());
            style.setBackgroundImage(this, header, layout.getHeader());
            style.setSize(closeButton, layout.getCloseButton(), SizeType.BOTH);
            style.setMargin(closeButton, layout.getCloseButton(), Direction.RIGHT);
            style.setImage(this, closeButton, layout.getCloseButton().getImage());
            if (backButton != null) {
                style.setSize(backButton, layout.getBackButton(), SizeType.BOTH);
                style.setMargin(backButton, layout.getBackButton(), Direction.LEFT);
                style.setImage(this, backButton, layout.getBackButton().getImage());
            }
            styleLabel(title, layout.getTitleLabel());
            style.setImage(this, title, layout.getTitleImage().getImage());
            style.setPadding(webView, layout.getWebView());
            style.setBackgroundColor(this, webView, layout.getWebView());
            style.setSize(footer, layout.getFooter(), SizeType.HEIGHT);
            style.setPadding(footer, layout.getFooter());
            style.setBackgroundColor(this, footer, layout.getFooter());
            style.setBackgroundImage(this, footer, layout.getFooter());
            if (hideCheckBox != null) {
                styleCheckbox(hideCheckBox, layout.getShowCheckbox());
                Checkbox checkbox = layout.getShowCheckbox();
                // Custom checkbox images are used only when both states are named; each name is
                // looked up as a drawable resource.
                if (!isEmpty(checkbox.getCheckedImage()) && !isEmpty(checkbox.getUncheckedImage())) {
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[] {android.R.attr.state_checked}, drawable(checkbox.getCheckedImage()));
                    states.addState(new int[0], drawable(checkbox.getUncheckedImage()));
                    hideCheckBox.setButtonDrawable(states);
                }
                style.setMargin(hideCheckBox, layout.getShowCheckbox(), Direction.LEFT);
            }
        }

        // the promotion's own frame comes over the configuration
        setColor(window, frame.getWindowBackgroundColor());
        // setColor skips empty values, so the configuration's colors stay where the frame gives
        // none; an unparseable color becomes transparent.
        setColor(root, frame.getFrameBackgroundColor());
        setColor(header, frame.getHeaderBackgroundColor());
        if (!isEmpty(frame.getTitleText())) {
            title.setText(frame.getTitleText());
        }
        if (!isEmpty(frame.getTitleTextColor())) {
            // An unparseable color keeps the current text color.
            title.setTextColor(parseColor(frame.getTitleTextColor(), title.getCurrentTextColor()));
        }
        if (hideCheckBox != null && !isEmpty(frame.getCheckboxTextColor())) {
            hideCheckBox.setTextColor(parseColor(frame.getCheckboxTextColor(), hideCheckBox.getCurrentTextColor()));
        }
        // Fetched asynchronously; when it arrives it replaces root's background, including any
        // color set above. Skipped when the cache was never created.
        if (!isEmpty(frame.getBackgroundImage()) && ImageCacheManager.getInstance() != null) {
            ImageCacheManager.getInstance().getDrawable(frame.getBackgroundImage(), new NetworkManager.OnNetworkResultListener<Drawable>() {
                @Override
                public void onResult(Drawable response) {
                    root.setBackground(response);
                }

                @Override
                public void onFail(Exception e) {
                    Log.w(TAG, "frame background not loaded: " + e);
                }
            });
        }

        // JavaScript and DOM storage are on for the promotion pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Every navigation inside the page goes through handleUrl; returning true stops the
        // WebView from loading the URL.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        // JavaScript dialogs are shown in the page's language.
        webView.setWebChromeClient(new PageDialogs(language));
        // Replaces the whole view tree of the previous page.
        setContentView(window);
        // An unknown phase name makes valueOf throw, and showNext catches that and reports it as a
        // failure.
        webView.loadUrl(NetworkManager.getInstance().getWebViewUrl(Promotion.Phase.valueOf(page.getPhase()), page.getWebViewReq()));
    }

    /** Handles a link the page opens; true when the page must not load it itself. */
    private boolean handleUrl(String url) {
        // Three cases: LINE_SCHEME links are handled as commands; no scheme, or a scheme in
        // ALLOW_SCHEMES (compared lower-cased), loads in the WebView; any other scheme is not
        // loaded and goes to the handler as a HOST_LINK event carrying the whole URL.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (LinkActionManager.LINE_SCHEME.equals(scheme)) {
            handleLineLink(uri, url);
            return true;
        }
        if (scheme == null || LinkActionManager.ALLOW_SCHEMES.contains(scheme.toLowerCase())) {
            return false;
        }
        notifyHandler(LinkActionManager.HOST_LINK, url);
        return true;
    }

    private void handleLineLink(Uri uri, String url) {
        // A missing host becomes an empty string, which falls to the default case: the handler is
        // told, and nothing else happens.
        String host = uri.getHost() == null ? "" : uri.getHost();
        // The close host closes the page without telling the handler.
        if (LinkActionManager.HOST_CLOSE.equals(host)) {
            closePage();
            return;
        }
        // Every other host, known or not, is reported to the handler before any action is taken.
        notifyHandler(host, url);
        // Each flag is true only when its query value is "true", ignoring case; an absent
        // parameter means false.
        boolean closeCurrentWindow = "true".equalsIgnoreCase(uri.getQueryParameter(LinkActionManager.CLOSE_CURRENTWINDOW));
        boolean closeAfterLaunch = "true".equalsIgnoreCase(uri.getQueryParameter(LinkActionManager.CLOSE_AFTERLAUNCH));
        try {
            switch (host) {
                case LinkActionManager.HOST_LINK:
                case LinkActionManager.HOST_VIDEOLINK:
                    // Both open the url query parameter; an empty one does nothing.
                    openLink(uri.getQueryParameter("url"));
                    break;
                case LinkActionManager.HOST_APPLINK:
                    // Tries the ANDROID_SCHEME parameter first and falls back to GOOGLEPLAY_URL
                    // when that parameter is missing or nothing opens it.
                    if (!openLink(uri.getQueryParameter(LinkActionManager.ANDROID_SCHEME))) {
                        openLink(uri.getQueryParameter(LinkActionManager.GOOGLEPLAY_URL));
                    }
                    break;
                case LinkActionManager.HOST_TEMPLATELINK:
                    // Inserts the derived page after current and, unless closeCurrentWindow is
                    // set, the original again after that, then shows the derived page. Example:
                    // pages [A, B] at A become [A, A', A, B], so closing A' returns to A; with
                    // closeCurrentWindow they become [A, A', B]. The return skips the close flags
                    // below.
                    WebViewParam page = pages.get(current);
                    pages.add(current + 1, derivedPage(page, uri));
                    if (!closeCurrentWindow) {
                        pages.add(current + 2, page);
                    }
                    showNext();
                    return;
                default:
                    // Unknown hosts do nothing more, and their close flags are ignored.
                    return;
            }
        } catch (Exception e) {
            // A failed launch is only logged; the close flags below still apply.
            Log.e(TAG, "link failed: " + url, e);
        }
        if (closeAfterLaunch) {
            // closeAfterLaunch wins over closeCurrentWindow. Moving current past the end makes a
            // later back press hit closePage's range check, and the navigation ends without the
            // hide checkbox or a close event.
            current = pages.size();
            finishNavigation(null);
        } else if (closeCurrentWindow) {
            // Closes like the close button, so the hide checkbox and the close event apply.
            closePage();
        }
    }

    private boolean openLink(String link) {
        // Returns true once something took the link: LinkActionManager first, then a plain
        // ACTION_VIEW intent, whose startActivity throws when no app handles it.
        if (isEmpty(link)) {
            return false;
        }
        try {
            LinkActionManager.openDeeplink(this, link);
            return true;
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return true;
            } catch (Exception notOpened) {
                Log.w(TAG, "no app opens " + link);
                return false;
            }
        }
    }

    private static WebViewParam derivedPage(WebViewParam page, Uri link) {
        // Copies the original request, replacing templateId with the link's TEMPLATE_ID parameter
        // (null when absent); null screen sizes become 0 and a null scale becomes 1.
        WebViewReq req = page.getWebViewReq();
        WebViewReq derivedReq = WebViewReq.builder()
                .trigger(req.getTrigger())
                .promotionId(req.getPromotionId())
                .advertisingId(req.getAdvertisingId())
                .language(req.getLanguage())
                .osType(req.getOsType())
                .country(req.getCountry())
                .screenWidth(req.getScreenWidth() == null ? 0L : req.getScreenWidth())
                .screenHeight(req.getScreenHeight() == null ? 0L : req.getScreenHeight())
                .appId(req.getAppId())
                .userKey(req.getUserKey())
                .appVersion(req.getAppVersion())
                .templateId(link.getQueryParameter(LinkActionManager.TEMPLATE_ID))
                .scale(req.getScale() == null ? 1f : req.getScale())
                .build();
        // The frame type comes from the link when given, else from the original page; isDerived
        // marks the page for a back button.
        String frameType = link.getQueryParameter(LinkActionManager.FRAME_TYPE);
        return WebViewParam.builder()
                .webViewReq(derivedReq)
                .placement(page.getPlacement())
                .promotionId(page.getPromotionId())
                .frameJson(page.getFrameJson())
                .frameType(isEmpty(frameType) ? page.getFrameType() : frameType)
                .templateType(page.getTemplateType())
                .defaultLanguage(page.getDefaultLanguage())
                .orientation(page.getOrientation())
                .phase(page.getPhase())
                .language(page.getLanguage())
                .isDerived(true)
                .build();
    }

    private Drawable drawable(String name) {
        // The name is looked up as a drawable in this package; an unknown name gives id 0,
        // getDrawable throws Resources.NotFoundException, and the page fails in showNext.
        return getResources().getDrawable(getResources().getIdentifier(name, "drawable", getPackageName()), getTheme());
    }

    private void notifyHandler(String event, String data) {
        // The handler is optional; events are open, close, a link host or HOST_LINK, each with a
        // promotion id or a URL.
        WebUIEventHandler handler = PionPRWebUIEventHandlerManager.getHandler();
        if (handler != null) {
            handler.onWebUIEvent(event, data);
        }
    }

    private static void styleLabel(TextView view, Label label) {
        // A null label leaves the view as built; each attribute applies only when set, a size only
        // when above 0 (in sp), and only "bold" changes the typeface.
        if (label == null) {
            return;
        }
        if (!isEmpty(label.getText())) {
            view.setText(label.getText());
        }
        if (!isEmpty(label.getTextColor())) {
            view.setTextColor(parseColor(label.getTextColor(), view.getCurrentTextColor()));
        }
        if (label.getTextSize() != null && label.getTextSize() > 0) {
            view.setTextSize(label.getTextSize());
        }
        if ("bold".equalsIgnoreCase(label.getTextStyle())) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private static void styleCheckbox(CheckBox view, Checkbox checkbox) {
        // Follows the same rules as styleLabel, without setting text.
        if (checkbox == null) {
            return;
        }
        if (!isEmpty(checkbox.getTextColor())) {
            view.setTextColor(parseColor(checkbox.getTextColor(), view.getCurrentTextColor()));
        }
        if (checkbox.getTextSize() != null && checkbox.getTextSize() > 0) {
            view.setTextSize(checkbox.getTextSize());
        }
        if ("bold".equalsIgnoreCase(checkbox.getTextStyle())) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private static void setColor(View view, String color) {
        // A null or empty color keeps the current background; for example "#FF0000" sets red,
        // while "#12" cannot be parsed and makes it transparent.
        if (!isEmpty(color)) {
            view.setBackgroundColor(parseColor(color, Color.TRANSPARENT));
        }
    }

    private static int parseColor(String color, int fallback) {
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a few color names and throws
        // IllegalArgumentException otherwise, which yields the fallback.
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void destroyWebView(WebView view) {
        if (view == null) {
            return;
        }
        // The WebView is removed from its parent before destroy, as WebView.destroy expects.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
    }

    /** The page's JavaScript alert, confirm and prompt, as dialogs in the page's language. */
    private final class PageDialogs extends WebChromeClient {
        private final String language;

        PageDialogs(String language) {
            this.language = language;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView the dialog is handled here; setCancelable(false)
            // leaves the buttons as the way to settle the JsResult.
            new AlertDialog.Builder(NavigationActivity.this)
                    .setTitle(LocalizationHelper.DialogTitle.Alarm(language))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(LocalizationHelper.Button.Ok(language), (dialog, which) -> result.confirm())
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(NavigationActivity.this)
                    .setTitle(LocalizationHelper.DialogTitle.Confirm(language))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(LocalizationHelper.Button.Yes(language), (dialog, which) -> result.confirm())
                    .setNegativeButton(LocalizationHelper.Button.No(language), (dialog, which) -> result.cancel())
                    .show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // Pre-filled with the default value; Ok returns the edited text and No cancels.
            final EditText input = new EditText(NavigationActivity.this);
            input.setText(defaultValue);
            new AlertDialog.Builder(NavigationActivity.this)
                    .setTitle(LocalizationHelper.DialogTitle.Input(language))
                    .setMessage(message)
                    .setView(input)
                    .setCancelable(false)
                    .setPositiveButton(LocalizationHelper.Button.Ok(language), (dialog, which) -> result.confirm(input.getText().toString()))
                    .setNegativeButton(LocalizationHelper.Button.No(language), (dialog, which) -> result.cancel())
                    .show();
            return true;
        }
    }
}
