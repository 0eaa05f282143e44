/*
 * Checks the host's invite screen: each of its three rows starts an intent that carries the host's
 * full name and the access code. @Before signs in a host, sets the name and the code on the User
 * singleton, then opens AdminInviteActivity. choose clicks a row's tagged item and lets queued
 * work run before the test reads the intent that was started.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Invitations by SMS, e-mail and WhatsApp with the host's name and the access code. */
public class InviteTest extends ScreenTest {

    private AdminInviteActivity screen;

    @Before
    public void hostWithCode() {
        hostSignedIn();
        // The last name contains '&' so the e-mail case can check that it survives URI encoding;
        // assertInvitation looks for the first name followed by the start of the last name.
        User.getInstance().setUser("host1", "", "ann@example.com", true, "auth", "Ann", "Lee & Sons", "ev1", true, 0, 0, false, 0, 0, 0);
        User.getInstance().setAccessCode("ABC123");
        screen = start(AdminInviteActivity.class);
    }

    private void choose(int row) {
        TableLayout options = screen.findViewById(R.id.inviteTable);
        options.getChildAt(row).findViewWithTag("admin_invite_item").performClick();
        idle();
    }

    private static void assertInvitation(String message) {
        // The message itself is the failure text, so a failing run prints what was actually sent.
        assertTrue(message, message.contains("Ann Lee") && message.contains("ABC123"));
    }

    @Test
    public void invitationsCarryTheHostAndTheCode() {
        assertEquals(3, ((TableLayout) screen.findViewById(R.id.inviteTable)).getChildCount());

        choose(0);
        Intent sms = nextStarted();
        assertEquals("sms:", sms.getDataString());
        assertInvitation(sms.getStringExtra("sms_body"));

        choose(1);
        // Splitting on a raw '&' before decoding gives exactly two parts only if the '&' inside
        // the host's name was percent-encoded; an unencoded one would add a third part.
        String[] email = nextStarted().getDataString().split("&");
        assertEquals(2, email.length);
        assertEquals("mailto:?subject=" + string(R.string.admin_invite_send_subject), Uri.decode(email[0]));
        String body = Uri.decode(email[1]);
        assertInvitation(body);
        assertTrue(body, body.startsWith("body=") && body.contains("Ann Lee & Sons "));

        // The messaging app's package is registered with the shadow package manager before its row
        // is clicked; without it, the screen takes the store-page path tested below.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        choose(2);
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertInvitation(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingWhatsappOpensItsStorePage() {
        // No package is installed here, so the row must show a toast and start the market URI for
        // that package.
        choose(2);

        assertEquals("WhatsApp not Installed", toast());
        assertEquals("market://details?id=com.whatsapp", nextStarted().getDataString());
    }
}
