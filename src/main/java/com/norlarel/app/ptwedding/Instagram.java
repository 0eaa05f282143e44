package com.norlarel.app.ptwedding;

/**
 * One Instagram post of the event feed: its caption and thumbnail address.
 */
public class Instagram {

    private String caption = "";
    private String thumbnail = "";

    public Instagram(String caption, String thumbnail) {
        this.caption = caption;
        this.thumbnail = thumbnail;
    }
}
