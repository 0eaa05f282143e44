/*
 * Guest sign-up and login screen with three routes: email and password registration, Facebook
 * login and Google sign-in, each allowed only while the terms switch is on. Every route ends in a
 * Firebase Auth sign-in whose user goes to loginChecks. loginChecks stores the user id on the
 * shared User instance, records the sign-in method in the "ptwedding" preferences, then opens the
 * next screen depending on whether an event id is already set. onCreate must set up mAuth, the
 * Google client and the Facebook callback manager before any click, because the listeners and
 * onActivityResult read those fields. showProgress drives a loading overlay that the asynchronous
 * callbacks switch on and off.
 */
package com.norlarel.app.ptwedding;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Arrays;

public class LoginGuestActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any listener is attached; every sign-in path and loginChecks
     * read the current user from it.
     */
    private FirebaseAuth mAuth;

    // property

    private static int RC_SIGN_IN = 1009;

    /**
     * Built in onCreate with options that ask for an ID token for the configured web client plus
     * the email; firebaseAuthWithGoogle exchanges that ID token for a Firebase credential.
     */
    GoogleSignInClient mGoogleSignInClient;

    // facebook call back manager
    CallbackManager mCallbackManager;

    /**
     * Spinner and dim backdrop below are always shown and hidden together by showProgress, forming
     * one loading overlay.
     */
    private ProgressBar mProgressView;

    private View mProgressBackground;

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    /**
     * Wiring order matters: mAuth and mGoogleSignInClient are assigned before the click listeners
     * that use them, and the Facebook callback is registered before any login result can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guest);

        mAuth = FirebaseAuth.getInstance();

        Log.d("dev.test.2",  User.getInstance().getLang());

        // Firebase Auth uses this language code for the messages it produces, so it follows the
        // language stored on the shared User instance.
        mAuth.setLanguageCode(User.getInstance().getLang());

        // Configure Google Sign In

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mProgressView = findViewById(R.id.social_loading_progress);
        mProgressBackground = findViewById(R.id.social_loading_background);

        Button registerGuestBtn = findViewById(R.id.registerGuestBtn);
        // Checks run in a fixed order: all three fields filled, then passwords equal, then terms
        // accepted. The first failing check shows its own dialog and no network call is made.
        registerGuestBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                EditText mGuestEmail = findViewById(R.id.registerGuestEmail);
                EditText mGuestPassword = findViewById(R.id.registerGuestPassword);
                EditText mGuestReenter = findViewById(R.id.registerGuestPasswordReenter);

                // Trimming means a value of only spaces counts as empty, and "abc " matches "abc"
                // when the two passwords are compared.
                String email = mGuestEmail.getText().toString().trim();
                String password = mGuestPassword.getText().toString().trim();
                String passwordReenter = mGuestReenter.getText().toString().trim();

                if (password.length() != 0 && email.length() != 0 && passwordReenter.length() != 0) {
                    if(password.equals(passwordReenter)) {

                        //Toggle terms and conditions toggle
                        Switch terms = findViewById(R.id.termsAgree);
                        if (terms.isChecked()) {
                            //Loading UI
                            showProgress(true);
                            // Disabling the button while the create request is pending stops a
                            // double tap from sending a second request; the completion handler
                            // re-enables it for both outcomes.
                            registerGuestBtn.setEnabled(false);
                            //Create Firebase Account
                            mAuth.createUserWithEmailAndPassword(email, password)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                // Sign in success, update UI with the signed-in user's information
                                                Log.d("com.example.app", "createUserWithEmail:success");
                                                FirebaseUser user = mAuth.getCurrentUser();
                                                loginChecks(user, "email");
                                            } else {
                                                // If sign in fails, display a message to the user.
                                                try {
                                                    // Rethrowing the task's exception lets the catch
                                                    // clauses choose a message by exception type: weak
                                                    // password, malformed email or existing account. Any
                                                    // other type reaches the last clause, which shows
                                                    // the exception's own localized text.
                                                    throw task.getException();
                                                } catch (FirebaseAuthWeakPasswordException e) {
                                                    String errorMessage = getString(R.string.firebase_error_weak_password);
                                                    Toast.makeText(LoginGuestActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                                } catch (FirebaseAuthInvalidCredentialsException e) {
                                                    String errorMessage = getString(R.string.firebase_error_invalid_email);
                                                    Toast.makeText(LoginGuestActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                                } catch (FirebaseAuthUserCollisionException e) {
                                                    String errorMessage = getString(R.string.firebase_error_user_exists);
                                                    Toast.makeText(LoginGuestActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                    // Show unknown error
                                                    Toast.makeText(LoginGuestActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            //Finish up UI
                                            showProgress(false);
                                            // Runs after both branches. On success loginChecks may
                                            // already have started the next screen and finished
                                            // this one.
                                            registerGuestBtn.setEnabled(true);
                                        }
                                    });
                        }else{
                            showDialog(getString(R.string.error_default_title), getString(R.string.register_terms_and_conditions_off), false);
                        }
                    }else{
                        showDialog(getString(R.string.error_default_title), getString(R.string.register_passwords_different), false);
                    }
                }else{
                    showDialog(getString(R.string.error_default_title), getString(R.string.register_received_no_field), false);
                }
            }
        });

        ImageView googleButton = findViewById(R.id.registerGuestGoogle);

        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();

        ImageView  facebookButton = findViewById(R.id.registerGuestFacebook);
        // The overlay goes up before Facebook login opens. The result comes back through
        // onActivityResult, which hands it to mCallbackManager, which calls the callback
        // registered below.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Toggle terms and conditions toggle
                Switch terms = findViewById(R.id.termsAgree);
                if (terms.isChecked()) {
                    showProgress(true);
                    LoginManager.getInstance().logInWithReadPermissions(LoginGuestActivity.this, Arrays.asList("email"));
                }else{
                    showDialog(getString(R.string.error_default_title), getString(R.string.register_terms_and_conditions_off), false);
                }

            }
        });
        // This callback fires only for results forwarded to mCallbackManager, which the else
        // branch of onActivityResult does for every request code other than RC_SIGN_IN.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("com.example.social", "facebook:onSuccess:" + loginResult);
                // The overlay stays up on success; handleFacebookAccessToken keeps it shown until
                // the Firebase sign-in completes.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d("com.example.social", "facebook:onCancel");
                // Cancel and error both hide the overlay shown by the Facebook button's click
                // handler.
                showProgress(false);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("com.example.social", "facebook:onError", error);
                Toast.makeText(
                        LoginGuestActivity.this,
                        error.getCause().toString(),
                        Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });

        // Unlike the Facebook button, no overlay is shown before the Google picker opens;
        // firebaseAuthWithGoogle shows it only once an account has come back.
        googleButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                //Toggle terms and conditions toggle
                Switch terms = findViewById(R.id.termsAgree);
                if (terms.isChecked()) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // RC_SIGN_IN tags this request so onActivityResult can tell the Google result
                    // apart from Facebook's.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }else{
                    showDialog(getString(R.string.error_default_title), getString(R.string.register_terms_and_conditions_off), false);
                }
            }
        });

        // Button behaviours

        TextView termsMessageView = findViewById(R.id.termsAndConditions);
        // Opens the terms page in an external app through an ACTION_VIEW intent; this screen stays
        // in place underneath.
        termsMessageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms_and_conditions.html"));
                startActivity(i);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the picker fails or the user backs out. Both
                // cases show the generic login-failed dialog instead of calling Firebase.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                showDialog(getString(R.string.error_default_title), getString(R.string.register_login_failed ), false);
            }
        } else {
            // Every other request code goes to Facebook's manager, which dispatches it to the
            // callback registered in onCreate.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("com.example.social", "handleFacebookAccessToken:" + token);
        showProgress(true);

        // Turns the Facebook access token string into a Firebase credential; signInWithCredential
        // then signs in to the Firebase user linked to that Facebook account.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("com.example.social", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            loginChecks(user, "facebook");
                            // The overlay is hidden after loginChecks returns, whether loginChecks
                            // navigated away or showed its error dialog.
                            showProgress(false);
                        } else {
                            // If sign in fails, display a message to the user.
                            String errorMessage = task.getException().getMessage().toString();
                            Toast.makeText(LoginGuestActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            showProgress(false);
                        }
                    }
                });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        showProgress(true);

        // Only the Google ID token is used; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            loginChecks(user, "google");
                        } else {
                            // If sign in fails, display a message to the user.
                            String errorMessage = task.getException().getMessage().toString();
                            // Only failure hides the overlay here. On success it stays visible
                            // while loginChecks navigates away, and loginChecks hides it itself
                            // when it rejects the user.
                            Toast.makeText(LoginGuestActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            showProgress(false);
                        }
                    }
                });
    }
    /**
     * Common end of all three sign-in routes. type must be "email", "google" or "facebook" to
     * record a method; any other value skips the preference write but still navigates.
     */
    private void loginChecks(FirebaseUser user, String type){
        // A null user or an empty uid counts as a failed login and shows the incorrect-login
        // dialog.
        if(user != null && user.getUid().length() != 0){
            //store user logged id
            User.getInstance().setId(user.getUid());
            //email text field
            EditText loginEmail = findViewById(R.id.registerGuestEmail);
            //setup preferences settings
            SharedPreferences settings = getSharedPreferences("ptwedding", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            //remember how the user signed in
            if(type.equals("email")){
                // The stored username is the text in the email field, not the email held by
                // Firebase. Each commit writes to storage synchronously before the next line runs.
                editor.putString("user", loginEmail.getText().toString().trim()).commit();
                editor.remove("pass").commit();
                User.getInstance().setUsername(loginEmail.getText().toString().trim());
            }else if(type.equals("google")){
                // Google and Facebook store only a marker value under their own key. Keys written
                // by earlier sign-ins of other types are not cleared here.
                editor.putString("googleIdToken", "google").commit();
            }else if (type.equals("facebook")){
                editor.putString("facebook", "facebook").commit();
            }
            //check if user has activated an event
            if(User.getInstance().getEventId().length() > 0){
                // A non-empty event id on the shared User leads to LoginSearchActivity. For
                // example, getEventId() returning "" has length 0, so the else branch opens
                // RegisterActivity.
                final Intent intent = new Intent(getApplicationContext(), LoginSearchActivity.class);
                // setFlags replaces any existing flags, so the task flags are set first. addFlags
                // then ORs in NO_HISTORY, which keeps the target out of the back stack once the
                // user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                // Finishing removes the login screen, so pressing back from the next screen does
                // not return here.
                finish();
            }else{
                //redirect to register activity
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        }else{
            // The overlay is hidden first so the error dialog is not shown on top of a spinner.
            showProgress(false);
            showDialog(getString(R.string.error_default_title), getString(R.string.error_incorrect_login), false);
        }
    }
    /**
     * The white tint is applied again on every call, whether the overlay is being shown or hidden.
     */
    private void showProgress(boolean show) {
        mProgressView.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * Single-button dialog. When exiting is true, pressing Close also finishes the activity; every
     * call in this class passes false, so Close only dismisses it.
     */
    private void showDialog(String title, String message, final boolean exiting){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(exiting){
                    finishScreen();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Lets the anonymous dialog listener finish the enclosing activity.
     */
    private void finishScreen(){
        this.finish();
    }
}
