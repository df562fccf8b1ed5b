/*
 * A videos-list item with id, snippet and statistics, Serializable together with its parts so it
 * fits in an Intent extra. Rows built from search results get only the id and snippet through the
 * setters and keep null statistics.
 */
package com.lorvilio.dianaplay.common.entity;

import java.io.Serializable;

/**
 * A video of the YouTube Data API's videos list. It travels between screens as an extra.
 */
public class VideoModel implements Serializable {
    private String id;
    private SnippetVideo snippet;
    private StatisticsVideo statistics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SnippetVideo getSnippet() {
        return snippet;
    }

    public void setSnippet(SnippetVideo snippet) {
        this.snippet = snippet;
    }

    public StatisticsVideo getStatistics() {
        return statistics;
    }
}
