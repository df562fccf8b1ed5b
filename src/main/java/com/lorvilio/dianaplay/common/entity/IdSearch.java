/*
 * Holds the videoId of a search result's id object; null when absent.
 */
package com.lorvilio.dianaplay.common.entity;

public class IdSearch {
    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
