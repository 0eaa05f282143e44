package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;

/** The couple's story with its picture. */
public class UsTest extends ScreenTest {

    @Before
    public void guestOfEv1() {
        seedEvent();
        guestSignedIn(false);
    }

    @Test
    public void storyShowsItsTextAndBundledPicture() {
        // The name event_birthday.png is shown from R.drawable.event_birthday, so the extension is
        // dropped when the resource is matched.
        put("events/ev1/stories/story", map("text", "We met in 2015.", "img", "event_birthday.png"));
        UsActivity us = start(UsActivity.class);

        assertEquals("We met in 2015.", text(us, R.id.historyTV));
        ImageView picture = us.findViewById(R.id.historyImage);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(R.drawable.event_birthday, Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void storyPictureIsDownloadedFromStorage() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 PNG is stored at ev1, the path named in img, so the decoded size shows that
        // these bytes are what was displayed.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FirebaseStorage.getInstance().getReference().child("ev1").putBytes(png.toByteArray(), null);
        put("events/ev1/stories/story", map("text", "We met in 2015.", "img", "gs://ptwedding/ev1"));
        UsActivity us = start(UsActivity.class);

        ImageView picture = us.findViewById(R.id.historyImage);
        assertEquals(View.VISIBLE, picture.getVisibility());
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());
    }

    @Test
    public void noStoryIsSaidSo() {
        // Nothing is stored under stories, so the fallback text shows and the image stays gone.
        UsActivity us = start(UsActivity.class);

        assertEquals(string(R.string.us_no_history), text(us, R.id.historyTV));
        assertEquals(View.GONE, us.findViewById(R.id.historyImage).getVisibility());
    }
}
