/*
 * Builds the venue screen for the event the user has selected, reading that event's addresses from
 * the realtime database and adding table rows for each one: name, date, phone, street address, a
 * map button and, when the address allows it, a rideshare button. It also runs the side drawer and
 * the bottom navigation. The drawer gets one extra menu entry for each of the user's events.
 * Picking a different event reloads role, colors, addresses and RSVP figures into the User
 * singleton and then restarts HomeActivity. onCreate must set the views and mDatabase first,
 * because every database callback and drawer click later reads them.
 */
package com.norlarel.app.ptwedding;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norlarel.app.ptwedding.Models.Address;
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

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the drawer's item listener in onCreate, so the same object handles both the
 * fixed drawer entries and the event entries added at runtime.
 */
public class VenueActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Drawer that holds the navigation menu; most drawer actions close it before starting another
     * screen.
     */
    DrawerLayout drawer;
    /**
     * Side menu whose items are handled by onNavigationItemSelected; event items are appended to
     * it by the database callbacks in onCreate.
     */
    NavigationView navigation;
    /**
     * Root database reference, assigned in onCreate; every child path in this class is built from
     * it.
     */
    private DatabaseReference mDatabase;

    /**
     * Backdrop shown together with mProgressView while the address list loads.
     */
    private View mProgressBackground;
    private ProgressBar mProgressView;


    /**
     * Sends each drawer choice to its target. Fixed ids open other screens, the help address or
     * the tutorials page, or ask to sign out. Any other id is treated as an event entry and
     * switches the current event through a chain of single-shot database reads.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Ids are compared one by one; nav_item_three matches but does nothing.
        if (item.getItemId() == R.id.nav_item_one) {
            drawer.closeDrawer(Gravity.START);
            Intent i = new Intent(getApplicationContext(), AdminActivity.class);
            // NO_ANIMATION makes the switch between sibling screens look instant.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        } else if (item.getItemId() == R.id.nav_item_two) {
            drawer.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.nav_item_three) {
        } else if (item.getItemId() == R.id.nav_item_four) {
            drawer.closeDrawer(Gravity.START);
            Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
        } else if (item.getItemId() == R.id.nav_item_five) {
            // Builds a SENDTO intent with a mailto: URI, so only email apps are offered, and
            // prefills the recipient and subject.
            drawer.closeDrawer(Gravity.START);
            //Help Request
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@weddingapp.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_help_email));

            // Starts the intent only if some activity can handle it, so a device without an email
            // app simply does nothing here.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (item.getItemId() == R.id.nav_item_six) {
            drawer.closeDrawer(Gravity.START);
            // Opens the tutorials page in whatever app handles a web VIEW intent.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://weddingapp.example/tutorials"));
            startActivity(browserIntent);

        } else if (item.getItemId() == R.id.nav_item_seven) {
            drawer.closeDrawer(Gravity.START);
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

        } else if (item.getItemId() == R.id.nav_item_eight) {
            drawer.closeDrawer(Gravity.START);
            // Opens a fresh copy of this same screen.
            Intent i = new Intent(getApplicationContext(), VenueActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

        } else if (item.getItemId() == R.id.nav_item_nine) {
            drawer.closeDrawer(Gravity.START);
            Intent i = new Intent(getApplicationContext(), UsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

        } else if (item.getItemId() == R.id.nav_item_ten) {
            drawer.closeDrawer(Gravity.START);
            Intent i = new Intent(getApplicationContext(), SocialActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

        } else if (item.getItemId() == R.id.nav_item_eleven) {
            //Gift Registry
            drawer.closeDrawer(Gravity.START);
            Intent i = new Intent(getApplicationContext(), RegistryActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

        } else if (item.getItemId() == R.id.nav_item_sign_out) {
            // Asks for confirmation first; only the positive button signs out, and cancelling just
            // dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(VenueActivity.this, R.style.MyDialogTheme);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.sign_out_text));
            builder.setMessage(getString(R.string.home_signout_confirm));
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // commit() writes the cleared preferences synchronously, so stored
                            // login data is gone before the login screen starts.
                            getSharedPreferences("ptwedding", MODE_PRIVATE).edit().clear().commit();
                            // Blanks the singleton's user and event ids so no screen reached
                            // afterwards still sees the old session.
                            User.getInstance().setId("");
                            User.getInstance().setCurrentEvent("");
                            FirebaseAuth.getInstance().signOut();
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            // CLEAR_TOP together with NEW_TASK starts login as the root of a task;
                            // finish() then removes this screen as well.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        }
                    });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Event menu items use ids starting at 1000, one per user event
            int selectedId = item.getItemId() - 1000;
            // Recovers the list index from the menu id. Entries were added with id index + 1000,
            // so id 1002 maps to getEvents().get(2).
            final UserEvent e = User.getInstance().getEvents().get(selectedId);
            final String newEvent = e.getId();
            // Reselecting the event that is already current does nothing, and in that case the
            // drawer stays open.
            if (!newEvent.equals(User.getInstance().getEventId())) {
                // First of up to three chained reads: the user's own node for the chosen event,
                // which holds the role and family link.
                mDatabase.child("users").child(User.getInstance().getId()).child(newEvent).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Resets to non-admin with no family before scanning, so a key missing
                        // from the snapshot leaves these defaults rather than the previous event's
                        // values.
                        User.getInstance().setAdmin(false);
                        User.getInstance().setFamilyId("");
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            String key = ds.getKey();
                            if (key.equalsIgnoreCase("isAdmin")) {
                                User.getInstance().setAdmin((boolean) ds.getValue());
                            }
                            if (key.equalsIgnoreCase("familyId")) {
                                User.getInstance().setFamilyId((String) ds.getValue());
                            }
                        }
                        // Second read, started only after the user node has arrived: the event
                        // itself, for its colors and addresses.
                        DatabaseReference eventRef = mDatabase.child("events").child(newEvent);
                        eventRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Maps the whole event onto the Event model to get the primary and
                                // secondary colors.
                                Event event = dataSnapshot.getValue(Event.class);
                                User.getInstance().setPrimary(event.getPrimary());
                                User.getInstance().setSecondary(event.getSecondary());
                                // Both address slots are replaced with empty objects first, so an
                                // event with fewer than two non-hotel venues does not keep
                                // addresses from the previously selected event.
                                User.getInstance().setAddress(new Address());
                                User.getInstance().setAddress2(new Address());
                                ArrayList<Address> addresses = new ArrayList<>();
                                // Only the "addresses" child matters here; the loop stops once it
                                // has been read, and each Address gets its database key as its id.
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    String key = ds.getKey();
                                    if (key.equalsIgnoreCase("addresses")) {
                                        for (DataSnapshot stored : ds.getChildren()) {
                                            Address a = stored.getValue(Address.class);
                                            a.setId(stored.getKey());
                                            addresses.add(a);
                                        }
                                        break;
                                    }
                                }
                                // Hotels are skipped. The first non-hotel address goes into
                                // address, and each later one overwrites address2. For example,
                                // venues A, hotel H, B, C give address = A and address2 = C.
                                int addressCount = 0;
                                for (int x = 0; x < addresses.size(); x++) {
                                    Address a = addresses.get(x);
                                    if (!a.isHotel()) {
                                        if (addressCount == 0){
                                            User.getInstance().setAddress(a);
                                        }
                                        else{
                                            User.getInstance().setAddress2(a);
                                        }
                                        addressCount++;
                                    }
                                }
                                // The new event becomes current only after its colors and
                                // addresses are stored, just before the branch that opens
                                // HomeActivity.
                                User.getInstance().setCurrentEvent(newEvent);
                                // Admins get fixed RSVP defaults; every branch below reopens
                                // HomeActivity for the new event.
                                if (User.getInstance().isAdmin()) {
                                    // Admins skip the guest lookup and get fixed values: wedding
                                    // RSVP on, pool RSVP off, and zero for table, reserved and
                                    // maximum.
                                    User.getInstance().setRSVPWedding(true);
                                    User.getInstance().setRSVPPool(false);
                                    User.getInstance().setTableNumber(0);
                                    User.getInstance().setRsvpWeddingReserved(0);
                                    User.getInstance().setRsvpWeddingMax(0);
                                    String primary =  User.getInstance().getPrimary();
                                    Log.d("com.bluepengin.app", "Coloris:" + primary);

                                    Color.parseColor(primary);
                                    // CLEAR_TOP with NEW_TASK restarts Home for the new event, and
                                    // finish() drops this screen.
                                    Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                    reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(reopen);
                                    finish();
                                } else {
                                    // With an empty familyId nothing more is loaded before Home
                                    // opens.
                                    if (User.getInstance().getFamilyId().length() > 0) {
                                        Log.d("com.bluepenguin.app", "inside family before guests");
                                        // Third read: the guest record for this family under the
                                        // new event, which carries the RSVP counts.
                                        DatabaseReference guestRef = mDatabase.child("guests").child(newEvent).child(User.getInstance().getFamilyId());
                                        guestRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // Defaults apply to any key that is absent: zero
                                                // seats, and RSVP still open.
                                                long max = 0;
                                                long reserved = 0;
                                                boolean rsvp = true;
                                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                                    String key = ds.getKey();
                                                    if (key.equalsIgnoreCase("rsvpCompleted")) {
                                                        // The flag is inverted, so rsvpCompleted = true
                                                        // stores RSVPWedding = false, meaning no RSVP is
                                                        // pending.
                                                        rsvp = !(boolean) ds.getValue();
                                                    }
                                                    else if (key.equalsIgnoreCase("rsvpTotal")) max = Integer.parseInt(ds.getValue().toString());
                                                    else if (key.equalsIgnoreCase("rsvpReserved")) reserved =  Integer.parseInt(ds.getValue().toString());
                                                }
                                                // Stores the counts before Home starts, so Home can
                                                // read them from the singleton.
                                                User.getInstance().setRSVPWedding(rsvp);
                                                User.getInstance().setRsvpWeddingReserved(reserved);
                                                User.getInstance().setRsvpWeddingMax(max);
                                                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(i);
                                                finish();
                                            }
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                            }
                                        });
                                    } else {
                                        // Guests with no family id go straight to Home and keep
                                        // the RSVP values they already had.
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
                // Closes the drawer right away while the reads continue in the background; Home
                // opens only when the chain completes.
                drawer.closeDrawer(Gravity.START);
            }
        }
        // Returning false keeps the tapped entry from being shown as the selected item in the
        // drawer.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout, wires both menus, then starts the address load and the per-event menu
        // reads.
        setContentView(R.layout.activity_venue);
        drawer = findViewById(R.id.drawer_layout_venue);
        navigation = findViewById(R.id.navigation_venue);
        // This image works as the drawer toggle.
        ImageView view = findViewById(R.id.admin_view_user);
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        mProgressView = findViewById(R.id.social_loading_progress);
        mProgressBackground = findViewById(R.id.social_loading_background);
        BottomNavigationView bottomNavigation = findViewById(R.id.venue_bottom_navigation);
        // Marks the second bottom tab as the current one, since this screen is that tab.
        bottomNavigation.getMenu().getItem(1).setChecked(true);
        // The registry tab is removed when the user has no registries, so it is never shown.
        if (User.getInstance().getRegistries().size() == 0) {
            MenuItem item = bottomNavigation.getMenu().findItem(R.id.action_registry);
            item.setEnabled(false);
            bottomNavigation.getMenu().removeItem(R.id.action_registry);
        }

        // Each tab opens its screen without animation; the tab for this screen has no case, so
        // choosing it does nothing.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_home:
                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        break;
                    case R.id.action_registry:
                        Intent t = new Intent(getApplicationContext(), RegistryActivity.class);
                        t.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(t);
                        break;
                    case R.id.action_us:
                        Intent j = new Intent(getApplicationContext(), UsActivity.class);
                        j.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(j);
                        break;
                    case R.id.action_social:
                        Intent s = new Intent(getApplicationContext(), SocialActivity.class);
                        s.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(s);
                        break;
                }
                // Returning true lets the bottom bar show the tapped tab as selected.
                return true;
            }
        });


        // Must be set before any of the reads below and before any drawer event switch, all of
        // which use it.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The spinner stays up until the address read either delivers or is cancelled.
        showProgress(true);

        // Both colors come from the singleton as strings; Color.parseColor throws
        // IllegalArgumentException for text it cannot parse, before anything is loaded.
        int primaryColor = Color.parseColor(User.getInstance().getPrimary());
        int secondaryColor = Color.parseColor(User.getInstance().getSecondary());

        // Single read of the current event's addresses; the whole table is built in the callback.
        mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Keeps the order in which the children arrive in the snapshot, so rows appear in
                // that order.
                final ArrayList<Address> addresses = new ArrayList<Address>();
                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    Address address = ds.getValue(Address.class);
                    addresses.add(address);
                }

                // Each address produces up to five rows: name; date and phone; street address; map
                // button; rideshare button.
                for(int i = 0; i < addresses.size(); i++){
                    final Address address = addresses.get(i);
                    TableLayout eventTable = findViewById(R.id.eventTable);
                    // A fresh copy of the same row layout is inflated each time, and only the
                    // tagged view that this row needs is filled and shown.
                    TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.event_table_row, null);
                    TextView nameTV = row.findViewWithTag("location_name");
                    // Hotels get the localized hotel label before their name.
                    if (address.isHotel()) {
                        nameTV.setText(getString(R.string.venue_hotel) + " - " + address.getName());
                    }
                    else {
                        nameTV.setText(address.getName());
                    }
                    nameTV.setTextColor(secondaryColor);
                    nameTV.setVisibility(View.VISIBLE);
                    eventTable.addView(row);
                    // The date and the phone number share this row
                    row = (TableRow) getLayoutInflater().inflate(R.layout.event_table_row, null);
                    // A date of zero or less means no date, and this row is then not added here.
                    if (address.getDate() > 0) {
                        TextView dateTV = row.findViewWithTag("location_date");
                        // Stored dates are seconds, so they are multiplied by 1000 for Date; 90
                        // seconds becomes 90000 ms. The 1000L makes the product long, which avoids
                        // int overflow.
                        Date data = new Date(address.getDate() * 1000L);
                        // Formats the date and the time separately with the device's default
                        // locale and joins them with a comma.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                        String date = sdf.format(data);
                        sdf = new SimpleDateFormat(" hh:mm aa");
                        String time = sdf.format(data);
                        dateTV.setText(getString(R.string.date) + ": " + date + ", " + time);
                        dateTV.setTextColor(secondaryColor);
                        eventTable.addView(row);
                    }
                    // A phone number goes into the same row as the date, in its address slot.
                    // Tapping it starts a tel: VIEW intent.
                    if (address.getPhone() != null && address.getPhone().length() > 0) {
                        TextView phoneTV = row.findViewWithTag("location_address");
                        phoneTV.setText(address.getPhone());

                        phoneTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String uri = String.format(Locale.ENGLISH, "tel:%s", address.getPhone());
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                startActivity(intent);
                            }
                        });
                        // If the date already added this row it has a parent and must not be added
                        // again; otherwise the phone alone adds it.
                        if (row.getParent() == null) {
                            eventTable.addView(row);
                        }
                    }
                    // The address, map and rideshare rows appear only when the street is non-blank
                    // after trimming.
                    if (address.getStreet() != null && address.getStreet().trim().length() > 0) {
                        // Space-joined form used only for the map and rideshare queries; the
                        // visible text below is split over three lines instead.
                        String addressAddress = address.getStreet() + " " + address.getCity() + " " + address.getState() + " " + address.getCountry();
                        row = (TableRow) getLayoutInflater().inflate(R.layout.event_table_row, null);
                        TextView addressTV = row.findViewWithTag("location_address");
                        try {
                            // URL-encoding turns spaces into plus signs so the address can sit in
                            // a URI query. Any exception in this block is caught and logged, and
                            // the rows not yet added for this address are skipped.
                            final String addressText = URLEncoder.encode(addressAddress, "UTF-8");
                            addressTV.setText(address.getStreet() + "\n" +
                                    address.getCity() + ", " + address.getState() + "\n" +
                                    address.getCountry());
                            addressTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    double latitude = address.getLatitude();
                                    double longitude = address.getLongitude();
                                    // Locale.ENGLISH keeps a dot as the decimal separator in the
                                    // coordinates. %f prints six decimals, for example 12.5
                                    // becomes 12.500000.
                                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%s", latitude, longitude, addressText);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                    startActivity(intent);
                                }
                            });
                            eventTable.addView(row);
                            row = (TableRow) getLayoutInflater().inflate(R.layout.event_table_row, null);
                            // Map button with the same geo intent as tapping the address text,
                            // colored with the event's primary color.
                            Button eventBtn = row.findViewWithTag("location_event_btn");
                            eventBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    double latitude = address.getLatitude();
                                    double longitude = address.getLongitude();
                                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%s", latitude, longitude, addressText);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                    startActivity(intent);
                                }
                            });
                            eventBtn.setVisibility(View.VISIBLE);
                            eventBtn.setBackgroundColor(primaryColor);
                            eventTable.addView(row);
                            // Only addresses flagged for it get the rideshare button.
                            if (address.hasUber()) {
                                row = (TableRow) getLayoutInflater().inflate(R.layout.event_table_row, null);
                                Button uberBtn = row.findViewWithTag("location_uber_btn");
                                uberBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PackageManager pm = getPackageManager();
                                        try {
                                            // getPackageInfo throws NameNotFoundException when the
                                            // rideshare app is not installed, and control then
                                            // moves to the store fallback below.
                                            pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                                            // Deep link with the pickup at the current location
                                            // and the drop-off at this address's coordinates, name
                                            // and encoded address.
                                            String uri = "uber://?client_id=YOUR_UBER_CLIENT_ID&action=setPickup&pickup=my_location&dropoff[latitude]=" + address.getLatitude() + "&dropoff[longitude]=" + address.getLongitude() + "&dropoff[nickname]=" + address.getName() + "&dropoff[formatted_address]=" + addressText;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            startActivity(intent);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            try {
                                                // Tries the store app's listing first; if no app
                                                // handles market: URIs, the web listing opens
                                                // instead.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ubercab")));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ubercab")));
                                            }
                                        }
                                    }
                                });
                                uberBtn.setVisibility(View.VISIBLE);
                                uberBtn.setBackgroundColor(primaryColor);
                                eventTable.addView(row);
                            }
                        }
                        catch (Exception e) { Log.d("dev.error", e.getMessage()); }
                    }
                }
                // Hides the spinner only after every row has been added.
                showProgress(false);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                // On a failed read the spinner is hidden too, leaving an empty table.
                showProgress(false);
            }
        });
        // Set before any event entries arrive, so they are routed to onNavigationItemSelected.
        navigation.setNavigationItemSelectedListener(this);
        final Menu menu = navigation.getMenu();
        // One single-shot read per user event. Each callback adds one drawer entry whose id is
        // tied to its index in the events list, whatever order the callbacks run in.
        for (int i = 0; i < User.getInstance().getEvents().size(); i++) {
            final int currentLoc = i;
            DatabaseReference eventRef = mDatabase.child("events").child(User.getInstance().getEvents().get(i).getId());
            eventRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Keys missing from the event keep these empty defaults.
                    String type = "";
                    String bride = "";
                    String groom = "";
                    boolean hasRegistries = false;
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        String key = ds.getKey();
                        if (key.equalsIgnoreCase("type")) {
                            type = (String) ds.getValue();
                        } else if (key.equalsIgnoreCase("bride")) {
                            bride = (String) ds.getValue();
                        } else if (key.equalsIgnoreCase("groom")) {
                            groom = (String) ds.getValue();
                        } else if (key.equalsIgnoreCase("registries")) {
                            // Only the presence of a registries child is checked, not its
                            // contents.
                            hasRegistries = true;
                        }
                    }
                    // For example, type "Wedding", bride "A" and groom "B" give "Wedding: A & B";
                    // with no groom it stays "Wedding: A".
                    String menuTitle = type + ": " + bride;
                    if (groom.length() > 0) menuTitle += " & " + groom;
                    // The first drawer entry is removed for non-admins; this runs again in every
                    // event callback.
                    if (!User.getInstance().isAdmin()) {
                        for (int x = 0; x < navigation.getMenu().size(); x++) {
                            if (menu.getItem(x).getItemId() == R.id.nav_item_one) {
                                menu.removeItem(R.id.nav_item_one);
                            }
                        }
                    }
                    // The gift registry entry is removed when the current event has no registries
                    // child.
                    if (!hasRegistries && dataSnapshot.getKey().equals(User.getInstance().getEventId())) {
                        // Applies only to the callback for the current event, which is matched
                        // through the snapshot key.
                        for (int x = 0; x < navigation.getMenu().size(); x++) {
                            if (menu.getItem(x).getItemId() == R.id.nav_item_eleven) {
                                menu.removeItem(R.id.nav_item_eleven);
                            }
                        }
                    }
                    // The 1000 offset is what onNavigationItemSelected subtracts to recover the
                    // index; index 0 becomes id 1000.
                    int itemId = currentLoc + 1000;
                    menu.add(Menu.NONE, itemId, Menu.NONE, menuTitle);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("com.codingpenguins.app", databaseError.toException().toString());
                    // A failed event read also hides the address spinner, even when the address
                    // load is still running.
                    showProgress(false);
                }
            });
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows or hides the spinner and its backdrop together; GONE removes them from the layout
     * instead of leaving blank space.
     */
    private void showProgress(final boolean show) {
        //progressbar
        mProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility(show ? ProgressBar.VISIBLE : ProgressBar.GONE);
        mProgressBackground.setVisibility(show ? ProgressBar.VISIBLE : ProgressBar.GONE);
    }

}
