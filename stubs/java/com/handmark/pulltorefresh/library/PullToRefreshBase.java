// Stand-in for the pull-to-refresh widget base (com.handmark.pulltorefresh.library.PullToRefreshBase): a layout
// holding a header and the refreshable view. Pulling the view on past its start by enough calls the listener
// and shows "Refreshing"; onRefreshComplete ends the refresh. Only pulls from the start are handled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A pull past the touch slop becomes a drag only while the subclass reports it is ready for a pull
 * from the start; half the pulled distance sizes a text header, and releasing at 64 dp or more of
 * that calls the listener. isReadyForPullEnd is never called, unlike the library, whose modes also
 * allow pulls from the end and whose header is an animated loading layout.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final boolean vertical;
    private final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private final int refreshDistance;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialMotion;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(vertical ? LayoutParams.MATCH_PARENT : 0, vertical ? 0 : LayoutParams.MATCH_PARENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the header at once, where the library scrolls it back smoothly.
     */
    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            header.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialMotion = motion(event);
            beingDragged = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfPulled(event);
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = motion(event);
                return !refreshing && isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                if (beingDragged) {
                    showPull((int) ((motion(event) - initialMotion) / FRICTION));
                }
                return beingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && (motion(event) - initialMotion) / FRICTION >= refreshDistance) {
                    startRefresh();
                } else {
                    header.setVisibility(GONE);
                }
                return true;
        }
        return false;
    }

    private void startDragIfPulled(MotionEvent event) {
        if (!beingDragged && !refreshing && motion(event) - initialMotion > touchSlop && isReadyForPullStart()) {
            beingDragged = true;
        }
    }

    private void showPull(int distance) {
        header.setText(distance >= refreshDistance ? "Release to refresh" : "Pull to refresh");
        setHeaderSize(Math.max(0, distance));
    }

    private void startRefresh() {
        refreshing = true;
        header.setText("Refreshing...");
        setHeaderSize(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void setHeaderSize(int size) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (vertical) {
            params.height = size;
        } else {
            params.width = size;
        }
        header.setLayoutParams(params);
        header.setVisibility(VISIBLE);
    }

    private float motion(MotionEvent event) {
        return vertical ? event.getY() : event.getX();
    }
}
