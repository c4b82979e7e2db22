/*
 * Displays text in which placeholders of the form [img src=name/] are shown as the drawable
 * resource of that name. Every setText call wraps the text in a Spannable and scans it, attaching
 * an ImageSpan over each placeholder whose name resolves.
 */
package com.garvonor.app.external;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithImages extends TextView {

    private static final Spannable.Factory factory = Spannable.Factory.getInstance();

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Whatever buffer type is requested, the text is stored as SPANNABLE.
        super.setText(toSpannable(getContext(), text), BufferType.SPANNABLE);
    }

    /**
     * Replaces all arbitrary-html-like placeholders (e.g. \[img src=\w+/\]) by
     * the corresponding android resources.
     */
    private static boolean insertImages(Context context, Spannable s) {
        // \Q and \E quote the literal parts, so [img src=ball_1/] captures ball_1. The lazy group
        // still takes the whole name because it must be followed by /].
        final Pattern pattern = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        final Matcher matcher = pattern.matcher(s);
        boolean hasReplaced = false;
        while (matcher.find()) {
            // Get nested spans (e.g. to replace already inserted images).
            boolean onlyReplaceImageSpans = true;
            // An ImageSpan lying fully inside the match is removed so it can be replaced. One
            // reaching outside the match stops the loop and blocks a new span for this
            // placeholder.
            for (ImageSpan inner : s.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                if (s.getSpanStart(inner) >= matcher.start() && s.getSpanEnd(inner) <= matcher.end()) {
                    // Completely inside.
                    s.removeSpan(inner);
                } else {
                    onlyReplaceImageSpans = false;
                    break;
                }
            }

            // Get the resource and insert the image.
            String resourceName = s.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            // getIdentifier returns 0 when no drawable has that name, and such a placeholder
            // stays as plain text.
            int id = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            if (onlyReplaceImageSpans && id != 0) {
                // The span covers the whole placeholder, so the image is drawn in its place while
                // the characters stay in the buffer.
                s.setSpan(new ImageSpan(context, id), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasReplaced = true;
            }
        }
        return hasReplaced;
    }

    private static Spannable toSpannable(Context context, CharSequence s) {
        Spannable spannable = factory.newSpannable(s);
        insertImages(context, spannable);
        return spannable;
    }
}
