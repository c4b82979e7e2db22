package com.garvonor.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.d.b.e;
import com.d.b.r;
import com.d.b.u;
import com.d.b.y;

public class ImageLoader {

    public enum CacheMode {
        CACHE_FIRST,
        NETWORK_FIRST,
        CACHE_ONLY,
        NETWORK_ONLY;
    }

    public static void load(ImageView imageView, Context context, String imageUrl, CacheMode cacheMode) {
        y requestCreator = u.a(context)
                .a(imageUrl);

        e callback = null;

        // NETWORK_FIRST has no case, so it loads with no policy set and no fallback.
        switch (cacheMode) {
            case NETWORK_ONLY:
                requestCreator.a(r.NO_CACHE);
                break;
            case CACHE_ONLY:
                requestCreator.a(r.OFFLINE);
                break;
            case CACHE_FIRST:
                requestCreator.a(r.OFFLINE);
                // The cache-only attempt falls back through b() to NETWORK_ONLY. That retry has no
                // callback, so it happens at most once.
                callback = createFallbackCallback(imageView, context, imageUrl);
                break;
        }
        // callback is null for every mode except CACHE_FIRST.
        requestCreator.a(imageView, callback);
    }

    // Retries from the network when loading from the cache fails.
    public static e createFallbackCallback(final ImageView imageView, final Context context, final String imageUrl) {
        return new e() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
                load(imageView, context, imageUrl, CacheMode.NETWORK_ONLY);
            }
        };
    }

}
