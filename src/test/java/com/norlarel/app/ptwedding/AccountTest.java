/*
 * Tests account creation on LoginGuestActivity by e-mail, Facebook and Google. Each case fills a
 * fresh screen through fill, presses a button, and then checks where navigation went, what the
 * Firebase current user is, what the shared preferences hold, and which dialog or toast appeared.
 * Form checks produce dialogs in the order the buttons were pressed. Firebase refusals produce
 * toasts. Whether a current event was set on the User singleton decides the next screen: the guest
 * search or new-event registration.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import com.facebook.CallbackManager;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

/** A new account on LoginGuestActivity, by e-mail, Google or Facebook. */
public class AccountTest extends ScreenTest {

    /**
     * Starts a new LoginGuestActivity on every call, so fields left over from an earlier screen
     * can't leak into a case; it sets the switch directly so no click listener on the switch is
     * needed.
     */
    private LoginGuestActivity fill(String email, String password, String again, boolean terms) {
        LoginGuestActivity screen = start(LoginGuestActivity.class);
        type(screen, R.id.registerGuestEmail, email);
        type(screen, R.id.registerGuestPassword, password);
        type(screen, R.id.registerGuestPasswordReenter, again);
        ((Switch) screen.findViewById(R.id.termsAgree)).setChecked(terms);
        return screen;
    }

    @Test
    public void newAccountOfAnEventGoesToTheGuestList() {
        // With a current event set, a new account is expected to continue to the guest search
        // instead of event registration.
        User.getInstance().setCurrentEvent("ev1");
        LoginGuestActivity screen = fill("eve@example.com", "secret1", "secret1", true);

        click(screen, R.id.registerGuestBtn);

        assertEquals(LoginSearchActivity.class.getName(), nextStartedClass());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), User.getInstance().getId());
        // The e-mail is remembered in preferences, while the password key must be absent.
        assertEquals("eve@example.com", prefs().getString("user", null));
        assertFalse(prefs().contains("pass"));
    }

    @Test
    public void newAccountWithoutEventGoesToNewEvent() {
        click(fill("host@example.com", "secret1", "secret1", true), R.id.registerGuestBtn);

        assertEquals(RegisterActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void formErrorsAreShownInDialogs() {
        // Three screens, three errors: empty passwords, mismatched passwords, then terms
        // unchecked; the dialogs list keeps that order, so index 0, 1 and 2 map to those clicks.
        click(fill("eve@example.com", "", "", true), R.id.registerGuestBtn);
        click(fill("eve@example.com", "secret1", "secret2", true), R.id.registerGuestBtn);
        click(fill("eve@example.com", "secret1", "secret1", false), R.id.registerGuestBtn);

        assertEquals(string(R.string.register_received_no_field), dialogs().get(0));
        assertEquals(string(R.string.register_passwords_different), dialogs().get(1));
        assertEquals(string(R.string.register_terms_and_conditions_off), dialogs().get(2));
        // None of the three attempts may reach Firebase, so no user is signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void refusedAccountsAreExplainedInToasts() {
        // "short" has five characters, under Firebase's six-character minimum, so it fails as a
        // weak password.
        click(fill("eve@example.com", "short", "short", true), R.id.registerGuestBtn);
        assertEquals(string(R.string.firebase_error_weak_password), toast());

        click(fill("not-an-email", "secret1", "secret1", true), R.id.registerGuestBtn);
        assertEquals(string(R.string.firebase_error_invalid_email), toast());

        // Creates the account first so the next registration with the same e-mail collides.
        account("eve@example.com", "secret1");
        LoginGuestActivity screen = fill("eve@example.com", "secret1", "secret1", true);
        click(screen, R.id.registerGuestBtn);
        assertEquals(string(R.string.firebase_error_user_exists), toast());
        // After a refusal the register button must be enabled again so the user can retry.
        assertEquals(true, screen.findViewById(R.id.registerGuestBtn).isEnabled());
    }

    @Test
    public void facebookAccountSignsInAfterTheTermsAreAccepted() {
        LoginGuestActivity screen = fill("", "", "", false);
        // The terms check applies to social sign-in too: without it only a dialog appears.
        click(screen, R.id.registerGuestFacebook);
        assertEquals(string(R.string.register_terms_and_conditions_off), dialogs().get(0));

        ((Switch) screen.findViewById(R.id.termsAgree)).setChecked(true);
        click(screen, R.id.registerGuestFacebook);
        // Returns a successful Facebook result carrying a token; no event is set, so the flow ends
        // on RegisterActivity.
        handBack(screen, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, "fb-token"));

        assertEquals(RegisterActivity.class.getName(), nextStartedClass());
        assertEquals("facebook", prefs().getString("facebook", null));
    }

    @Test
    public void cancelledGoogleSignInKeepsTheScreen() {
        LoginGuestActivity screen = fill("", "", "", true);
        click(screen, R.id.registerGuestGoogle);
        // A cancelled Google result shows a failure dialog and leaves no signed-in user.
        handBack(screen, Activity.RESULT_CANCELED, null);

        assertEquals(string(R.string.register_login_failed), dialogs().get(0));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
