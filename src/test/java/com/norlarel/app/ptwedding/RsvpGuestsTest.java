/*
 * Exercises RsvpGuests, where a family gives a name for each ticket slot and then submits its
 * RSVP. Before each test, ev1 and fam1 are seeded and User is set for Carla with 3 as the ticket
 * count, which sets the number of pages. The screen fills its pages from the family's stored
 * guests and writes the names, the count and completion under guests/ev1/fam1. It refuses missing
 * names and too many tickets.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** One page of names per ticket, then the family's RSVP. */
public class RsvpGuestsTest extends ScreenTest {

    @Before
    public void familyWithThreeTickets() {
        seedEvent();
        // The 3 here sets the page count, as setRsvpWeddingMax does below, while fam1 in the
        // database holds rsvpTotal 4.
        User.getInstance().setUser("uid1", "fam1", "carla@example.com", false, "auth", "carla", "Diaz", "ev1",
                true, 3, 0, false, 0, 0, 0);
    }

    @Test
    public void namesArePagedAndSubmitted() {
        RsvpGuests screen = start(RsvpGuests.class);
        // Page 1 is filled from g1 and page 2 from g2; page 3 has no stored guest, so its names
        // are typed in.
        assertEquals("1 of 3", text(screen, R.id.rsvp_guests_tickets_page));
        assertEquals("Carla", text(screen, R.id.rsvp_guests_first_name));

        click(screen, R.id.rsvp_guest_next);
        assertEquals("Dan", text(screen, R.id.rsvp_guests_first_name));
        click(screen, R.id.rsvp_guest_next);
        type(screen, R.id.rsvp_guests_first_name, "Eve");
        type(screen, R.id.rsvp_guests_last_name, "Diaz");
        // Next on the last page wraps to page 1, and back on page 1 wraps to page 3, where the
        // typed name was kept.
        click(screen, R.id.rsvp_guest_next);
        assertEquals("1 of 3", text(screen, R.id.rsvp_guests_tickets_page));
        click(screen, R.id.rsvp_guest_back);
        assertEquals("3 of 3", text(screen, R.id.rsvp_guests_tickets_page));
        assertEquals("Eve", text(screen, R.id.rsvp_guests_first_name));

        click(screen, R.id.rsvp_guests_submit);

        // Six entries, one more than the five seeded; the new one holds the third guest, Eve, and
        // g2 still holds Dan.
        Map<?, ?> family = (Map<?, ?>) read("guests/ev1/fam1");
        assertEquals(3L, family.get("rsvpReserved"));
        assertEquals(true, family.get("rsvpCompleted"));
        assertEquals(6, family.size());
        assertTrue(family.toString().contains("firstName=Eve"));
        assertEquals("Dan", ((Map<?, ?>) family.get("g2")).get("firstName"));
        assertEquals(3, User.getInstance().getRsvpWeddingReserved());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingNamesAndTooManyTicketsAreRefused() {
        RsvpGuests screen = start(RsvpGuests.class);
        // The first submit is refused with the required-fields message while page 3 has no names.
        // The second, with 5 tickets, is refused as too many. Neither completes the RSVP.
        click(screen, R.id.rsvp_guests_submit);
        type(screen, R.id.rsvp_guests_number, "5");
        click(screen, R.id.rsvp_guests_submit);

        assertEquals(string(R.string.register_rsvp_guests_required_fields), dialogs().get(0));
        assertEquals(string(R.string.register_rsvp_invalid_tickets), dialogs().get(1));
        assertEquals(false, read("guests/ev1/fam1/rsvpCompleted"));
    }

    @Test
    public void emptyCountStaysOnPageZeroAndIsRefused() {
        RsvpGuests screen = start(RsvpGuests.class);
        // An empty count leaves zero pages, so next does not move and the counter reads 0 of 0;
        // submitting zero tickets is refused as invalid.
        type(screen, R.id.rsvp_guests_number, "");
        click(screen, R.id.rsvp_guest_next);
        click(screen, R.id.rsvp_guest_next);
        assertEquals("0 of 0", text(screen, R.id.rsvp_guests_tickets_page));

        click(screen, R.id.rsvp_guests_submit);
        assertEquals(string(R.string.register_rsvp_invalid_tickets), dialogs().get(0));
    }

    @Test
    public void fewerTicketsThanStoredGuestsStillOpen() {
        // A count of 0 still opens, on 0 of 0, even though two guests are stored; a count of 1
        // shows only g1.
        User.getInstance().setRsvpWeddingMax(0);
        assertEquals("0 of 0", text(start(RsvpGuests.class), R.id.rsvp_guests_tickets_page));

        User.getInstance().setRsvpWeddingMax(1);
        RsvpGuests screen = start(RsvpGuests.class);
        assertEquals("1 of 1", text(screen, R.id.rsvp_guests_tickets_page));
        assertEquals("Carla", text(screen, R.id.rsvp_guests_first_name));
    }

    @Test
    public void laterLeavesTheRsvpForLater() {
        RsvpGuests screen = start(RsvpGuests.class);
        click(screen, R.id.rsvp_guests_later);

        assertTrue(User.getInstance().getNeedRSVPWeddingLater());
        assertTrue(screen.isFinishing());
    }
}
