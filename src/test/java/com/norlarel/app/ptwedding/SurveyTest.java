/*
 * Tests the Survey screen, which shows ev1's questions once for each guest of fam1 and stores each
 * guest's answers. Setup seeds a checkbox question and a file question, signs Carla in and starts
 * the screen with PickedPhotos installed. Submitting writes answers under
 * surveyResponses/ev1/fam1/<guest>/s1, marks that guest's completedSurvey and clears the form for
 * the next guest. After both guests have submitted, the user's didSurvey is set and the screen
 * closes.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** The event's survey, answered for each guest of the family. */
public class SurveyTest extends ScreenTest {

    /**
     * Started in setup after the seed data is written, so its table is built from the s1
     * questions.
     */
    private Survey survey;

    @Before
    public void surveyOfEv1() throws Exception {
        seedEvent();
        guestSignedIn(false);
        put("surveys/ev1/s1", map("q1", map("text", "Vegetarian?", "type", "checkbox"), "q2", map("text", "A photo of you", "type", "file")));
        PickedPhotos.install();
        survey = start(Survey.class);
    }

    /**
     * Rows follow question order: row 0 is the checkbox q1 and row 1 is the file q2; the tag picks
     * the input view inside the row.
     */
    private View question(int row, String tag) {
        return ((TableLayout) survey.findViewById(R.id.surveyTable)).getChildAt(row).findViewWithTag(tag);
    }

    /**
     * Taps the upload control of row 1, delivers a picked photo and idles so the upload's result
     * is handled.
     */
    private void uploadPhoto() {
        question(1, "file_upload").performClick();
        PickedPhotos.pickedBy(survey);
        idle();
    }

    @Test
    public void everyGuestAnswersThenTheSurveyIsDone() {
        assertEquals(string(R.string.for_colon) + " Carla Diaz", text(survey, R.id.survey_name));
        assertEquals("0 " + string(R.string.out_of) + " 2 " + string(R.string.completed), text(survey, R.id.survey_completed));

        ((Switch) question(0, "checkbox")).setChecked(true);
        uploadPhoto();
        click(survey, R.id.survey_submit);
        Map<?, ?> answers = (Map<?, ?>) read("surveyResponses/ev1/fam1/g1/s1");
        // Switch answers are stored as the strings true and false, not as booleans.
        assertEquals("true", ((Map<?, ?>) answers.get("q1")).get("value"));
        assertTrue(((String) ((Map<?, ?>) answers.get("q2")).get("image")).startsWith("gs://ptwedding/ev1/"));
        assertEquals(true, read("guests/ev1/fam1/g1/completedSurvey"));
        assertEquals("1 " + string(R.string.out_of) + " 2 " + string(R.string.completed), text(survey, R.id.survey_completed));
        assertFalse("the next guest starts unanswered", ((Switch) question(0, "checkbox")).isChecked());

        click(survey, R.id.survey_next);
        assertEquals(string(R.string.for_colon) + " Dan Diaz", text(survey, R.id.survey_name));
        uploadPhoto();
        click(survey, R.id.survey_submit);
        // Dan's switch was left off, so false is stored.
        assertEquals("false", read("surveyResponses/ev1/fam1/g2/s1/q1/value"));
        assertEquals(true, read("users/uid1/ev1/didSurvey"));
        assertTrue(User.getInstance().getDidSurvey());
        assertTrue(survey.isFinishing());
    }

    @Test
    public void surveyErrorsAreShown() {
        // The dialogs, in order: submit without the file, the upload success, next while the
        // answers are unsubmitted, the successful submit for Carla, and a second submit for a
        // guest who has already completed.
        click(survey, R.id.survey_submit);
        uploadPhoto();
        click(survey, R.id.survey_next);
        click(survey, R.id.survey_submit);
        click(survey, R.id.survey_submit);

        assertEquals(string(R.string.survey_submit_files_missing), dialogs().get(0));
        assertEquals(string(R.string.survey_upload_successful), dialogs().get(1));
        assertEquals(string(R.string.survey_unsaved_changes), dialogs().get(2));
        assertEquals(string(R.string.survey_submit_successful), dialogs().get(3));
        assertEquals(string(R.string.survey_already_completed), dialogs().get(4));
    }
}
