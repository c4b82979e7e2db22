/*
 * Extends WebView to report scroll and size events to a single ScrollListener. The events are:
 * reaching the bottom or scrolling up, reaching the top, a pull-to-close near the top while
 * post-page closing is enabled, every scroll offset, a height drop of at least 200 pixels, and
 * invalidations once content has loaded. setScrollListener has to run before the view scrolls,
 * because onScrollChanged and pageUp call the listener directly.
 */
package com.garvonor.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewListenToScroll extends WebView {
    private ScrollListener scrollListener;
    private boolean isClosingPostPage;

    public WebViewListenToScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // getContentHeight is in unscaled content units, so it is multiplied by the zoom scale;
        // e.g. 1000 at scale 2.0 gives 2000, which an 800-pixel view scrolled to 1200 has exactly
        // reached.
        int webHeight = (int) Math.floor(getContentHeight() * getScale());
        int scrollViewHeight = getHeight() + getScrollY();
        // The bottom needs an exact match, and when it fires, the scroll-up check is skipped for
        // that event.
        if (webHeight - scrollViewHeight == 0) {
            scrollListener.onBottomReached();
        } else if (t > 0 && t < oldt){
            scrollListener.onScrollUp();
        }

        // The top and pull-to-close checks run independently of the branch above, so one scroll
        // event can trigger several callbacks.
        if (getScrollY() == 0) {
            scrollListener.onScrolledToTop();
        }

        // While scrolled less than 50 pixels with closing enabled, every scroll event calls
        // onPullToClose again.
        if(isClosingPostPage && getScrollY() < 50)
            scrollListener.onPullToClose();

        scrollListener.onScrollY(getScrollY());
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        // Fires when the view shrinks by at least 200 pixels from a known height, e.g. 1800 to
        // 1500; growth, or a first layout with old height 0, does not fire.
        if(oh > 0 && oh - h >= 200 && scrollListener != null)
            scrollListener.onHeightSufficient();
        super.onSizeChanged(w, h, ow, oh);
    }

    public void setIsClosingPostPage(boolean isClosingStatus) {
        isClosingPostPage = isClosingStatus;
    }

    @Override
    public boolean pageUp(boolean top) {
        // A page-up at the very top with closing enabled also counts as a pull to close.
        if(getScrollY() == 0 && isClosingPostPage)
            scrollListener.onPullToClose();
        return super.pageUp(top);
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Invalidations before the content has any height, or before a listener is set, are not
        // reported.
        if ( scrollListener != null && getContentHeight() > 0 ) {
            scrollListener.onInvalidated();
        }
    }

    public interface ScrollListener {
        public void onBottomReached();
        public void onScrollUp();
        public void onHeightSufficient();
        public void onScrollY(int scrollY);
        public void onScrolledToTop();
        public void onPullToClose();
        public void onInvalidated();
    }

}
