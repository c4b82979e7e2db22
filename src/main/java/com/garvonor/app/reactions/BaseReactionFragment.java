/*
 * Base for reaction pop-up fragments that close in response to a local broadcast carrying a touch
 * point. The host activity must implement ReactionListener, or attaching throws. While the
 * fragment is started it listens for the close action. sendCloseBroadcast posts the coordinates
 * and a close-anywhere flag, and the inner receiver unpacks them into onCloseRequested. That
 * method asks the subclass's hit test before telling the listener the pop-up is hidden and running
 * the subclass's exit animation. Subclasses also supply entry animation and placement, and
 * computeBottomOffset helps them position the pop-up against the content view's height.
 */
package com.garvonor.app.reactions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.Article;

public abstract class BaseReactionFragment extends Fragment {

    /**
     * Static, so all reaction fragments share one reference; each onCreate reassigns it from the
     * current activity.
     */
    protected static AppPreferences adSettings;

    protected ReactionListener listener;

    private CoordinateReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReactionListener) {
            listener = (ReactionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implemenet InteractiveChoiceFragmentListener.onShareListner");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adSettings = AppPreferences.getInstance(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver per start, paired with the unregister in onStop, means a stopped
        // fragment ignores close requests.
        receiver = new CoordinateReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("key_close_reaction_fragment"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

    }

    public static void sendCloseBroadcast(Context context, boolean closeAnywhere, int pointerCoordinateY, int pointerCoordinateX) {
        Intent intent = new Intent();
        // The action and extra keys must match the IntentFilter in onStart and the keys read in
        // CoordinateReceiver.
        intent.setAction("key_close_reaction_fragment");
        intent.putExtra("y_coordination", pointerCoordinateY);
        intent.putExtra("x_coordination", pointerCoordinateX);
        intent.putExtra("close_anywhere", closeAnywhere);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void onCloseRequested(boolean closeAnywhere, int pointerCoordinateY, int pointerCoordinateX) {
        // A true flag closes regardless of position; otherwise the pop-up closes only when
        // isTouchInside returns false.
        if (closeAnywhere || !isTouchInside(pointerCoordinateY, pointerCoordinateX)) {
            listener.onVisibilityChanged(false);

            animateOut();
        }
    }

    /**
     * Distance from the content bottom up to the opening point, plus a dp margin. Example: content
     * height 1000 px and y 600 with a margin converting to 20 px gives 1000 - 600 + 20 = 420. A
     * negative margin lowers the result.
     */
    protected float computeBottomOffset(int yCoordinateToOpenAt, int marginDp) {
        View v = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        int contentHeight = v.getBottom()-v.getTop();

        return contentHeight - yCoordinateToOpenAt + AppUtils.dpToPx(getActivity(), marginDp);
    }

    protected abstract boolean isTouchInside(int pointerCoordinateY, int pointerCoordinateX);

    protected abstract void animateIn();

    protected abstract void animateOut();

    protected abstract void adjustLayout(View layoutToPass);

    public interface ReactionListener {

        void onShare(Article article, int shareType, String imageUrl);

        void onVisibilityChanged(boolean visible);
    }


    private class CoordinateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0 and false, so a bare broadcast performs a hit test at
            // the origin.
            int pointerCoordinateY = intent.getIntExtra("y_coordination", 0);
            int pointerCoordinateX = intent.getIntExtra("x_coordination", 0);
            boolean closeAnywhere = intent.getBooleanExtra("close_anywhere", false);
            onCloseRequested(closeAnywhere,pointerCoordinateY,pointerCoordinateX);
        }
    }
}
