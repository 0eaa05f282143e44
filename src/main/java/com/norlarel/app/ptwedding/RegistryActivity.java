/*
 * Shows the current event's gift-registry links as colored buttons and serves as a navigation hub
 * with a side drawer and a bottom bar. onCreate reads the shared User singleton, which must
 * already hold the primary color, the registry links and the event list. It builds one button per
 * link, then asks the Realtime Database once per event for its title fields and adds a drawer item
 * whose id is 1000 plus that event's list position. Choosing one of those items runs a chain of
 * single reads (user node, event node, and for non-admin family members the guest node) that
 * reloads the singleton for that event and then restarts HomeActivity. Sign-out clears stored
 * preferences, the singleton ids and the Firebase session.
 */
package com.norlarel.app.ptwedding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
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

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own drawer listener and registers itself in onCreate, so drawer and
 * mDatabase are already set before any drawer item can be chosen.
 */
public class RegistryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Side drawer found in onCreate; most drawer branches close it through this field before
     * acting.
     */
    DrawerLayout drawer;
    NavigationView navigation;
    /**
     * Root reference of the Firebase Realtime Database, set in onCreate and used both for the
     * drawer's event titles and for the reads that switch the current event.
     */
    private DatabaseReference mDatabase;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Fixed items open other screens without animation; this activity is not finished, so it
        // stays on the back stack behind them.
        if(item.getItemId() == R.id.nav_item_one) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), AdminActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if(item.getItemId() == R.id.nav_item_two) {
            // This item only closes the drawer and starts nothing.
            drawer.closeDrawer(GravityCompat.START);
        } else if(item.getItemId() == R.id.nav_item_three) {
            // no action for this item
        } else if(item.getItemId() == R.id.nav_item_four) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if(item.getItemId() == R.id.nav_item_five) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@eventplanner.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_help_email));
            // resolveActivity returns null when no installed app accepts the mailto intent, and in
            // that case nothing happens beyond the drawer closing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if(item.getItemId() == R.id.nav_item_six) {
            drawer.closeDrawer(GravityCompat.START);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
            launchBrowser.setData(Uri.parse("https://eventplanner.example/tutorials"));
            startActivity(launchBrowser);
        } else if(item.getItemId() == R.id.nav_item_seven) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if(item.getItemId() == R.id.nav_item_eight) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), VenueActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if(item.getItemId() == R.id.nav_item_nine) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), UsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if(item.getItemId() == R.id.nav_item_ten) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), SocialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if(item.getItemId() == R.id.nav_item_eleven) {
            drawer.closeDrawer(GravityCompat.START);
            // Item eleven starts a new copy of this same screen on top of the current one, which
            // rebuilds the registry table and drawer from the singleton.
            Intent intent = new Intent(getApplicationContext(), RegistryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if(item.getItemId() == R.id.nav_item_sign_out) {
            // The confirmation dialog is cancellable, so back or a tap outside dismisses it with
            // no change, the same as the cancel button.
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistryActivity.this, R.style.MyDialogTheme);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.sign_out_text));
            builder.setMessage(getString(R.string.home_signout_confirm));
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes the cleared preferences synchronously, so they are
                            // already empty when LoginActivity starts.
                            getSharedPreferences("ptwedding", Context.MODE_PRIVATE).edit().clear().commit();
                            User.getInstance().setId("");
                            User.getInstance().setCurrentEvent("");
                            FirebaseAuth.getInstance().signOut();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // CLEAR_TOP with NEW_TASK plus finish keeps back navigation from
                            // returning to this signed-out screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // dynamically added event items use ids starting at 1000
            int index = item.getItemId() - 1000;
            // Worked example: item id 1002 gives index 2, the third event in User's list. onCreate
            // made the id from the list position plus 1000, so the list must keep its order
            // between building the drawer and this tap.
            String newEvent = User.getInstance().getEvents().get(index).getId();
            // Choosing the event that is already current does nothing, and the drawer stays open.
            if(!newEvent.equals(User.getInstance().getEventId())) {
                // First read is users/<user id>/<event id>, which holds this user's per-event role
                // and family link.
                mDatabase.child("users").child(User.getInstance().getId()).child(newEvent).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Admin and family are reset before the loop so that keys missing
                                // from the new event's node give false and empty rather than the
                                // previous event's values.
                                User.getInstance().setAdmin(false);
                                User.getInstance().setFamilyId("");
                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                    String key = child.getKey();

                                    if(key.equalsIgnoreCase("isAdmin")) {
                                        // The cast requires isAdmin to be stored as a boolean.
                                        User.getInstance().setAdmin((Boolean) child.getValue());
                                    }

                                    if(key.equalsIgnoreCase("familyId")) {
                                        User.getInstance().setFamilyId((String) child.getValue());
                                    }
                                }

                                // Second read, started only after the user node is loaded, fetches
                                // events/<event id> for colors and addresses.
                                mDatabase.child("events").child(newEvent).addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // The snapshot is mapped into Event just to copy its
                                                // primary and secondary colors into the singleton.
                                                Event currEvent = dataSnapshot.getValue(Event.class);

                                                User.getInstance().setPrimary(currEvent.getPrimary());
                                                User.getInstance().setSecondary(currEvent.getSecondary());
                                                // Both addresses are reset to empty objects so that
                                                // an event with fewer venue addresses does not keep
                                                // the previous event's ones.
                                                User.getInstance().setAddress(new Address());
                                                User.getInstance().setAddress2(new Address());
                                                int count = 0;

                                                List<Address> addresses = new ArrayList<>();

                                                // The loop stops at the first child whose key is
                                                // "addresses" and reads each address under it.
                                                for(DataSnapshot child: dataSnapshot.getChildren()) {
                                                    String key = child.getKey();

                                                    if(key.equalsIgnoreCase("addresses")) {
                                                        for (DataSnapshot stored : child.getChildren()) {
                                                            Address address = stored.getValue(Address.class);
                                                            // The database key of each address entry is copied
                                                            // into its id.
                                                            address.setId(stored.getKey());
                                                            addresses.add(address);
                                                        }
                                                        break;
                                                    }
                                                }

                                                // Hotels are skipped; the first other address
                                                // becomes address and every later one overwrites
                                                // address2. Example: hotel, A, B, C gives address A
                                                // and address2 C.
                                                for(int i = 0;i < addresses.size();i++) {
                                                    Address foundAddress = addresses.get(i);
                                                    if(!foundAddress.isHotel()) {
                                                        if(count == 0) {
                                                            User.getInstance().setAddress(foundAddress);
                                                        } else {
                                                            User.getInstance().setAddress2(foundAddress);
                                                        }
                                                        count = count + 1;
                                                    }
                                                }

                                                // The current event changes only after colors and
                                                // addresses are loaded, just before the RSVP branch.
                                                User.getInstance().setCurrentEvent(newEvent);

                                                // Admins get fixed RSVP values (wedding open, pool
                                                // closed, zero table and counts) and no guest read
                                                // is made.
                                                if(User.getInstance().isAdmin()) {
                                                    User.getInstance().setRSVPWedding(true);
                                                    User.getInstance().setRSVPPool(false);
                                                    User.getInstance().setTableNumber(0L);
                                                    User.getInstance().setRsvpWeddingReserved(0L);
                                                    User.getInstance().setRsvpWeddingMax(0L);

                                                    String primary = User.getInstance().getPrimary();
                                                    Log.d("com.bluepengin.app", "Coloris:"+primary);
                                                    int color = Color.parseColor(primary);
                                                    // HomeActivity is restarted with a cleared stack so
                                                    // every screen rebuilds from the reloaded singleton.
                                                    Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                                    reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(reopen);
                                                    finish();
                                                } else {
                                                    // Without a family id there is no guest record to
                                                    // read, so HomeActivity opens with the RSVP values
                                                    // left as they were.
                                                    if(User.getInstance().getFamilyId().length() > 0) {
                                                        Log.d("com.bluepenguin.app", "inside family before guests");
                                                        // Third read fetches guests/<event id>/<family id>
                                                        // for this family's RSVP state.
                                                        mDatabase.child("guests").child(newEvent).child(User.getInstance().getFamilyId()).addListenerForSingleValueEvent(
                                                                new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                                        // Defaults apply when a key is absent: RSVP stays
                                                                        // open and both counts are zero.
                                                                        boolean isOpen = true;
                                                                        long totalTaken = 0;
                                                                        long rsvpTotal = 0;

                                                                        for(DataSnapshot child : dataSnapshot.getChildren()) {
                                                                            String key = child.getKey();

                                                                            if (key.equalsIgnoreCase("rsvpCompleted")) {
                                                                                // A completed RSVP closes the wedding RSVP; the cast
                                                                                // requires a stored boolean.
                                                                                isOpen = !(boolean) child.getValue();
                                                                            } else if(key.equalsIgnoreCase("rsvpTotal")) {
                                                                                // Parsing through toString accepts both numeric and
                                                                                // text values, for example "4" gives 4. The value
                                                                                // must fit in an int before it is widened to long.
                                                                                rsvpTotal = Integer.parseInt(child.getValue().toString());
                                                                            } else if(key.equalsIgnoreCase("rsvpReserved")) {
                                                                                totalTaken = Integer.parseInt(child.getValue().toString());
                                                                            }
                                                                        }

                                                                        // The three values are written together before
                                                                        // navigating so HomeActivity sees a consistent RSVP
                                                                        // state.
                                                                        User.getInstance().setRSVPWedding(isOpen);
                                                                        User.getInstance().setRsvpWeddingReserved(totalTaken);
                                                                        User.getInstance().setRsvpWeddingMax(rsvpTotal);

                                                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                                                    }
                                                                });
                                                    } else {
                                                        // Same restart as the other branches, taken when the
                                                        // user is neither admin nor linked to a family.
                                                        Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                                        reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(reopen);
                                                        finish();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                // Failed reads in this chain are only logged; the
                                                // user stays on this screen and the singleton may be
                                                // partly updated.
                                                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                            }
                                        });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                            }
                        });
                // The drawer closes right away while the reads above continue asynchronously.
                drawer.closeDrawer(GravityCompat.START);
            }
        }

        // Returning false leaves the tapped drawer item unmarked as selected.
        return false;
    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        // A host without a dot makes lastIndexOf return -1 and substring throw. A string with no
        // parsable host gives a null host. Both failures reach the caller's catch in onCreate.
        domain = domain.substring(0, domain.lastIndexOf("."));
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    // Close the drawer on back press if it is open
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the drawer, navigation view, admin image, bottom bar and
        // registryTable looked up below.
        setContentView(R.layout.activity_registry);

        // Stored in a field because the drawer callbacks use it long after onCreate returns.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        drawer = findViewById(R.id.drawer_layout_registry);
        navigation = findViewById(R.id.navigation_registry);

        // for admin view
        ImageView adminButton = findViewById(R.id.admin_view_user);
        // The admin image acts as the drawer toggle and opens the drawer from the left edge.
        adminButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        drawer.openDrawer(Gravity.LEFT);
                    }
                }
        );

        //Bottom Nav Stuff
        final BottomNavigationView bottomNav = findViewById(R.id.registry_bottom_navigation);
        // The fifth bottom item is marked checked to show this screen; the switch below has no
        // case for it, so tapping it does nothing.
        Menu menu = bottomNav.getMenu();
        MenuItem menuItem = menu.getItem(4);
        menuItem.setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        Intent intent;

                        // Unlisted ids fall through without navigating, but the listener still
                        // returns true so the tapped item shows as selected.
                        switch (item.getItemId()) {

                            case R.id.action_home:
                                intent = new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                break;

                            case R.id.action_venue:
                                intent = new Intent(getApplicationContext(), VenueActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                break;

                            case R.id.action_us:
                                intent = new Intent(getApplicationContext(), UsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                break;

                            case R.id.action_social:
                                intent = new Intent(getApplicationContext(), SocialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                break;
                        }

                        return true;
                    }
                });

        //Colours
        String primary = User.getInstance().getPrimary();
        // Color.parseColor throws IllegalArgumentException on an unparsable string, so the
        // singleton's primary color must be a valid color string before this screen opens.
        int color = Color.parseColor(primary);

        for(int i=0; i<User.getInstance().getRegistries().size(); i++) {
            final String registry = User.getInstance().getRegistries().get(i);

            final TableLayout table = findViewById(R.id.registryTable);

            // One button per registry link, each placed in its own centered row of the table.
            final Button button = new Button(this);
            button.setBackgroundColor(color);

            // When getDomainName throws, the exception is logged and the button shows the link
            // itself.
            try {
                // The label is the shortened domain, while the click handler below still uses the
                // full link.
                button.setText(RegistryActivity.getDomainName(registry));
            } catch (Exception ex) {
                Log.d("app.codingpenguin.day", ex.getMessage());
                button.setText(registry);
            }
            // White text is set after the label so it applies whichever branch above ran.
            button.setTextColor(getResources().getColor(R.color.white));
            button.setPadding(40, 0, 40, 0);

            TableRow row = new TableRow(this);
            // A 50-pixel bottom padding separates consecutive registry rows.
            row.setPadding(0, 0, 0, 50);
            button.setGravity(Gravity.CENTER);
            row.setGravity(Gravity.CENTER);

            button.setOnClickListener(

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The raw link string is opened with ACTION_VIEW, so whichever app
                            // handles the URI shows it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(registry));
                            startActivity(intent);
                        }
                    }
            );
            row.addView(button);
            table.addView(row);

        }

        // The drawer listener is set before the event items are added, so each item becomes usable
        // as soon as its callback adds it.
        navigation.setNavigationItemSelectedListener(RegistryActivity.this);
        final Menu menuDrawer = navigation.getMenu();

        for(int loc=0; loc<User.getInstance().getEvents().size(); loc++) {

            final int currentLoc = loc;

            // One single read per event; because the id below is built from the loop position
            // rather than from arrival order, a drawer item always maps back to its own event.
            mDatabase.child("events").child(User.getInstance().getEvents().get(loc).getId()).addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Missing fields stay empty strings, so a node without a groom yields
                            // a title with no second name.
                            String type = "";
                            String bride = "";
                            String groom = "";
                            boolean hasRegistry = false;

                            for(DataSnapshot child : dataSnapshot.getChildren()) {
                                String key = child.getKey();

                                if(key.equalsIgnoreCase("type")) {
                                    type = (String) child.getValue();
                                } else if(key.equalsIgnoreCase("bride")) {
                                    bride = (String) child.getValue();
                                } else if(key.equalsIgnoreCase("groom")) {
                                    groom = (String) child.getValue();
                                } else if(key.equalsIgnoreCase("registries")) {
                                    hasRegistry = true;
                                }
                            }

                            // Example: type "Wedding", bride "Ana", groom "Ben" gives "Wedding:
                            // Ana & Ben"; with an empty groom it gives "Wedding: Ana".
                            String name = type+": "+bride;

                            if(groom.length() > 0) {
                                name = name+" & "+groom;
                            }
                            // This runs in every event callback; after the first removal, later
                            // passes find no matching item and change nothing.
                            if(!User.getInstance().isAdmin()) {
                                for(int i = 0; i < menuDrawer.size(); i++){
                                    MenuItem item = menuDrawer.getItem(i);
                                    if(item.getItemId() == R.id.nav_item_one) {
                                        menuDrawer.removeItem(item.getItemId());
                                    }
                                }
                            }
                            // If the current event has no registries key, the registry drawer item
                            // is removed for the rest of this screen's life.
                            if(!hasRegistry && dataSnapshot.getKey().equals(User.getInstance().getEventId())) {
                                for(int i = 0; i < menuDrawer.size(); i++){
                                    MenuItem item = menuDrawer.getItem(i);
                                    if(item.getItemId() == R.id.nav_item_eleven) {
                                        menuDrawer.removeItem(item.getItemId());
                                    }
                                }
                            }

                            // Event items are appended after the fixed items with id position plus
                            // 1000, which onNavigationItemSelected turns back into a list index.
                            menuDrawer.add(Menu.NONE, currentLoc+1000, Menu.NONE, name);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Log.d("com.codingpenguins.app", databaseError.toException().toString());
                        }
                    });
            }
    }
}
