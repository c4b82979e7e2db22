/*
 * Variant of the rounded transformation that rounds only the top two corners of the image.
 */
package com.garvonor.app.external;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class TopRoundedTransformation  extends RoundedTransformation implements Transformation {

    public TopRoundedTransformation(final int radius, final float margin) {
        super(radius, margin);
    }

    @Override
    protected void drawShape(Bitmap source, Paint paint, Bitmap output) {
        final Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                (margin + radius) + 10), radius, radius, paint);
        // This square-cornered rectangle starts at margin + radius and overlaps the rounded strip
        // above it, hiding that strip's lower corners. With margin 0 and radius 8, the strip spans
        // 0 to 18 and this rectangle spans 8 to the height.
        canvas.drawRect(new RectF(margin, margin + radius, source.getWidth() - margin,source.getHeight() - margin),paint);

    }

    @Override
    public String key() {
        return "top_rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
