/*
 * Runs the sign-in screen. A guest can enter an event access code, or sign in through Firebase
 * Authentication with email and password, Google or Facebook. After sign-in, loginChecks reads the
 * user's record from Realtime Database and picks an event, and completeLogin reads that event, the
 * user's entry for it and the guest RSVP data. These go into the User singleton before the admin
 * or home screen opens. The "ptwedding" SharedPreferences remember which method last succeeded, so
 * onCreate can resume without asking again. Instance fields hold event and RSVP values across the
 * nested asynchronous callbacks until setUser receives them.
 */
package com.norlarel.app.ptwedding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.Event;
import com.norlarel.app.ptwedding.Models.UserEvent;
import com.norlarel.app.ptwedding.Models.UserModel;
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
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity {

    /**
     * Reassigned from FirebaseAuth.getInstance() before each sign-in call, so later callbacks read
     * the current user through it.
     */
    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult for the Google intent; onActivityResult
     * matches on it to tell Google results apart from Facebook results.
     */
    private static int RC_SIGN_IN = 1009;
    /**
     * Receives the Facebook SDK's activity results, which onActivityResult forwards for every
     * request code other than RC_SIGN_IN.
     */
    CallbackManager mCallbackManager;
   
    /**
     * Non-null while a UserLoginTask is running; attemptLogin and onCreate return early while it
     * is set, and the task's onPostExecute and onCancelled clear it.
     */
    private UserLoginTask mAuthTask = null;

   
    private EditText mPasswordView;
    private View mProgressBackground;
    private ProgressBar mProgressView;

    /**
     * Root reference of the Realtime Database; the paths used below are users/<uid>,
     * events/<eventId> (with addresses and registries) and guests/<eventId>/<familyId>.
     */
    private DatabaseReference mDatabase;

   
    /**
     * The event the login resolves to. It is first loaded from the "event" preference, then
     * replaced by the user's first event in loginChecks, and it keys every events/ and guests/
     * read in completeLogin.
     */
    private String eventId = "";
    /**
     * Stays empty until completeLogin fills it from the Firebase user's email, so the value
     * written back to the database is the account's own address.
     */
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Event display values copied from the Event record in completeLogin and handed to the User
     * singleton on every route out of the screen.
     */
    private String primary = "";
    private String secondary = "";
    private boolean hasVideo = false;
    private boolean videoInPortrait = false;
    private ArrayList<String> registries =  new ArrayList<>();
    /**
     * True means the guest's wedding RSVP is still open; it is set to the negation of the guest
     * record's rsvpCompleted flag.
     */
    private boolean rsvpWedding = true;
    /**
     * Totals read from the guest record as rsvpTotal and rsvpReserved; they stay 0 when the record
     * lacks those keys.
     */
    private long rsvpWeddingAmount = 0;
    private long rsvpWeddingReserved = 0;
    private boolean rsvpExtra = false;
    private long rsvpExtraAmount = 0;
    private long rsvpExtraReserved = 0;
    private long table = 0;
    /**
     * Email of the email/password account; loginChecks stores it under the "user" preference and
     * on the User singleton.
     */
    private String username = "";

    /**
     * Access-code input on the home form; accessCode reads it when the enter-event button is
     * tapped.
     */
    private EditText mAccessCode;

    /**
     * Binds every button of the screen and then tries to resume a saved login. The saved login is
     * tried before the later listeners are bound, but its result arrives in database callbacks
     * after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth = FirebaseAuth.getInstance();

        // Seeds the User singleton with the device language and country; completeLogin later
        // writes this locale to the user's database record.
        User.getInstance().setLocale(User.getCurrentLocale(getApplicationContext()).getLanguage(), User.getCurrentLocale(getApplicationContext()).getCountry());

        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Client used for the Google sign-in intent; the requested ID token is what
        // firebaseAuthWithGoogle turns into a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mDatabase = FirebaseDatabase.getInstance().getReference();

       
        mAccessCode = findViewById(R.id.access_code);

        Button mEnterEventButton = findViewById(R.id.email_sign_in_button);
        mEnterEventButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        
        mProgressView = findViewById(R.id.login_loading_progress);
        mProgressBackground = findViewById(R.id.login_loading_background);

        // The same preference file is written by loginChecks and UserLoginTask. "user" holds an
        // email, while "googleIdToken" and "facebook" hold only marker strings recording which
        // provider was used.
        SharedPreferences shared = getSharedPreferences("ptwedding", MODE_PRIVATE);
        String user = shared.getString("user", null);
        String googleIdToken = shared.getString("googleIdToken", null);
        String facebook = shared.getString("facebook", null);
        // Restores the last event; loginChecks overwrites it when the user's database record
        // exists.
        eventId = shared.getString("event", null);

        // mAuthTask is still null on a fresh create, so this return only matters if a login task
        // is already running.
        if (mAuthTask != null) {
            return;
        }

        // Email resume needs both a saved non-empty username and a live Firebase session. The
        // Google and Facebook branches pass currentUser even if it is null, in which case
        // loginChecks shows the incorrect-login dialog. The branches are checked in order, so a
        // saved email login takes priority over the provider markers.
        if (user != null && currentUser != null && user.length() > 0) {
            showProgress(true);
            username = user;
            loginChecks(currentUser, "email");
        } else if (googleIdToken != null) {
            loginChecks(currentUser, "google");
        } else if (facebook != null) {
            loginChecks(currentUser, "facebook");
        }

        Button mSignupButton = findViewById(R.id.sign_up_btn);
        mSignupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty id on the User singleton, as set by loginChecks after a sign-in,
                // routes to registration; otherwise the guest login screen opens.
                if (User.getInstance().getId().length() > 0) {
                    Intent myIntent = new Intent(getApplicationContext(), RegisterActivity.class);
                    startActivity(myIntent);
                } else {
                    Intent myIntent = new Intent(getApplicationContext(), LoginGuestActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        Button mEventBtn = findViewById(R.id.enter_event_login_button);
        mEventBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login and home forms are sibling FrameLayouts in one layout; navigation
                // between them is done only by toggling visibility.
                FrameLayout mLogin = findViewById(R.id.login_form);
                FrameLayout mLoginHome = findViewById(R.id.login_form_home_form);

                mLoginHome.setVisibility(View.GONE);
                mLogin.setVisibility(View.VISIBLE);
            }
        });

        Button mAccess = findViewById(R.id.enter_event_button);
        mAccess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                accessCode();
            }
        });

        TextView mLoginGoogle = findViewById(R.id.login_google);

        final EditText mEmail = findViewById(R.id.email);
        final EditText mPassword = findViewById(R.id.password);
        Button mLoginBtn = findViewById(R.id.email_sign_in_button);
        TextView mForgot = findViewById(R.id.login_forgot_email);

        Button mForgotBtn = findViewById(R.id.email_forgot_button);
        mForgotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the email field; it holds only the address typed in the
                // forgot-password form.
                String email = ((EditText) findViewById(R.id.forgot_email_text)).getText().toString().trim();
                if (email.length() > 0) {
                    // Sets Firebase's language code to the app language before requesting the
                    // reset email.
                    FirebaseAuth.getInstance().setLanguageCode(User.getInstance().getLang());
                    FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // On success the forgot form is hidden and the login form
                                    // shown again. On failure the exception's localized message is
                                    // shown as it is.
                                    if (task.isSuccessful()) {
                                        showDialog(getString(R.string.success), getString(R.string.login_forgot_email_sent));
                                        FrameLayout mForm = findViewById(R.id.login_form);
                                        FrameLayout mForgot = findViewById(R.id.login_form_email_forgot);

                                        mForgot.setVisibility(FrameLayout.INVISIBLE);
                                        mForm.setVisibility(FrameLayout.VISIBLE);
                                    } else {
                                        showDialog(getString(R.string.error), task.getException().getLocalizedMessage());
                                    }
                                }
                            });
                } else {
                    showDialog(getString(R.string.error), getString(R.string.login_error_email_empty));
                }
            }
        });

        TextView mBack = findViewById(R.id.login_login_back);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FrameLayout mLogin = findViewById(R.id.login_form);
                FrameLayout mLoginHome = findViewById(R.id.login_form_home_form);

                mLoginHome.setVisibility(View.VISIBLE);
                mLogin.setVisibility(View.GONE);
            }
        });

        TextView mForgotBack = findViewById(R.id.login_forgot_email_back);
        mForgotBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FrameLayout mForm = findViewById(R.id.login_form);
                FrameLayout mForgot = findViewById(R.id.login_form_email_forgot);

                mForgot.setVisibility(FrameLayout.INVISIBLE);
                mForm.setVisibility(FrameLayout.VISIBLE);
            }
        });

        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, and nothing happens unless both are non-empty after
                // trimming; for example, "  " as password makes no sign-in call.
                String email = mEmail.getText().toString().trim();
                String pass = mPassword.getText().toString().trim();

                if (email.length() > 0 && pass.length() > 0) {
                    doLogin(email, pass);
                }
            }
        });

        mForgot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.login_form).setVisibility(View.GONE);
                findViewById(R.id.login_form_email_forgot).setVisibility(View.VISIBLE);
            }
        });

        
        // Must exist before registerCallback below and before any Facebook result reaches
        // onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();

        TextView mFacebookBtn = findViewById(R.id.login_facebook);
        mFacebookBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown before the Facebook dialog opens; onCancel, onError or the
                // Firebase step in handleFacebookAccessToken hides it again.
                showProgress(true);
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email"));
            }
        });

        // One callback serves every Facebook login started from this activity. Success passes the
        // access token on to Firebase, while cancel and error only stop the spinner, with error
        // also showing a toast.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("com.bluepenguin", "facebook:onSuccess:" + loginResult);
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d("com.bluepenguin", "facebook:onCancel");
                        showProgress(false);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("com.bluepenguin", "facebook:onError", error);
                        // Shows the cause of the Facebook error when there is one, otherwise the
                        // error itself.
                        Toast.makeText(LoginActivity.this, String.valueOf(error.getCause() != null ? error.getCause() : error), Toast.LENGTH_LONG).show();
                        showProgress(false);
                    }
                });

        mLoginGoogle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Launches the Google account picker; its result comes back to onActivityResult
                // with RC_SIGN_IN.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

    }

    /**
     * Sends each activity result to the matching provider: Google results are resolved here and
     * everything else goes to the Facebook CallbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in did not produce an account; a
                // successful account goes on to Firebase.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.

                if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    // Only non-cancel failures reach the user; a user who backs out of the picker
                    // sees nothing.
                    showDialog("Error", e.getLocalizedMessage());
                }
            }
        } else {
            // The Facebook SDK then calls the FacebookCallback registered in onCreate.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns a Facebook access token into a Firebase credential and signs in with it. On success it
     * hands the Firebase user to loginChecks with type "facebook", so the "facebook" marker is
     * saved.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("com.bluepenguin", "handleFacebookAccessToken:" + token);

        showProgress(true);

        mAuth = FirebaseAuth.getInstance();
        // Only the token string is passed to Firebase.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            // loginChecks starts an asynchronous database read and returns at
                            // once, so the showProgress(false) that follows runs before that
                            // read's callback.
                            loginChecks(user, "facebook");

                            showProgress(false);
                        } else {

                            // The failure message from Firebase is shown as a long toast, and the
                            // spinner is hidden.
                            String errorStr = task.getException().getMessage().toString();
                            Toast.makeText(LoginActivity.this, errorStr, Toast.LENGTH_LONG).show();

                            showProgress(false);
                        }


                    }
                });
    }

    /**
     * Signs in to Firebase with the Google account's ID token; the access-token argument is null
     * because only the ID token is used.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Initialize FirebaseAuth
        mAuth = FirebaseAuth.getInstance();
        showProgress(true);
        // acct.getIdToken() is available because the GoogleSignInOptions in onCreate requested an
        // ID token with the web client id.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            // The spinner stays visible here, because loginChecks and
                            // completeLogin hide it when they finish.
                            loginChecks(user, "google");
                        } else {
                            String errorStr = task.getException().getMessage().toString();
                            Toast.makeText(LoginActivity.this, errorStr, Toast.LENGTH_SHORT).show();

                            showProgress(false);
                        }
                    }
                });
    }

    /**
     * Email/password sign-in. On success the work continues in loginChecks with type "email"; on
     * failure it shows the incorrect-login dialog.
     */
    private void doLogin(final String email, final String pw) {
        showProgress(true);
        mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithEmailAndPassword(email, pw)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // username is set right after this call, but loginChecks only reads it
                            // inside its database callback, which runs later on the main thread,
                            // so the saved "user" preference gets this email.
                            loginChecks(user, "email");
                            username = email;
                        } else {
                            showProgress(false);
                            showDialog(getString(R.string.error_default_title), getString(R.string.error_incorrect_login));

                            // Clears the event loaded from preferences after a failed sign-in.
                            eventId = null;
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Logs the exception's message.
                Log.d("com.bluepengin.app", e.getMessage().toString());
                showProgress(false);
            }
        });

    }

    /**
     * Reads users/<uid> once and turns its children into the user's event list. It saves the login
     * method to preferences and then either continues to completeLogin, when an event is known, or
     * shows the access-code form.
     */
    private void loginChecks(final FirebaseUser user, final String type) {
        // An empty uid or a null user goes straight to the else branch below, which shows the
        // incorrect-login dialog.
        if (user != null && user.getUid().length() != 0) {
            showProgress(true);
            final String firebaseId = user.getUid();
            mDatabase.child("users").child(firebaseId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Maps the whole user node onto UserModel; the per-event children are then
                    // added by hand in the loop below.
                    UserModel userModel = dataSnapshot.getValue(UserModel.class);

                    for (DataSnapshot evts : dataSnapshot.getChildren()) {
                        String key = evts.getKey();
                        // Every child key outside these nine profile fields is read as an event
                        // id. For example, a child "ev1" becomes a UserEvent with id "ev1" that is
                        // added to the model. The key match ignores case.
                        if (!key.equalsIgnoreCase("firstName") &&
                                !key.equalsIgnoreCase("lastName") &&
                                !key.equalsIgnoreCase("locale") &&
                                !key.equalsIgnoreCase("loginAuth") &&
                                !key.equalsIgnoreCase("device") &&
                                !key.equalsIgnoreCase("email") &&
                                !key.equalsIgnoreCase("isSuper") &&
                                !key.equalsIgnoreCase("createdAt") &&
                                !key.equalsIgnoreCase("lastModified")) {
                            // Each event child must map onto UserEvent; setId stores its key,
                            // because the key itself is not one of the mapped fields.
                            UserEvent userEvent = evts.getValue(UserEvent.class);
                            userEvent.setId(key);

                            userModel.addEvent(userEvent);
                        }
                    }

                    if (userModel != null) {
                        // The user's first event replaces any event restored from preferences;
                        // when the user node is missing, eventId keeps its previous value.
                        eventId = userModel.getFirstEventId();

                        //add to model
                        User.getInstance().setEvents(userModel.getEvents());
                    }

                    // Setting the id on the singleton is what makes the sign-up button open
                    // RegisterActivity instead of the guest screen.
                    User.getInstance().setId(user.getUid());

                    SharedPreferences mPref = getSharedPreferences("ptwedding", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPref.edit();

                    // Each commit writes at once. The email branch stores the username and removes
                    // any "pass" entry; the provider branches store only a marker string that
                    // onCreate checks for.
                    if (type.equals("email")) {
                        editor.putString("user", username).commit();
                        editor.remove("pass").commit();

                        User.getInstance().setUsername(username);
                    } else if (type.equals("google")) {
                        editor.putString("googleIdToken", "google").commit();
                    }
                    else if (type.equals("facebook")) {
                        editor.putString("facebook", "facebook").commit();
                    }

                    // With an event, the login continues in completeLogin. Without one, the user
                    // must enter an access code, and the access-code form is shown in place of the
                    // other two forms.
                    if (eventId != null) {
                        editor.putString("event", eventId).commit();
                        completeLogin(user);
                    } else {
                        //should enter an access code again
                        FrameLayout mLogin = findViewById(R.id.login_form);
                        FrameLayout mLoginHome = findViewById(R.id.login_form_home_form);
                        FrameLayout mForm = findViewById(R.id.login_form_access_code);

                        mLogin.setVisibility(View.GONE);
                        mLoginHome.setVisibility(View.GONE);
                        mForm.setVisibility(View.VISIBLE);

                        Button mAccessCode = findViewById(R.id.access_code_button);
                        // The listener is attached each time this branch runs; setOnClickListener
                        // replaces any earlier listener.
                        mAccessCode.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String access = ((TextView) findViewById(R.id.access_code_logged_in)).getText().toString().trim();
                                // false sends a matched code to LoginSearchActivity instead of the
                                // guest login screen.
                                accessCodeCheck(access, false);
                            }
                        });

                        showProgress(false);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Logs the database error and hides the spinner.
                    Log.d("com.codingpenguins.app", databaseError.toException().toString());

                    showProgress(false);
                }
            });
        } else {
            showProgress(false);
            showDialog(getString(R.string.error_default_title), getString(R.string.error_incorrect_login));
        }
    }

    /**
     * Loads events/<eventId> and then starts three independent single reads: addresses, registries
     * and users/<uid>. Only the users read decides navigation, so the address and registry results
     * land on the User singleton whenever they arrive. Requires eventId to be non-null, which
     * loginChecks checks before calling it.
     */
    private void completeLogin(final FirebaseUser user) {
        showProgress(true);
        mDatabase.child("events").child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Event eventModel = dataSnapshot.getValue(Event.class);
                // A missing event node stops the login with the default error dialog.
                if (eventModel == null) {
                    showProgress(false);
                    showDialog(getString(R.string.error_default_title), getString(R.string.error_default));
                    return;
                }

                //assign info needed to USER
                primary = eventModel.getPrimary();
                secondary = eventModel.getSecondary();
                hasVideo = eventModel.getHasVideo();
                videoInPortrait = eventModel.getVideoInPortrait();

                // Resets both address slots to empty Address objects, so data from an earlier
                // event cannot remain if this event has fewer non-hotel addresses.
                User.getInstance().setAddress(new Address());
                User.getInstance().setAddress2(new Address());

                mDatabase.child("events").child(eventId).child("addresses").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<Address> myAddresses = new ArrayList<>();
                        for (DataSnapshot address: dataSnapshot.getChildren()) {
                            String addressId = address.getKey();
                            Address addressModel = address.getValue(Address.class);
                            // The Address record does not hold its own key, so the key is copied
                            // in with setId.
                            addressModel.setId(addressId);

                            myAddresses.add(addressModel);
                        }

                        // Only non-hotel addresses fill the two slots: the first goes to
                        // setAddress and every later one to setAddress2. For example, [hotel,
                        // venue A, venue B, venue C] gives address A and address2 C, because each
                        // later match overwrites address2.
                        int addIndex = 0;
                        for (int i = 0; i < myAddresses.size(); i++) {
                            Address addressModel = myAddresses.get(i);
                            if (!addressModel.isHotel()) {
                                if (addIndex == 0) {
                                    User.getInstance().setAddress(addressModel);
                                } else {
                                    User.getInstance().setAddress2(addressModel);
                                }

                                addIndex++;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A failed address read is only logged; the empty addresses set above
                        // remain.
                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                    }
                });

                //reset registry
                User.getInstance().setRegistries(new ArrayList<String>());

                // Registry values are read in child order and turned into strings with toString;
                // the list was reset just before so that a failed read leaves it empty.
                mDatabase.child("events").child(eventId).child("registries").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList<String> allRegistries = new ArrayList<>();

                        for (DataSnapshot reg: dataSnapshot.getChildren()) {
                            String value = reg.getValue().toString();

                            allRegistries.add(value);
                        }

                        User.getInstance().setRegistries(allRegistries);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                    }
                });

                // Reads the user node again for the name fields and the entry for this event, then
                // writes login bookkeeping and routes to the admin or home screen.
                mDatabase.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        
                        // Stays null unless one child key equals eventId, ignoring case.
                        UserEvent myEvent = null;

                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            String dataTitle = child.getKey();
                            if (dataTitle.equalsIgnoreCase("firstName")) {
                                firstName = (String) child.getValue();
                            } else if (dataTitle.equalsIgnoreCase("lastName")) {
                                lastName = (String) child.getValue();
                            } else {
                                if (dataTitle.equalsIgnoreCase(eventId)) {
                                    // The event entry is read as a map. isAdmin defaults to false
                                    // when absent, and auth may be null.
                                    HashMap<String, Object> mEvent = (HashMap<String, Object>) child.getValue();

                                    boolean admin = false;
                                    if (mEvent.get("isAdmin") != null) {
                                        admin = (boolean) mEvent.get("isAdmin");
                                    }
                                    String auth = (String) mEvent.get("auth");
                                    boolean didSurvey = false;
                                    String familyId = "";

                                    // didSurvey is only read when a familyId exists; without a
                                    // family it stays false.
                                    if (mEvent.containsKey("familyId")) {
                                        familyId = (String) mEvent.get("familyId");
                                        if (mEvent.containsKey("didSurvey")) {
                                            didSurvey = (boolean) mEvent.get("didSurvey");
                                        }
                                    }

                                   // A non-empty familyId uses the five-argument UserEvent
                                   // constructor; otherwise only the admin flag and auth are kept.
                                   if (familyId.length() > 0) {
                                        myEvent = new UserEvent(familyId, false, admin, auth, didSurvey);
                                    } else {
                                        myEvent = new UserEvent(admin, auth);
                                    }
                                }
                            }
                        }

                        // A user with no entry for this event cannot log in to it; the
                        // login-incorrect dialog is shown.
                        if (myEvent == null) {
                            showProgress(false);
                            showDialog(getString(R.string.error_default_title), getString(R.string.error_login_incorrect));
                            return;
                        }

                        // Each successful login writes a fresh loginAuth value to the database and
                        // passes the same value to User.setUser.
                        String loginAuth = User.getRandomString(16);
                        mDatabase.child("users").child(user.getUid()).child("loginAuth").setValue(loginAuth);
                        mDatabase.child("users").child(user.getUid()).child("locale").setValue(User.getInstance().getLocale());

                        // Records the platform of this login.
                        mDatabase.child("users").child(user.getUid()).child("device").setValue("android");

                        // email starts as an empty string, so the Firebase account's email fills
                        // it on the first login in this activity.
                        if (email.length() == 0) {
                            email = user.getEmail();
                        }

                        mDatabase.child("users").child(user.getUid()).child("email").setValue(email);
                        // Stores whole seconds since the epoch; the conversion drops the fraction,
                        // so for example 5,999 ms becomes 5.
                        mDatabase.child("users").child(user.getUid()).child("lastModified").setValue(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

                        boolean isAdmin = myEvent.isAdmin();
                        final String familyId = myEvent.getFamilyId();
                        // Admins skip the guest RSVP lookup and go straight to AdminActivity with
                        // the RSVP fields at their current values.
                        if (isAdmin) {
                            User.getInstance().setPrimary(primary);
                            User.getInstance().setSecondary(secondary);
                            User.getInstance().setEventVideo(hasVideo);
                            User.getInstance().setVideoInPortrait(videoInPortrait);

                            User.getInstance().setUser(user.getUid(), familyId, email, isAdmin, loginAuth, firstName, lastName, eventId, rsvpWedding, rsvpWeddingAmount, rsvpWeddingReserved, rsvpExtra, rsvpExtraAmount, rsvpExtraReserved, table);
                            showProgress(false);
                            Intent myIntent = new Intent(getApplicationContext(), AdminActivity.class);
                            // CLEAR_TOP with NEW_TASK plus finish() keeps this login screen off
                            // the back stack.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myIntent);

                            finish();
                        } else {
                            // Guests with a family read guests/<eventId>/<familyId> for RSVP
                            // state; guests without one go straight home.
                            if(familyId.length() > 0) {
                                mDatabase.child("guests").child(eventId).child(familyId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot guestData) {
                                        // Only three keys matter. rsvpCompleted is negated: true
                                        // there makes rsvpWedding false. rsvpTotal and
                                        // rsvpReserved are parsed from text, so they must be whole
                                        // numbers; for example "4" gives 4, while "4.0" throws
                                        // NumberFormatException.
                                        for (DataSnapshot data : guestData.getChildren()) {
                                            String guestTitle = data.getKey();

                                            if (guestTitle.equalsIgnoreCase("rsvpCompleted")) {
                                                rsvpWedding = !(boolean) data.getValue();
                                            } else if (guestTitle.equalsIgnoreCase("rsvpTotal")) {
                                                rsvpWeddingAmount = Integer.parseInt(data.getValue().toString());
                                            } else if (guestTitle.equalsIgnoreCase("rsvpReserved")) {
                                                rsvpWeddingReserved = Integer.parseInt(data.getValue().toString());
                                            }
                                        }

                                        User.getInstance().setPrimary(primary);
                                        User.getInstance().setSecondary(secondary);
                                        User.getInstance().setEventVideo(hasVideo);
                                        User.getInstance().setVideoInPortrait(videoInPortrait);
                                        User.getInstance().setUser(user.getUid(), familyId, email, isAdmin, loginAuth, firstName, lastName, eventId, rsvpWedding, rsvpWeddingAmount, rsvpWeddingReserved, rsvpExtra, rsvpExtraAmount, rsvpExtraReserved, table);

                                        // Both branches below read the same guest path again and
                                        // set the same fields before opening HomeActivity.
                                        if (!rsvpWedding) {
                                            // familyId is non-empty inside this listener, so the
                                            // other branch below is the one that runs.
                                            if (familyId.length() == 0) {
                                                //go to home
                                                User.getInstance().setPrimary(primary);
                                                User.getInstance().setSecondary(secondary);
                                                User.getInstance().setEventVideo(hasVideo);
                                                User.getInstance().setVideoInPortrait(videoInPortrait);
                                                User.getInstance().setUser(user.getUid(), "", email, isAdmin, loginAuth, firstName, lastName, eventId, rsvpWedding, rsvpWeddingAmount, rsvpWeddingReserved, rsvpExtra, rsvpExtraAmount, rsvpExtraReserved, table);
                                                showProgress(false);

                                                Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(myIntent);
                                                finish();
                                            } else {
                                                // Reads the same guest path again, recomputes the
                                                // RSVP fields and opens HomeActivity.
                                                mDatabase.child("guests").child(eventId).child(familyId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot guestData) {
                                                        for (DataSnapshot data : guestData.getChildren()) {
                                                            String guestTitle = data.getKey();

                                                            if (guestTitle.equalsIgnoreCase("rsvpCompleted")) {
                                                                rsvpWedding = !(boolean) data.getValue();
                                                            } else if (guestTitle.equalsIgnoreCase("rsvpTotal")) {
                                                                rsvpWeddingAmount = Integer.parseInt(data.getValue().toString());
                                                            } else if (guestTitle.equalsIgnoreCase("rsvpReserved")) {
                                                                rsvpWeddingReserved = Integer.parseInt(data.getValue().toString());
                                                            }
                                                        }

                                                        User.getInstance().setPrimary(primary);
                                                        User.getInstance().setSecondary(secondary);
                                                        User.getInstance().setEventVideo(hasVideo);
                                                        User.getInstance().setVideoInPortrait(videoInPortrait);
                                                        User.getInstance().setUser(user.getUid(), familyId, email, isAdmin, loginAuth, firstName, lastName, eventId, rsvpWedding, rsvpWeddingAmount, rsvpWeddingReserved, rsvpExtra, rsvpExtraAmount, rsvpExtraReserved, table);
                                                        showProgress(false);

                                                        Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(myIntent);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        showProgress(false);
                                                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                                    }
                                                });
                                            }

                                        } else {
                                            // Reads the same guest path again when the RSVP is
                                            // still open; the navigation is the same as in the
                                            // branch above.
                                            mDatabase.child("guests").child(eventId).child(familyId).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot guestData) {
                                                    for (DataSnapshot data : guestData.getChildren()) {
                                                        String guestTitle = data.getKey();

                                                        if (guestTitle.equalsIgnoreCase("rsvpCompleted")) {
                                                            rsvpWedding = !(boolean) data.getValue();
                                                        } else if (guestTitle.equalsIgnoreCase("rsvpTotal")) {
                                                            rsvpWeddingAmount = Integer.parseInt(data.getValue().toString());
                                                        } else if (guestTitle.equalsIgnoreCase("rsvpReserved")) {
                                                            rsvpWeddingReserved = Integer.parseInt(data.getValue().toString());
                                                        }
                                                    }

                                                    //don't change anything but make sure it goes to home screen
                                                    User.getInstance().setPrimary(primary);
                                                    User.getInstance().setSecondary(secondary);
                                                    User.getInstance().setEventVideo(hasVideo);
                                                    User.getInstance().setVideoInPortrait(videoInPortrait);
                                                    User.getInstance().setUser(user.getUid(), familyId, email, isAdmin, loginAuth, firstName, lastName, eventId, rsvpWedding, rsvpWeddingAmount, rsvpWeddingReserved, rsvpExtra, rsvpExtraAmount, rsvpExtraReserved, table);
                                                    showProgress(false);

                                                    Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(myIntent);
                                                    finish();
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    showProgress(false);
                                                    Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        // A failed guest read hides the spinner and logs; the user
                                        // stays on this screen.
                                        showProgress(false);
                                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                    }
                                });
                            } else {
                                //no family yet: go to home
                                User.getInstance().setPrimary(primary);
                                User.getInstance().setSecondary(secondary);
                                User.getInstance().setEventVideo(hasVideo);
                                User.getInstance().setVideoInPortrait(videoInPortrait);
                                // Without a family the RSVP fields keep their default values:
                                // rsvpWedding true and the counts 0.
                                User.getInstance().setUser(user.getUid(), "", email, isAdmin, loginAuth, firstName, lastName, eventId, rsvpWedding, rsvpWeddingAmount, rsvpWeddingReserved, rsvpExtra, rsvpExtraAmount, rsvpExtraReserved, table);
                                showProgress(false);

                                Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent);
                                finish();
                            }
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A failed users read shows the default error dialog as well as logging.
                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                        showProgress(false);

                        showDialog(getString(R.string.error_default_title), getString(R.string.error_default));
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed event read only logs and hides the spinner; no dialog is shown.
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                showProgress(false);
            }
        });
    }

    /**
     * AsyncTask whose result decides between saving the email and opening HomeActivity, or showing
     * a network dialog when the User singleton's error value is 9.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private String mEmail = "";
        private String mPassword = "";
        /**
         * Set by the no-argument constructor; a successful initial task returns right after hiding
         * the spinner, without saving anything.
         */
        private boolean initial = false;

        UserLoginTask() {
            initial = true;
        }

        /**
         * Keeps the email so that a successful result can store it under the "user" preference.
         */
        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is always false.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing mAuthTask first lets attemptLogin start a new task.
            mAuthTask = null;
            showProgress(false);

            // success is unboxed here, so a null result would throw.
            if (success) {
                if (initial) {
                    return;
                }
                SharedPreferences mPref = getSharedPreferences("ptwedding", MODE_PRIVATE);
                SharedPreferences.Editor editor = mPref.edit();
                // The password is never kept: any saved "pass" entry is removed.
                editor.putString("user", mEmail).commit();
                editor.remove("pass").commit();

                Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                finish();
            } else {
                // The only error value with a dialog here is 9; any other value ends with just the
                // spinner hidden.
                long errorId = User.getInstance().getErrorValue();

                if (errorId == 9) {
                    showDialog(getString(R.string.error_network_error_title), getString(R.string.error_network_error_message));
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also clears the guard and the spinner.
            mAuthTask = null;
            showProgress(false);
        }
    }

    /**
     * Used by attemptLogin; no assignment to it appears in this class.
     */
    private AutoCompleteTextView mEmailView;

    /**
     * Checks the two fields and, when both are filled, starts a UserLoginTask. Only the first
     * empty field gets an error: an empty email is reported even if the password is also empty.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        // Clears both error markers before checking, so old errors do not stay after a corrected
        // attempt.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        // The values are not trimmed here, unlike in the login button handler in onCreate.
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Both fields are required.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // focusView is always set when cancel is true, because both branches that set cancel also
        // set it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.


            showProgress(true);
            // Keeping the task in mAuthTask blocks a second attempt until onPostExecute or
            // onCancelled clears it.
            mAuthTask = new UserLoginTask(email, password);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Passes the trimmed code to accessCodeCheck with goToLogin true, so a match opens the guest
     * login screen.
     */
    private void accessCode() {
        String code = mAccessCode.getText().toString().trim();

        accessCodeCheck(code, true);
    }

    /**
     * Reads every event under events/ once and compares each trimmed code with the given one,
     * ignoring case. The first match makes its key the current event on the User singleton and
     * opens the next screen; no match shows the access-code error. The spinner is hidden in both
     * outcomes.
     */
    private void accessCodeCheck(final String code, final boolean goToLogin) {
        showProgress(true);
        // A one-element array so that the anonymous listener can change the flag, since captured
        // locals must be effectively final.
        final boolean[] found = {false};
        mDatabase.child("events").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // After the break, key holds the matching event's key; without a match it holds
                // the last key scanned, but it is not used then.
                String key = "";

                for (DataSnapshot event : dataSnapshot.getChildren()) {
                    key = event.getKey();
                    Event eventModel = event.getValue(Event.class);

                    // Every event child must map onto Event; the id is copied from the node key.
                    eventModel.setId(key);

                    // Events without a code are skipped. For example, a stored code " AbC "
                    // matches a typed "abc".
                    if (eventModel.getCode() != null && eventModel.getCode().trim().equalsIgnoreCase(code)) {
                        found[0] = true;
                        break;
                    }
                }

                if (found[0]) {
                    User.getInstance().setCurrentEvent(key);

                    // true comes from the home-form access code and opens LoginGuestActivity;
                    // false comes from the form shown after sign-in and opens LoginSearchActivity.
                    if (goToLogin) {
                        Intent myIntent = new Intent(getApplicationContext(), LoginGuestActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    } else {
                        Intent myIntent = new Intent(getApplicationContext(), LoginSearchActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    }

                } else {
                    showDialog(getString(R.string.error_default_title), getString(R.string.error_access_code));
                }

                // Runs after both outcomes; starting an activity does not return early here.
                showProgress(false);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                showProgress(false);
            }
        });
    }

    /**
     * Builds a full-screen dialog from activity_login_wedding with a transparent background, an
     * emptied table and a close button.
     */
    public void showWeddingList() {
        //inflate dialog
        final Dialog dialog = new Dialog(this);
        // setContentView must come before findViewById on the dialog, or the table and close
        // button are not found.
        dialog.setContentView(R.layout.activity_login_wedding);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        int width = 0;
        int height = 0;
        // Either branch yields the screen size in pixels; the dialog window is then stretched to
        // that size.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
            height = displaymetrics.heightPixels;

        } else {
            Point size = new Point();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);

        //get the table holder
        TableLayout table = dialog.findViewById(R.id.loginTable);
        // Starts with an empty table; nothing in this method adds rows.
        table.removeAllViews();

        Button close = dialog.findViewById(R.id.weddingListClose);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setWeddingInfo(int id) {
    }

    /**
     * Tints the spinner white on every call and shows or hides it together with its background.
     * Calls from different callbacks are not counted: whichever call comes last decides
     * visibility.
     */
    private void showProgress(final boolean show) {
        // The color filter uses SRC_IN, so the white keeps the drawable's shape and alpha.
        mProgressView.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.white),
                        PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a dialog with the app's MyDialogTheme and one neutral Close button that only dismisses
     * it; each call shows a new dialog.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        mDialog.setMessage(message);
        mDialog.setTitle(title);
        mDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        mDialog.show();
    }

}
