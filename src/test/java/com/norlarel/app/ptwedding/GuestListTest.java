/*
 * Tests the path after sign-up: a new account on event ev1 searches for its own guest entry on
 * LoginSearchActivity, is linked to it, then reserves tickets. A matching name writes the user's
 * record under users/uid1 with a per-event entry for family and guest, and marks the guest as
 * having an account. The same screen then takes a ticket count, writes it to the family and
 * continues to HomeActivity. Setup fixes the user id, event and locale that the stored record is
 * checked against.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** A new account finds itself on the event's guest list and reserves tickets. */
public class GuestListTest extends ScreenTest {

    @Before
    public void signedUpForEv1() {
        seedEvent();
        User.getInstance().setId("uid1");
        User.getInstance().setCurrentEvent("ev1");
        // The locale set here is stored as "en_US" in the user record.
        User.getInstance().setLocale("en", "US");
    }

    /**
     * Each call starts a fresh screen, submits a name and waits for queued work, so one test can
     * run several searches.
     */
    private LoginSearchActivity search(String first, String last) {
        LoginSearchActivity screen = start(LoginSearchActivity.class);
        type(screen, R.id.guestFirstName, first);
        type(screen, R.id.guestLastName, last);
        click(screen, R.id.search_submit);
        idle();
        return screen;
    }

    @Test
    public void foundGuestGetsAnAccountAndReservesTickets() throws Exception {
        // Mixed case still finds Carla Diaz, while the user record keeps the names exactly as
        // typed.
        LoginSearchActivity screen = search("carla", "DIAZ");

        Map<?, ?> user = (Map<?, ?>) read("users/uid1");
        assertEquals("carla", user.get("firstName"));
        assertEquals("DIAZ", user.get("lastName"));
        assertEquals("en_US", user.get("locale"));
        assertEquals("android", user.get("device"));
        Map<?, ?> entry = (Map<?, ?>) user.get("ev1");
        assertEquals("fam1", entry.get("familyId"));
        assertEquals("g1", entry.get("guestId"));
        // The login key stored for the event is a 16-character string.
        assertEquals(16, ((String) entry.get("loginAuth")).length());
        assertEquals(true, read("guests/ev1/fam1/g1/hasAccount"));
        assertTrue(text(screen, R.id.guestRsvpTicketTxt).contains(" 4 "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.guestReserve).getVisibility());

        type(screen, R.id.guestRsvpAmount, "3");
        click(screen, R.id.guestReserve);
        assertEquals(3L, read("guests/ev1/fam1/rsvpReserved"));
        assertEquals(true, read("guests/ev1/fam1/rsvpCompleted"));
        assertEquals(string(R.string.register_rsvp_complete), dialogs().get(0));
        // The completion dialog's neutral button stores the count in the User singleton and moves
        // on.
        pressDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, User.getInstance().getRsvpWeddingReserved());
        Activity home = follow();
        assertEquals(HomeActivity.class, home.getClass());
        // The home QR text shows the three reserved tickets.
        assertTrue(text(home, R.id.qrtext).contains(" 3 "));
    }

    @Test
    public void ticketCountMustBeBetweenOneAndTheTotal() {
        LoginSearchActivity screen = search("Carla", "Diaz");
        // 0 is below one, 5 is above fam1's total of 4, and "many" is not a number; each produces
        // one dialog.
        for (String count : new String[]{"0", "5", "many"}) {
            type(screen, R.id.guestRsvpAmount, count);
            click(screen, R.id.guestReserve);
        }
        assertEquals(3, dialogs().size());
        assertEquals(string(R.string.register_rsvp_invalid_tickets), dialogs().get(2));
        // No attempt was saved: the reservation stays at 0.
        assertEquals(0L, read("guests/ev1/fam1/rsvpReserved"));
    }

    @Test
    public void reservationOfAnotherFamilyIsNotTaken() {
        // Another family that has already reserved tickets and completed its RSVP.
        put("guests/ev1/fam0", map("rsvpTotal", 2, "rsvpReserved", 2, "rsvpCompleted", true,
                "g9", map("firstName", "Eli", "lastName", "Ray")));
        // Removing fam1's reservation makes it read as 0 after the search.
        put("guests/ev1/fam1/rsvpReserved", null);

        search("Carla", "Diaz");

        // The search takes the counts from Carla's own family, not from fam0's two reserved
        // tickets.
        assertEquals(0, User.getInstance().getRsvpWeddingReserved());
        assertEquals(4, User.getInstance().getRsvpWeddingMax());
    }

    @Test
    public void searchErrorsAreShown() {
        search("Carla", "");
        search("Zoe", "Diaz");
        // Dan is already linked to an account, so the third search must be refused.
        put("guests/ev1/fam1/g2/hasAccount", true);
        search("Dan", "Diaz");

        assertEquals(string(R.string.register_received_no_field), dialogs().get(0));
        assertEquals(string(R.string.register_guest_not_found), dialogs().get(1));
        assertEquals(string(R.string.register_error_user_has_account), dialogs().get(2));
        // No failed search writes a user record or stores the event in preferences.
        assertNull(read("users/uid1"));
        assertFalse(prefs().contains("event"));
    }
}
