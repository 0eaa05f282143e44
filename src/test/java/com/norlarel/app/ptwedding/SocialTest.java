/*
 * Tests SocialActivity's feed of comments and photos for ev1, seeded with two comments. Rows are
 * read through rows(), which takes a row's plain comment text and falls back to a photo post's
 * caption. A post is written under comments/ev1 and confirmed by a dialog; after the dialog's
 * neutral button is pressed, the feed ends with the new entry.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** The event's social feed of comments and photos. */
public class SocialTest extends ScreenTest {

    @Before
    public void feedOfEv1() {
        seedEvent();
        guestSignedIn(false);
        // k2 is written before k1, but its posted time of 200 is later than k1's 100; the feed
        // lists First, then Second.
        put("comments/ev1/k2", map("type", "comment", "comment", "Second", "first_name", "Dan", "last_name", "Diaz", "posted", 200, "user", "u2", "imageUrl", ""));
        put("comments/ev1/k1", map("type", "comment", "comment", "First", "first_name", "Eli", "last_name", "Fox", "posted", 100, "user", "u3", "imageUrl", ""));
    }

    /**
     * Plain comments carry the social_comment tag and photo posts carry social_instagram_comment,
     * so a row of either kind yields its text.
     */
    private static String feed(SocialActivity social) {
        return rows(social, "social_comment", "social_instagram_comment");
    }

    @Test
    public void commentsShowOldestFirstAndANewOneIsPosted() {
        SocialActivity social = start(SocialActivity.class);
        assertEquals("Eli Fox said: First|Dan Diaz said: Second|", feed(social));

        type(social, R.id.socialComment, "Congratulations!");
        click(social, R.id.socialPostComment);
        Map<?, ?> comments = (Map<?, ?>) read("comments/ev1");
        assertEquals(3, comments.size());
        assertTrue(comments.toString().contains("comment=Congratulations!"));
        assertEquals(string(R.string.social_comment_success), dialogs().get(0));

        pressDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(feed(social).endsWith("Carla Diaz said: Congratulations!|"));
    }

    @Test
    public void emptyCommentIsRefused() {
        SocialActivity social = start(SocialActivity.class);
        // With no text typed, the error dialog shows and the two seeded comments remain the only
        // ones.
        click(social, R.id.socialPostComment);

        assertEquals(string(R.string.home_error_comment), dialogs().get(0));
        assertEquals(2, ((Map<?, ?>) read("comments/ev1")).size());
    }

    @Test
    public void pickedPhotoIsPostedToTheFeed() throws Exception {
        // install() is called before the screen starts; pickedBy then delivers a chosen photo to
        // the screen that asked for it.
        PickedPhotos.install();
        SocialActivity social = start(SocialActivity.class);
        click(social, R.id.socialPostPhoto);
        PickedPhotos.pickedBy(social);
        idle();

        assertEquals(string(R.string.social_photo_success), dialogs().get(0));
        pressDialog(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(feed(social), feed(social).endsWith(string(R.string.social_posted_by) + " Carla Diaz|"));
        TableLayout table = social.findViewById(R.id.socialTable);
        // Row index 2 is the first row after the two seeded comments; its image is visible, and
        // the stored imageUrl points into the ev1 storage folder.
        View photo = table.getChildAt(2).findViewWithTag("social_instagram_image");
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertTrue(((Map<?, ?>) read("comments/ev1")).toString().contains("imageUrl=gs://ptwedding/ev1/"));
    }
}
