/*
 * Base for feed items: subclasses give a type and a data object and may override id, title, URL
 * and date, which default to null or "". Two items are equal when their ids are equal.
 */
package com.garvonor.data.model;

public abstract class FeedDataItemAbstract {

    public abstract int getType();

    public abstract Object getDataFeedItem();

    public String getId() {
        return null;
    }
    public String getTitle() {
        return "";
    }
    public String getUrl() {
        return "";
    }
    public String getCreatedAt() {
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        FeedDataItemAbstract temp = (FeedDataItemAbstract) obj;
        return temp.getId().equals(this.getId());
    }

}
