/*
 * Moves post content between Bundles and typed feed items. toBundle and articlesToBundle store the
 * content JSON and the Gson-encoded view type under two keys. getPostFromBundle and
 * getPostsFromBundle read that type back to choose the class to parse into. toFeedDataItem wraps
 * an API feed item in the matching data item by checking its kind.
 */
package com.garvonor.app.posts;

import android.os.Bundle;

import com.garvonor.app.common.BundleKeys;
import com.garvonor.data.model.FeedItemFromApi;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.PostContentItem;
import com.garvonor.data.model.dataItems.RecommendationDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.garvonor.data.model.dataItems.VideoDataItem;
import com.garvonor.data.model.dataItems.VideoGalleryDataItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PostContentHelper {

    public static ArrayList<PostContentItem> getPostsFromBundle(Bundle b) {
        final Gson gson = new Gson();

        // The type string was written by Gson in buildBundle, so Gson decodes it back to the enum;
        // a missing key yields null.
        FeedDataItem.ViewType postContentType = gson.fromJson(b.getString("POST_CONTENT_TYPE"), FeedDataItem.ViewType.class);
        String postElement = b.getString(BundleKeys.KEY_POST_CONTENT);

        return parsePostList(postElement, postContentType);
    }

    public static PostContentItem getPostFromBundle(Bundle b) {
        final Gson gson = new Gson();

        // we get post extra info
        FeedDataItem.ViewType postContentType = gson.fromJson(b.getString("POST_CONTENT_TYPE"), FeedDataItem.ViewType.class);
        String postElement = b.getString(BundleKeys.KEY_POST_CONTENT);

        return parsePostContent(postElement, postContentType);
    }

    /**
     * Returns null for any view type with no mapped class.
     */
    private static PostContentItem parsePostContent(String postElement, FeedDataItem.ViewType postContentType) {
        Type type = getItemClass(postContentType);
        if (type != null) {
            return new Gson().fromJson(postElement, type);
        }
        return null;
    }

    private static Type getItemClass(FeedDataItem.ViewType postContentType) {
        Type type = null;

        // Switching on a null type throws NullPointerException. Only the two tweet types, the
        // article type and the recommendation type map to a class; every other type, such as
        // video, falls through to null.
        switch (postContentType) {
            case TWEET_VIEW_TYPE:
            case TWEET_WITH_IMAGE_VIEW_TYPE: {
                type = TweetDataItem.class;
                break;
            }
            case ARTICLE_VIEW_TYPE: {
                type = ArticleDataItem.class;
                break;
            }
            case RECOMMENDATION_ITEM_VIEW: {
                type = RecommendationDataItem.class;
                break;
            }
        }
        return type;
    }

    private static ArrayList<PostContentItem> parsePostList(String postsElement, FeedDataItem.ViewType postContentType) {
        ArrayList<PostContentItem> posts = new ArrayList<PostContentItem>();

        // An article list is parsed as ArrayList<ArticleDataItem>. Any other type yields a
        // one-element list, whose element is null when the type is unmapped.
        if (postContentType == FeedDataItem.ViewType.ARTICLES_LIST_ITEM) {
            Type listType = new TypeToken<ArrayList<ArticleDataItem>>() {
            }.getType();
            posts = new Gson().fromJson(postsElement, listType);
        } else {
            posts.add(parsePostContent(postsElement, postContentType));
        }
        return posts;
    }

    public static Bundle toBundle(PostContentItem postContentItem) {
        Gson gson = new Gson();
        // Uses the item's own getType, so getPostFromBundle can round-trip it only for the types
        // that getItemClass maps.
        return buildBundle(gson.toJson(postContentItem), gson.toJson(postContentItem.getType()));
    }

    public static Bundle articlesToBundle(List<ArticleDataItem> blogArticles) {
        Gson gson = new Gson();
        // Always tags the content as ARTICLES_LIST_ITEM, which is the only type parsePostList
        // reads as a list.
        return buildBundle(gson.toJson(blogArticles), gson.toJson(FeedDataItem.ViewType.ARTICLES_LIST_ITEM));
    }

    private static Bundle buildBundle(String postContent, String postContentType) {
        Bundle arguments = new Bundle();
        arguments.putString(BundleKeys.KEY_POST_CONTENT, postContent);
        arguments.putString("POST_CONTENT_TYPE", postContentType);
        return arguments;
    }

    public static FeedDataItem toFeedDataItem(FeedItemFromApi storyItemFromApi) {
        // The checks run in order and the first match wins; an item of none of these kinds returns
        // null.
        if (storyItemFromApi.isArticle()) {
            return new ArticleDataItem(storyItemFromApi.getArticle());
        } else if (storyItemFromApi.isTweet()) {
             return new TweetDataItem(storyItemFromApi.getTweet());
        } else if (storyItemFromApi.isVideo()) {
             return new VideoDataItem(storyItemFromApi.getVideoItem());
        } else if (storyItemFromApi.isVideoGallery()) {
            return new VideoGalleryDataItem(storyItemFromApi.getVideoGalery());
        }
        return null;
    }
}
