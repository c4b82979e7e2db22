/*
 * Gson model for a notification feed. Each Notification holds its id, locale, message, the id and
 * type of the object it refers to, creation time, a URL, an image URL, a post id and a direct link
 * URL. createdAt is the only field with a setter, so callers can replace the parsed time.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Notifications {

    /**
     * Package-private, and filled by Gson from the "notifications" key by field name.
     */
    List<Notification> notifications;

    public List<Notification> getNotifications() {
        return this.notifications;
    }

    public class Notification {

        private String id;
        private String locale;
        private String msg;

        /**
         * objId and objType are read from the "obj_id" and "obj_type" keys.
         */
        @SerializedName("obj_id")
        private String objId;
        @SerializedName("obj_type")
        private String objType;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("url")
        private String url;

        @SerializedName("image")
        private String imgUrl;

        @SerializedName("post_id")
        private String postId;

        @SerializedName("direct_link_url")
        private String directUrl;

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String time) {
            this.createdAt = time;
        }

        public String getId() {
            return id;
        }

        public String getLocale() {
            return locale;
        }

        public String getMsg() {
            return msg;
        }

        public String getObjId() {
            return objId;
        }

        public String getObjType() {
            return objType;
        }

        public String getUrl() {
            return url;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPostId() {
            return postId;
        }

        public String getDirectUrl() {
            return directUrl;
        }
    }
}
