/*
 * Drives LoginActivity through each way in: stored credentials at start, the e-mail form, password
 * reset, access codes, and Google and Facebook results handed back to the activity. Tests seed
 * data under paths with the inherited put, map, seedEvent and account helpers, then act on the
 * screen. They then check which activity was started next, what the User singleton holds and what
 * stayed in shared preferences. openLoginForm reveals the e-mail form and asserts that it is
 * visible; signIn fills both fields and presses the sign-in button.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;

/** Start, sign-in, forgotten password, access code, Google and Facebook. */
public class LoginTest extends ScreenTest {

    private LoginActivity openLoginForm() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.enter_event_login_button);
        // Fails early if the button did not reveal the form, so later failures are not blamed on
        // the sign-in itself.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        return login;
    }

    private void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
    }

    @Test
    public void startSignsInWithTheStoredAccount() {
        seedEvent();
        guestAccount();
        // The account is signed in and the credentials are stored before the activity starts, as
        // an earlier session would leave them.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("carla@example.com", "secret1");
        prefs().edit().putString("user", "carla@example.com").putString("pass", "secret1").commit();

        start(LoginActivity.class);

        assertEquals(HomeActivity.class.getName(), nextStartedClass());
        assertEquals("ev1", User.getInstance().getEventId());
        assertEquals("ev1", prefs().getString("event", null));
        assertEquals("carla@example.com", prefs().getString("user", null));
        // After the automatic sign-in, the e-mail must stay in preferences and the stored password
        // must be gone.
        assertFalse("no password is kept", prefs().contains("pass"));
    }

    @Test
    public void hostSignsInToTheDashboard() throws Exception {
        seedEvent();
        hostAccount();

        signIn(openLoginForm(), "ann@example.com", "secret1");

        // The started screen is inspected, not just its class, so the invite code shown on it can
        // be read.
        Activity admin = follow();
        assertEquals(AdminActivity.class, admin.getClass());
        assertEquals("ABC123", text(admin, R.id.admin_invite_code));
        User user = User.getInstance();
        assertTrue(user.isAdmin());
        assertEquals("#8E24AA", user.getPrimary());
        assertEquals("#1B5E20", user.getSecondary());
        assertEquals("Rose Hall", user.getAddress().getName());
        assertEquals("a1", user.getAddress().getId());
        // Registries are compared through the list's string form, which checks both that there is
        // one entry and what its URL is.
        assertEquals("[https://www.shop.example/list]", user.getRegistries().toString());
    }

    @Test
    public void guestSignsInHomeWithTheFamilyTickets() throws Exception {
        seedEvent();
        // The family has 2 tickets reserved and its RSVP completed; User must then report a
        // maximum of 4, 2 reserved and the RSVP flag set.
        put("guests/ev1/fam1/rsvpReserved", 2);
        put("guests/ev1/fam1/rsvpCompleted", true);
        guestAccount();

        signIn(openLoginForm(), "carla@example.com", "secret1");

        Activity home = follow();
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Welcome Carla", text(home, R.id.homeWelcome));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeQRBtn).getVisibility());
        assertEquals(4, User.getInstance().getRsvpWeddingMax());
        assertEquals(2, User.getInstance().getRsvpWeddingReserved());
        assertTrue(User.getInstance().hasRSVPWedding());
        assertEquals("fam1", User.getInstance().getFamilyId());
    }

    @Test
    public void wrongPasswordIsRefused() {
        seedEvent();
        hostAccount();

        signIn(openLoginForm(), "ann@example.com", "wrong-password");

        // No screen may start, and exactly one dialog, the incorrect-login message, is shown.
        assertNull(nextStarted());
        assertEquals(java.util.List.of(string(R.string.error_incorrect_login)), dialogs());
    }

    @Test
    public void guestWithoutFamilyGoesHome() {
        seedEvent();
        String uid = account("zoe@example.com", "secret1");
        // The user's entry for ev1 has no familyId, so the guest must reach home with an empty
        // family id.
        put("users/" + uid, map("firstName", "Zoe", "lastName", "Ray", "ev1", map("isAdmin", false, "loginAuth", "x")));

        signIn(openLoginForm(), "zoe@example.com", "secret1");

        assertEquals(HomeActivity.class.getName(), nextStartedClass());
        assertEquals("", User.getInstance().getFamilyId());
        assertEquals("ev1", User.getInstance().getEventId());
    }

    @Test
    public void missingEventIsReported() {
        String uid = account("zoe@example.com", "secret1");
        // seedEvent is not called and the user belongs only to ev9, so the event lookup fails; the
        // loading indicator must be hidden again afterwards.
        put("users/" + uid, map("firstName", "Zoe", "ev9", map("isAdmin", true)));
        LoginActivity login = openLoginForm();

        signIn(login, "zoe@example.com", "secret1");

        assertNull(nextStarted());
        assertEquals(string(R.string.error_default), dialogs().get(0));
        assertEquals(View.GONE, login.findViewById(R.id.login_loading_progress).getVisibility());
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() {
        hostAccount();
        LoginActivity login = openLoginForm();
        click(login, R.id.login_forgot_email);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form_email_forgot).getVisibility());

        // Pressing send with the field empty shows the empty-email dialog first, which is why the
        // sent message is the second dialog.
        click(login, R.id.email_forgot_button);
        assertEquals(string(R.string.login_error_email_empty), dialogs().get(0));

        type(login, R.id.forgot_email_text, "ann@example.com");
        click(login, R.id.email_forgot_button);
        assertEquals(string(R.string.login_forgot_email_sent), dialogs().get(1));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_form_email_forgot).getVisibility());
    }

    @Test
    public void accessCodeOpensTheEvent() {
        seedEvent();
        LoginActivity login = start(LoginActivity.class);

        type(login, R.id.access_code, "XYZ999");
        click(login, R.id.enter_event_button);
        assertEquals(string(R.string.error_access_code), dialogs().get(0));
        assertNull(nextStarted());

        // Leading and trailing spaces and lower case must still match ABC123, so the entered code
        // is expected to be trimmed and compared without regard to case.
        type(login, R.id.access_code, " abc123 ");
        click(login, R.id.enter_event_button);
        assertEquals(LoginGuestActivity.class.getName(), nextStartedClass());
        assertEquals("ev1", User.getInstance().getEventId());
    }

    @Test
    public void signedInUserWithoutEventEntersAnAccessCode() {
        seedEvent();
        account("new@example.com", "secret1");
        // The signed-in account has no users entry and so no event; the start screen must
        // therefore show the access-code form for signed-in users.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("new@example.com", "secret1");
        prefs().edit().putString("user", "new@example.com").commit();

        LoginActivity login = start(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form_access_code).getVisibility());

        type(login, R.id.access_code_logged_in, "ABC123");
        click(login, R.id.access_code_button);
        assertEquals(LoginSearchActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void googleSignInContinuesAsAnEmailSignIn() {
        seedEvent();
        // Signing in once with this credential only serves to learn the uid it maps to; signing
        // out again leaves the activity to do the real sign-in.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-token", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        put("users/" + uid, map("firstName", "Ann", "ev1", map("isAdmin", true)));
        LoginActivity login = openLoginForm();

        click(login, R.id.login_google);
        // A cancelled result must show no dialog and leave the e-mail form visible.
        handBack(login, Activity.RESULT_CANCELED, null);
        assertTrue(dialogs().isEmpty());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());

        click(login, R.id.login_google);
        // A result carrying status code 12500 must produce exactly one dialog.
        handBack(login, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12500));
        assertEquals(1, dialogs().size());

        click(login, R.id.login_google);
        handBack(login, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-token"));
        assertEquals(AdminActivity.class.getName(), nextStartedClass());
        assertEquals(uid, User.getInstance().getId());
        // The googleIdToken preference must hold the value google, not the token passed in the
        // result.
        assertEquals("google", prefs().getString("googleIdToken", null));
    }

    @Test
    public void facebookSignInContinuesAsAnEmailSignIn() {
        seedEvent();
        LoginActivity login = openLoginForm();

        click(login, R.id.login_facebook);
        handBack(login, Activity.RESULT_CANCELED, null);
        // Cancelling must hide the loading indicator again.
        assertEquals(View.GONE, login.findViewById(R.id.login_loading_progress).getVisibility());

        click(login, R.id.login_facebook);
        handBack(login, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        assertEquals("facebook", prefs().getString("facebook", null));
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().getUid().isEmpty());
        // The new uid has no users entry, so the access-code form must be shown after this
        // sign-in.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form_access_code).getVisibility());
    }
}
