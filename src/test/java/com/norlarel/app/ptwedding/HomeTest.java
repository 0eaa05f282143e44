/*
 * Tests HomeActivity for a guest of fam1 on ev1: the welcome text and countdown, taking the RSVP,
 * the QR ticket, the survey button, the RSVP pages, the event picture or video, and the one-time
 * welcome popup. Setup seeds the event and signs in a guest who has not yet replied. Cases that
 * need a guest who has replied call guestSignedIn(false) before starting the screen. Most checks
 * read view visibility or text after start, or the stored family fields under guests/ev1/fam1.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

/** The guest's home screen. */
public class HomeTest extends ScreenTest {

    @Before
    public void guestOfFam1() {
        seedEvent();
        guestSignedIn(true);
    }

    @Test
    public void homeWelcomesCountsDownAndTakesTheRsvp() {
        HomeActivity home = start(HomeActivity.class);
        assertEquals("Welcome Carla", text(home, R.id.homeWelcome));
        assertEquals("30", text(home, R.id.countdownDays));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeWeddingRSVP).getVisibility());
        // The RSVP label names fam1's total of four tickets.
        assertTrue(text(home, R.id.rsvpWeddingLbl).contains(" 4 "));

        type(home, R.id.rsvpAmount, "3");
        click(home, R.id.rsvpWeddingBtn);

        assertEquals(3L, read("guests/ev1/fam1/rsvpReserved"));
        assertEquals(true, read("guests/ev1/fam1/rsvpCompleted"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeQRBtn).getVisibility());
        // After a reservation of 3 the ticket text uses that count and the QR button appears.
        assertEquals("This ticket is for 3 guests.", text(home, R.id.qrtext));
        assertTrue(dialogs().contains(string(R.string.home_rsvp_successful)));
        // A new start hides the RSVP block, since the family now has completed its RSVP.
        assertEquals(View.GONE, start(HomeActivity.class).findViewById(R.id.homeWeddingRSVP).getVisibility());
    }

    @Test
    public void rsvpOutsideTheTicketsIsRefused() {
        HomeActivity home = start(HomeActivity.class);
        type(home, R.id.rsvpAmount, "5");
        click(home, R.id.rsvpWeddingBtn);

        assertTrue(dialogs().contains(string(R.string.home_rsvp_invalid)));
        // Five is above the four tickets, so the RSVP stays incomplete.
        assertEquals(false, read("guests/ev1/fam1/rsvpCompleted"));
    }

    @Test
    public void qrTicketHoldsTheDeepLink() throws Exception {
        guestSignedIn(false);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.homeQRBtn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.qrview).getVisibility());

        Bitmap qr = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // getPixels fills this array row by row with ARGB values, with a stride of the bitmap
        // width.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // ZXing decodes the shown QR code back to the deep link that carries the user, event and
        // family ids.
        assertEquals("specialday://user?id=uid1&eventId=ev1&familyId=fam1", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void surveyButtonOnlyAfterTheRsvp() {
        put("events/ev1/hasSurvey", true);
        // Before the RSVP the survey button is not visible even though the event has a survey.
        assertNotEquals(View.VISIBLE, start(HomeActivity.class).findViewById(R.id.surveyBtn).getVisibility());

        guestSignedIn(false);
        assertEquals(View.VISIBLE, start(HomeActivity.class).findViewById(R.id.surveyBtn).getVisibility());
    }

    @Test
    public void eventThatNeedsGuestNamesOpensTheRsvpPages() {
        put("events/ev1/needRSVPData", true);
        start(HomeActivity.class);

        // With needRSVPData set, the home screen at once starts RsvpGuests to collect guest names.
        assertEquals(RsvpGuests.class.getName(), nextStartedClass());
    }

    @Test
    public void eventShowsItsVideoOrTheBirthdayPicture() {
        User.getInstance().setEventVideo(true);
        HomeActivity home = start(HomeActivity.class);
        // With the event video flag set, the video view is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.videoEventView).getVisibility());

        put("events/d2DxNXnEwL2Bp4Dv", map("type", "Birthday", "primary", "#8E24AA", "secondary", "#1B5E20"));
        guestSignedIn(false);
        // Switches to an event of type Birthday, which shows the birthday picture instead of the
        // video.
        User.getInstance().setCurrentEvent("d2DxNXnEwL2Bp4Dv");
        home = start(HomeActivity.class);
        ImageView picture = home.findViewById(R.id.eventImg);
        assertEquals(R.drawable.event_birthday, Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.videoEventView).getVisibility());
    }

    @Test
    public void welcomePopupShowsOncePerEvent() {
        start(HomeActivity.class);
        start(HomeActivity.class);

        // Two starts show the welcome message once, so it is remembered for the event.
        assertEquals(1, java.util.Collections.frequency(dialogs(), string(R.string.home_welcome_msg)));
    }
}
