/*
 * Reports the visible item range, the total item count and an item height when scroll bounds
 * change.
 */
package com.garvonor.app.interfaces;

public interface ScrollBoundsListener {

    public void onBoundsChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount, int itemHeight);
}
