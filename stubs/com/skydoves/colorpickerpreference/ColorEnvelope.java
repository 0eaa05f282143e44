// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.skydoves.colorpickerpreference;

/** Stand-in for the old colour picker's colour: getColorHtml() is the six hex digits without '#'. */
public class ColorEnvelope {

    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public String getColorHtml() {
        return String.format("%06X", color & 0xFFFFFF);
    }
}
