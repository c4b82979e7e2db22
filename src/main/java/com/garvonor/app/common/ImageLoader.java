package com.garvonor.app.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads team and league logos. A logo shipped in the assets under "logos/" with the URL's file
 * name is set at once; otherwise Picasso loads the URL, at once from its memory cache or later
 * from the network, and the callback hears of each later arrival. A null URL throws
 * NullPointerException, which the callers catch.
 */
public class ImageLoader {

    public interface LogoLoadCallback {
        void onLogoLoaded();
    }

    private static ImageLoader instance;

    private final Context context;
    private LogoLoadCallback callback;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void setCallback(LogoLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true when the image was set before returning.
     */
    public boolean loadImage(String url, ImageView imageView, AssetManager assets) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        try {
            InputStream in = assets.open("logos/" + fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        } catch (IOException e) {
            // not shipped: load from the URL
        }
        // Only an arrival after this method returned is reported.
        final boolean[] returned = {false};
        Picasso.with(context).load(url).into(imageView, new Callback() {
            // Picasso holds the view weakly and this callback strongly: a caller's throwaway view stays until its image arrives.
            private final ImageView target = imageView;

            @Override
            public void onSuccess() {
                if (returned[0] && callback != null) {
                    callback.onLogoLoaded();
                }
            }

            @Override
            public void onError() {
            }
        });
        returned[0] = true;
        return imageView.getDrawable() != null;
    }
}
