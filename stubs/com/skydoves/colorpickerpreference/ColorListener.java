package com.skydoves.colorpickerpreference;

/** Stand-in for the old colour picker's listener. */
public interface ColorListener {

    void onColorSelected(ColorEnvelope colorEnvelope);
}
