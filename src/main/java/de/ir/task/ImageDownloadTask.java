/*
 * Downloads one image over HTTP on a background thread and sets it on an ImageView on the UI
 * thread. doInBackground fetches the URL passed as the first argument. It decodes the body into a
 * Bitmap only for a 200 response and returns null on any other status or any exception.
 * onPostExecute then passes the result to showBitmap. The view is held weakly, so a view that has
 * been collected in the meantime receives nothing.
 */
package de.ir.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.lib.survey.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download and installs an image into an ImageView, inside an AsyncTask.
 * 
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String LOG_TAG = ImageDownloadTask.class.getCanonicalName();

    /**
     * Weak so that a pending download does not keep the view, and through it its Activity, in
     * memory; it may be cleared by the time the result arrives.
     */
    private final WeakReference<ImageView> imageViewRef;

    /**
     * Constructor.
     * 
     * @param imageView The ImageView to place the downloaded Bitmap in. Note that only a
     *            weak reference to the ImageView is maintained.
     * @param context The Context for the task.
     */
    public ImageDownloadTask(final ImageView imageView, final Context context) {
        imageViewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(final String... params) {
        // Only the first argument is read; any further URLs are ignored.
        final String urlImpl = params[0];

        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            final URL url = new URL(urlImpl);
            connection = (HttpURLConnection) url.openConnection();

            // Any status other than 200, including 204 or a 3xx response, leaves the bitmap null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();

                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            }

        } catch (final Exception e) {
            Logger.info(LOG_TAG, e.getMessage());
        } finally {
            // Both the connection and the stream are released whatever happened above; a failure
            // while closing is only logged.
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    Logger.info(LOG_TAG, e.getMessage());
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        showBitmap(bitmap);
    }

    /**
     * Clears the image when the bitmap is null or the task was cancelled, and shows the bitmap
     * otherwise; for example, a non-null bitmap on a cancelled task still leaves the view empty.
     */
    protected void showBitmap(final Bitmap bitmap) {

        Bitmap result = bitmap;

        if (isCancelled()) {
            result = null;
        }

        if (imageViewRef != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                if (bitmap != null) {
                    imageView.setImageBitmap(result);
                } else {
                    imageView.setImageBitmap(null);
                }
            }
        }
    }
}
