// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.skydoves.colorpickerpreference;

import android.content.Context;
import android.util.AttributeSet;

import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

/**
 * Stand-in for the old colorpickerpreference view: the served com.skydoves.colorpickerview view,
 * reporting each pick to the old ColorListener.
 */
public class ColorPickerView extends com.skydoves.colorpickerview.ColorPickerView {

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorListener(final ColorListener listener) {
        super.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(com.skydoves.colorpickerview.ColorEnvelope envelope, boolean fromUser) {
                listener.onColorSelected(new ColorEnvelope(envelope.getColor()));
            }
        });
    }
}
