/*
 * Shows one post in a scroll-aware WebView: it builds the post URL with tracking, country,
 * login-state and vote parameters, loads it at most once per instance, and routes every navigation
 * through WebClient. Lifecycle order matters: onCreate reads the arguments, a subclass must call
 * setupView with its inflated layout before onStart (onStart, onStop and the clients all use
 * webView), and onResume or onBecomeVisible then triggers loadIfNeeded. ChromeClient handles
 * fullscreen video through the host's container and a console-message channel from page scripts.
 * Flags such as clearHistoryPending, reloadPending and pageLoaded are shared between the fragment
 * and both clients, and page-down requests arrive as local broadcasts filtered by position.
 */
package com.garvonor.app.posts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AudienceMeasurementTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.ConnectActivity;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.BundleKeys;
import com.garvonor.app.common.CacheUtils;
import com.garvonor.app.util.WebViewListenToScroll;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.PostContentItem;
import com.garvonor.data.model.dataItems.RecommendationDataItem;
import com.quantum.ftb90.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Subclasses supply the interactive bar visibility, viewport offset, content loading and
 * login-state policy; this base class owns the WebView, URL building and navigation routing.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class PostPageFragmentAbstract extends Fragment implements WebViewListenToScroll.ScrollListener {

    protected View rootView;
    private ViewGroup customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    protected WebViewListenToScroll webView;
    protected View customView;
    protected View emptyView;
    private ChromeClient chromeClient;
    /**
     * Index of this post in the list; onResume compares it with
     * PostsContainerFragment.currentPosition, and PageDownReceiver compares it with the broadcast
     * extra.
     */
    protected int position;
    /**
     * Current page URL: set by prepareUrl, rewritten by buildUrl and replaced by loadInWebview;
     * used for the cookie, the interactive bar check and the Facebook login redirect reload.
     */
    private String url;

    protected PostContentItem postItem;
    protected PostHost host;
    protected AppPreferences userSession;
    protected View progressBar;
    /**
     * Taken from the "scroll_down" argument; consumed by a single pageDown after the first
     * finished load that passes the null checks.
     */
    private boolean scrollDownOnLoad;
    /**
     * Set by reloadWithLoginState; onPageFinished clears it and calls reload, so exactly one extra
     * reload follows.
     */
    private boolean reloadPending;

    /**
     * Set only on the first onPageStarted; used for the load-time event and onInvalidated's 2000
     * ms check.
     */
    private long pageStartTime;

    private boolean clearHistoryPending;

    /**
     * Set in onPause and cleared in onResume, so a resume that follows a pause never calls
     * loadContent.
     */
    private boolean resumedFromPause;

    /**
     * Load request flag; loadIfNeeded always clears it, whether or not it loads.
     */
    protected boolean shouldLoad;

    protected boolean resumed;

    /**
     * Once true, loadIfNeeded never loads or reports again for this instance.
     */
    protected boolean statsSent;

    private PageDownReceiver pageDownReceiver;
    /**
     * URL as first built in setupView; reloaded when a Facebook redirect lands on "_rdr#_=_".
     */
    private String originalUrl;

    /**
     * False from onPageStarted or an intercepted navigation until onPageFinished; also set true
     * when a link is handed to an external activity, since no page load follows.
     */
    private boolean pageLoaded;

    /**
     * Implemented by the containing fragment; isWithTopList is forwarded to the interactive bar
     * and getCustomViewContainer receives fullscreen video views.
     */
    public static interface PostHost {
        public boolean isWithTopList();

        public void setFullscreen(boolean enabled);

        public ViewGroup getCustomViewContainer();
    }

    /**
     * On tablets a configuration change requests a load, but loadIfNeeded ignores it once
     * statsSent is true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (userSession.isFromTablet()) {
            shouldLoad = true;
            loadIfNeeded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume and onPause, which call CookieSyncManager.getInstance() to
        // start and stop syncing.
        CookieSyncManager.createInstance(getActivity());
        initArguments();
    }

    /**
     * Requires non-null arguments. shouldLoad set here is recomputed in onResume.
     */
    protected void initArguments() {
        userSession = AppPreferences.getInstance(getActivity());
        postItem = new PostContentHelper().getPostFromBundle(getArguments());
        scrollDownOnLoad = getArguments().getBoolean("scroll_down", false);
        shouldLoad = true;
        position = getArguments().getInt("POSITION_OF_POST_IN_LIST");

    }

    /**
     * Order matters: the raw URL is prepared before buildUrl decorates it, originalUrl captures
     * the decorated form, and updateInteractiveBar runs last because it inspects the final url.
     */
    public void setupView(View rootView) {
        this.rootView = rootView;
        TypefaceManager.getInstance(getActivity()).applyToView(this.rootView);
        webView = (WebViewListenToScroll) rootView.findViewById(R.id.webview);
        webView.setScrollListener(this);
        prepareUrl();
        progressBar = rootView.findViewById(R.id.post_progress_bar);
        url = buildUrl(url);
        originalUrl = url;
        initWebView();
        updateInteractiveBar(rootView);

    }

    /**
     * API-backed items can carry a redirect-style or relative URL, which normalizeUrl turns into
     * an absolute address.
     */
    private void prepareUrl() {
        url = postItem.getTheUrlToLoad(getActivity());
        if (postItem.shouldGetItemFromApi())
            normalizeUrl();
    }

    /**
     * The bar is shown only for ArticleDataItem posts whose URL is on the app domain; otherwise
     * its container, if present in the layout, is hidden.
     */
    private void updateInteractiveBar(View rootView) {
        boolean shouldDisplayInteractiveBar = url.contains(Application.getDomain()) && postItem instanceof ArticleDataItem;
        if (shouldDisplayInteractiveBar) {
            showInteractiveBar();
        } else {
            if (rootView.findViewById(R.id.interactive_bar_container) != null) {
                rootView.findViewById(R.id.interactive_bar_container).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the post arguments into a new InteractiveBarFragment placed in the bar container;
     * with no host set yet the top-list flag defaults to false.
     */
    private void showInteractiveBar() {
        Bundle args = new Bundle();
        args.putString(BundleKeys.KEY_POST_URL, url);
        args.putString(BundleKeys.KEY_POST_INFO, getArguments().getString(BundleKeys.KEY_POST_INFO));
        args.putString(BundleKeys.KEY_POST_CONTENT, getArguments().getString(BundleKeys.KEY_POST_CONTENT));
        args.putString("KEY_REACTIONS_LIST", getArguments().getString("KEY_REACTIONS_LIST"));
        args.putString("url", getArguments().getString("url"));
        if (host == null) {
            args.putBoolean("KEY_IS_WITH_TOP_LIST", false);
        } else {
            args.putBoolean("KEY_IS_WITH_TOP_LIST", host.isWithTopList());
        }
        interactiveBarFragment = InteractiveBarFragment.newInstance(args);
        getChildFragmentManager().beginTransaction().replace(R.id.interactive_bar_container, interactiveBarFragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // WebView.onResume() is called through reflection
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        // Re-enables JavaScript, which onStop turns off.
        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setCookie(url, "skip_interstitial=1");
        configureWebView();
        // A new receiver is registered on each start and unregistered in onStop, keeping the two
        // calls paired.
        pageDownReceiver = new PageDownReceiver();
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(pageDownReceiver,
                        new IntentFilter("PERFORM_PAGE_DOWN"));
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // Example: argument true, no prior pause, position 3 and currentPosition 3 gives true, so
        // loadContent runs; any other position gives false and loadIfNeeded only clears the flag.
        shouldLoad = getArguments().getBoolean("SHOULD_LOAD_AFTER_CREATE") && !resumedFromPause
                && position == PostsContainerFragment.currentPosition;
        resumedFromPause = false;
        if (shouldLoad) {
            loadContent();
        }
        loadIfNeeded();
        resumed = true;
    }

    /**
     * Marks the pause so the next onResume does not reload content.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumedFromPause = true;
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Mirrors onStart: pauses the WebView, disables JavaScript, leaves any fullscreen video and
     * unregisters the page-down receiver.
     */
    @Override
    public void onStop() {
        // WebView.onPause() is called through reflection
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        webView.getSettings().setJavaScriptEnabled(false);
        if (customViewContainer != null) {
            chromeClient.onHideCustomView();
        }
        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(pageDownReceiver);
        super.onStop();
    }

    /**
     * webView becomes null here; WebClient.checkWebView logs and skips work for callbacks that
     * arrive afterwards.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Called when this page becomes the visible one; before the first onResume it only sets the
     * flag, which onResume then recomputes.
     */
    public void onBecomeVisible() {
        shouldLoad = true;
        if (resumed) {
            loadIfNeeded();
        }
    }

    /**
     * Loads the URL and reports the post view at most once per instance, because statsSent is
     * never reset here.
     */
    protected void loadIfNeeded() {
        if (shouldLoad && !statsSent) {
            loadUrl(url);
            AppUtils.reportPostView(postItem.getId(), userSession);
            statsSent = true;
        }
        shouldLoad = false;
    }

    /**
     * A direct link always takes precedence over the given URL, including URLs rebuilt by
     * reloadWithLoginState or loadInWebview.
     */
    protected void loadUrl(String url) {
        if (postItem.getDirectLinkUrl() != null) {
            webView.loadUrl(postItem.getDirectLinkUrl());
        } else {
            webView.loadUrl(url);
        }
    }

    private boolean isVoteUrl(String url) {
        return url.contains("&vote=");
    }

    public abstract boolean shouldAppendLoginState();

    /**
     * Relies on postItem being an ArticleDataItem with a pundit match; true only when a stored bet
     * exists for that match id.
     */
    private boolean hasPunditVote() {
        return AppPreferences.getInstance(getActivity()).getFtb90UserBets() != null &&
                AppPreferences.getInstance(getActivity()).getFtb90UserBets().get(
                        ((ArticleDataItem) postItem).getArticle().getPunditMatch().getMatchId()) != null;
    }

    /**
     * Runs on every onStart: content debugging is enabled outside prod on API 19+, third-party
     * cookies on API 21+, and page scripts reach JavaScriptInterface under the name "JSInterface".
     */
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        if (!Application.getDevLevel().equals("prod") && Build.VERSION.SDK_INT >= 19)
            WebView.setWebContentsDebuggingEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        JavaScriptInterface jsi = new JavaScriptInterface();
        webView.addJavascriptInterface(jsi, "JSInterface");
    }

    /**
     * Swaps whichever login hash the current URL carries for the one matching the account state,
     * e.g. "…/post#loggedout" becomes "…/post#loggedin" after login; a URL with neither hash is
     * loaded unchanged. The flags make onPageFinished clear history and reload once.
     */
    protected void reloadWithLoginState() {
        String url = webView.getUrl();
        String newFragment = Application.getTeamManager().hasAccount() ?
                loggedInHash : loggedOutHash;
        if (url.contains(loggedOutHash))
            url = url.replace(loggedOutHash, newFragment);
        else if (url.contains(loggedInHash))
            url = url.replace(loggedInHash, newFragment);

        clearHistoryPending = true;
        reloadPending = true;
        loadUrl(url);
    }

    private String buildUrl(String uri) {
        String url = uri;

        if (url.contains(Application.getDomain()) && !url.contains("app=1&ref=Android")) {
            url += (url.indexOf('?') > 0) ? "&" : "?";
            url += "app=1&ref=Android&app_name=" +
                    getResources().getString(R.string.app_name).toLowerCase() + "&utm_source=app";

            if (postItem.isFromPN())
                url += "&utm_medium=pn";
            else
                url += "&utm_medium=feed";

            url = appendCountryCode(url);

            // The environment rewrite runs before the mobile-host rewrite, so a mobile-host URL
            // ends on the www host even outside prod.
            if (!Application.getDevLevel().equals("prod") && !(postItem instanceof RecommendationDataItem))
                url = url.replace("www.matchnews", Application.getDevLevel() + ".matchnews");

            url = url.replace("m.matchnews", "www.matchnews");

        }
        // Login state and vote are appended for any URL the subclass opts into, on the app domain
        // or not.
        if (shouldAppendLoginState()) {
            url = appendVoteParam(url);
        }
        return url;
    }

    /**
     * Always uses "&", so it assumes buildUrl already started the query string; a null country
     * code adds nothing.
     */
    private String appendCountryCode(String url) {
        String countryCode = AppPreferences.getInstance(Application.getAppContext()).getCountryCode();
        if (countryCode != null) {
            url += "&countryCode=" + countryCode;
        }
        return url;
    }

    /**
     * The logged-in hash is appended without a presence check, while the logged-out hash is added
     * only if missing; the vote parameter is added once, from the stored bet for the article's
     * pundit match.
     */
    private String appendVoteParam(String url) {
        if (Application.getTeamManager().hasAccount()) {
            url += loggedInHash;
        } else {
            if (!url.contains(loggedOutHash)) url += loggedOutHash;
        }
        if (hasPunditVote() && !isVoteUrl(url)) {
            url += "&vote=" + AppPreferences.getInstance(getActivity())
                    .getFtb90UserBets().get(((ArticleDataItem) postItem).getArticle().getPunditMatch().getMatchId());
        }
        return url;

    }

    /**
     * Sets up both clients; must run before hideCustomView or onStop touch chromeClient.
     */
    protected void initWebView() {
        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
    }

    private void normalizeUrl() {
        int index = url.indexOf("url=");
        if (index > 0) {
            url = url.substring(index + 4);
        }

        if (!url.startsWith("http")) {
            String domain = String.format(Locale.US, "http://www.%s", Application.getDomain());
            url = (domain + (url.startsWith("/") ? url.substring(1) : url));
        }
    }

    public void hideView() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Safe to call with nothing shown; ChromeClient.onHideCustomView returns early when no custom
     * view is attached.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    /**
     * Methods are called by page scripts through the "JSInterface" bridge, on a WebView thread
     * rather than the UI thread.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void startVideo(String vid, String embedcode) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(vid));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }

        @JavascriptInterface
        public void reportSlideshowView(String postPageview) {
            CoolaDataAnalytics.trackPostPageviewFromJson(postPageview);
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.USER_SPECIFIC);
        }

        @JavascriptInterface
        public int getViewportTopOffset() {
            return getViewportOffset();
        }

    }

    /**
     * Handles fullscreen video and a console-message channel that page scripts use to send values
     * back to Java.
     */
    private class ChromeClient extends WebChromeClient {
        /**
         * First "java_call:" payload received; once set it is never reset here, so no further
         * follow-up scripts run and onPageFinished stops requesting the og:image.
         */
        private String pendingUrl;

        FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // JavaScript errors are reported to Crashlytics only when the preference is on, tagged
            // with the post id when known.
            if (userSession.isSendJsErrors() &&
                    consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                String message = consoleMessage.message()
                        + " -- From line "
                        + consoleMessage.lineNumber()
                        + " of "
                        + consoleMessage.sourceId();
                if (postItem != null && postItem.getId() != null)
                    message += " from post " + postItem.getId();
                Crashlytics.logException(new Throwable(message));
            }
            String msg = consoleMessage.message();
            boolean consoleCommandFound = false;
            // Payloads with the prefix are stripped of it; the first one is stored and triggers a
            // script that logs the reaction meta text back on the same channel. Returning true
            // suppresses default logging for these messages only.
            if (msg != null && msg.startsWith("java_call")) {
                msg = msg.replace("java_call:", "");
                if (pendingUrl == null) {
                    pendingUrl = msg;
                    webView.loadUrl("javascript:console.log('java_call:' + $('#reaction_meta').text())");
                }
                consoleCommandFound = true;
            }
            return consoleCommandFound;
        }

        /**
         * Only one custom view at a time: a second request is refused by immediately calling its
         * callback. Requires a host and an AppCompatActivity.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            AppUtils.setFullscreen((android.support.v7.app.AppCompatActivity) getActivity(), true);
            customViewContainer = host.getCustomViewContainer();
            view.setLayoutParams(fullscreenParams);
            customViewContainer.addView(view);
            customViewContainer.setVisibility(View.VISIBLE);
            customView = view;
            customViewCallback = callback;
        }

        /**
         * Does nothing unless a view is shown; the callback is notified last, after the container
         * is cleared and fullscreen is left.
         */
        @Override
        public void onHideCustomView() {
            if (customView == null || customViewContainer == null) return;

            AppUtils.setFullscreen((android.support.v7.app.AppCompatActivity) getActivity(), false);
            customViewContainer.removeAllViews();
            customViewContainer.setVisibility(View.GONE);
            customViewContainer = null;

            customView.setVisibility(View.GONE);
            customView = null;
            customViewCallback.onCustomViewHidden();

        }
    }

    /**
     * Tracks load timing, applies post-load steps and routes every navigation the page attempts.
     */
    private class WebClient extends WebViewClient {
        /**
         * Only the first page load is timed; an error also ends timing.
         */
        private boolean firstLoad = true;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoaded = false;
            progressBar.setVisibility(View.VISIBLE);
            if (firstLoad)
                pageStartTime = System.currentTimeMillis();
            // The user agent set for Twitter pages is never restored, so later loads keep it.
            if (url.contains("twitter.com")) {
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
            }
        }

        @Override
        public void onPageFinished(WebView view, String recivedUrl) {
            // The guarded steps run only with a non-null URL and a live WebView; the progress bar,
            // load time and og:image request run regardless.
            if (checkWebViewAndUrl(recivedUrl)) {
                if (clearHistoryPending) {
                    clearHistoryPending = false;
                    webView.clearHistory();
                }
                // reload triggers another onPageFinished, but the flag is already cleared so no
                // loop follows.
                if (reloadPending) {
                    reloadPending = false;
                    webView.reload();
                }
                if (webView != null)
                    webView.requestFocus();

                if (recivedUrl.contains("twitter.com"))
                    CookieManager.getInstance().setCookie(url, "expires=Sun, 17-Jan-2012 19:14:07 GMT");

                handleUrlFromFacebook(recivedUrl);

                if (recivedUrl.contains("http://fanawards.matchnews.example/"))
                    setInteractiveBarVisibility(View.GONE);

                sendAnalyticsByUrl(recivedUrl);

                if (scrollDownOnLoad) {
                    webView.pageDown(true);
                    scrollDownOnLoad = false;
                }
            }

            progressBar.setVisibility(View.GONE);
            setLoadTimeAnalytics();
            // When the post has no image URL and no console payload arrived yet, asks the page to
            // log its og:image through the java_call channel.
            if (chromeClient.pendingUrl == null && postItem.getImageUrl() == null) {
                view.loadUrl("javascript:console.log('java_call:' + $('[property=\"og:image\"]').attr('content'))");
            }
            pageLoaded = true;
        }

        /**
         * checkUrl runs first; each failing check logs to Crashlytics.
         */
        private boolean checkWebViewAndUrl(String recivedUrl) {
            return checkUrl(recivedUrl) && checkWebView();
        }

        private boolean checkWebView() {
            boolean webViewSeemsToInitiated = true;
            if (webView == null) {
                Crashlytics.logException(new Throwable("webView = null"));
                webViewSeemsToInitiated = false;
            }
            return webViewSeemsToInitiated;
        }

        private boolean checkUrl(String recivedUrl) {
            boolean seemsToBeValid = true;
            if (recivedUrl == null) {
                Crashlytics.logException(new Throwable("recivedUrl = null"));
                seemsToBeValid = false;

            }
            return seemsToBeValid;

        }

        /**
         * Hides the bar on Facebook or Twitter pages, or on app-domain pages reached with back
         * history; a Facebook redirect marker reloads originalUrl, a login success page reloads
         * the current url.
         */
        private void handleUrlFromFacebook(String recivedUrl) {
            if (recivedUrl.contains("facebook.com")
                    || recivedUrl.contains("twitter.com")
                    || (webView.canGoBack() && recivedUrl.contains(Application.getDomain()))) {
                setInteractiveBarVisibility(View.GONE);
                if (recivedUrl.contains("_rdr#_=_")) {
                    loadUrl(originalUrl);
                } else if (recivedUrl.contains("login_success.php?_rdr")) {
                    loadUrl(url);
                }
            } else {
                setInteractiveBarVisibility(View.VISIBLE);
            }

        }

        /**
         * Example: start at 1000 ms and finish at 3500 ms sends label "2500"; later pages send
         * nothing.
         */
        private void setLoadTimeAnalytics() {
            if (firstLoad) {
                firstLoad = false;
                int loadTime = (int) (System.currentTimeMillis() - pageStartTime);
                AnalyticsTracker.getInstance().trackEventWithLabel(
                        "Post Page",
                        "loadTime",
                        String.valueOf(loadTime));
            }
        }

        /**
         * The label is the fragment's url field, not the tweet address.
         */
        private void sendAnalyticsByUrl(String recivedUrl) {
            if (recivedUrl.contains("twitter.com"))
                AnalyticsTracker.getInstance().trackEventWithLabel("WebView", "User read tweet", url);
        }

        /**
         * Loads the bundled error page with "[msg]" replaced by the message and every "-1"
         * replaced by 2.6 times the viewport offset (offset 100 gives "260"); if the asset cannot
         * be read, the default handling runs.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            String msg = String.format(Locale.US, getResources().getString(R.string.connection_error), 201);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            AnalyticsTracker.getInstance().trackEventWithLabel(
                    "PostsFragment", "loadError" + errorCode, failingUrl);
            try {
                InputStream errorPage = getActivity().getAssets().open("error_page.html");
                String errorPageHtml = CacheUtils.readString(errorPage).
                        replace("[msg]", msg).replace("-1", Integer.toString((int) (2.6 * (float) getViewportOffset())));
                webView.loadDataWithBaseURL("file:///android_asset/", errorPageHtml, "text/html", "UTF-8", null);
            } catch (IOException e) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            setInteractiveBarVisibility(View.GONE);
            firstLoad = false;
        }

        /**
         * Opens ConnectActivity flagged as coming from the pundit web view.
         */
        public void handelConnectFromPunditWebView() {
            Intent i = new Intent(getActivity(), ConnectActivity.class);
            i.putExtra("from_main_activity", true);
            i.putExtra("key_from_pundit", true);
            startActivity(i);
        }

        /**
         * Stores the prediction under the article's pundit match id, persists the table and sends
         * the vote asynchronously; the stored table must be non-null.
         */
        public void handelUserVoteFromPunditWebView(String userPrediction) {
            Hashtable<Integer, String> userBets = AppPreferences.getInstance(getActivity()).getFtb90UserBets();
            userBets.put(((ArticleDataItem) postItem).getArticle().getPunditMatch().getMatchId(), userPrediction);
            AppPreferences.getInstance(getActivity()).setFtb90UserBets(userBets);
            new MatchBettingHelper.VoteRecorder().execute(
                    ((ArticleDataItem) postItem).getArticle().getPunditMatch().getMatchId() + "", userPrediction);

        }

        /**
         * Returning true stops the WebView's own navigation. Login and vote pseudo-URLs are
         * handled natively, login-hash URLs are loaded and also left to the WebView, in-app URLs
         * are rebuilt and loaded, about:blank is allowed, and anything else opens externally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            updateGlobalVariablesOnShouldOverrideUrlLoading(url);
            if (url.equals(loginUrl)) {
                handelConnectFromPunditWebView();
            } else if (url.contains(voteUrlPrefix)) {
                addVoteHashParamIfNeeded(webView, url);
            } else if (url.contains(loggedInHash) ||
                    url.contains(loggedOutHash)) {
                loadUrl(url);
                return false;
            } else if (shouldOpenUrlOnAppPostPageWebview(url)) {
                loadInWebview(url);
                return true;
            } else if (url.equals("about:blank")) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
                pageLoaded = true;
            }

            return true;
        }

        /**
         * Example: a URL ending in "2/" records "2". Skipped when the current page already carries
         * a vote parameter.
         */
        private void addVoteHashParamIfNeeded(WebView webView, String url) {
            if (!webView.getUrl().contains("&vote=")) {
                clearHistoryPending = true;
                // the vote value is the second-to-last character of the url
                handelUserVoteFromPunditWebView(url.substring(url.length() - 2, url.length() - 1));
            }
        }

        private void updateGlobalVariablesOnShouldOverrideUrlLoading(String url) {
            pageLoaded = false;
        }

        /**
         * The rebuilt URL becomes the fragment's url, so later cookie, analytics and redirect
         * handling use it.
         */
        protected void loadInWebview(String url) {
            url = buildUrl(url);
            loadUrl(url);
            PostPageFragmentAbstract.this.url = url;
        }

        /**
         * In-app when the post is an article and the link is on the app site, the link is
         * Facebook, the post is a recommendation, it is Twitter with no back history, or the post
         * has a direct link.
         */
        private boolean shouldOpenUrlOnAppPostPageWebview(String url) {
            return (url.contains("matchnews.example/") && postItem instanceof ArticleDataItem) ||
                    url.contains("facebook.com") ||
                    postItem instanceof RecommendationDataItem ||
                    (!webView.canGoBack() && url.contains("twitter.com")) ||
                    postItem.getDirectLinkUrl() != null;
        }
    }

    protected abstract void setInteractiveBarVisibility(int visibility);

    public abstract void refreshContent();

    protected abstract void onPageDownRequested();

    /**
     * Null after onDestroy.
     */
    public WebView getWebView() {
        return webView;
    }

    public void setPostHost(PostsContainerFragment host) {
        this.host = host;
    }

    /**
     * The scroll callbacks are empty here; subclasses override the ones they need.
     */
    @Override
    public void onScrollY(int movement) {
    }

    @Override
    public void onBottomReached() {
    }

    @Override
    public void onScrollUp() {
    }

    @Override
    public void onHeightSufficient() {
    }

    @Override
    public void onScrolledToTop() {
    }

    @Override
    public void onPullToClose() {
    }

    /**
     * Hides the progress bar once more than 2000 ms have passed since the first page start; with
     * no page started, pageStartTime is 0 and the bar hides at once.
     */
    @Override
    public void onInvalidated() {
        if (System.currentTimeMillis() - pageStartTime > 2000) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Page-down broadcasts reach every registered page; only the one whose position matches the
     * extra scrolls. The intent must carry extras.
     */
    private class PageDownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (position == intent.getExtras().getInt(BundleKeys.KEY_POST_POSITION)) {
                onPageDownRequested();
                webView.pageDown(true);
            }
        }

    }

    public abstract void refreshData();

    protected abstract int getViewportOffset();

    /**
     * Pseudo-URLs and hashes matched in shouldOverrideUrlLoading, buildUrl and
     * reloadWithLoginState; the login URL must match exactly, the vote prefix only as a substring.
     */
    private final String voteUrlPrefix = "http://app.matchnews.interaction.vote.";
    private final String loginUrl = "http://app.matchnews.interaction.login/";
    private final String loggedInHash = "#loggedin";
    private final String loggedOutHash = "#loggedout";
    /**
     * Set by showInteractiveBar; stays null when the bar is not shown.
     */
    protected InteractiveBarFragment interactiveBarFragment;

    public abstract boolean isFullScreen();

    public abstract void loadContent();
}
