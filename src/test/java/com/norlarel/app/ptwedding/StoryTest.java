/*
 * Checks AdminHistoryActivity, where the signed-in host of ev1 edits the story held in User, and
 * checks how Story handles image names. Saving writes the text to events/ev1/stories/story, plus
 * an image path once a photo has been uploaded, updates User and closes the screen. The upload
 * finishes only when the main looper is run. While it is pending, a save click only reports that
 * the upload is in progress.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlarel.app.ptwedding.Models.Story;

import org.junit.Before;
import org.junit.Test;

/** The host edits the event's story and its photo. */
public class StoryTest extends ScreenTest {

    @Before
    public void hostWithAStory() {
        hostSignedIn();
        // The screen opens with this text in its editor.
        User.getInstance().setStory(new Story("Old story"));
    }

    @Test
    public void storyTextIsSaved() {
        AdminHistoryActivity screen = start(AdminHistoryActivity.class);
        assertEquals("Old story", text(screen, R.id.admin_history_ET));

        type(screen, R.id.admin_history_ET, "We met in 2015.");
        click(screen, R.id.admin_history_update);

        // With no photo picked, only the text key is written.
        assertEquals(map("text", "We met in 2015."), read("events/ev1/stories/story"));
        assertEquals("We met in 2015.", User.getInstance().getStory().getText());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageNameLosesOnlyAPictureExtension() {
        Story story = new Story("Our story");
        // Only a picture extension is cut: beach.jpg becomes beach, while a two-letter name and a
        // storage path come back unchanged.
        for (String[] names : new String[][]{{"beach.jpg", "beach"}, {"ab", "ab"}, {"gs://ptwedding/ev1", "gs://ptwedding/ev1"}}) {
            story.setImage(names[0]);
            assertEquals(names[1], story.getImage());
        }
    }

    @Test
    public void photoWithoutAFilePathIsReadFromItsContent() throws Exception {
        PickedPhotos.install();
        // withoutPath makes the picked photo arrive with no file path, so the screen has to read
        // it from its content; the upload still succeeds.
        PickedPhotos.withoutPath = true;
        AdminHistoryActivity screen = start(AdminHistoryActivity.class);
        click(screen, R.id.admin_history_photo);
        PickedPhotos.pickedBy(screen);
        idle();

        assertEquals(string(R.string.admin_story_image_uploaded), toast());
    }

    @Test
    public void pickedPhotoIsUploadedAndSavedWithTheText() throws Exception {
        PickedPhotos.install();
        AdminHistoryActivity screen = start(AdminHistoryActivity.class);
        click(screen, R.id.admin_history_photo);
        PickedPhotos.pickedBy(screen);
        // performClick here skips idle(), so the upload started by the pick is still pending: the
        // save only shows the uploading toast, and the screen stays open.
        screen.findViewById(R.id.admin_history_update).performClick();
        assertEquals(string(R.string.admin_story_image_uploading), toast());
        assertEquals(false, screen.isFinishing());

        idle();
        assertEquals(string(R.string.admin_story_image_uploaded), toast());
        click(screen, R.id.admin_history_update);
        // Once the upload has finished, saving stores the storage path under img beside the
        // unchanged text.
        assertEquals(map("text", "Old story", "img", "gs://ptwedding/ev1"), read("events/ev1/stories/story"));
    }
}
