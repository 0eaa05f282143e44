// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.auth;

import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Auth, a sign-in service: accounts live in memory for the life of the
 * process. E-mail accounts need a well-formed address and a password of 6 characters or more;
 * a Google or Facebook credential signs in the account of its token, made at its first use.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> emailUsers = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> credentialUsers = new HashMap<>();
    private FirebaseUser currentUser;
    private String languageCode;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more."));
        }
        if (emailUsers.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email);
        emailUsers.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!emailUsers.containsKey(email) || !passwords.get(email).equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."));
        }
        return signIn(emailUsers.get(email));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String key = credential.provider + ":" + credential.token;
        if (!credentialUsers.containsKey(key)) {
            credentialUsers.put(key, new FirebaseUser(newUid(), null));
        }
        return signIn(credentialUsers.get(key));
    }

    /** No mail leaves this machine: the request is only logged for a known address. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!emailUsers.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("There is no user record corresponding to this identifier."));
        }
        Log.i("FirebaseAuth", "password reset mail (" + languageCode + ") for " + email);
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult() {});
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(chars.charAt(random.nextInt(chars.length())));
        }
        return uid.toString();
    }
}
