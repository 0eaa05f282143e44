/*
 * Runs the home screen of an event app, reading the shared User singleton for the signed-in user's
 * ids, RSVP state and colours, and reading or writing the Firebase Realtime Database under users,
 * events, guests and comments. onCreate wires the views once, draws a QR code from the user's ids,
 * starts the event countdown and its progress ring, and shows a one-time welcome popup for each
 * event. onResume runs again every time the screen returns to the foreground. It reloads the
 * countdown, sets up the RSVP form, adds a drawer entry for each of the user's events (menu id
 * 1000 plus the list index) and decides between the RSVP form, the RSVP page and the survey
 * button. Picking one of those drawer entries runs three chained database reads that load the new
 * event into User, then relaunches this activity so every view is rebuilt for it.
 */
package com.norlarel.app.ptwedding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.CommentModel;
import com.norlarel.app.ptwedding.Models.Event;
import com.norlarel.app.ptwedding.Models.UserEvent;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.Date;

/**
 * Handles the side drawer's item clicks as well as the bottom navigation, so the drawer listener
 * set in onResume is this activity.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Item 0 is set as checked in onCreate, onRestart and onResume, so the home tab shows as
     * selected again after returning from another screen.
     */
    private BottomNavigationView bottomNavigationView;

    /**
     * Root reference; every read and write below goes through child paths such as
     * events/{eventId}, users/{userId}/{eventId}, guests/{eventId}/{familyId} and
     * comments/{eventId}.
     */
    private DatabaseReference mDatabase;

    DrawerLayout drawer;
    NavigationView navigation;

    /**
     * Copied from User in onRestart and onResume.
     */
    private long tableNumber = 0;
    private User user;
    private LinearLayout qrView;
    private ImageView qrcode;
    private TextView qrText;
    private Button qrClose;
    private Button homeQRBtn;
    private Button rsvpWeddingPageBtn;
    private Button surveyBtn;
    /**
     * Captured in onCreate so the countdown callback can build the welcome line after the read
     * completes.
     */
    String firstName = "";

    /**
     * Current value shown on the countdown ring; the background thread started in the addresses
     * callback raises it by one per step until it reaches percent.
     */
    int pStatus = 0;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there, where
     * views may be changed.
     */
    private Handler handler = new Handler();

    /**
     * Number of days over which the ring fills: 90 or more days left shows an empty ring, and the
     * event day or later shows a full one.
     */
    final int daysTill = 90;
    /**
     * Target ring value from 0 to 100, set in onCreate's addresses callback before the animation
     * thread starts.
     */
    long percent = 0;

    /**
     * Guard for comment posting: a click returns early while this is non-null, and HomeTask sets
     * it back to null when it finishes or is cancelled.
     */
    private HomeTask homeTask = null;
    private ProgressBar mProgressView;
    /**
     * Dim backdrop shared by the loading spinner and the QR overlay, so showProgress(false) also
     * hides it behind an open QR view.
     */
    private View mProgressBackground;

    /**
     * Dispatches by menu id: fixed ids open screens, sign out or send mail, and any id that
     * matches none of them is taken as an event entry added in onResume. Returning false leaves
     * the tapped item unchecked in the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // For non-admin users this entry is removed from the menu in onResume, so only admins
        // reach it.
        if (item.getItemId() == R.id.nav_item_one) {
            drawer.closeDrawer(GravityCompat.START);
            Intent admin=new Intent(getApplicationContext(), AdminActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(admin);
        } else if (item.getItemId() == R.id.nav_item_two) {
            // This entry only closes the drawer, and nav_item_three below does nothing at all.
            drawer.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_item_three) {

        } else if (item.getItemId() == R.id.nav_item_four) {
            drawer.closeDrawer(GravityCompat.START);
            Intent register = new Intent(getApplicationContext(), RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(register);
        } else if (item.getItemId() == R.id.nav_item_five) {
            drawer.closeDrawer(GravityCompat.START);
            // ACTION_SENDTO with a mailto: scheme limits the chooser to email apps; the
            // resolveActivity check skips startActivity when no such app is installed, which would
            // otherwise throw ActivityNotFoundException.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.need_help_email));
            if (email.resolveActivity(getPackageManager()) != null) {
                startActivity(email);
            }
        } else if (item.getItemId() == R.id.nav_item_six) {
            drawer.closeDrawer(GravityCompat.START);
            // Opens the tutorial page in whatever app handles the web link.
            Intent tutorial = new Intent(Intent.ACTION_VIEW);
            tutorial.setData(Uri.parse("https://help.example/tutorials"));
            startActivity(tutorial);
        } else if (item.getItemId() == R.id.nav_item_seven) {
            drawer.closeDrawer(GravityCompat.START);
            Intent home=new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(home);
        } else if (item.getItemId() == R.id.nav_item_eight) {
            drawer.closeDrawer(GravityCompat.START);
            Intent venue=new Intent(getApplicationContext(), VenueActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(venue);
        } else if (item.getItemId() == R.id.nav_item_nine) {
            drawer.closeDrawer(GravityCompat.START);
            Intent us=new Intent(getApplicationContext(), UsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(us);
        } else if (item.getItemId() == R.id.nav_item_ten) {
            drawer.closeDrawer(GravityCompat.START);
            Intent social=new Intent(getApplicationContext(), SocialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(social);
        } else if (item.getItemId() == R.id.nav_item_eleven) {
            drawer.closeDrawer(GravityCompat.START);
            Intent registry=new Intent(getApplicationContext(), RegistryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(registry);
        } else if (item.getItemId() == R.id.nav_item_sign_out) {
            // Sign out only happens after the user confirms; cancel or a tap outside (the dialog
            // is cancelable) leaves the session as it is.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setTitle(this.getString(R.string.sign_out_text));
            alertDialogBuilder.setMessage(this.getString(R.string.home_signout_confirm));

            alertDialogBuilder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the "ptwedding" preferences are cleared; the per-event welcome popup
                    // flags are kept in "specialDay" and so survive sign out.
                    SharedPreferences sharedPref = getSharedPreferences("ptwedding", MODE_PRIVATE);
                    // commit() writes synchronously, so the preferences are already empty when the
                    // login screen starts.
                    sharedPref.edit().clear().commit();
                    // Blanking the singleton's ids means no later screen in this process keeps
                    // reading the old user or event.
                    User.getInstance().setId("");
                    User.getInstance().setCurrentEvent("");
                    FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
                    mFirebaseAuth.signOut();
                    Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                    // CLEAR_TOP with NEW_TASK, together with finish(), stops the back button from
                    // returning to this signed-out screen.
                    intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentLogin);
                    finish();
                }
            });

            alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // Event entries were added with id 1000 plus their index in User's event list, so
            // subtracting 1000 gives the index back; for example, id 1002 picks events.get(2).
            // Picking the event that is already current does nothing, and the drawer stays open.
            final int pos = item.getItemId() - 1000;
            final String newEvent = User.getInstance().getEvents().get(pos).getId();
            if (!newEvent.equals(User.getInstance().getEventId())) {
                // Three single reads run in a chain: membership flags at users/{userId}/{event},
                // then the event record, then for guests the family's guest record. Each callback
                // starts the next, so User is fully filled before the activity is relaunched.
                mDatabase.child("users").child(User.getInstance().getId()).child(newEvent).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Admin and family flags are reset first so that, when the new event lacks
                        // a key, the value from the previous event does not carry over.
                        User.getInstance().setAdmin(false);
                        User.getInstance().setFamilyId("");
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            String key = data.getKey();
                            // Keys are compared ignoring case, so "isAdmin" and "isadmin" are both
                            // accepted.
                            if (key.equalsIgnoreCase("isAdmin")) {
                                User.getInstance().setAdmin((Boolean)data.getValue());
                            }

                            if(key.equalsIgnoreCase("familyId")) {
                                User.getInstance().setFamilyId((String) data.getValue());
                            }
                        }

                        mDatabase.child("events").child(newEvent).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The event's primary and secondary colour strings copied here are
                                // later parsed with Color.parseColor in onCreate, which throws
                                // IllegalArgumentException for a string it cannot read.
                                Event event = dataSnapshot.getValue(Event.class);

                                User.getInstance().setPrimary(event.getPrimary());
                                User.getInstance().setSecondary(event.getSecondary());
                                // Both addresses start empty so an event with fewer than two
                                // non-hotel addresses does not keep addresses from the previous
                                // event.
                                User.getInstance().setAddress(new Address());
                                User.getInstance().setAddress2(new Address());

                                ArrayList<Address> addresses = new ArrayList<Address>();

                                // Scans the event's children for the "addresses" node, collects
                                // each stored address with its database key as id, and stops
                                // scanning once that node is handled.
                                for(DataSnapshot child: dataSnapshot.getChildren()) {
                                    String key = child.getKey();
                                    if(key.equalsIgnoreCase("addresses")) {
                                        for (DataSnapshot stored : child.getChildren()) {
                                            Address a = stored.getValue(Address.class);
                                            a.setId(stored.getKey());
                                            addresses.add(a);
                                        }
                                        break;
                                    }
                                }

                                // The first non-hotel address goes to address and every later one
                                // overwrites address2. For example, [hotel, A, B, C] ends with
                                // address = A and address2 = C.
                                int count = 0;
                                for(int i=0; i<addresses.size(); i++) {
                                    Address address = addresses.get(i);
                                    if(!address.isHotel()) {
                                        if(count == 0) {
                                            User.getInstance().setAddress(address);
                                        } else {
                                            User.getInstance().setAddress2(address);
                                        }
                                        count++;
                                    }
                                }

                                // Set before the relaunch so the new HomeActivity reads the new
                                // event id from User.
                                User.getInstance().setCurrentEvent(newEvent);
                                // Admins get fixed RSVP values: wedding RSVP set true, pool false,
                                // and table number and counts zero. No guest record is read for
                                // them.
                                if (User.getInstance().isAdmin()) {
                                    User.getInstance().setRSVPWedding(true);
                                    User.getInstance().setRSVPPool(false);
                                    User.getInstance().setTableNumber(0);
                                    User.getInstance().setRsvpWeddingReserved(0);
                                    User.getInstance().setRsvpWeddingMax(0);
                                    String primary = User.getInstance().getPrimary();
                                    Log.d("com.bluepengin.app", "Coloris:" + primary);
                                    int color = Color.parseColor(primary);
                                    // Relaunching instead of updating views in place lets onCreate
                                    // and onResume rebuild every view, colour and listener for the
                                    // new event.
                                    Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                    reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(reopen);
                                    finish();
                                } else {
                                    //get guest data
                                    if(User.getInstance().getFamilyId().length() > 0) {
                                        Log.d("com.bluepenguin.app", "inside family before guests");
                                        mDatabase.child("guests").child(newEvent).child(User.getInstance().getFamilyId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // With no rsvpCompleted key the flag stays true. A
                                                // stored rsvpCompleted of true makes it false, and
                                                // false makes it true.
                                                boolean rsvpWeddingOpen = true;
                                                long rsvpTotal = 0;
                                                long rsvpReserved = 0;

                                                for (DataSnapshot data : dataSnapshot.getChildren()) {
                                                    String key = data.getKey();

                                                    if (key.equalsIgnoreCase("rsvpCompleted")) {
                                                        rsvpWeddingOpen = !((Boolean)data.getValue());
                                                    }

                                                    if (key.equalsIgnoreCase("rsvpTotal")) {
                                                        // Parsing the value's string form accepts a whole
                                                        // number stored either as a number or as a digit
                                                        // string, so both 4 and "4" give 4.
                                                        rsvpTotal = Integer.parseInt(data.getValue().toString());
                                                    }

                                                    if (key.equalsIgnoreCase("rsvpReserved")) {
                                                        rsvpReserved = Integer.parseInt(data.getValue().toString());
                                                    }
                                                }

                                                User.getInstance().setRSVPWedding(rsvpWeddingOpen);
                                                User.getInstance().setRsvpWeddingReserved(rsvpReserved);
                                                User.getInstance().setRsvpWeddingMax(rsvpTotal);

                                                //reload activity
                                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                            }
                                        });
                                    } else {
                                        Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                        reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(reopen);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                            }
                        });

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                    }
                });
                // Runs right away while the reads above are still pending, so the drawer closes
                // before the relaunch happens.
                drawer.closeDrawer(GravityCompat.START);
            }
        }
        return false;
    }

    /**
     * The first back press closes an open drawer and only a second one leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the screen once per instance; the later state checks in onResume run after this as
     * well, so on first launch the addresses read happens twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawer = findViewById(R.id.drawer_layout_home);

        navigation = findViewById(R.id.navigation_home);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        qrView = findViewById(R.id.qrview);
        qrcode = findViewById(R.id.qrcode);
        qrText = findViewById(R.id.qrtext);
        qrClose = findViewById(R.id.qrclose);
        homeQRBtn = findViewById(R.id.homeQRBtn);
        rsvpWeddingPageBtn = findViewById(R.id.rsvpWeddingPageBtn);
        surveyBtn = findViewById(R.id.surveyBtn);

        // QR payload as a custom-scheme URI carrying the user, event and family ids. It is built
        // only here, so it reflects User as it stood when this instance was created; an empty
        // family id leaves "familyId=" with nothing after it.
        String data = "specialday://user?id="+ User.getInstance().getId() + "&eventId=" + User.getInstance().getEventId() + "&familyId=" + User.getInstance().getFamilyId();
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encodes a 200 by 200 QR matrix; on WriterException the trace is printed and the
            // image view stays empty.
            BitMatrix bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.QR_CODE,200,200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        bottomNavigationView = findViewById(R.id.home_bottom_navigation);
        bottomNavigationView.getMenu().getItem(0).setChecked(true);

        // Each known tab opens its screen without animation; returning true marks the tapped tab
        // as selected until onResume or onRestart checks item 0 again.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.action_venue:
                        intent=new Intent(getApplicationContext(), VenueActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        break;
                    case R.id.action_us:
                        intent=new Intent(getApplicationContext(), UsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        break;
                    case R.id.action_social:
                        intent=new Intent(getApplicationContext(), SocialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        break;
                    case R.id.action_registry:
                        intent=new Intent(getApplicationContext(), RegistryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        mProgressView = findViewById(R.id.home_loading_progress);
        mProgressBackground = findViewById(R.id.home_loading_background);

        rsvpWeddingPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_HISTORY keeps the RSVP page out of the back stack once the user leaves it.
                Intent rsvpIntent = new Intent(getApplicationContext(), RsvpGuests.class);
                rsvpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                rsvpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(rsvpIntent);
            }
        });

        surveyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent surveyIntent = new Intent(getApplicationContext(), Survey.class);
                startActivity(surveyIntent);
            }
        });

        user = User.getInstance();
        firstName = user.getFirstName();
        // Read once here and used below to choose between the QR section and the RSVP section, as
        // well as for the event-specific image.
        boolean hasWeddingRSVP = user.hasRSVPWedding();
        // The spinner stays up until the addresses callback or its onCancelled hides it.
        showProgress(true);
        ProgressBar mProgress = findViewById(R.id.circularProgressbar);
        final TextView homeCountdown = findViewById(R.id.homeCountdown);
        final TextView homeWelcome = findViewById(R.id.homeWelcome);

        ImageView nav = findViewById(R.id.admin_view_user);
        nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        // Reads only the event's addresses subtree, enough to find the event date for the
        // countdown.
        mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Starts from an empty Address and keeps the last non-hotel child it meets, so
                // with several venues the last one in the snapshot sets the date; with none, the
                // date of a new Address is used.
                Address address = new Address();
                for(DataSnapshot data : dataSnapshot.getChildren()) {
                    Address value = data.getValue(Address.class);
                    if(!value.isHotel()) {
                        address = value;
                    }
                }

                // The stored date is in seconds; multiplying by the long 1000L gives milliseconds
                // without int overflow, so 86,400 seconds becomes 86,400,000 ms.
                long unixDate = address.getDate() * 1000L;
                Date datePlanned = new Date(unixDate);
                Date todayDate = new Date();
                // Days left, rounded to the nearest whole day (DAY_IN_MILLIS, 86400000 ms): 36 hours
                // ahead gives 1.5, shown as 2; 11 hours ahead gives 0 and reads as today; 13 hours
                // past gives -0.54, rounded to -1, and reads as over.
                int diff = (int)Math.round((datePlanned.getTime() - todayDate.getTime()) / (double) DateUtils.DAY_IN_MILLIS);

                TextView countdownDays = findViewById(R.id.countdownDays);
                // Shows the signed day count, so a past event shows a negative number here, while
                // onResume shows 0 instead.
                countdownDays.setText("" + diff);

                String welcome = getString(R.string.home_welcome_text) + " " + firstName;
                homeWelcome.setText(welcome);

                if(diff > 0) {
                    homeCountdown.setText("");
                } else {
                    if(diff > -1) {
                        homeCountdown.setText(getString(R.string.home_event_today));
                    } else {
                        homeCountdown.setText(getString(R.string.home_countdown_over_text));
                    }
                }
                // Hidden before the ring animation starts so the ring is visible as it fills.
                showProgress(false);

                Drawable progressDrawable = getResources().getDrawable(R.drawable.circular);
                Context mContext = getApplicationContext();
                // Max 100 with secondary progress 100 draws the full track behind the primary
                // progress, which then counts up from 0.
                mProgress.setProgress(0);
                mProgress.setSecondaryProgress(100);
                mProgress.setMax(100);
                mProgress.setProgressDrawable(progressDrawable);
                Drawable back = ContextCompat.getDrawable(mContext, R.drawable.corners);
                // SRC_ATOP tints the rounded background with colorPrimary while keeping its
                // shape's transparency.
                back.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP));
                RelativeLayout countdownLayout = findViewById(R.id.countdownLayout);
                // setBackgroundDrawable serves API levels below 16 and setBackground serves the
                // rest.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                    countdownLayout.setBackgroundDrawable(back);
                } else {
                    countdownLayout.setBackground(back);
                }

                percent = 0;
                // Fill percent over a 90-day window: diff 30 gives (90 - 30) / 90 * 100 = 66.67,
                // cast to 66; diff 90 or more stays 0; diff 0 or below gives 100.
                if(daysTill > diff) {
                    if(diff > 0) {
                        percent = (long)((((double)daysTill - diff) / daysTill) * 100);
                    } else {
                        percent = 100;
                    }
                }
                // Raises pStatus by one every 30 ms, so a target of 66 takes about two seconds.
                // pStatus is a field and is not reset here, so a second run of this callback
                // continues from where the first one stopped.
                new Thread(new Runnable() {
                    public void run() {
                        while (pStatus < percent) {
                            pStatus += 1;

                            // Each value is posted to the main-thread handler because only the
                            // main thread may change the ProgressBar.
                            handler.post(new Runnable() {
                                public void run() {
                                    mProgress.setProgress(pStatus);
                                }
                            });
                            try {
                                //Just to display the progress slowly
                                Thread.sleep(30L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                showProgress(false);
            }
        });

        final LinearLayout homeWeddingRSVP = findViewById(R.id.homeWeddingRSVP);
        final TextView rsvpWeddingLbl = findViewById(R.id.rsvpWeddingLbl);

        // With a completed RSVP the QR button and ticket text are shown; otherwise non-admins get
        // the RSVP block with their maximum count, and admins without one see neither change.
        if(hasWeddingRSVP) {
            qrText.setText(this.getString(R.string.home_qr_ticket_start) + " " + User.getInstance().getRsvpWeddingReserved() + " " + this.getString(R.string.home_qr_ticket_end));
            homeQRBtn.setText(this.getString(R.string.home_view_qr_code));
            homeQRBtn.setVisibility(View.VISIBLE);
            rsvpWeddingLbl.setVisibility(View.GONE);
        } else if(!User.getInstance().isAdmin()) {
            homeWeddingRSVP.setVisibility(View.VISIBLE);
            rsvpWeddingLbl.setText(this.getString(R.string.home_rsvp_ticket_start) + " " + User.getInstance().getRsvpWeddingMax() + " " + this.getString(R.string.home_rsvp_ticket_end));
            rsvpWeddingLbl.setVisibility(View.VISIBLE);
        }

        // A comment that is empty after trimming shows an error. Otherwise push() creates a new
        // unique key under comments/{eventId} and updateChildren writes the comment map there. The
        // dialog and the field clearing follow at once, without waiting for the write to finish.
        Button homePostComment = findViewById(R.id.homePostComment);
        homePostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText homeComment = findViewById(R.id.homeComment);
                String comment = homeComment.getText().toString().trim();
                if(comment.length() == 0) {
                    showDialog(HomeActivity.this.getString(R.string.error_default_title), HomeActivity.this.getString(R.string.home_error_comment));
                } else {
                    //Post comments to firebase and clear comments
                    if (homeTask != null) {
                        return;
                    }
                    showProgress(true);
                    // Timestamp in whole seconds, the same unit as the address dates read above.
                    long now = System.currentTimeMillis()/1000;
                    CommentModel newComment = new CommentModel(User.getInstance().getId(), "comment", comment, User.getInstance().getFirstName(),User.getInstance().getLastName(),now);

                    mDatabase.child("comments").child(User.getInstance().getEventId()).push().updateChildren(newComment.toMap());
                    showDialog(HomeActivity.this.getString(R.string.success), HomeActivity.this.getString(R.string.home_comment_success));
                    homeComment.setText("");
                    showProgress(false);
                }
            }
        });
        // The comment field is hidden on this screen, and the post button is hidden further down
        // as well.
        EditText homeComment = findViewById(R.id.homeComment);
        homeComment.setVisibility(View.GONE);

        homeQRBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrText.setText(HomeActivity.this.getString(R.string.home_qr_ticket_start) + " " + User.getInstance().getRsvpWeddingReserved() + " " + HomeActivity.this.getString(R.string.home_qr_ticket_end));
                // Shows the QR overlay over the shared dim backdrop; qrClose hides both again.
                qrView.setVisibility(View.VISIBLE);
                mProgressBackground.setVisibility(View.VISIBLE);
            }
        });

        qrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrView.setVisibility(View.GONE);
                mProgressBackground.setVisibility(View.GONE);
            }
        });

        ImageView eventImg = findViewById(R.id.eventImg);
        VideoView videoEventView = findViewById(R.id.videoEventView);
        videoEventView.setVisibility(View.GONE);
        // This one event id, with a completed RSVP, swaps in a bundled drawable looked up by its
        // resource name; getIdentifier returns 0 when no drawable has that name.
        if(hasWeddingRSVP && User.getInstance().getEventId().equalsIgnoreCase("d2DxNXnEwL2Bp4Dv")) {
            //birthday event
            Context mContext = getApplicationContext();
            Resources mResources = mContext.getResources();
            eventImg.setImageDrawable(mResources.getDrawable(mResources.getIdentifier("event_birthday", "drawable", mContext.getPackageName())));
        } else {
            // Landscape videos are stretched to full width and centred; portrait videos keep the
            // size set in the layout.
            if (User.getInstance().hasEventVideo()) {
                if(!User.getInstance().isVideoInPortrait()) {
                    // landscape video: full width, centered
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    videoEventView.setLayoutParams(lp);
                }

                // Streams the event's video from the storage path {eventId}/event.mp4, with "%2F"
                // encoding the slash inside the object name.
                videoEventView.setVideoURI(Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" + User.getInstance().getEventId() + "%2Fevent.mp4?alt=media"));
                videoEventView.start();
                videoEventView.setVisibility(View.VISIBLE);
                // Looping is set in onPrepared because the MediaPlayer only exists once the
                // VideoView has prepared the stream.
                videoEventView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setLooping(true);
                    }
                });
            }
        }

        Button rsvpWeddingBtn = findViewById(R.id.rsvpWeddingBtn);

        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name, and
        // throws IllegalArgumentException for anything else.
        int color = Color.parseColor(User.getInstance().getPrimary());
        homePostComment.setBackgroundColor(color);
        homePostComment.setVisibility(View.GONE);
        homeQRBtn.setBackgroundColor(color);
        mProgress.setBackgroundColor(color);
        rsvpWeddingBtn.setBackgroundColor(color);
        rsvpWeddingPageBtn.setBackgroundColor(color);
        surveyBtn.setBackgroundColor(color);
        qrClose.setBackgroundColor(color);

        int secondary = Color.parseColor(User.getInstance().getSecondary());
        homeCountdown.setTextColor(secondary);
        homeWelcome.setTextColor(secondary);
        rsvpWeddingLbl.setTextColor(secondary);
        //now show event welcome popup

        SharedPreferences sharedPref = getSharedPreferences("specialDay", MODE_PRIVATE);
        // The key holds the event id, so each event gets its own flag; the default of true shows
        // the popup on the first visit to an event.
        boolean eventPopup = sharedPref.getBoolean("eventPopup" + User.getInstance().getEventId(), true);

        if(eventPopup) {
            AlertDialog.Builder builder;
            // The themed builder is used on Lollipop and later, and the default dialog style below
            // that.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle(this.getString(R.string.welcome))
                .setMessage(this.getString(R.string.home_welcome_msg))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        }
        // Written false after the popup is shown, so it appears only once per event until this
        // preferences file is cleared.
        sharedPref.edit().putBoolean("eventPopup" + User.getInstance().getEventId(), false).commit();
    }

    /**
     * Runs when the stopped screen comes back, before onResume, and redraws the RSVP section from
     * User's current values. Unlike onCreate it has no admin check, so an admin without a
     * completed RSVP sees the RSVP block here.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        bottomNavigationView.getMenu().getItem(0).setChecked(true);

        user = User.getInstance();
        tableNumber = user.getTableNumber();
        boolean hasWeddingRSVP = user.hasRSVPWedding();

        final LinearLayout homeWeddingRSVP = findViewById(R.id.homeWeddingRSVP);
        final TextView rsvpWeddingLbl = findViewById(R.id.rsvpWeddingLbl);

        // Hidden first so that only the branch below decides whether the block is shown.
        homeWeddingRSVP.setVisibility(View.GONE);
        if(hasWeddingRSVP) {
            homeQRBtn.setText(this.getString(R.string.home_view_qr_code));
            qrText.setText(this.getString(R.string.home_qr_ticket_start) + " " + User.getInstance().getRsvpWeddingReserved() + " " + this.getString(R.string.home_qr_ticket_end));
            homeQRBtn.setVisibility(View.VISIBLE);
            rsvpWeddingLbl.setVisibility(View.GONE);
        } else {
            homeWeddingRSVP.setVisibility(View.VISIBLE);
            rsvpWeddingLbl.setText(this.getString(R.string.home_rsvp_ticket_start) + " " + User.getInstance().getRsvpWeddingMax() + " " + this.getString(R.string.home_rsvp_ticket_end));
            rsvpWeddingLbl.setVisibility(View.VISIBLE);
        }

        ImageView eventImg = findViewById(R.id.eventImg);
        if(hasWeddingRSVP && User.getInstance().getEventId().equalsIgnoreCase("d2DxNXnEwL2Bp4Dv")) {
            //birthday event
            Context mContext = getApplicationContext();
            Resources mResources = mContext.getResources();
            eventImg.setImageDrawable(mResources.getDrawable(mResources.getIdentifier("event_birthday", "drawable", mContext.getPackageName())));
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, so it refreshes the countdown, RSVP
     * controls, drawer entries and survey button each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        bottomNavigationView.getMenu().getItem(0).setChecked(true);

        user = User.getInstance();
        // Local copy taken at resume time; the final variable is what the countdown callback
        // captures.
        final String firstName = user.getFirstName();
        tableNumber = user.getTableNumber();
        final boolean hasWeddingRSVP = user.hasRSVPWedding();

        showProgress(true);
        mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Address address = new Address();
                for(DataSnapshot data : dataSnapshot.getChildren()) {
                    Address value = data.getValue(Address.class);
                    if(!value.isHotel()) {
                        address = value;
                    }
                }

                long unixDate = address.getDate() * 1000L;
                Date datePlanned = new Date(unixDate);
                Date todayDate = new Date();
                int diff = (int)Math.round((datePlanned.getTime() - todayDate.getTime()) / (double) DateUtils.DAY_IN_MILLIS);

                TextView countdownDays = findViewById(R.id.countdownDays);
                TextView homeWelcome = findViewById(R.id.homeWelcome);
                homeWelcome.setText(getString(R.string.home_welcome_text) + " " + firstName);

                TextView homeCountdown = findViewById(R.id.homeCountdown);
                if(diff > 0) {
                    homeCountdown.setText("");
                } else {
                    if(diff > -1) {
                        homeCountdown.setText(getString(R.string.home_event_today));
                    } else {
                        homeCountdown.setText(getString(R.string.home_countdown_over_text));
                    }
                }

                // Clamps the number shown, so three days past shows 0 while the label above still
                // reads as over.
                diff = diff < 0 ? 0 : diff;
                countdownDays.setText("" + diff);

                showProgress(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                showProgress(false);
            }
        });

        final LinearLayout homeWeddingRSVP = findViewById(R.id.homeWeddingRSVP);
        final TextView rsvpWeddingLbl = findViewById(R.id.rsvpWeddingLbl);

        // Hidden until the event read below decides whether this user still needs the inline RSVP
        // form.
        homeWeddingRSVP.setVisibility(View.GONE);
        //need to RSVP
        //show remaining invites
        //invite accept
        final TextView rsvpAmount = findViewById(R.id.rsvpAmount);
        Button rsvpWeddingBtn = findViewById(R.id.rsvpWeddingBtn);
        rsvpWeddingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int amount;
                try {
                    amount = Integer.parseInt(rsvpAmount.getText().toString());
                } catch (NumberFormatException e) {
                    // non-numeric input is treated as invalid
                    amount = -1;
                }
                if(amount < 0 || amount > User.getInstance().getRsvpWeddingMax()) {
                    HomeActivity.this.showDialog(HomeActivity.this.getString(R.string.error_default_title), HomeActivity.this.getString(R.string.home_rsvp_invalid));
                } else {
                    //update DB

                    mDatabase.child("guests").child(User.getInstance().getEventId()).child(User.getInstance().getFamilyId()).child("rsvpCompleted").setValue(true);
                    mDatabase.child("guests").child(User.getInstance().getEventId()).child(User.getInstance().getFamilyId()).child("rsvpReserved").setValue(amount);
                    User.getInstance().setRsvpWeddingReserved(amount);
                    User.getInstance().setRSVPWedding(false);

                    homeWeddingRSVP.setVisibility(View.GONE);
                    homeQRBtn.setVisibility(View.VISIBLE);
                    homeQRBtn.setText(HomeActivity.this.getString(R.string.home_view_qr_code));
                    qrText.setText(HomeActivity.this.getString(R.string.home_qr_ticket_start) + " " + User.getInstance().getRsvpWeddingReserved() + " " + HomeActivity.this.getString(R.string.home_qr_ticket_end));
                    homeQRBtn.setVisibility(View.VISIBLE);
                    TextView rsvpWeddingLbl = findViewById(R.id.rsvpWeddingLbl);
                    rsvpWeddingLbl.setVisibility(View.GONE);
                    HomeActivity.this.showDialog(HomeActivity.this.getString(R.string.completed), HomeActivity.this.getString(R.string.home_rsvp_successful));

                }
            }
        });

        // Registering on every resume just replaces the earlier listener.
        navigation.setNavigationItemSelectedListener(this);
        Menu navMenu = navigation.getMenu();
        //menu items for additional events

        // get events
        for(int i=0; i<User.getInstance().getEvents().size(); i++) {
            final int currentLoc = i;
            mDatabase.child("events").child(User.getInstance().getEvents().get(i).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    //add to side menu
                    String type = "";
                    String bride = "";
                    String groom = "";
                    boolean hasRegistry = false;
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String key = data.getKey();
                        if (key.equalsIgnoreCase("type")) {
                            type = (String) data.getValue();
                        } else if (key.equalsIgnoreCase("bride")) {
                            bride = (String) data.getValue();
                        } else if (key.equalsIgnoreCase("groom")) {
                            groom = (String) data.getValue();
                        } else if (key.equalsIgnoreCase("registries")) {
                            hasRegistry = true;
                        }
                    }

                    // Builds the drawer label from type and names, adding the second name only
                    // when it is non-empty: type "Party", bride "A" and groom "B" give "Party: A &
                    // B", while groom "" gives "Party: A".
                    String title = type + ": " + bride;
                    if(groom.length() > 0) {
                        title += " & " + groom;
                    }

                    // Every event callback repeats this removal; Menu.removeItem does nothing when
                    // the id is already gone.
                    if(!User.getInstance().isAdmin()) {
                        //remove admin menu option
                        for(int i=0; i<navMenu.size(); i++) {

                            if(navMenu.getItem(i).getItemId() == R.id.nav_item_one) {
                                navMenu.removeItem(R.id.nav_item_one);
                            }
                        }
                    }

                    // The registry entry is removed only when the snapshot is the current event's
                    // and that event has no "registries" child, so other events never affect it.
                    if(!hasRegistry && dataSnapshot.getKey().equals(User.getInstance().getEventId())) {
                        //need to remove menu
                        for(int i=0; i<navMenu.size(); i++) {
                            if(navMenu.getItem(i).getItemId() == R.id.nav_item_eleven) {
                                navMenu.removeItem(R.id.nav_item_eleven);
                            }
                        }
                    }
                    // Must stay in step with the "id - 1000" lookup in onNavigationItemSelected,
                    // which maps the entry back to this index.
                    int id = currentLoc + 1000;
                    // onResume runs this again, so an entry added before is replaced.
                    navMenu.removeItem(id);
                    navMenu.add(Menu.NONE, id, Menu.NONE, title);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("com.codingpenguins.app", databaseError.toException().toString());
                    showProgress(false);
                }
            });
        }
        // Reads the current event to decide what RSVP or survey control to show, after finding the
        // user's own entry for that event to get its per-event survey flag (false when no entry
        // matches).
        mDatabase.child("events").child(User.getInstance().getEventId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<UserEvent> events = User.getInstance().getEvents();
                UserEvent currentEvent = null;
                for(int i=0; i<events.size(); i++) {
                    if(events.get(i).getId().equals(User.getInstance().getEventId())) {
                        currentEvent = events.get(i);
                    }
                }
                boolean didSurvey = false;
                if(currentEvent != null) {
                    didSurvey = currentEvent.getDidSurvey();
                }
                Event eventData = dataSnapshot.getValue(Event.class);
                // Hidden first, then shown only when the RSVP is done, the event has a survey, and
                // neither the per-event flag nor the user-level flag says it was taken.
                surveyBtn.setVisibility(View.INVISIBLE);
                if(hasWeddingRSVP) {
                    //already completed RSVP - can see QR now
                    homeQRBtn.setText(HomeActivity.this.getString(R.string.home_view_qr_code));
                    qrText.setText(HomeActivity.this.getString(R.string.home_qr_ticket_start) + " " + User.getInstance().getRsvpWeddingReserved() + " " + HomeActivity.this.getString(R.string.home_qr_ticket_end));
                    homeQRBtn.setVisibility(View.VISIBLE);
                    rsvpWeddingLbl.setVisibility(View.GONE);
                    if(eventData.getHasSurvey() && !didSurvey && !User.getInstance().getDidSurvey()) {
                        surveyBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For a non-admin without a completed RSVP: events that need RSVP details
                    // either show a link to the RSVP page (when the user deferred it) or open that
                    // page at once; other events show the inline RSVP form with the maximum count.
                    if(!User.getInstance().isAdmin()) {
                        //check if RSVP needed
                        if (eventData.getNeedRSVPData()) {
                            //check family -- redirect to take information
                            if(User.getInstance().getNeedRSVPWeddingLater()) {
                                //show link on homepage
                                rsvpWeddingPageBtn.setVisibility(View.VISIBLE);
                            } else {
                                Intent rsvpIntent = new Intent(getApplicationContext(), RsvpGuests.class);
                                rsvpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                rsvpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(rsvpIntent);
                                // INVISIBLE rather than GONE, so the button keeps its space in the
                                // layout.
                                rsvpWeddingPageBtn.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            //show RSVP Btn
                            homeWeddingRSVP.setVisibility(View.VISIBLE);
                            rsvpWeddingLbl.setText(HomeActivity.this.getString(R.string.home_rsvp_ticket_start) + " " + User.getInstance().getRsvpWeddingMax() + " " + HomeActivity.this.getString(R.string.home_rsvp_ticket_end));
                            rsvpWeddingLbl.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                showProgress(false);
            }
        });

        // Applies the same event-specific image rule as onCreate and onRestart, using the RSVP
        // state read at the start of this resume.
        ImageView eventImg = findViewById(R.id.eventImg);
        if(hasWeddingRSVP && User.getInstance().getEventId().equalsIgnoreCase("d2DxNXnEwL2Bp4Dv")) {
            //birthday event
            Context mContext = getApplicationContext();
            Resources mResources = mContext.getResources();
            eventImg.setImageDrawable(mResources.getDrawable(mResources.getIdentifier("event_birthday", "drawable", mContext.getPackageName())));
        }
    }

    /**
     * Opens a full-screen dialog with the table listing, sized to the display's pixel size, and
     * also switches the home view to the QR button and ticket text. It is called when HomeTask's
     * table lookup succeeds.
     */
    public void showTableList() {
        final Dialog tableDialog = new Dialog(this);
        tableDialog.setContentView(R.layout.home_table_all);
        tableDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        int width = 0, height = 0;

        // Above API level 8 the size comes from DisplayMetrics, and otherwise from
        // Display.getSize.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            final DisplayMetrics dm=new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            width=dm.widthPixels;
            height=dm.heightPixels;
        } else {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog window's other attributes, and only width and height are
        // overridden.
        params.copyFrom(tableDialog.getWindow().getAttributes());
        params.width = width;
        params.height = height;
        tableDialog.getWindow().setAttributes(params);

        TextView rsvpWeddingLbl = findViewById(R.id.rsvpWeddingLbl);

        qrText.setText(this.getString(R.string.home_qr_ticket_start) + " " + User.getInstance().getRsvpWeddingReserved() + " " + this.getString(R.string.home_qr_ticket_end));
        homeQRBtn.setText(this.getString(R.string.home_view_qr_code));
        homeQRBtn.setVisibility(View.VISIBLE);
        rsvpWeddingLbl.setVisibility(View.GONE);

        // The close button dismisses this dialog only; the QR text and button set above stay as
        // they are.
        Button tableClose = tableDialog.findViewById(R.id.tableClose);
        tableClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tableDialog.dismiss();
            }
        });

        tableDialog.show();
    }

    /**
     * Re-applies the white tint each call, then shows or hides the spinner and the dim backdrop
     * together.
     */
    private void showProgress(final boolean show) {
        mProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Plain message dialog with one neutral "Close" button, used for every error and success
     * message on this screen.
     */
    private void showDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage(msg)
            .setTitle(title);

        builder.setNeutralButton("Close",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs on a background thread: a non-empty comment is posted through the user object, and an
     * empty one fetches table info instead. The Boolean result picks the dialog on the main
     * thread.
     */
    public class HomeTask extends AsyncTask<Void, Void, Boolean> {
        String comment = "";

        HomeTask() {
        }

        HomeTask(String comment) {
            this.comment = comment;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            if(comment.length() > 0) {
                // The user field holds the instance assigned from User.getInstance() in onCreate
                // or onResume.
                return user.postComment(comment);
            } else {
                return User.getInstance().getTableInfo();
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the main thread; clearing the guard first lets the next comment click start
            // another post.
            homeTask = null;
            showProgress(false);

            if (success) {
                if(comment.length() > 0) {
                    showDialog(HomeActivity.this.getString(R.string.success), HomeActivity.this.getString(R.string.home_comment_success));
                    EditText homeComment = findViewById(R.id.homeComment);
                    homeComment.setText("");
                } else {
                    //show popup with table listing
                    showTableList();
                }
            } else {
                long error = User.getInstance().getErrorValue();
                // An error value of 9 from User picks the network error dialog, and any other
                // value the generic one.
                if (error == 9) {
                    //show no network error msg
                    showDialog(HomeActivity.this.getString(R.string.error_network_error_title), HomeActivity.this.getString(R.string.error_network_error_message));
                } else {
                    showDialog(HomeActivity.this.getString(R.string.error_default_title), HomeActivity.this.getString(R.string.error_default));
                }
            }
        }

        /**
         * A cancelled task clears the guard and the spinner without showing any dialog.
         */
        @Override
        protected void onCancelled() {
            homeTask = null;
            showProgress(false);
        }
    }
}
