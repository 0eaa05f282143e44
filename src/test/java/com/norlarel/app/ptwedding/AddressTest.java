/*
 * Tests editing the event's addresses on AdminAddressActivity, with ev1 seeded and the host signed
 * in. The screen loads the first address's name and a date, and can reveal a second address block.
 * On update it writes both addresses under events/ev1/addresses and mirrors them into the User
 * singleton. The cases check the stored map, the time format shown after picking, and that an
 * empty first name blocks the save.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

/** The host edits the event's first and second address. */
public class AddressTest extends ScreenTest {

    @Before
    public void hostOfEv1() {
        seedEvent();
        hostSignedIn();
    }

    @Test
    public void bothAddressesAreSaved() {
        AdminAddressActivity screen = start(AdminAddressActivity.class);
        assertEquals("Rose Hall", text(screen, R.id.admin_address_name));
        // Only checks that some date text is loaded, not its format.
        assertTrue(text(screen, R.id.registerDateEvent1).length() > 0);

        type(screen, R.id.admin_address_name, "Lake House");
        type(screen, R.id.admin_address_street, "2 Lake Rd");
        // The second address block is hidden until this button reveals it.
        click(screen, R.id.admin_address_add_second);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.event_second).getVisibility());
        type(screen, R.id.admin_address_name_2, "Blue Barn");
        type(screen, R.id.admin_address_city_2, "Shelbyville");
        click(screen, R.id.admin_address_update);

        // Expects exactly two entries: the existing key a1, updated in place, plus one new key for
        // the second address.
        Map<?, ?> addresses = (Map<?, ?>) read("events/ev1/addresses");
        assertEquals(2, addresses.size());
        Map<?, ?> first = (Map<?, ?>) addresses.get("a1");
        assertEquals("Lake House", first.get("name"));
        assertEquals("2 Lake Rd", first.get("street"));
        // Latitude reads back as the long 0, the form Firebase returns whole numbers in.
        assertEquals(0L, first.get("latitude"));
        // The second address's key is generated on save, so it is read back from the User
        // singleton rather than hard-coded.
        String secondId = User.getInstance().getAddress2().getId();
        assertEquals("Blue Barn", ((Map<?, ?>) addresses.get(secondId)).get("name"));
        assertEquals("Shelbyville", ((Map<?, ?>) addresses.get(secondId)).get("city"));
        assertEquals("Lake House", User.getInstance().getAddress().getName());
        // A successful update closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickedTimesShowOnTheTwentyFourHourClock() {
        AdminAddressActivity screen = start(AdminAddressActivity.class);
        for (int field : new int[]{R.id.registerDateEvent1, R.id.registerDateEvent2}) {
            // 15 June 2030 at 14:30 shows as "06/15/30 14:30", month/day/two-digit year and a
            // 24-hour clock, in both date fields.
            pickDateAndTime(screen, field, 2030, Calendar.JUNE, 15, 14, 30);
            assertEquals("06/15/30 14:30", text(screen, field));
        }
    }

    @Test
    public void firstAddressNeedsAName() {
        AdminAddressActivity screen = start(AdminAddressActivity.class);
        type(screen, R.id.admin_address_name, "");
        click(screen, R.id.admin_address_update);

        assertEquals(string(R.string.error_event_name_filled), dialogs().get(0));
        // The stored name is unchanged, so nothing was written when validation failed.
        assertEquals("Rose Hall", read("events/ev1/addresses/a1/name"));
    }
}
