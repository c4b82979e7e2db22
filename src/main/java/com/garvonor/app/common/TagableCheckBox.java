/*
 * A CheckBox that holds one extra object, kept apart from View's own tag, which callers set and
 * read through setTagChecked and getTagChecked. The object is null until it is set, and nothing
 * here ties it to the checked state.
 */
package com.garvonor.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class TagableCheckBox extends CheckBox {
    private Object tagChecked;

    public TagableCheckBox(Context context) {
        super(context);
    }

    public TagableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagableCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Object getTagChecked() {
        return tagChecked;
    }

    public void setTagChecked(Object tagChecked) {
        this.tagChecked = tagChecked;
    }
}
