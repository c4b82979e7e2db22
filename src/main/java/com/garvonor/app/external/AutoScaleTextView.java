/*
 * Shrinks the font of a TextView so the current text fits on one line within the view's width
 * minus horizontal padding. It finds the size by binary search between the size the view had at
 * construction and a minimum size, and reruns on every text change and every width change.
 */
package com.garvonor.app.external;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.quantum.ftb90.R;

public class AutoScaleTextView  extends TextView  {
    private static final float THRESHOLD = 0.5f;

    private Paint paint = new Paint();
    private float minTextSize;
    /**
     * Set once in the constructor and never updated, so each search starts from the original size
     * and text can grow back after it has shrunk.
     */
    private float currentTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        minTextSize = a.getDimension(0, 10);
        a.recycle();

        currentTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    private void autoScale(String text, int textViewWidth) {
        if (textViewWidth <= 0 || text == null || text.length() == 0) {
            return;
        }

        int targetWidth = textViewWidth - getPaddingLeft() - getPaddingRight();
        paint.set(this.getPaint());

        float high = currentTextSize;
        float low = minTextSize;
        // Example: high 40 and low 10 tries 25; if the text fits, low becomes 25 and the next try
        // is 32.5. If even minTextSize overflows, low stays at the minimum.
        while ((high - low) > THRESHOLD) {
            float size = (high + low) / 2;
            paint.setTextSize(size);
            if (paint.measureText(text) >= targetWidth) {
                high = size;
            } else {
                low = size;
            }
        }
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Before the first layout getWidth is 0, so autoScale returns at once and onSizeChanged
        // does the scaling later.
        autoScale(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            autoScale(getText().toString(), w);
        }
    }
}
