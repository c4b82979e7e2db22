/*
 * Shows a list of notifications, either as the fragment's own view or, on tablets, inside a
 * dialog. Both paths bind the progress bar and list, create the adapter, read the map of read post
 * ids and start a background load. The load tries the network, then the cache; if neither works it
 * closes the fragment or dismisses the dialog. Tapping a row passes the item to the host through
 * OnNotificationOpenListener, marks its post as read and redraws the list so that row turns grey.
 * The notifications field is written on the background thread and read by the adapter only after
 * it is attached in onPostExecute.
 */
package com.garvonor.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.FeedFilter;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.data.ApiClient;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.Notifications;
import com.quantum.ftb90.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class NotificationsFragment extends BaseFragment {
    /**
     * Shared instance handed out by getInstance; onDestroy clears it only while it still refers to
     * the fragment being destroyed.
     */
    private static NotificationsFragment instance;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Filled by the background load and read by the adapter; the adapter is attached to the list
     * only after a fetch has assigned it.
     */
    private Notifications notifications;
    private NotificationsLoadTask loadTask;
    private NotificationsAdapter adapter;
    private Dialog notificationsDialog;
    /**
     * Keyed by post id; a row counts as read when its id is present, whatever the stored Boolean
     * is.
     */
    private HashMap<String, Boolean> readPostIds;
    private OnNotificationOpenListener notificationOpenListener;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // OnNotificationOpenListener.
        this.notificationOpenListener = (OnNotificationOpenListener) context;
    }

    @Override
    public void onDestroy() {
        // Keeps an older fragment's destroy from clearing a newer instance that getInstance has
        // already created.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    /**
     * Lazily created and then reused, so the same fragment object (and its fields) is
     * returned on later calls until that fragment is destroyed.
     */
    public static NotificationsFragment getInstance() {
        if (instance == null) {
            instance = new NotificationsFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.NOTIFICATION);

        // On tablets the list is built in onCreateDialog, so only the base view is returned here.
        if(AppPreferences.getInstance(getActivity()).isFromTablet()){
            //async loading after dialog is created
            return super.onCreateView(inflater, container, savedInstanceState);
        } else{
            inflateView(inflater, container, R.layout.notifications_fragment, "Notifications");
            getActivity().setTitle(getActivity().getResources().getString(R.string.notifictions));
            bindViews(getRootView());

            setupList();
            return getRootView();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(AppPreferences.getInstance(getActivity()).isFromTablet()){
            // Views are looked up inside the dialog's dialog_view rather than in a fragment root
            // view.
            notificationsDialog = createDialog(R.layout.notifications_fragment);
            View view = notificationsDialog.findViewById(R.id.dialog_view);
            bindViews(view);
            setupList();
            return notificationsDialog;
        }
        else{
            return super.onCreateDialog(savedInstanceState);
        }
    }

    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        listView = (ListView) view.findViewById(R.id.notifications_list);
    }

    private void setupList(){
        adapter = new NotificationsAdapter();
        readPostIds = getAdSettings().getPostIdList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(AppPreferences.getInstance(getActivity()).isFromTablet()){
                    // On tablets the list lives in the dialog, so the dialog is dismissed before
                    // the notification is opened.
                    notificationsDialog.dismiss();
                }
                onNotificationClick(parent, position, view);
            }

        });
        loadNotifications();
    }


    private void onNotificationClick(AdapterView<?> parent, int position, View view) {

        Notifications.Notification notification = (Notifications.Notification) parent.getItemAtPosition(position);
        // Window position of the row's thumbnail; its y value is shifted up by the result of
        // AppUtils.dpToPx for 65 before it goes into the FeedFilter.
        int[] location = new int[2];
        View titleView = view.findViewById(R.id.notification_img);
        titleView.getLocationInWindow(location);
        location[1] -= AppUtils.dpToPx(getActivity(), 65.0F);

        notificationOpenListener.openNotification(notification.getUrl(), notification.getPostId(), notification.getMsg(), notification.getDirectUrl(),
                new FeedFilter(location, titleView));

        // The post is marked read through AppUtils, then the map is read again and the rows
        // redrawn so this row takes the grey colours.
        AppUtils.markPostAsRead(notification.getPostId(), getAdSettings());
        readPostIds = getAdSettings().getPostIdList();
        adapter.notifyDataSetChanged();

        // track
        AnalyticsTracker.getInstance().trackEventWithLabel("Notifications",
                "User Open Notification",
                notification.getUrl());

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when the last task was cancelled, which onStop does if the task was still
        // running; a finished load is not repeated.
        if (loadTask != null && loadTask.isCancelled()) {
            loadNotifications();
        }
    }

    @Override
    public void onStop() {
        // A running load is cancelled with interruption; a cancelled AsyncTask does not call
        // onPostExecute, so the views are not touched after stop.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onStop();
    }

    private void loadNotifications() {
        loadTask = new NotificationsLoadTask();
        TaskRunner.execute(loadTask, new Void[0]);
    }

    private class NotificationsLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * True only when the network failed but the cache read succeeded; onPostExecute then shows
         * the list in spite of the error.
         */
        private boolean fromCache;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result;
            GarvonorClient client = Application.getTeamManager();
            try {
                // Only a network success returns true; the cache fallback returns false so the
                // error toast still appears while the list is filled.
                notifications = client.fetchNotifications(ApiClient.FetchSource.FROM_NETWORK);
                result = true;
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    notifications = client.fetchNotifications(ApiClient.FetchSource.FROM_CACHE);
                    result = false;
                    fromCache = true;
                } catch (Exception e1) {
                    // Both sources failed, so notifications keeps whatever value it had before
                    // this task.
                    fromCache = false;
                    e1.printStackTrace();
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                listView.setAdapter(adapter);
            } else {
                final String errorFormat = getResources().getString(R.string.cant_connect_to_server);
                // The fixed code "113" is formatted into the server error text with Locale.US.
                String errorMessage = String.format(Locale.US, errorFormat, "113");
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                if (fromCache) {
                    listView.setAdapter(adapter);
                } else {
                    // No data from either source: the listener is notified, then the dialog is
                    // dismissed on tablets and the fragment closed elsewhere.
                    getListener().onFragmentResumed();
                    if(AppPreferences.getInstance(getActivity()).isFromTablet()){
                        notificationsDialog.dismiss();
                    }else{
                        closeFragment();
                    }
                }
            }

            // Reached on every outcome, so the progress bar shown in onPreExecute is hidden again.
            progressBar.setVisibility(View.GONE);
        }
    }



    private class NotificationsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Needs notifications to be non-null, which holds because the adapter is attached only
            // after a fetch has assigned it.
            return notifications.getNotifications().size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.getNotifications().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position through getItemAtPosition
            // instead.
            return 0;
        }

        // image options for the notification thumbnail
        private com.androidquery.callback.ImageOptions createImageOptions(File cached) {
            // Built anew for each bound row; only the animation field depends on the cached-file
            // argument.
            com.androidquery.callback.ImageOptions options = new com.androidquery.callback.ImageOptions();
            options.ratio = 0.5625f;
            options.anchor = 1f;
            options.preset = null;
            options.fileCache = true;
            options.memCache = true;
            options.fallback = -2;
            // The cached-file lookup only decides whether animation is set.
            if (cached == null) {
                options.animation = -2;
            }
            return options;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Language code from the team manager; for "vn" and "th" the title is set to 12sp with
            // a line spacing multiplier of 1.
            String teamId = Application.getTeamManager().getLanguage();

            ViewHolder holder = null;
            // A new row is inflated once and its child views are kept in a ViewHolder stored as
            // the tag; recycled rows reuse that holder, so the language-specific text settings are
            // applied only at inflation.
            if(convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.notification_row, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.notification_img);
                holder.title = (TextView) convertView.findViewById(R.id.notification_title);
                holder.time = (TextView) convertView.findViewById(R.id.notification_time);

                if (teamId.equals("vn") || teamId.equals("th")) {
                    holder.title.setLineSpacing(0, 1);
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Notifications.Notification notification = (Notifications.Notification) notifications.getNotifications().get(position);


            // Looked up only to choose whether createImageOptions sets an animation value; the
            // image is loaded from the URL either way.
            final File cached = getAQuery().getCachedFile(notification.getImgUrl());
            String url = notification.getImgUrl();
            ((com.androidquery.AQuery) getAQuery().id(holder.icon)).image(url, createImageOptions(cached));
            holder.title.setText(notification.getMsg());

            final String notificationTime = AppUtils.formatTime(getHostActivity(), notification.getCreatedAt(), true);
            holder.time.setText(notificationTime);

            // unread notifications are white, read ones grey
            if (readPostIds.get(notification.getPostId()) == null) {
                holder.title.setTextColor(Color.WHITE);
                holder.time.setTextColor(getHostActivity().getResources().getColor(R.color.text_idle));
            } else {
                // Read rows use lightSlateGray for both title and time; unread rows use white for
                // the title and text_idle for the time.
                int grey = getHostActivity().getResources().getColor(R.color.lightSlateGray);
                holder.title.setTextColor(grey);
                holder.time.setTextColor(grey);
            }

            // Applied on every bind, to freshly inflated rows and to recycled ones alike.
            TypefaceManager.getInstance((Context) getActivity()).applyToView(convertView);

            return convertView;
        }

    }

    /**
     * Holds a row's child views so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView time;
    }

    /**
     * Must be implemented by the context the fragment attaches to; onNotificationClick passes it
     * the clicked item's URL, post id, message, direct URL and a FeedFilter built from the
     * thumbnail's position and view.
     */
    public interface OnNotificationOpenListener {
        void openNotification(String feedUrl, String newsId, String title, String directUrl, FeedFilter filter);
    }
}
