/*
 * Tests the host's AdminActivity on seeded event ev1: dashboard counts and the one-time tutorial,
 * registry links, button and text colours, the Uber link switch, and scanning a guest's QR ticket.
 * Setup gives fam1 three reserved tickets and adds fam2 with two tickets, none reserved, and one
 * guest. Each case starts the screen, acts on views or fakes the result of a started activity,
 * then checks both the database under events/ev1 or guests/ev1 and the User singleton or view
 * state. The swatch and find helpers locate a colour button in the latest dialog by walking its
 * view tree.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.skydoves.colorpickerpreference.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The host's dashboard, registries, colours, Uber link and QR scan. */
public class AdminTest extends ScreenTest {

    @Before
    public void hostOfEv1() {
        seedEvent();
        // Raises fam1's reservation so the RSVP count on the dashboard is non-zero.
        put("guests/ev1/fam1/rsvpReserved", 3);
        // fam2 adds two invited tickets and one guest without any reservation.
        put("guests/ev1/fam2", map("rsvpTotal", 2, "rsvpReserved", 0, "g3", map("firstName", "Eli", "lastName", "Fox")));
        hostSignedIn();
    }

    @Test
    public void dashboardShowsTheCodeAndTheCountsAndTheTutorialOnce() {
        AdminActivity admin = start(AdminActivity.class);

        assertEquals("ABC123", text(admin, R.id.admin_invite_code));
        // Six invited = fam1's four tickets (as FamilyTest's "0 out of 4" shows) plus fam2's two.
        assertEquals(string(R.string.admin_invited_guest_str) + " 6", text(admin, R.id.admin_invited_guests));
        // Three reserved = fam1's 3 plus fam2's 0.
        assertEquals(string(R.string.admin_rsvp_guest_str) + " 3", text(admin, R.id.admin_rsvp));
        assertEquals(string(R.string.admin_extra_tickets_str) + " 1", text(admin, R.id.admin_extra_tickets));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.admin_home_tutorial).getVisibility());
        click(admin, R.id.admin_home_tutorial_close);
        assertEquals(View.GONE, admin.findViewById(R.id.admin_home_tutorial).getVisibility());

        // A second start of the screen keeps the tutorial hidden, so closing it is remembered
        // beyond the screen's life.
        assertEquals(View.GONE, start(AdminActivity.class).findViewById(R.id.admin_home_tutorial).getVisibility());
    }

    @Test
    public void registriesAreCheckedAndSaved() {
        AdminActivity admin = start(AdminActivity.class);
        click(admin, R.id.admin_registry_add);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.registryView).getVisibility());

        type(admin, R.id.registry1, "https://www.shop.example/list");
        // Has no scheme, so it is rejected as a registry URL.
        type(admin, R.id.registry2, "gifts.example.org");
        click(admin, R.id.registryClose);
        assertEquals(string(R.string.admin_error_registry_url), toast());
        // The invalid pair is not written: the stored registries still hold one entry.
        assertEquals(1, ((Map<?, ?>) read("events/ev1/registries")).size());

        type(admin, R.id.registry2, "https://gifts.example.org/ann");
        click(admin, R.id.registryClose);
        // Registries are stored as a map keyed "0" and "1" in field order.
        assertEquals(map("0", "https://www.shop.example/list", "1", "https://gifts.example.org/ann"), read("events/ev1/registries"));
        assertEquals(2, User.getInstance().getRegistries().size());
        // A successful save hides the registry panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.registryView).getVisibility());
    }

    /**
     * Searches the most recent dialog's whole view tree for the swatch labelled with this colour.
     */
    private static Button swatch(String color) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), color);
    }

    /**
     * Depth-first search that returns the first Button, in child order, whose text starts with the
     * given prefix, or null when none matches; prefix matching lets a label carry extra text after
     * the hex code.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().startsWith(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void chosenColoursAreSavedAndApplied() {
        AdminActivity admin = start(AdminActivity.class);

        click(admin, R.id.admin_button_color);
        // The first dialog is opened by the button-colour control, so this swatch becomes the
        // primary colour.
        swatch("#CE6180").performClick();
        // Lets queued work run before the next click so the save of the first colour completes.
        idle();
        click(admin, R.id.admin_text_color);
        swatch("#042F1F").performClick();
        idle();

        assertEquals("#CE6180", read("events/ev1/primary"));
        assertEquals("#042F1F", read("events/ev1/secondary"));
        assertEquals("#CE6180", User.getInstance().getPrimary());
        // Hex "#CE6180" shows as the opaque ARGB value 0xFFCE6180 on the button background.
        assertEquals(0xFFCE6180, ((ColorDrawable) admin.findViewById(R.id.admin_send_invitation).getBackground()).getColor());
        assertEquals(0xFF042F1F, ((TextView) admin.findViewById(R.id.admin_invited_guests)).getCurrentTextColor());
    }

    @Test
    public void pickFromTheColourViewAppliesOnceASwatchWasTapped() {
        AdminActivity admin = start(AdminActivity.class);
        ColorPickerView view = admin.findViewById(R.id.colorPickerView);

        view.fireColorListener(0xFF123456, true);
        // A pick fired before either colour button was pressed changes nothing: primary stays at
        // "#8E24AA".
        assertEquals("#8E24AA", read("events/ev1/primary"));

        click(admin, R.id.admin_text_color);
        view.fireColorListener(0xFF000000, true);
        view.fireColorListener(0xFF123456, true);
        // After the text-colour button, the last fired colour, 0x123456, is stored as "#123456" in
        // secondary.
        assertEquals("#123456", read("events/ev1/secondary"));
        assertEquals("#123456", User.getInstance().getSecondary());
    }

    @Test
    public void uberSwitchWritesAndRemovesTheLink() {
        AdminActivity admin = start(AdminActivity.class);
        Switch uber = admin.findViewById(R.id.admin_uber);
        assertEquals(View.VISIBLE, uber.getVisibility());

        uber.setChecked(true);
        // Checking the switch writes an uber link on the first address, a1.
        assertTrue(((String) read("events/ev1/addresses/a1/uber")).startsWith("uber://?client_id="));
        // The venue name is form-encoded in the link, so the space in "Rose Hall" becomes "+".
        assertTrue(((String) read("events/ev1/addresses/a1/uber")).contains("dropoff[nickname]=Rose+Hall"));

        uber.setChecked(false);
        // Unchecking removes the key rather than leaving an empty value.
        assertNull(read("events/ev1/addresses/a1/uber"));
    }

    /**
     * Hands back a scan result and also checks that the pending request went to the barcode
     * CaptureActivity.
     */
    private void scanned(AdminActivity admin, String contents) {
        Intent scan = handBack(admin, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void scannedTicketListsTheFamilyTables() {
        // Only g1 gets a table, so its row and its family-mate's row differ.
        put("guests/ev1/fam1/g1/table", 7);
        AdminActivity admin = start(AdminActivity.class);

        click(admin, R.id.barcode);
        scanned(admin, "specialday://user?id=uid1&eventId=ev1&familyId=fam1");

        assertEquals(View.VISIBLE, admin.findViewById(R.id.tablesView).getVisibility());
        String tables = text(admin, R.id.tablesContent);
        assertTrue(tables, tables.contains("Carla Diaz  :  7"));
        // The Java literal "n\\a" is the text n\a, shown for a guest without a table.
        assertTrue(tables, tables.contains("Dan Diaz  :  n\\a"));
    }

    @Test
    public void ticketWithoutItsParametersIsRefused() {
        AdminActivity admin = start(AdminActivity.class);

        click(admin, R.id.barcode);
        // A deep link with only id lacks eventId and familyId.
        scanned(admin, "specialday://user?id=uid1");
        assertEquals("Scanned but missing parameters. Please check data.", toast());

        click(admin, R.id.barcode);
        // With no query at all, the scan is treated as failed rather than incomplete.
        scanned(admin, "specialday://user");
        assertEquals("Scanned Failed. Please try again.", toast());
        // Neither bad scan opens the tables panel.
        assertEquals(View.GONE, admin.findViewById(R.id.tablesView).getVisibility());
    }
}
