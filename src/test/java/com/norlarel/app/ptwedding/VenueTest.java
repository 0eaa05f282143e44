/*
 * Tests the venue screen (VenueActivity) against seeded event data and a signed-in guest. The
 * first test walks the rows of the screen's event table, checking text and the intent each click
 * starts. The second checks the bottom navigation when the user has no registries. Both tests
 * start from the same setup method.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;

/** The venue screen lists the event's addresses. */
public class VenueTest extends ScreenTest {

    /**
     * Runs before each test. It seeds event ev1, adds a second address a2 of type hotel that
     * carries an uber field, and then signs the guest in.
     */
    @Before
    public void guestOfEv1() {
        seedEvent();
        put("events/ev1/addresses/a2", map("name", "Maple Inn", "type", "hotel", "street", "9 Elm St", "city", "Springfield",
                "state", "IL", "country", "USA", "uber", "uber://?client_id=x"));
        guestSignedIn(false);
    }

    /**
     * Finds the tagged view inside one table row. Android's getChildAt gives null for an index
     * past the last row, so such an index ends in a NullPointerException here.
     */
    private static View row(TableLayout table, int index, String tag) {
        return table.getChildAt(index).findViewWithTag(tag);
    }

    @Test
    public void addressesShowNameDatePhoneMapAndRides() {
        VenueActivity venue = start(VenueActivity.class);
        TableLayout table = venue.findViewById(R.id.eventTable);

        // The checks below read rows 0–3 for Rose Hall and rows 4–7 for Maple Inn.
        assertEquals(8, table.getChildCount());
        assertEquals("Rose Hall", ((TextView) row(table, 0, "location_name")).getText().toString());
        assertTrue(((TextView) row(table, 1, "location_date")).getText().toString().startsWith(string(R.string.date) + ": "));
        // Row 1's location_address view holds the phone number, so clicking it must dial the
        // seeded number.
        row(table, 1, "location_address").performClick();
        assertEquals("tel:555-0100", nextStarted().getDataString());
        assertEquals("1 Main St\nSpringfield, IL\nUSA", ((TextView) row(table, 2, "location_address")).getText().toString());
        row(table, 2, "location_address").performClick();
        // The map query joins the address words with "+" and drops the commas and line breaks. "1
        // Main St\nSpringfield, IL\nUSA" becomes "1+Main+St+Springfield+IL+USA". Only the end of
        // the string is pinned.
        assertTrue(nextStarted().getDataString().endsWith("?q=1+Main+St+Springfield+IL+USA"));
        assertEquals(View.VISIBLE, row(table, 3, "location_event_btn").getVisibility());
        row(table, 3, "location_event_btn").performClick();
        assertTrue(nextStarted().getDataString().startsWith("geo:"));

        // A hotel's name is prefixed with the venue_hotel string and " - ".
        assertEquals(string(R.string.venue_hotel) + " - Maple Inn", ((TextView) row(table, 4, "location_name")).getText().toString());
        assertEquals(View.VISIBLE, row(table, 7, "location_uber_btn").getVisibility());
        row(table, 7, "location_uber_btn").performClick();
        Intent ride = nextStarted();
        assertEquals("market://details?id=com.ubercab", ride.getDataString());
    }

    @Test
    public void registryTabIsRemovedWithoutRegistries() {
        // The registries are cleared before start(), so the activity sees an empty list when it
        // builds its tabs.
        User.getInstance().getRegistries().clear();
        VenueActivity venue = start(VenueActivity.class);

        BottomNavigationView tabs = venue.findViewById(R.id.venue_bottom_navigation);
        assertNull(tabs.getMenu().findItem(R.id.action_registry));
        // Four tabs remain once the registry item is gone.
        assertEquals(4, tabs.getMenu().size());
    }
}
