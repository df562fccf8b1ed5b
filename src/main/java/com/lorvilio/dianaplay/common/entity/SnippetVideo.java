/*
 * Gson-filled snippet shared by videos and search results, with no setters. It is Serializable so
 * it can travel inside a VideoModel extra; publishedAt stays the raw API string.
 */
package com.lorvilio.dianaplay.common.entity;

import java.io.Serializable;

public class SnippetVideo implements Serializable {
    private String title;
    private String channelTitle;
    private String publishedAt;
    private ThumbnailsVideo thumbnails;

    public String getTitle() {
        return title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public ThumbnailsVideo getThumbnails() {
        return thumbnails;
    }
}
