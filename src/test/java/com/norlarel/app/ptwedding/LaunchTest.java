/*
 * Starts whatever activity the package manager gives as the launcher and checks that it is
 * LoginActivity with its home form shown and the login form gone. It then prints every visible
 * text and writes a PNG of the decor view. NATIVE graphics mode is set so that drawing to the
 * Canvas renders real pixels.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher does: prints the texts of the first screen and saves a picture
 * of it as target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends ScreenTest {

    @Test
    public void launcherShowsTheHomeForm() throws Exception {
        // The launch intent comes from the package manager instead of naming LoginActivity, so the
        // test follows whatever the manifest declares as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is given a size; a zero width or height
        // would make createBitmap throw.
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
        idle();

        assertEquals(LoginActivity.class, activity.getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form_home_form).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_form).getVisibility());

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("First screen: " + texts);
        assertTrue(texts.contains("Enter event"));

        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views that are INVISIBLE or GONE are skipped with their whole subtree, so texts of the
        // hidden login form are not collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // An empty EditText reports its hint instead; a null or empty hint is then dropped by
            // the check below.
            if (shown.length() == 0 && view instanceof EditText) shown = ((EditText) view).getHint();
            if (shown != null && shown.length() > 0) texts.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
