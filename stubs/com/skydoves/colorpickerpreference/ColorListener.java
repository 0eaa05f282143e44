// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.skydoves.colorpickerpreference;

/** Stand-in for the old colour picker's listener. */
public interface ColorListener {

    void onColorSelected(ColorEnvelope colorEnvelope);
}
