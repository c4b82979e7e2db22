package com.garvonor.app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView that has ability to have pinnable views.
 */
public class PinnedSectionListView extends ListView {
    /**
     * Listener set from outside; it receives all scroll callbacks.
     */
    private AbsListView.OnScrollListener userScrollListener;
    /**
     * Wrapper scroll listener that forwards the callbacks to the outside listener
     * and manages the pinned header.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        // The outside listener runs first, so it sees every scroll even when the pinning logic
        // returns early.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // The adapter must implement PinnedAdapter. Any other adapter fails here with a
            // ClassCastException.
            PinnedAdapter adapter = (PinnedAdapter) view.getAdapter();
            // With no adapter or no visible rows there is nothing to pin.
            if (adapter == null || (visibleItemCount == 0)) return;

            // find first header over visible items
            int sectionPosition = findHeaderInRange(firstVisibleItem, visibleItemCount);
            // No header row is on screen, so the section is the one owning the first visible row.
            if (sectionPosition == -1) {
                // no header over visible items. trying to find first header above them
                sectionPosition = findHeaderPosition(firstVisibleItem);
                if (sectionPosition == -1) {
                    // no header till the current scroll position, returning
                    return;
                } else {
                    // header from above, managing it
                    if (currentHeader != null) {
                        // have some header in pinned state
                        if (currentHeader.position == sectionPosition) {
                            // our header in pinned state is the current one. just do nothing
                            headerOffset = 0;
                            return;
                        } else {
                            // we have pinned other header, releasing it
                            releaseHeader();
                        }
                    }
                    // creating it
                    createHeader(sectionPosition);
                    return;
                }
            } else {
                // we have header over visible items
                View header = view.getChildAt(sectionPosition - firstVisibleItem);
                int headerTop = header.getTop();
                int listPaddingTop = getListPaddingTop();
                if (currentHeader == null) {
                    // no header pinned, creating it
                    if (headerTop < listPaddingTop) {
                        createHeader(sectionPosition);
                    }
                    return;
                }

                if (sectionPosition == currentHeader.position) {
                    // While scrolling back, the pinned header's own row has come down below the
                    // top. Pin the previous section's header instead.
                    if (headerTop > listPaddingTop) {
                        // some header was pinned, but we want to scroll content more.
                        // just remove exist header, and then make search
                        releaseHeader();
                        sectionPosition = findHeaderPosition(sectionPosition - 1);
                        if (sectionPosition > -1) {
                            createHeader(sectionPosition);
                            // The previous header is shifted up so it is pushed out by the
                            // returning row. For example, top 30, padding 10 and height 50 give an
                            // offset of -30. The offset is clamped at 0, so it never drops below
                            // its slot.
                            headerTop = headerTop
                                    - listPaddingTop
                                    - currentHeader.view.getHeight();
                            if (headerTop > 0)
                                headerTop = 0;
                            headerOffset = headerTop;
                        }
                        return;
                    }
                } else {
                    // Bottom edge of the pinned header's slot, in list coordinates.
                    int currentHeaderBottom = listPaddingTop + currentHeader.view.getHeight();
                    if (headerTop < currentHeaderBottom) {
                        // The next header has passed the top, so it replaces the pinned one.
                        if (headerTop < listPaddingTop) {
                            // we must create new header, but current is still pinned
                            releaseHeader();
                            createHeader(sectionPosition);
                            return;
                        } else {
                            // current header is pushed by top to bottom header
                            headerOffset = headerTop - currentHeaderBottom;
                            return;
                        }
                    } else {
                        // bottom view is lower the current header bottom
                        headerOffset = 0;
                    }
                    return;
                }
            }
        }
    };

    /**
     * Current header in pinned state or null of no header is pinned at this time.
     */
    PinnedHeader currentHeader;

    /**
     * Released header whose view will be re-used when the next header is created.
     */
    PinnedHeader recycledHeader;

    /**
     * Offset by Y axis of current pinned header.
     */
    int headerOffset;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachScrollListener();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachScrollListener();
    }

    /**
     * Method instantiates new header by provided adapter position of that header.
     *
     * @param position header position in list adapter.
     */
    private void createHeader(int position) {
        // taking the recycled header, if any, so its view can be reused
        PinnedHeader header = recycledHeader;
        // The released header's view goes back to the adapter as convertView so it can be rebound,
        // not inflated again.
        View recycledHeaderView = header == null ? null : header.view;
        // nulling current recycled header. If we don't aquire it again, it won't be recycled next call
        recycledHeader = null;
        // creating new header view instance with recycled view instance if so
        View element = getAdapter().getView(position, recycledHeaderView, this);
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) element.getLayoutParams();
        int heightMode;
        // height value
        int height;
        // Without layout params, the header may be at most as tall as the list.
        if (lp == null) {
            heightMode = MeasureSpec.AT_MOST;
            height = getHeight();
        } else {
            heightMode = MeasureSpec.getMode(lp.height);
            height = MeasureSpec.getSize(lp.height);
        }
        // A plain pixel height carries no mode bits, so it reads as UNSPECIFIED and is measured at
        // exactly that size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightMode = MeasureSpec.EXACTLY;
        }
        // the header can't be taller than the list content area
        int maxHeight = getHeight()
                - getListPaddingTop()
                - getListPaddingBottom();
        if (height > maxHeight) {
            height = maxHeight;
        }
        // applying measures for just creating view instance.
        int ws = MeasureSpec.makeMeasureSpec(getWidth()
                - getListPaddingLeft() - getListPaddingRight(),
                MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(height, heightMode);
        element.measure(ws, hs);
        // The header is laid out at the origin. dispatchDraw translates it into place.
        element.layout(0, 0, element.getMeasuredWidth(), element.getMeasuredHeight());
        // A newly pinned header always starts unshifted.
        headerOffset = 0;
        if (header == null) {
            // no recycled header. Creating new one
            header = new PinnedHeader();
        }
        header.position = position;
        header.view = element;
        // we have new current header
        currentHeader = header;
    }

    /**
     * Releases the current header, keeping it for reuse.
     */
    private void releaseHeader() {
        // recycle current header
        recycledHeader = currentHeader;
        // purge current header
        currentHeader = null;
    }

    /**
     * @param start start of a search interval.
     * @param count Amount of elements in the search interval.
     * @return Index of pinned header over visible elements, or -1 if not exist.
     */
    private int findHeaderInRange(int start, int count) {
        // Tests view types of positions start to start + count - 1. A count of 0 returns -1.
        PinnedAdapter adapter = (PinnedAdapter) getAdapter();
        for (int i = 0; i < count; i++) {
            if (adapter.isItemPinned(adapter.getItemViewType(start + i)))
                return start + i;
        }
        return -1;
    }

    /**
     * @param position Any position in adapter.
     * @return Position, if item under position is pinned,
     * or first index above position of pinned item, or -1 if not found.
     */
    private int findHeaderPosition(int position) {
        PinnedAdapter adapter = (PinnedAdapter) getAdapter();
        // SectionIndexer adapters are tried first. Their answer is used only if that position is
        // really a pinned type.
        if (adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            int sectionPosition = indexer.getPositionForSection(indexer.getSectionForPosition(position));
            if (adapter.isItemPinned(adapter.getItemViewType(sectionPosition))) {
                return sectionPosition;
            }
        }
        // scanning upwards from the given position
        for (int i = position; i >= 0; i--) {
            if (adapter.isItemPinned(adapter.getItemViewType(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Attaching scroll listener.
     */
    private void attachScrollListener() {
        setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Only the internal listener reaches the ListView. Outside listeners are stored and
        // chained through it, so they cannot replace the pinning logic.
        if (listener == scrollListener) {
            super.setOnScrollListener(listener);
        } else {
            userScrollListener = listener;
        }
    }

    /**
     * After the state is restored, seeks the header for the first visible position and pins it.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Posting defers the work until after layout, when the first visible position and the
        // child views reflect the restored state.
        post(new Runnable() {
            @Override
            public void run() {
                if (null != getAdapter() && null != getContext()) {
                    int pos = getFirstVisiblePosition();
                    int position = findHeaderPosition(pos);
                    if (position != -1) {
                        // createHeader pins the header at offset 0, as the scroll logic does.
                        createHeader(position);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's header must not be drawn over the new data. Its view is kept and
        // offered to the new adapter as convertView on the next pin.
        releaseHeader();
        super.setAdapter(adapter);
    }

    /**
     * Draws the current pinned header, clipped to its place, on top of the list.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it stays on top of them.
        super.dispatchDraw(canvas);
        if (currentHeader != null) {
            int listPaddingLeft = getListPaddingLeft();
            int listPaddingTop = getListPaddingTop();
            View header = currentHeader.view;
            canvas.save();
            // Clipping to the header slot makes a negative offset slide the header out above the
            // top padding, rather than drawing over the padding.
            canvas.clipRect(listPaddingLeft,
                    listPaddingTop,
                    header.getWidth() + listPaddingLeft,
                    header.getHeight() + listPaddingTop
            );
            canvas.translate(listPaddingLeft, listPaddingTop + headerOffset);
            drawChild(canvas, currentHeader.view, getDrawingTime());
            canvas.restore();
        }
    }

    static class PinnedHeader {
        /**
         * Adapter position that refers to that header. To get access to header data, you should call {@link ListAdapter#getItem(int)}
         */
        public int position;
        /**
         * View of header. Stored to that variable for to not initialize it all over again from adapter.
         */
        public View view;
    }

    /**
     * Contract that should adapter follow, to have native pinned section functionality.
     */
    public interface PinnedAdapter extends ListAdapter {
        /**
         * Takes a view type, not a position. Every row of a pinned type can become a header.
         */
        public boolean isItemPinned(int viewType);
    }
}
