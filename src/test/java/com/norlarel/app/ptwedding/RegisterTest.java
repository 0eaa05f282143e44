/*
 * Drives the event registration screen through the ScreenTest helpers. Each test starts
 * RegisterActivity, picks an event type in its spinner, fills the form and clicks register. It
 * then checks what was written to the database (read back through read), to the User singleton and
 * to the preferences, and which screen comes next. The user id host1, set before each test, is the
 * key under which the host's user record is expected.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

/** A signed-in user creates a new event. */
public class RegisterTest extends ScreenTest {

    /**
     * JUnit runs the superclass freshApp first, and freshApp replaces the User singleton, so these
     * settings land on the new instance.
     */
    @Before
    public void signedIn() {
        User.getInstance().setId("host1");
        User.getInstance().setLocale("en", "US");
    }

    /**
     * idle() runs whatever the selection posted to the main thread, so the form's visibility
     * reflects the chosen type before the screen is returned.
     */
    private RegisterActivity chooseType(int position) {
        RegisterActivity screen = start(RegisterActivity.class);
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(position);
        idle();
        return screen;
    }

    @Test
    public void newWeddingIsWrittenAndOpensTheDashboard() throws Exception {
        // Position 1 is the wedding type: it shows the second guest field, and the stored record's
        // type is Wedding.
        RegisterActivity screen = chooseType(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.register_guest_2).getVisibility());

        // Picks June 15 2030 at 17:30; the field then shows only the date, as 06/15/30.
        pickDateAndTime(screen, R.id.registerDate, 2030, Calendar.JUNE, 15, 17, 30);
        assertEquals("06/15/30", text(screen, R.id.registerDate));
        type(screen, R.id.register_first_name, "Ann");
        type(screen, R.id.register_last_name, "Lee");
        type(screen, R.id.register_guest, "Ann");
        type(screen, R.id.register_guest_2, "Ben");
        type(screen, R.id.registerName, "Rose Hall");
        type(screen, R.id.register_city, "Springfield");

        click(screen, R.id.register);

        // follow() builds the activity RegisterActivity launched from the very intent it used, so
        // the dashboard checked is the real next screen.
        Activity admin = follow();
        assertEquals(AdminActivity.class, admin.getClass());
        String eventId = User.getInstance().getEventId();
        // The event key is not known in advance, so it is taken from User and used to fetch the
        // whole record.
        Map<?, ?> event = (Map<?, ?>) read("events/" + eventId);
        assertEquals(event.get("code"), text(admin, R.id.admin_invite_code));
        assertEquals("Ann", event.get("bride"));
        assertEquals("Ben", event.get("groom"));
        assertEquals("Wedding", event.get("type"));
        // The invite code is also indexed under eventCodes, pointing back to the event id.
        assertEquals(eventId, read("eventCodes/" + event.get("code")));
        assertEquals("Ann", read("users/host1/firstName"));
        assertEquals(true, read("users/host1/" + eventId + "/isAdmin"));
        String addressId = User.getInstance().getAddress().getId();
        Map<?, ?> address = (Map<?, ?>) ((Map<?, ?>) event.get("addresses")).get(addressId);
        assertEquals("Rose Hall", address.get("name"));
        // No location was entered, so latitude is 0; integers read through DataSnapshot come back
        // as Long.
        assertEquals(0L, address.get("latitude"));
        Calendar date = Calendar.getInstance();
        // The address date is stored in seconds, so it is multiplied by 1000 to get milliseconds;
        // the hour read back is the 17 picked above.
        date.setTimeInMillis((Long) address.get("date") * 1000);
        assertEquals(17, date.get(Calendar.HOUR_OF_DAY));
        assertEquals(eventId, prefs().getString("event", null));
        assertTrue(User.getInstance().isAdmin());
    }

    @Test
    public void formNeedsAllItsFields() {
        // Type position 0 hides the register button, so nothing can be submitted.
        RegisterActivity screen = chooseType(0);
        assertEquals(View.GONE, screen.findViewById(R.id.register).getVisibility());

        screen = chooseType(1);
        type(screen, R.id.register_first_name, "Ann");
        type(screen, R.id.register_last_name, "Lee");
        type(screen, R.id.register_guest, "Ann");
        // The first click lacks the second guest name and the date; the second still lacks the
        // date. Both show the same missing-field message, and nothing is written under events.
        click(screen, R.id.register);
        type(screen, R.id.register_guest_2, "Ben");
        click(screen, R.id.register);

        assertEquals(string(R.string.register_received_no_field), dialogs().get(0));
        assertEquals("the date is still to be picked", string(R.string.register_received_no_field), dialogs().get(1));
        assertEquals(null, read("events"));
    }
}
