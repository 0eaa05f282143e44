/*
 * Runs the admin home screen for one event, built on the current user and event held in the User
 * singleton. onCreate reads the event record, adds up guest RSVP figures and applies the saved
 * primary and secondary colours. It also builds one drawer entry per event the user belongs to.
 * Admins can change either colour, edit up to three registry URLs, toggle a ride link on the event
 * address and scan a guest QR code to see that family's tables. Each edit is written to Firebase
 * Realtime Database under events/<eventId> and mirrored into the singleton so other screens see
 * it. onCreate parses the singleton's colour strings straight away, so its event id and colours
 * must be set before this screen opens.
 */
package com.norlarel.app.ptwedding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.Event;
import com.norlarel.app.ptwedding.Models.Qr;
import com.norlarel.app.ptwedding.Models.Story;
import com.norlarel.app.ptwedding.Models.UserEvent;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Acts as its own drawer listener; onCreate registers it with the navigation view and fills the
 * view fields below, so later callbacks and helper methods can reach them.
 */
public class AdminActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    NavigationView navigation;

    /**
     * Assigned only in onResume when scanned QR info is waiting; it stays null otherwise.
     */
    private FrameLayout qrLayout;

    /**
     * Colour swatches showing the current primary and secondary colours; tapping one opens the
     * picker, and the picker callbacks repaint the swatch that was edited.
     */
    View buttonColor;
    View textColor;
    /**
     * Chooses which colour the next picker result edits: true for the primary (button) colour,
     * false for the secondary (text) colour. The swatch click handlers set it before opening the
     * picker.
     */
    boolean colorPickerPrimary = true;
    /**
     * Starts false and is set true by either swatch tap, so the inline ColorPickerView listener
     * ignores every selection until a swatch has been tapped once; nothing resets it.
     */
    boolean colorPickerClicked = false;
    boolean hasRegistryBeenRemoved = false;

    private ColorPickerView colorPickerView;


    /**
     * The three registry URL fields, prefilled in onCreate from the singleton's registry list in
     * order; list entries past the third are not shown.
     */
    EditText registry1;
    EditText registry2;
    EditText registry3;
    Button registryBtn;
    Button registryClose;

    /**
     * Overlay holding the three registry fields; registryBtn opens it and registryClose checks,
     * saves and hides it.
     */
    LinearLayout registryView;

    /**
     * Root database reference. Paths used here are users/<uid>/<eventId>, events/<eventId> and
     * guests/<eventId>/<familyId>.
     */
    private DatabaseReference mDatabase;
    private ProgressBar mProgressView;
    /**
     * Shared dim backdrop shown behind each overlay (tutorial, registry, tables, QR info); each
     * close handler hides it again along with its overlay.
     */
    private View mProgressBackground;
    /**
     * Hidden until the event record holds a named address; toggling it writes or removes that
     * address's ride link.
     */
    Switch uberSwitch;
    TextView uberText;

    /**
     * Summary labels filled by loadData and repainted by updateTextColor.
     */
    TextView invitedGuests;
    TextView rsvp;
    TextView extraTicketsView;
    TextView inviteCodeTV;
    TextView registryTV;
    TextView colorPrimaryTV;
    TextView colorSecondaryTV;
    TextView historyTV;
    TextView addressTV;

    /**
     * Close control of the tables overlay that showTables opens.
     */
    View tablesClose;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.nav_item_one) {
            drawer.closeDrawer(GravityCompat.START);
            // Starts a fresh AdminActivity on top of this one, so the screen reloads from the
            // singleton's current state.
            Intent intent = new Intent(getApplicationContext(), AdminActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.nav_item_two) {
            // This item only closes the drawer.
            drawer.closeDrawer(GravityCompat.START);
        } else if (menuItem.getItemId() == R.id.nav_item_three) {
            // nothing to do for this item
        } else if (menuItem.getItemId() == R.id.nav_item_four) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.nav_item_five) {
            drawer.closeDrawer(GravityCompat.START);
            // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the
            // resolveActivity check below means nothing happens when no such app is installed,
            // instead of a crash.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@weddingapp.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_help_email));

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (menuItem.getItemId() == R.id.nav_item_six) {
            drawer.closeDrawer(GravityCompat.START);
            // Opens the tutorials page in whatever app handles the web link.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://weddingapp.example/tutorials"));
            startActivity(i);
        } else if (menuItem.getItemId() == R.id.nav_item_seven) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.nav_item_eight) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), VenueActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.nav_item_nine) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), UsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.nav_item_ten) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), SocialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.nav_item_eleven) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), RegistryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (menuItem.getItemId() == R.id.nav_item_sign_out) {
            // Sign-out runs only after the user confirms in this dialog; cancelling just dismisses
            // it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.sign_out_text));
            dialog.setMessage(getString(R.string.home_signout_confirm));
            dialog.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing every key in the "ptwedding" preferences also clears the
                            // tutorial flags read in onCreate, so the tutorial shows again after
                            // the next sign-in. commit() writes synchronously before the login
                            // screen starts.
                            SharedPreferences sharedPreferences = getSharedPreferences("ptwedding", Context.MODE_PRIVATE);
                            sharedPreferences.edit().clear().commit();
                            // Blanking the user id and current event stops any screen that checks
                            // the current event from treating the old one as live.
                            User.getInstance().setId("");
                            User.getInstance().setCurrentEvent("");
                            FirebaseAuth.getInstance().signOut();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // CLEAR_TOP with NEW_TASK plus finish() keeps Back from returning to
                            // the admin screen after signing out.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });

            dialog.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = dialog.create();
            alert.show();
        } else {
            // event entries are added to the menu with ids starting at 1000
            int i = menuItem.getItemId() - 1000;
            // Picking the event that is already current does nothing, and the drawer stays open
            // because the closeDrawer call below is inside this branch.
            final String eventId = User.getInstance().getEvents().get(i).getId();
            if (!eventId.equals(User.getInstance().getEventId())) {
                // Three reads run one after another, each started from the previous callback: the
                // user's role and family for the event, then the event record, then (for guests
                // with a family) the family's RSVP node. The singleton is fully updated before
                // HomeActivity starts.
                mDatabase.child("users").child(User.getInstance().getId()).child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Resetting the role and family first means a missing isAdmin or familyId
                        // child gives a non-admin with no family, instead of keeping the previous
                        // event's values.
                        User.getInstance().setAdmin(false);
                        User.getInstance().setFamilyId("");
                        for (DataSnapshot uSnapshot : snapshot.getChildren()) {
                            String key = uSnapshot.getKey();
                            if (key.equalsIgnoreCase("isAdmin")) {
                                User.getInstance().setAdmin((Boolean) uSnapshot.getValue());
                            }
                            if (key.equalsIgnoreCase("familyId")) {
                                User.getInstance().setFamilyId((String) uSnapshot.getValue());
                            }
                        }

                        mDatabase.child("events").child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot eSnapshot) {
                                // The primary and secondary strings copied here are parsed with
                                // Color.parseColor later, so they must be stored in a form that
                                // parser accepts.
                                Event event = eSnapshot.getValue(Event.class);
                                User.getInstance().setPrimary(event.getPrimary());
                                User.getInstance().setSecondary(event.getSecondary());

                                // Fresh empty addresses keep the previous event's addresses from
                                // carrying over when the new event has none.
                                User.getInstance().setAddress(new Address());
                                User.getInstance().setAddress2(new Address());

                                ArrayList<Address> addressList = new ArrayList<>();
                                // The loop stops at the first child keyed "addresses" and reads each
                                // address under it, with its key as its id.
                                for (DataSnapshot uSnapshot : eSnapshot.getChildren()) {
                                    String key = uSnapshot.getKey();
                                    if (key.equalsIgnoreCase("addresses")) {
                                        for (DataSnapshot stored : uSnapshot.getChildren()) {
                                            Address address = stored.getValue(Address.class);
                                            address.setId(stored.getKey());
                                            addressList.add(address);
                                        }
                                        break;
                                    }
                                }
                                // The first non-hotel address becomes the main address and the
                                // second becomes address2. With only one non-hotel entry, address2
                                // stays the empty Address set above.
                                int found = 0;
                                for (int i = 0; i < addressList.size(); i++) {
                                    Address currAddress = addressList.get(i);
                                    if (!currAddress.isHotel()) {
                                        if (found == 0) {
                                            User.getInstance().setAddress(currAddress);
                                        } else {
                                            User.getInstance().setAddress2(currAddress);
                                        }
                                        found++;
                                    }
                                }

                                // The current event is switched before the role branch, so it
                                // stays switched even if the guest read below fails.
                                User.getInstance().setCurrentEvent(eventId);
                                // Admins get neutral RSVP values and a recoloured button set. Every
                                // user is then sent on to HomeActivity for the new event.
                                if (User.getInstance().isAdmin()) {
                                    User.getInstance().setRSVPWedding(true);
                                    User.getInstance().setRSVPPool(false);
                                    User.getInstance().setTableNumber(0L);
                                    User.getInstance().setRsvpWeddingReserved(0L);
                                    User.getInstance().setRsvpWeddingMax(0L);
                                    String color = User.getInstance().getPrimary();
                                    Log.d("com.bluepengin.app", "Coloris:" + color);
                                    int colorInt = Color.parseColor(color);

                                    // Repaints this screen's buttons with the new event's primary
                                    // colour before HomeActivity replaces the screen.
                                    updateBtnColor(colorInt);
                                    Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                    reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(reopen);
                                    finish();
                                } else {
                                    // A guest with an empty familyId gets no RSVP load. The current
                                    // event has already been switched at this point.
                                    if (User.getInstance().getFamilyId().length() > 0) {
                                        Log.d("com.bluepenguin.app", "inside family before guests");
                                        mDatabase.child("guests").child(eventId).child(User.getInstance().getFamilyId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot fsnapshot) {
                                                // RSVP stays open unless the family has
                                                // rsvpCompleted set to true; a missing flag leaves
                                                // it open. Example: rsvpCompleted true gives
                                                // rsvpWedding false.
                                                boolean rsvpWedding = true;
                                                long rsvpTotal = 0;
                                                long rsvpReserved = 0;
                                                for (DataSnapshot gSnapshot : fsnapshot.getChildren()) {
                                                    String key = gSnapshot.getKey();
                                                    if (key.equalsIgnoreCase("rsvpCompleted")) {
                                                        rsvpWedding = !((Boolean) gSnapshot.getValue());
                                                    } else if (key.equalsIgnoreCase("rsvpTotal")) {
                                                        // Values go through toString before parsing, so both
                                                        // a stored number and a numeric string are read.
                                                        rsvpTotal = Integer.parseInt(gSnapshot.getValue().toString());
                                                    } else if (key.equalsIgnoreCase("rsvpReserved")) {
                                                        rsvpReserved = Integer.parseInt(gSnapshot.getValue().toString());
                                                    }
                                                }
                                                User.getInstance().setRSVPWedding(rsvpWedding);
                                                User.getInstance().setRsvpWeddingReserved(rsvpReserved);
                                                User.getInstance().setRsvpWeddingMax(rsvpTotal);

                                                // Started only after the RSVP figures are in the
                                                // singleton, so HomeActivity reads the new family's
                                                // values.
                                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                Log.d("com.codingpenguins.app", error.toException().toString());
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
                            public void onCancelled(@NonNull DatabaseError error) {
                                Log.d("com.codingpenguins.app", error.toException().toString());
                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d("com.codingpenguins.app", error.toException().toString());
                    }
                });

                drawer.closeDrawer(GravityCompat.START);
            }

        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The QR flag is set elsewhere; when it is set, this reads the family node it names and
        // shows that family's table in an overlay.
        if (User.getInstance().hasQRInfo()) {
            qrLayout = findViewById(R.id.qrLayout);
            TextView qrInfo = findViewById(R.id.qrInfo);
            mProgressBackground = findViewById(R.id.admin_home_loading_background);

            Qr qr = User.getInstance().getQRInfo();

            mDatabase = FirebaseDatabase.getInstance().getReference();
            // Reads the guests node named by the stored QR info's event id and family id.
            mDatabase.child("guests").child(qr.getEventId()).child(qr.getFamilyId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot fSnapshot) {
                    String key;
                    String text = "";
                    Log.d("com.bluepenguin.app", "Getting qr stuff");
                    for (DataSnapshot pSnapshot : fSnapshot.getChildren()) {
                        key = pSnapshot.getKey();
                        // The family's summary counters are skipped; every other child is treated
                        // as one guest.
                        if (!key.equalsIgnoreCase("rsvpReserved") && !key.equalsIgnoreCase("rsvpTotal")) {
                            // Only each guest's child keyed "table" is read. If several guests
                            // have one, the last one wins. An empty result shows the "not set up"
                            // text.
                            for (DataSnapshot cSnapshot : pSnapshot.getChildren()) {
                                if (cSnapshot.getKey().equalsIgnoreCase("table")) {
                                    text = cSnapshot.getValue().toString();
                                }

                            }
                        }
                    }
                    if (text.length() > 0) {
                        qrInfo.setText("Table is at: " + text);
                    } else {
                        qrInfo.setText("No table setup yet");
                    }

                    // The backdrop and QR panel are made visible only once the table text is set.
                    mProgressBackground.setVisibility(View.VISIBLE);
                    qrLayout.setVisibility(View.VISIBLE);

                    // The flag is cleared only after the data arrives, so a resume before then
                    // starts another read.
                    User.getInstance().setHasQRInfo(false);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d("com.codingpenguins.app", error.toException().toString());
                    showProgress(false);
                }
            });

        }

        // With no current event the screen closes. This runs after the QR read has been started,
        // so that read may still be in progress.
        if (User.getInstance().getEventId() == null || User.getInstance().getEventId().length() < 1) {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        drawer = findViewById(R.id.drawer_layout);
        navigation = findViewById(R.id.navigation);
        registry1 = findViewById(R.id.registry1);
        registry2 = findViewById(R.id.registry2);
        registry3 = findViewById(R.id.registry3);
        // The same counter is reused later as the loop index for the drawer entries.
        int i = 0;
        // Fills the fields in list order; with fewer than three registries, the remaining fields
        // keep the text from the layout.
        for (String registry : User.getInstance().getRegistries()) {
            if (i == 0) {
                registry1.setText(registry);
            } else if (i == 1) {
                registry2.setText(registry);
            } else if (i == 2) {
                registry3.setText(registry);
            }
            i++;
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mProgressView = findViewById(R.id.login_loading_progress);
        mProgressBackground = findViewById(R.id.admin_home_loading_background);

        registryView = findViewById(R.id.registryView);

        ImageView userEdit = findViewById(R.id.admin_view_user);
        userEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        final Activity activity = this;
        ImageView barcode = findViewById(R.id.barcode);
        barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner activity returns its result through onActivityResult, where
                // parseActivityResult reads it. Only QR codes are accepted, and the scan screen is
                // orientation-locked.
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setPrompt("Scan");
                integrator.setBeepEnabled(true);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setCaptureActivity(CaptureActivity.class);
                integrator.setOrientationLocked(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();

            }
        });


        colorPickerView = findViewById(R.id.colorPickerView);
        // Second way of picking a colour, through the picker view in the layout. Results whose
        // HTML hex is "000000" are ignored; any other result is saved to the slot chosen by
        // colorPickerPrimary.
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(ColorEnvelope colorEnvelope) {

                if (colorPickerClicked) {
                    if (!colorEnvelope.getColorHtml().equals("000000")) {

                        showColorPicker(false);

                        if (colorPickerPrimary) {

                            buttonColor.setBackgroundColor(colorEnvelope.getColor());
                            // getColorHtml gives the hex digits without '#', so the '#' is added
                            // to keep the stored form parseable by Color.parseColor.
                            mDatabase.child("events").child(User.getInstance().getEventId()).child("primary").setValue("#" + colorEnvelope.getColorHtml());
                            updateBtnColor(colorEnvelope.getColor());
                            User.getInstance().setPrimary("#" + colorEnvelope.getColorHtml());
                        } else {

                            textColor.setBackgroundColor(colorEnvelope.getColor());
                            mDatabase.child("events").child(User.getInstance().getEventId()).child("secondary").setValue("#" + colorEnvelope.getColorHtml());
                            updateTextColor(colorEnvelope.getColor());
                            User.getInstance().setSecondary("#" + colorEnvelope.getColorHtml());
                        }

                    }
                }
            }
        });


        // Get User's Invite Code
        // Get Stories
        // Get Addresses
        // Get Registries
        mDatabase.child("events").child(User.getInstance().getEventId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot sSnapshot) {
                String text = "";
                String key = null;
                for (DataSnapshot pSnapshot : sSnapshot.getChildren()) {
                    key = pSnapshot.getKey();
                    if (key.equalsIgnoreCase("code")) {
                        text = (String) pSnapshot.getValue();
                        User.getInstance().setAccessCode(text);
                    } else if (key.equalsIgnoreCase("stories")) {
                        // Each story child overwrites the singleton's story, so it ends up holding
                        // the last one.
                        Story story = new Story();
                        for (DataSnapshot cSnapshot : pSnapshot.getChildren()) {

                            story = cSnapshot.getValue(Story.class);
                            User.getInstance().setStory(story);
                        }
                    } else if (key.equalsIgnoreCase("addresses")) {

                        // Only the last child under addresses is kept. The ride switch is shown
                        // when that address has a non-empty name and is checked when it has a ride
                        // link. setChecked(true) fires the switch's listener registered further
                        // down, which writes the link again.
                        Address address = new Address();
                        for (DataSnapshot cSnapshot : pSnapshot.getChildren()) {

                            address = cSnapshot.getValue(Address.class);
                        }
                        if (address.getName().length() > 0) {
                            uberText.setVisibility(View.VISIBLE);
                            uberSwitch.setVisibility(View.VISIBLE);
                            if (address.hasUber()) {
                                uberSwitch.setChecked(true);
                            }
                        }
                    } else if (key.equalsIgnoreCase("registries")) {
                        // Rebuilds the singleton's list from the children in order. The edit
                        // fields were filled from the earlier list before this callback, so they
                        // are not refreshed here.
                        ArrayList<String> registries = new ArrayList<>();
                        for (DataSnapshot cSnapshot : pSnapshot.getChildren()) {

                            String value = cSnapshot.getValue().toString();
                            registries.add(value);
                        }
                        User.getInstance().setRegistries(registries);
                    }
                }

                // Set after the loop, so the field gets the code if one was found and is cleared
                // if not.
                EditText invitationCode = findViewById(R.id.admin_invite_code);
                invitationCode.setText(text);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("com.codingpenguins.app", error.toException().toString());
                showProgress(false);
            }
        });

        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
        // otherwise. The picker paths store "#RRGGBB", which keeps this parse working.
        String color = User.getInstance().getPrimary();
        Log.d("com.bluepengin.app", "Coloris:" + color);
        int colorInt = Color.parseColor(color);
        String color2 = User.getInstance().getSecondary();
        Log.d("com.bluepengin.app", "ColorisSec:" + color2);
        int color2Int = Color.parseColor(color2);

        invitedGuests = findViewById(R.id.admin_invited_guests);
        rsvp = findViewById(R.id.admin_rsvp);
        extraTicketsView = findViewById(R.id.admin_extra_tickets);
        inviteCodeTV = findViewById(R.id.admin_invite_code_lbl);
        registryTV = findViewById(R.id.admin_registry_lbl);
        colorPrimaryTV = findViewById(R.id.admin_color_primary_lbl);
        colorSecondaryTV = findViewById(R.id.admin_color_secondary_lbl);
        historyTV = findViewById(R.id.admin_history_lbl);
        addressTV = findViewById(R.id.admin_address_lbl);


        Button sendInvitation = findViewById(R.id.admin_send_invitation);
        // These three labels stay hidden, and updateTextColor does not recolour them.
        registryTV.setVisibility(View.GONE);
        historyTV.setVisibility(View.GONE);
        addressTV.setVisibility(View.GONE);

        // The action buttons, swatches and close buttons start in the primary colour. Later
        // changes through updateBtnColor repaint only the five action buttons and the switch
        // thumb.
        sendInvitation.setBackgroundColor(colorInt);

        textColor = findViewById(R.id.admin_text_color);
        textColor.setBackgroundColor(color2Int);
        textColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("app.bluepenguin", "clicked");
                // Marks the picker result as the secondary (text) colour before the picker opens.
                colorPickerPrimary = false;
                colorPickerClicked = true;
                showColorPicker(true);
            }
        });

        buttonColor = findViewById(R.id.admin_button_color);
        buttonColor.setBackgroundColor(colorInt);
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickerPrimary = true;
                colorPickerClicked = true;
                showColorPicker(true);
            }
        });

        tablesClose = findViewById(R.id.tablesClose);
        tablesClose.setBackgroundColor(colorInt);
        // Hides the table overlay and its backdrop; showTables shows both again on the next scan.
        tablesClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout tablesView = findViewById(R.id.tablesView);
                tablesView.setVisibility(View.GONE);
                mProgressBackground.setVisibility(View.GONE);

            }
        });



        registryBtn = findViewById(R.id.admin_registry_add);
        registryBtn.setBackgroundColor(colorInt);

        registryClose = findViewById(R.id.registryClose);
        registryClose.setBackgroundColor(colorInt);

        Button historyBtn = findViewById(R.id.admin_history_add);
        historyBtn.setBackgroundColor(colorInt);

        Button addressBtn = findViewById(R.id.admin_address_add);
        addressBtn.setBackgroundColor(colorInt);

        Button guestBtn = findViewById(R.id.admin_add_guest);
        guestBtn.setBackgroundColor(colorInt);


        sendInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdminInviteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);


                startActivity(intent);
            }
        });

        // Opens the registry overlay and backdrop; the fields keep whatever they last held.
        registryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProgressBackground.setVisibility(View.VISIBLE);
                registryView.setVisibility(View.VISIBLE);
            }
        });

        registryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> registries = new ArrayList<>();
                if (registry1.getText().toString().trim().length() > 0) {
                    if (verifyUrl(registry1.getText().toString())) {
                        registries.add(registry1.getText().toString());

                    } else {
                        Toast.makeText(activity, getString(R.string.admin_error_registry_url), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (registry2.getText().toString().trim().length() > 0) {
                    if (verifyUrl(registry2.getText().toString())) {
                        registries.add(registry2.getText().toString());

                    } else {
                        Toast.makeText(activity, getString(R.string.admin_error_registry_url), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (registry3.getText().toString().trim().length() > 0) {
                    if (verifyUrl(registry3.getText().toString())) {
                        registries.add(registry3.getText().toString());

                    } else {
                        Toast.makeText(activity, getString(R.string.admin_error_registry_url), Toast.LENGTH_LONG).show();
                        return;
                    }


                }

                // The whole list replaces the event's registries child, and the singleton copy is
                // updated so the next opening of this screen prefills from it.
                FirebaseDatabase.getInstance().getReference().child("events").child(User.getInstance().getEventId()).child("registries").setValue(registries);
                User.getInstance().setRegistries(registries);


                // Hidden with INVISIBLE rather than GONE, unlike the other overlays.
                mProgressBackground.setVisibility(View.INVISIBLE);
                registryView.setVisibility(View.INVISIBLE);
            }
        });

        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdminHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivity(intent);
            }
        });

        addressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdminAddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivity(intent);
            }
        });

        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AdminGuestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivity(intent);
            }
        });

        uberText = findViewById(R.id.admin_uber_text);
        uberSwitch = findViewById(R.id.admin_uber);
        // ColorStateList uses the first state set that matches. A disabled switch is grey even
        // when checked, an enabled checked switch takes the primary colour, and everything else is
        // grey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            Color.GRAY,
                            colorInt,
                            Color.GRAY
                    }
            );

            Drawable drawable = uberSwitch.getThumbDrawable();
            drawable.setTintList(colorStateList);
        }

        // Checking builds a ride deep link from the singleton's coordinates and main address and
        // stores it under the address's uber child; unchecking writes null, which deletes that
        // child in Firebase. Both paths key on the main address id in the singleton.
        uberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    String uberLink = "uber://?client_id=YOUR_UBER_CLIENT_ID&action=setPickup&pickup=my_location";
                    uberLink += "&dropoff[latitude]=" + User.getInstance().getLatitude();
                    uberLink += "&dropoff[longitude]=";
                    uberLink += User.getInstance().getLongitude();
                    uberLink += "&dropoff[nickname]=";

                    try {
                        // URLEncoder.encode declares UnsupportedEncodingException. Any exception
                        // in this block is logged and skips the write, because setValue is the
                        // block's last call.
                        uberLink += URLEncoder.encode(User.getInstance().getAddress().getName(), "UTF-8");
                        uberLink += "&dropoff[formatted_address]=";
                        // The parts are joined with single spaces, and URLEncoder turns each space
                        // into '+'. Example: street S, city C, state T, country K give "S C T K",
                        // encoded "S+C+T+K".
                        String fullAddress = User.getInstance().getAddress().getStreet() + " ";
                        fullAddress += User.getInstance().getAddress().getCity() + " ";
                        fullAddress += User.getInstance().getAddress().getState() + " ";
                        fullAddress += User.getInstance().getAddress().getCountry();

                        uberLink += URLEncoder.encode(fullAddress, "UTF-8");
                        mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").child(User.getInstance().getAddress().getId()).child("uber").setValue(uberLink);

                    } catch (Exception e) {
                        Log.d("app.bluepenguin", e.toString());
                    }

                } else {

                    mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").child(User.getInstance().getAddress().getId()).child("uber").setValue(null);
                }
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("ptwedding", Context.MODE_PRIVATE);
        // Only seenTutorial affects this screen; with no stored value it defaults to false, which
        // shows the tutorial.
        boolean tutorial = sharedPreferences.getBoolean("seenTutorial", false);
        boolean tutorialOptions = sharedPreferences.getBoolean("showTutorialOptions", false);
        boolean tutorialFinish = sharedPreferences.getBoolean("showTutorialFinish", false);


        final LinearLayout tutorialView = findViewById(R.id.admin_home_tutorial);
        final LinearLayout tutorialOptionsView = findViewById(R.id.admin_home_tutorial_options);
        final LinearLayout tutorialFinishView = findViewById(R.id.admin_home_tutorial_finish);
        // All tutorial panels and the backdrop start hidden, so only the first visit shows
        // anything.
        tutorialView.setVisibility(View.GONE);
        mProgressBackground.setVisibility(View.GONE);
        tutorialOptionsView.setVisibility(View.GONE);
        tutorialFinishView.setVisibility(View.GONE);
        if (!tutorial) {
            mProgressBackground.setVisibility(View.VISIBLE);
            tutorialView.setVisibility(View.VISIBLE);
            Button close = findViewById(R.id.admin_home_tutorial_close);
            close.setBackgroundColor(colorInt);
            // The flags are committed as soon as the tutorial is shown, so it appears only once
            // even if the user never taps close.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("seenTutorial", true).commit();
            editor.putBoolean("showTutorialOptions", true).commit();
            editor.putBoolean("showTutorialFinish", true).commit();

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialView.setVisibility(View.GONE);
                    mProgressBackground.setVisibility(View.GONE);
                }
            });
        }

        // Called after the stat labels are found, since its callback writes to them.
        loadData();

        // Applies the secondary colour to the labels only after all of them, including uberText,
        // have been looked up.
        updateTextColor(Color.parseColor(color2));

        navigation.setNavigationItemSelectedListener(this);
        Menu menu = navigation.getMenu();
        // One read per event in the singleton's list. Each callback adds a drawer entry with id
        // 1000 plus the loop index, matching the lookup in onNavigationItemSelected. currentLoc is
        // a final copy of the index because the anonymous callback cannot capture the changing
        // loop variable.
        for (i = 0; i < User.getInstance().getEvents().size(); i++) {
            final int currentLoc = i;
            mDatabase.child("events").child(User.getInstance().getEvents().get(i).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot eSnapshot) {

                    String key = null;
                    String type = "";
                    String bride = "";
                    String groom = "";
                    boolean hasRegistries = false;

                    for (DataSnapshot pSnapshot : eSnapshot.getChildren()) {
                        key = pSnapshot.getKey();
                        if (key.equalsIgnoreCase("type")) {
                            type = (String) pSnapshot.getValue();
                        } else if (key.equalsIgnoreCase("bride")) {
                            bride = (String) pSnapshot.getValue();
                        } else if (key.equalsIgnoreCase("groom")) {
                            groom = (String) pSnapshot.getValue();
                        } else if (key.equalsIgnoreCase("registries")) {
                            hasRegistries = true;
                        }
                    }

                    // Example: type "Wedding", bride "A", groom "B" give "Wedding: A & B"; with no
                    // groom it is "Wedding: A".
                    String result = type + ": " + bride;
                    if (groom.length() > 0) {
                        result += " & " + groom;
                    }
                    // Non-admins lose the admin-screen item. Every callback runs this, but removal
                    // only happens while the item is still in the menu.
                    if (!User.getInstance().isAdmin()) {

                        for (int i = 0; i < menu.size(); i++) {
                            if (menu.getItem(i).getItemId() == R.id.nav_item_one) {
                                menu.removeItem(R.id.nav_item_one);
                            }
                        }
                    }
                    // The registry item is removed only by the callback for the current event, and
                    // only when that event's record has no registries child.
                    if (!hasRegistryBeenRemoved && !hasRegistries && eSnapshot.getKey().equals(User.getInstance().getEventId())) {
                        for (int i = 0; i < menu.size(); i++) {
                            if (menu.getItem(i).getItemId() == R.id.nav_item_eleven) {
                                menu.removeItem(R.id.nav_item_eleven);
                            }
                        }
                    }

                    menu.add(Menu.NONE, 1000 + currentLoc, Menu.NONE, result);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d("com.codingpenguins.app", error.toException().toString());
                    showProgress(false);
                }
            });
        }

        User.getInstance().setAdminMainActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String strMsg = "";
            if (result.getContents() != null) {
                strMsg = result.getContents();
            }
            try {
                // An empty or cancelled scan gives a URI with no query. The split then throws and
                // the catch below reports the failed scan.
                String query = new URI(strMsg).getQuery();

                // Get all the parameters
                final String[] pairs = query.split("&");
                Map<String, String> map = new LinkedHashMap<>();
                for (String pair : pairs) {
                    // A pair with no '=' gives -1 here, so substring throws and the catch shows
                    // the failure toast. URLDecoder also turns '+' into a space.
                    int idx = pair.indexOf("=");
                    map.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
                // Keyed by guest full name. Two guests with the same name share one entry, and the
                // later table replaces the earlier one.
                final Map<String, Long> tables = new LinkedHashMap<>();

                if (map.containsKey("id") && map.containsKey("eventId") && map.containsKey("familyId")) {
                    mDatabase.child("guests").child(map.get("eventId")).child(map.get("familyId")).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot uSnapshot) {

                            for (DataSnapshot dSnapshot : uSnapshot.getChildren()) {

                                // Only the family's summary counters are skipped; every other
                                // child is read as one guest.
                                if (!dSnapshot.getKey().equalsIgnoreCase("rsvpReserved") && !dSnapshot.getKey().equalsIgnoreCase("rsvpTotal") && !dSnapshot.getKey().equalsIgnoreCase("rsvpCompleted")) {
                                    long table = 0;
                                    String tableName = "";
                                    for (DataSnapshot iSnapshot : dSnapshot.getChildren()) {
                                        if (iSnapshot.getKey().equalsIgnoreCase("firstName")) {
                                            // The first name is prepended and the last name
                                            // appended, so child order does not matter: " last"
                                            // followed by "first" gives "first last".
                                            tableName = iSnapshot.getValue() + tableName;
                                        } else if (iSnapshot.getKey().equalsIgnoreCase("lastName")) {
                                            tableName += (" " + iSnapshot.getValue());

                                        } else if (iSnapshot.getKey().equalsIgnoreCase("table")) {

                                            // A guest without a table child keeps 0, which
                                            // showTables prints as n\a.
                                            table = (Long) iSnapshot.getValue();
                                        }
                                    }
                                    tables.put(tableName, table);
                                }
                            }
                            // Called once, after every guest of the family has been added.
                            showTables(tables);

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.d("com.codingpenguins.app", error.toException().toString());
                        }
                    });

                } else {

                    // The text parsed as a URI but lacked one of the three keys.
                    Toast.makeText(this, "Scanned but missing parameters. Please check data.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                Toast.makeText(this, "Scanned Failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Scanned Failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds one line per entry as name, two spaces, colon, two spaces, table. A table of 0 or
     * less is shown as the text n\a. Each entry is removed as it is read, so the caller's map is
     * empty afterwards. Example: {"A B"=3, "C D"=0} gives "A B  :  3" and "C D  :  n\a" on
     * separate lines.
     */
    public void showTables(Map<String, Long> tables) {
        LinearLayout tablesView = findViewById(R.id.tablesView);
        TextView tablesContent = findViewById(R.id.tablesContent);

        String tablesAssigned = "";

        Iterator<Map.Entry<String, Long>> tableIterator = tables.entrySet().iterator();
        while (tableIterator.hasNext()) {
            Map.Entry<String, Long> entry = tableIterator.next();
            String tableStr = "";
            if (entry.getValue() > 0) {
                tableStr += entry.getValue();
            } else {
                tableStr = "n\\a";
            }
            tablesAssigned += entry.getKey() + "  :  " + tableStr + System.getProperty("line.separator");
            tableIterator.remove();

        }
        tablesContent.setText(tablesAssigned);

        mProgressBackground.setVisibility(View.VISIBLE);
        tablesView.setVisibility(View.VISIBLE);
    }


    /**
     * Adds up every family under the current event's guests node. Invited is the sum of rsvpTotal,
     * RSVP is the sum of rsvpReserved, and extra tickets count (total minus reserved) only for
     * families that reserved at least one. Example: families (4 total, 3 reserved) and (2, 0) give
     * 6, 3 and 1.
     */
    public void loadData() {
        mDatabase.child("guests").child(User.getInstance().getEventId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot gSnapshot) {
                int gInvited = 0;
                int rsvpInvited = 0;
                int rsvpTickets = 0;

                for (DataSnapshot fSnapshot : gSnapshot.getChildren()) {

                    // Reset for each family, and the extra-ticket step runs after the inner loop,
                    // so child key order does not affect the result.
                    int rReserved = 0;
                    int rMax = 0;

                    for (DataSnapshot dSnapshot : fSnapshot.getChildren()) {

                        String key = dSnapshot.getKey();


                        if (key.equalsIgnoreCase("rsvpReserved")) {
                            rReserved = Integer.parseInt(dSnapshot.getValue().toString());
                            rsvpInvited += rReserved;
                        } else if (key.equalsIgnoreCase("rsvpTotal")) {
                            rMax = Integer.parseInt(dSnapshot.getValue().toString());
                            gInvited += rMax;
                        }
                    }

                    if (rReserved > 0) {
                        rsvpTickets += (rMax - rReserved);
                    }
                }


                invitedGuests.setText(getString(R.string.admin_invited_guest_str) + " " + gInvited);
                rsvp.setText(getString(R.string.admin_rsvp_guest_str) + " " + rsvpInvited);
                extraTicketsView.setText(getString(R.string.admin_extra_tickets_str) + " " + rsvpTickets);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("com.codingpenguins.app", error.toException().toString());
                showProgress(false);
            }
        });
    }

    private boolean verifyUrl(String str) {

        Log.d("app.bluepenguin", "Sam String:" + str);
        return URLUtil.isValidUrl(str);
    }

    /**
     * Tints the spinner white on each call and shows or hides it together with the shared
     * backdrop; the error callbacks here call it with false, which also hides any open overlay's
     * backdrop.
     */
    private void showProgress(final boolean show) {
        mProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Opens a dialog colour picker with a fixed list of swatches, preselecting the current colour
     * of whichever slot colorPickerPrimary names.
     */
    private void showColorPicker(boolean shouldShow) {

        // initialize the color picker
        ColorPicker colorPicker = new ColorPicker(this);

        // set colors
        ArrayList<String> colors = new ArrayList<>();
        colors.add("#C294B0");
        colors.add("#CE6180");
        colors.add("#87E5C9");
        colors.add("#A2D9CE");
        colors.add("#042F1F");
        colors.add("#EBDE7E");
        colors.add("#F3B159");
        colors.add("#E59866");
        colors.add("#EE958C");
        colors.add("#9C5B57");
        colors.add("#D0594D");
        colors.add("#740C02");
        colors.add("#A9CCE3");
        colors.add("#749BEE");
        colors.add("#0A054A");
        colors.add("#9E8EB1");
        colors.add("#4A235A");
        colors.add("#4D5656");
        colors.add("#000000");
        colorPicker.setColors(colors);

        // set title
        colorPicker.setTitle(getString(R.string.admin_colorpicker_title));

        // show default color button
        int color2Int = Color.parseColor(User.getInstance().getSecondary());
        // The secondary colour is parsed even when the primary is wanted, so both singleton
        // colours must be parseable here.
        int color = colorPickerPrimary ? Color.parseColor(User.getInstance().getPrimary()) : color2Int;
        colorPicker.setDefaultColorButton(color);

        // show
        colorPicker.show();
        colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position, int color2) {

                // A chosen value of 0 writes nothing. Otherwise the low 24 bits are stored as
                // "#RRGGBB" and alpha is dropped: 0xFF123456 gives "#123456".
                if (color2 != 0) {

                    if (colorPickerPrimary) {
                        Log.d("app.bluepenguin", "is primary");
                        buttonColor.setBackgroundColor(color2);
                        mDatabase.child("events").child(User.getInstance().getEventId()).child("primary").setValue(String.format("#%06X", (0xFFFFFF & color2)));
                        updateBtnColor(color2);
                        User.getInstance().setPrimary(String.format("#%06X", (0xFFFFFF & color2)));
                    } else {
                        Log.d("app.bluepenguin", "is secondary");
                        textColor.setBackgroundColor(color2);
                        mDatabase.child("events").child(User.getInstance().getEventId()).child("secondary").setValue(String.format("#%06X", (0xFFFFFF & color2)));
                        updateTextColor(color2);
                        User.getInstance().setSecondary(String.format("#%06X", (0xFFFFFF & color2)));
                    }

                }
            }

            @Override
            public void onCancel() {
            }

        });
    }

    /**
     * Repaints the five action buttons and the switch thumb. The close buttons and swatches keep
     * the colour they got in onCreate.
     */
    private void updateBtnColor(int color) {

        registryBtn.setBackgroundColor(color);
        Button sendInvitation = findViewById(R.id.admin_send_invitation);
        sendInvitation.setBackgroundColor(color);
        Button historyBtn = findViewById(R.id.admin_history_add);
        historyBtn.setBackgroundColor(color);

        Button addressBtn = findViewById(R.id.admin_address_add);
        addressBtn.setBackgroundColor(color);

        Button guestBtn = findViewById(R.id.admin_add_guest);
        guestBtn.setBackgroundColor(color);

        // The same tint rules as in onCreate, rebuilt with the new colour so a checked switch
        // follows the new primary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            Color.GRAY,
                            color,
                            Color.GRAY
                    }
            );

            Drawable drawable = uberSwitch.getThumbDrawable();
            drawable.setTintList(colorStateList);
        }

    }

    /**
     * Recolours the stat labels, the visible section labels and the ride text; the hidden
     * registry, history and address labels are left as they are.
     */
    private void updateTextColor(int color) {

        invitedGuests.setTextColor(color);
        rsvp.setTextColor(color);
        extraTicketsView.setTextColor(color);
        inviteCodeTV.setTextColor(color);
        colorPrimaryTV.setTextColor(color);
        colorSecondaryTV.setTextColor(color);
        uberText.setTextColor(color);

    }
}
