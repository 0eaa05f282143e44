package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.norlarel.app.ptwedding.Models.Qr;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The QR ticket's deep link, and the host's screen that shows the family's table. */
public class QrLinkTest extends ScreenTest {

    @Test
    public void deepLinkKeepsTheTicketForTheHostsScreen() throws Exception {
        seedEvent();
        put("users/uid1/ev1", map("familyId", "fam1", "guestId", "g1"));
        put("guests/ev1/fam1/g1/table", 5);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("specialday://user?id=uid1&eventId=ev1&familyId=fam1"));
        // Resolving through the package manager checks the manifest's intent filter, not only the
        // activity's code.
        String handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(UriActivity.class.getName(), handler);

        hostAccount();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        prefs().edit().putString("user", "ann@example.com").commit();

        // The family and guest ids from the link and the user entry must be held in User before
        // any screen follows.
        start(UriActivity.class, link);
        Qr qr = User.getInstance().getQRInfo();
        assertEquals("fam1", qr.getFamilyId());
        assertEquals("g1", qr.getGuestId());

        Activity login = follow();
        assertEquals(LoginActivity.class, login.getClass());
        Activity admin = follow();
        assertEquals(AdminActivity.class, admin.getClass());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.qrLayout).getVisibility());
        // The table number seeded for guest g1 in fam1 is shown as "Table is at: 5".
        assertEquals("Table is at: 5", text(admin, R.id.qrInfo));
        // Once shown, the QR details are cleared, and no further screen may be started by the
        // link.
        assertEquals(false, User.getInstance().hasQRInfo());
        assertNull("the link opens LoginActivity once", nextStarted());
    }

    @Test
    public void linkWithoutItsEventOpensTheLogin() {
        // The link carries only the user id, so UriActivity must go to LoginActivity without
        // storing QR details.
        start(UriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("specialday://user?id=uid1")));

        assertEquals(LoginActivity.class.getName(), nextStartedClass());
        assertEquals(false, User.getInstance().hasQRInfo());
    }
}
