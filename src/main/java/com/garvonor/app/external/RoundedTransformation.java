/*
 * Picasso transformation that copies a bitmap into a new ARGB_8888 bitmap of the same size,
 * filling only a rounded rectangle inset by the margin. Pixels outside that rectangle stay
 * transparent. Subclasses change the shape by overriding drawShape.
 */
package com.garvonor.app.external;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    final int radius;
    final float margin;

    public RoundedTransformation(final int radius, final float margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        drawShape(source, paint, output);

        // The source bitmap is recycled here, so callers must not use the input after transform(Bitmap)
        // returns.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    protected void drawShape(Bitmap source, Paint paint, Bitmap output) {
        final Canvas canvas = new Canvas(output);
        // With margin 4 on a 100x100 source, the rectangle spans 4 to 96 on both axes, with
        // corners of the given radius.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so it must change whenever radius or margin change.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
