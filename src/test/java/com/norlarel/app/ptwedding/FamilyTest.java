/*
 * Tests the host's family management: AdminGuestActivity lists families with their RSVP counts,
 * and AdminFamilyActivity adds or edits one family's members and ticket count. The member table
 * grows by a row as rows are filled. When tickets are left untouched, the ticket field follows the
 * number of named members. One save button keeps the screen open for another family, while the
 * other closes it. The list screen stays alive across the cases and is re-read through the rows
 * helper after each save or delete, so list refreshes are part of what is checked.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** The host's families: list, add, edit and delete. */
public class FamilyTest extends ScreenTest {

    @Before
    public void hostOfEv1() {
        seedEvent();
        hostSignedIn();
    }

    /**
     * Flattens the list's name and RSVP texts into one string, one "|"-terminated entry per text.
     */
    private static String rows(AdminGuestActivity list) {
        return rows(list, "admin_guest_full", "admin_row_view_rsvp_text");
    }

    /**
     * Rows are addressed by index in the member table and edited by view tag, so fields are set
     * directly without typing.
     */
    private static void name(AdminFamilyActivity screen, int row, String first, String last) {
        View member = ((TableLayout) screen.findViewById(R.id.familyMembers)).getChildAt(row);
        ((TextView) member.findViewWithTag("admin_family_first_name")).setText(first);
        ((TextView) member.findViewWithTag("admin_family_last_name")).setText(last);
    }

    private static int memberRows(AdminFamilyActivity screen) {
        return ((TableLayout) screen.findViewById(R.id.familyMembers)).getChildCount();
    }

    @Test
    public void familiesAreListedAddedEditedAndDeleted() {
        AdminGuestActivity list = start(AdminGuestActivity.class);
        assertTrue(rows(list), rows(list).endsWith("RSVP: 0 out of 4|"));
        click(list, R.id.admin_guests_add);
        assertEquals(AdminFamilyActivity.class.getName(), nextStartedClass());

        AdminFamilyActivity add = start(AdminFamilyActivity.class);
        name(add, 0, "Eli", "Fox");
        name(add, 1, "Gia", "Fox");
        // Two named rows give three rows, with one empty row kept ready for the next member.
        assertEquals(3, memberRows(add));
        // The ticket count follows the two named members.
        assertEquals("2", text(add, R.id.ticketsFamilyTE));
        click(add, R.id.admin_add_next_guests);
        // This save resets the form to one empty row and zero tickets, ready for the next family.
        assertEquals(1, memberRows(add));
        assertEquals("0", text(add, R.id.ticketsFamilyTE));
        name(add, 0, "Hal", "Gray");
        click(add, R.id.admin_guests_add_home);
        assertTrue(add.isFinishing());
        // Three families: the seeded fam1 plus the two just saved.
        assertEquals(3, ((Map<?, ?>) read("guests/ev1")).size());
        assertTrue(rows(list), rows(list).contains("Eli Fox|") && rows(list).contains("Gia Fox|"));
        // The Fox family is listed with two tickets, one per member.
        assertTrue(rows(list), rows(list).contains(" Fox|RSVP: 0 out of 2|"));
        assertTrue(rows(list), rows(list).contains("Hal Gray|RSVP: 0 out of 1|"));

        // The edit button is found by the family's key as a tag inside the list table.
        list.findViewById(R.id.socialTable).findViewWithTag("fam1").findViewWithTag("admin_edit_family").performClick();
        AdminFamilyActivity edit = start(AdminFamilyActivity.class);
        // Editing loads fam1's four stored tickets, not the member count.
        assertEquals("4", text(edit, R.id.ticketsFamilyTE));
        name(edit, 1, "Carla", "Ruiz");
        click(edit, R.id.admin_add_next_guests);
        // On the edit screen, the next-family button closes the screen instead of resetting it.
        assertTrue(edit.isFinishing());
        Map<?, ?> fam1 = (Map<?, ?>) read("guests/ev1/fam1");
        assertTrue(fam1.toString(), fam1.toString().contains("lastName=Ruiz"));
        // Renaming a member keeps the stored ticket total at 4.
        assertEquals(4L, fam1.get("rsvpTotal"));

        list.findViewById(R.id.socialTable).findViewWithTag("fam1").findViewWithTag("admin_row_view_trash").performClick();
        idle();
        // Deleting needs confirmation in a dialog; the positive button removes the whole family
        // node.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("guests/ev1/fam1"));
        assertTrue(rows(list), !rows(list).contains("Ruiz") && rows(list).contains("Eli Fox"));
    }

    @Test
    public void familyNeedsAGuestAndEnoughTickets() {
        AdminFamilyActivity add = start(AdminFamilyActivity.class);
        click(add, R.id.admin_add_next_guests);
        // With no named member, saving is refused.
        assertEquals(string(R.string.admin_add_guest_error_one_guest), toast());

        name(add, 0, "Eli", "Fox");
        name(add, 1, "Gia", "Fox");
        type(add, R.id.ticketsFamilyTE, "1");
        click(add, R.id.admin_guests_add_home);
        // Two members with one ticket is refused as too many guests.
        assertEquals(string(R.string.admin_add_guest_error_too_many), toast());

        type(add, R.id.ticketsFamilyTE, "");
        click(add, R.id.admin_guests_add_home);
        // An empty ticket field is refused as an invalid count.
        assertEquals(string(R.string.register_rsvp_invalid_tickets), toast());

        type(add, R.id.ticketsFamilyTE, "3");
        name(add, 2, "Hal", "");
        click(add, R.id.admin_add_next_guests);
        // A row with a first name but no last name is refused as a missing field.
        assertEquals(string(R.string.register_received_no_field), toast());
        // None of the attempts saved: only fam1 remains.
        assertEquals(1, ((Map<?, ?>) read("guests/ev1")).size());
    }

    @Test
    public void editedFamilyGrowsAndKeepsItsRsvp() {
        // Marks fam1's RSVP done so the edit can be checked to keep it.
        put("guests/ev1/fam1/rsvpCompleted", true);
        AdminGuestActivity list = start(AdminGuestActivity.class);
        list.findViewById(R.id.socialTable).findViewWithTag("fam1").findViewWithTag("admin_edit_family").performClick();
        AdminFamilyActivity edit = start(AdminFamilyActivity.class);
        assertEquals(3, memberRows(edit));

        name(edit, 0, "Ivy", "Diaz");
        // Filling a row grows the table by one more row.
        assertEquals(4, memberRows(edit));
        name(edit, 3, "Jo", "Diaz");
        assertEquals(5, memberRows(edit));
        click(edit, R.id.admin_add_next_guests);

        Map<?, ?> fam1 = (Map<?, ?>) read("guests/ev1/fam1");
        // Seven keys: rsvpTotal, rsvpReserved and rsvpCompleted plus four guests, the two seeded
        // and the two added.
        assertEquals(fam1.toString(), 7, fam1.size());
        assertEquals(true, fam1.get("rsvpCompleted"));
    }
}
