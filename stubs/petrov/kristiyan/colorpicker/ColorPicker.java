// Stand-in written for this project, not the real library: see README, "Stand-ins".
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Stand-in for kristiyanP's colour picker: a dialog with one swatch per given colour, the default
 * one marked; choosing a swatch hands its position and colour to the listener.
 */
public class ColorPicker {

    /** Told of the chosen colour, or of a cancelled dialog. */
    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private ArrayList<String> colors = new ArrayList<>();
    private String title;
    private int defaultColor;
    private OnChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultColorButton(int color) {
        defaultColor = color;
    }

    public void setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout swatches = new LinearLayout(activity);
        swatches.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(swatches);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scroll)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .create();
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            Button swatch = new Button(activity);
            swatch.setBackgroundColor(color);
            swatch.setText(color == defaultColor ? colors.get(i) + " *" : colors.get(i));
            swatch.setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap closes the dialog and reports the colour at once, as the library does
                    // only for its fast-choose listener; with an OnChooseColorListener the library
                    // waits for its OK button, which this stub does not have.
                    dialog.dismiss();
                    if (listener != null) listener.onChooseColor(position, color);
                }
            });
            swatches.addView(swatch);
        }
        dialog.show();
    }
}
