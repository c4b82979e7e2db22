/*
 * Shows a tweet row and turns hashtags, mentions and links in its text into tappable spans. The
 * view holder looks up its child views when created, and each bind fills the names, text, time,
 * verified badge and avatar. Tapping a hashtag or mention stores a mobile Twitter URL on the item
 * and reports it through the context, which must implement TweetUpdateListener. Tapping a link
 * opens it in a browser, and tapping the row goes to the holder's ArticleClickListener.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.LinkifiedTextView;
import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.app.interfaces.TweetUpdateListener;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.quantum.ftb90.R;

public class TweetFeedView {

    Context context;
    TweetUpdateListener listener;
    String analyticsScreen;

    public TweetFeedView(Context context, String analyticsScreen) {
        this.context = context;
        this.analyticsScreen = analyticsScreen;
        // Construction fails with ClassCastException unless the context implements
        // TweetUpdateListener, so every caller must pass such a context.
        if (context instanceof TweetUpdateListener) {
            listener = (TweetUpdateListener) context;
        } else {
            throw new ClassCastException(context.toString() + " or " + context.toString() + " must implemenet SpecialCharInTweetClickListener");
        }
    }

    public FeedViewHolder createViewHolder(View convertView, ArticleClickListener clickListener) {
        return new TweetViewHolder(convertView, clickListener);
    }

    public void bindViews(TweetViewHolder holder, View v) {
        holder.authorNameView = (TextView) v.findViewById(R.id.twitter_author_name);
        holder.nickNameView = (TextView) v.findViewById(R.id.twitter_nick_name);
        holder.tweetTextView = (LinkifiedTextView) v.findViewById(R.id.twitter_text);
        holder.timeView = (TextView) v.findViewById(R.id.twiter_time);
        holder.authorImageView = (ImageView) v.findViewById(R.id.twitter_author_image);
        holder.verifiedView = (ImageView) v.findViewById(R.id.verified_tweet);
        holder.tweetImageView = (ImageView) v.findViewById(R.id.twitter_image);
    }

    public void bindData(TweetViewHolder holder, TweetDataItem item) {
        boolean isVerified = item.getTweet().getVerifiedAccount();
        holder.authorNameView.setText(item.getTweet().getRealName());
        holder.nickNameView.setText("@" + item.getTweet().getNickName());
        // The movement method lets the ClickableSpans built by linkifyText receive taps, and the
        // spannable buffer type keeps those spans on the text.
        holder.tweetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tweetTextView.setText(linkifyText(item), TextView.BufferType.SPANNABLE);

        // Only the "vn" and "th" language settings get the spacing and margin change from
        // adjustForLocale.
        if (AppPreferences.getInstance(context).getLanguage().equals("vn") ||
                AppPreferences.getInstance(context).getLanguage().equals("th")) {
            adjustForLocale(holder);
        }

        holder.timeView.setText(AppUtils.formatTime(context, item.getCreatedAt(), false));
        // Both branches are set because a reused holder may still show the badge from an earlier
        // tweet.
        if (isVerified) {
            holder.verifiedView.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedView.setVisibility(View.GONE);
        }
        String imageUrl = item.getTweet().getUserImageUrl();
        com.squareup.picasso.Picasso.with(context).load(imageUrl).into(holder.authorImageView);
    }

    private void adjustForLocale(TweetViewHolder holder) {
        // Sets the line spacing multiplier to 1.0 with no extra spacing. The cast below requires
        // the nick name view to sit in a RelativeLayout, and the -5 dp top margin pulls it up by 5
        // dp.
        holder.tweetTextView.setLineSpacing(0, 1.0f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nickNameView.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.dpToPx(context, -5), 0, 0);
        holder.nickNameView.setLayoutParams(layoutParams);
    }

    private SpannableStringBuilder linkifyText(TweetDataItem item) {
        String text = item.getTweet().getText();
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        String[] prefixes = {"#", "@", "http"};

        for (int i = 0; i < prefixes.length; i++) {

            int index = text.indexOf(prefixes[i]);

            while (index != -1) {

                int nextSpaceindex = text.indexOf(" ", index);
                if (nextSpaceindex == -1) {
                    nextSpaceindex = text.length();
                }
                nextSpaceindex = findTokenEnd(text, prefixes, index, nextSpaceindex);

                addClickableSpan(spannable, prefixes, index, nextSpaceindex, text.substring(index, nextSpaceindex), item);
                // The next search starts at the token end, which is always past index, so the loop
                // always advances.
                index = text.indexOf(prefixes[i], nextSpaceindex);
            }
        }

        return spannable;
    }

    private void addClickableSpan(SpannableStringBuilder spannable, final String[] prefixes, int start, int end, final String token, final TweetDataItem item) {
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

                // Runs at draw time: it takes the link color from resources each time and turns
                // off underlines.
                int color = context.getResources().getColor(R.color.link_color);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                handleLinkClick(prefixes, token, item);
            }
        }, start, end, 0);
    }

    private int findTokenEnd(String text, String[] prefixes, int index, int nextSpaceindex) {

        // Exclude a trailing colon from mentions.
        String token = text.substring(index, nextSpaceindex);
        // prefixes[1] is "@". The token is never empty because its end is past its start, so
        // reading its last character cannot go out of range.
        if (token.startsWith(prefixes[1])) {

            if (token.substring(token.length() - 1).equals(":"))
                nextSpaceindex = nextSpaceindex - 1;
        }

        return nextSpaceindex;
    }

    private void handleLinkClick(String[] prefixes, String token, TweetDataItem item) {
        // Hashtags go to the search page with %23, the URL encoding of '#'; mentions go to the
        // profile path; http tokens open as they are in a browser through ACTION_VIEW.
        if (token.startsWith(prefixes[0])) {
            openSearchUrl("https://mobile.twitter.com/search?q=%23", prefixes[0], token, item);
        } else if (token.startsWith(prefixes[1])) {
            openSearchUrl("https://mobile.twitter.com/", prefixes[1], token, item);
        } else if (token.startsWith(prefixes[2])) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(token));
            context.startActivity(browserIntent);
        }
    }

    private void openSearchUrl(String urlPrefix, String prefixToRemove, String token, TweetDataItem item) {
        // replace removes every occurrence of the prefix, so "#goal" gives ".../search?q=%23goal".
        // The listener then receives the updated item, and an analytics event records the prefix
        // and the built URL.
        item.setOtherUrlToLoadOnPostPage(urlPrefix + token.replace(prefixToRemove, ""));
        listener.onTweetUpdated(item);
        AnalyticsTracker
                .getInstance()
                .trackEventWithLabel(analyticsScreen, "Read Tweet", prefixToRemove + " : " + urlPrefix + token.replace(prefixToRemove, ""));
    }

    public class TweetViewHolder extends FeedViewHolder {
        public TextView authorNameView;
        public TextView nickNameView;
        public LinkifiedTextView tweetTextView;
        public TextView timeView;
        public ImageView authorImageView;
        public ImageView tweetImageView;
        private TweetDataItem tweet;
        public ImageView verifiedView;

        public TweetViewHolder(View v, ArticleClickListener clickListener) {
            super(v);
            this.clickListener = clickListener;
            bindViews(this, v);
            TypefaceManager.getInstance(context).applyToView(v);
            // The holder is the row's click listener; TweetStubInflater later replaces it on
            // stub-inflated views.
            v.setOnClickListener(this);
        }

        @Override
        public void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata additionalArgs) {
            tweet = (TweetDataItem) dataItem;
            bindData(this, tweet);
        }

        @Override
        public void onClick(View view) {
            clickListener.onTweetItemClick(tweet, view);
        }
    }

}
