package com.garvonor.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a straight line between two {x, y} points in px, with an arrow head of headSize px.
 * headMode -1 draws no head, 0 puts the head on the second point, any other value on the first.
 */
public class ArrowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public void drawArrow(int[][] points, int color, int strokeWidth, int headSize, int headMode) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        path.reset();
        path.moveTo(points[0][0], points[0][1]);
        path.lineTo(points[1][0], points[1][1]);
        if (headMode >= 0) {
            int[] tip = headMode == 0 ? points[1] : points[0];
            int[] from = headMode == 0 ? points[0] : points[1];
            double angle = Math.atan2(tip[1] - from[1], tip[0] - from[0]);
            for (double side : new double[]{Math.PI * 3 / 4, -Math.PI * 3 / 4}) {
                path.moveTo(tip[0], tip[1]);
                path.lineTo((float) (tip[0] + headSize * Math.cos(angle + side)), (float) (tip[1] + headSize * Math.sin(angle + side)));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
