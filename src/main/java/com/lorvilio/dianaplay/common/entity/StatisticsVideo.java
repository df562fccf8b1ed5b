/*
 * Holds a video's view count, 0 when the key is missing.
 */
package com.lorvilio.dianaplay.common.entity;

import java.io.Serializable;

public class StatisticsVideo implements Serializable {
    private long viewCount;

    public long getViewCount() {
        return viewCount;
    }
}
