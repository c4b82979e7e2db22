/*
 * Base for feed views: it holds the context and the adapter listener that subclasses assign in
 * their constructors.
 */
package com.garvonor.app.views;

import android.content.Context;

import com.garvonor.app.adapters.FeedAdapter.FeedAdapterListener;

public abstract class BaseFeedView {

    protected Context context;
    protected FeedAdapterListener listener;

}
