/*
 * Holds one event's name, image, couple names and colours, turning the primary colour string into
 * an Android colour int when built; secondary and background stay as given text and are not
 * exposed by any getter.
 */
package com.norlarel.app.ptwedding;

import android.graphics.Color;

public class OldEvent {
    private int id = 0;
    private String name = "";
    private String img = "";
    private String groom = "";
    private String bride = "";
    private int primary;
    private String secondary = "";
    private String background = "";

    public OldEvent(int in_id, String in_name, String in_img, String in_groom, String in_bride, String in_primary, String in_secondary, String in_background) {
        this.id = in_id;
        this.name = in_name;
        this.img = in_img;
        this.groom = in_groom;
        this.bride = in_bride;
        // Color.parseColor throws IllegalArgumentException for an unrecognised colour string, so a
        // bad value stops construction.
        this.primary = Color.parseColor(in_primary);
        this.secondary = in_secondary;
        this.background = in_background;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrimary() {
        return primary;
    }

    public String getGroom() {
        return groom;
    }

    public String getBride() {
        return bride;
    }

    public String getImg() {
        return img;
    }
}
