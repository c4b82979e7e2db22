/*
 * Provides a shared base for dialog fragments. A subclass inflates its layout through inflateView,
 * which records the screen name and applies the typeface manager to the view tree, and it may
 * build a borderless dialog through createDialog. onAttach requires the host to implement
 * FragmentStateListener and caches the host, preferences, AQuery, Gson and data manager that the
 * getters return. Between onStart and onStop a local "key_close_fragment" broadcast removes the
 * fragment through closeFragment, which then notifies the listener. onStart reports the screen
 * name stored by inflateView, so inflateView has to run before the fragment starts.
 */
package com.garvonor.app;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.garvonor.app.common.AppUtils;
import com.quantum.ftb90.R;

public abstract class BaseFragment extends android.support.v4.app.DialogFragment {

    private View rootView;
    private AppPreferences adSettings;
    private AQuery aQuery;
    private String screenName;
    private FragmentStateListener listener;
    private android.support.v4.app.FragmentActivity host;
    private com.garvonor.data.GarvonorClient dataManager;
    private Gson gson;
    private Dialog dialog;
    /**
     * Set from the "KEY_IS_POST_FROM_PN" extra of the close broadcast, and false when that extra
     * is absent; protected so subclasses can read it.
     */
    protected boolean isFromPushNotification = false;

    protected void inflateView(LayoutInflater inflater, ViewGroup container, int layoutId, String screenName) {
        // The view is inflated without attaching it to container; the framework attaches it once
        // the caller returns it from onCreateView.
        rootView = inflater.inflate(layoutId, container, false);
        this.screenName = screenName;
        AppUtils.initScreenMetrics();
        TypefaceManager.getInstance((Context) getActivity())
                .applyToView(rootView);
    }

    /**
     * The layout must contain views with the ids close and dialog_view, because both are looked up
     * and used without a null check. The title feature is requested before setContentView because
     * window features have to be requested before content is set. The dialog is kept in a field so
     * that dismissDialog can reach it.
     */
    protected Dialog createDialog(int rootViewID) {
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(rootViewID);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(false);
            }
        });
        TypefaceManager.getInstance((Context) getActivity())
                .applyToView(dialog.findViewById(R.id.dialog_view));
        return dialog;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast assumes a support FragmentActivity, so another context type fails here before
        // the listener check runs.
        host = (android.support.v4.app.FragmentActivity) activity;
        // the host activity has to be notified when this fragment closes
        if (activity instanceof FragmentStateListener) {
            listener = (FragmentStateListener) activity;
        } else {
            // Failing at attach time lets closeFragment and dismissDialog call listener without
            // null checks.
            throw new ClassCastException(activity.toString() + " must implemenet FragmentStateListener");
        }
        adSettings = AppPreferences.getInstance(activity);
        aQuery = new AQuery(activity);
        gson = new Gson();
        dataManager = Application.getTeamManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().trackScreen(screenName);
        // A new receiver is created on each start and unregistered in onStop, which keeps
        // registrations paired across repeated start and stop cycles.
        closeReceiver = new CloseReceiver();
        android.support.v4.content.LocalBroadcastManager.getInstance(host)
                .registerReceiver(closeReceiver, new IntentFilter("key_close_fragment"));
    }

    @Override
    public void onStop() {
        android.support.v4.content.LocalBroadcastManager.getInstance(host).unregisterReceiver(closeReceiver);
        super.onStop();
    }

    public AppPreferences getAdSettings() {
        return adSettings;
    }

    public AQuery getAQuery() {
        return aQuery;
    }

    public android.support.v4.app.FragmentActivity getHostActivity() {
        return host;
    }

    public View getRootView() {
        return rootView;
    }

    public com.garvonor.data.GarvonorClient getDataManager() {
        return dataManager;
    }

    public Gson getGson() {
        return gson;
    }

    private CloseReceiver closeReceiver;

    // closes this fragment when a local "close" broadcast arrives
    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is stored before closeFragment runs, so it reflects the broadcast that
            // triggered this close.
            isFromPushNotification = intent.getBooleanExtra("KEY_IS_POST_FROM_PN", false);
            closeFragment();
        }

    }

    /**
     * With no attached activity nothing happens, and the listener gets no callback. For the
     * "matches" tag the shared selected match id is reset to "-1" before removal.
     * commitAllowingStateLoss lets the removal proceed even after the activity has saved its
     * state.
     */
    public void closeFragment() {
        if (getActivity() != null) {
            android.support.v4.app.FragmentTransaction transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            if (isMatchesTag()) {
                MainActivity.selectedMatchId = "-1";
            }
            transaction.setCustomAnimations(R.anim.slide_from_the_bottom, R.anim.slide_to_bottom);
            transaction.remove(this).commitAllowingStateLoss();
            listener.onFragmentClosed();
        }
    }

    private boolean isMatchesTag() {
        return null != getTag() && getTag().equals("matches");
    }

    public FragmentStateListener getListener() {
        return listener;
    }

    /**
     * The tablet flag comes from stored preferences. Only the tablet path touches the dialog
     * field, which requires createDialog to have run first. Other devices ask the listener to
     * close instead.
     */
    protected void dismissDialog(boolean smoothly) {
        if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
            dialog.dismiss();
        } else {
            listener.onCloseRequested();
        }
    }

    /**
     * onAttach enforces that the host activity implements these callbacks.
     */
    public interface FragmentStateListener {

        public void onFragmentClosed();

        public void onFragmentResumed();

        public void onCloseRequested();

    }

}
