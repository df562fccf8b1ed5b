/*
 * Two thumbnail sizes of a snippet; the JSON "default" key is read into mDefault because default
 * is a Java keyword. Each Thumbnail keeps only its url, and a size missing from the JSON stays
 * null.
 */
package com.lorvilio.dianaplay.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThumbnailsVideo implements Serializable {
    @SerializedName("default")
    private Thumbnail mDefault;
    private Thumbnail medium;

    public Thumbnail getmDefault() {
        return mDefault;
    }

    public Thumbnail getMedium() {
        return medium;
    }

    public static class Thumbnail implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
