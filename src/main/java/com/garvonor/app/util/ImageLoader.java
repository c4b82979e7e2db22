/*
 * Loads an image URL into an ImageView with Picasso under one of four cache modes, which are
 * mapped onto Picasso network policies. CACHE_FIRST reads from the cache only and, on failure,
 * calls load again with NETWORK_ONLY through the callback from createFallbackCallback.
 */
package com.garvonor.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {

    public enum CacheMode {
        CACHE_FIRST,
        NETWORK_FIRST,
        CACHE_ONLY,
        NETWORK_ONLY;
    }

    public static void load(ImageView imageView, Context context, String imageUrl, CacheMode cacheMode) {
        RequestCreator requestCreator = Picasso.with(context)
                .load(imageUrl);

        Callback callback = null;

        // NETWORK_FIRST has no case, so it keeps Picasso's default policy and gets no callback.
        switch (cacheMode) {
            case NETWORK_ONLY:
                // NO_CACHE skips reading the disk cache and goes to the network; OFFLINE below
                // reads the disk cache only.
                requestCreator.networkPolicy(NetworkPolicy.NO_CACHE);
                break;
            case CACHE_ONLY:
                requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                break;
            case CACHE_FIRST:
                requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                // The cache-only attempt falls back through onError() to NETWORK_ONLY. That retry has no
                // callback, so it happens at most once.
                callback = createFallbackCallback(imageView, context, imageUrl);
                break;
        }
        // A null callback is accepted and simply reports nothing.
        requestCreator.into(imageView, callback);
    }

    // Retries from the network when loading from the cache fails.
    public static Callback createFallbackCallback(final ImageView imageView, final Context context, final String imageUrl) {
        // onSuccess has nothing more to do because Picasso has already set the image.
        return new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                load(imageView, context, imageUrl, CacheMode.NETWORK_ONLY);
            }
        };
    }

}
