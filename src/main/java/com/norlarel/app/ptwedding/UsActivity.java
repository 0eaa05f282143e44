/*
 * Shows the couple's story for the current event and lets the user move to the app's other screens
 * from a side drawer and a bottom bar. onCreate sets up the views and reads the event's stories
 * from the Firebase Realtime Database to fill a text view and an image. It then reads each of the
 * user's events and adds one drawer entry per event, with id 1000 plus the event's index.
 * onNavigationItemSelected sends the fixed drawer ids to screens or to sign-out, and treats any
 * other id as an event switch. An event switch chains up to three one-time reads that refill the
 * shared User singleton before HomeActivity is restarted. mDatabase is assigned in onCreate, and
 * every handler that builds database paths depends on it.
 */
package com.norlarel.app.ptwedding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.Event;
import com.norlarel.app.ptwedding.Models.Story;
import com.norlarel.app.ptwedding.Models.UserEvent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Date;

/**
 * Registered as its own drawer listener in onCreate, so all drawer taps, including the event
 * entries added at runtime, arrive in onNavigationItemSelected.
 */
public class UsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Drawer view found in onCreate; its menu gets the event entries added asynchronously after
     * the database reads complete.
     */
    NavigationView navigation;
    DrawerLayout drawer;
    /**
     * Root database reference set in onCreate; the story read, the drawer event reads and the
     * event-switch chain all build child paths from it.
     */
    private DatabaseReference mDatabase;


    /**
     * Matches the tapped id against the fixed drawer entries and, failing all of them, treats it
     * as an event entry. Most branches close the drawer before starting the next screen. It always
     * returns false, which tells NavigationView not to show the tapped entry as the selected one.
     */
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.nav_item_one)
        {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), AdminActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(menuItem.getItemId() == R.id.nav_item_two)
        {
            // This entry only closes the drawer and starts nothing.
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(menuItem.getItemId() == R.id.nav_item_three) {
        }
        else if(menuItem.getItemId() == R.id.nav_item_four) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(menuItem.getItemId() == R.id.nav_item_five) {
            drawer.closeDrawer(GravityCompat.START);
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; recipient
            // and subject travel as extras.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@weddingapp.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_help_email));
            // Starting only when an app resolves the intent avoids ActivityNotFoundException; with
            // no email app the tap just closes the drawer.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        else if(menuItem.getItemId() == R.id.nav_item_six) {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://weddingapp.example/tutorials"));
            startActivity(intent);
        }
        else if(menuItem.getItemId() == R.id.nav_item_seven) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(menuItem.getItemId() == R.id.nav_item_eight) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), VenueActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(menuItem.getItemId() == R.id.nav_item_nine) {
            drawer.closeDrawer(GravityCompat.START);
            // Starts a new copy of this same screen on top of the current one.
            startActivity(new Intent(getApplicationContext(), UsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(menuItem.getItemId() == R.id.nav_item_ten) {

            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), SocialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(menuItem.getItemId() == R.id.nav_item_eleven) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), RegistryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        else if(menuItem.getItemId() == R.id.nav_item_sign_out)
        {
            // Sign-out waits for confirmation; the dialog is cancelable, so a back press or
            // outside tap behaves like Cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(UsActivity.this,  R.style.MyDialogTheme);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.sign_out_text));
            builder.setMessage(getString(R.string.home_signout_confirm));
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the whole preferences file removes every value stored under
                            // that name, not only login data.
                            SharedPreferences chkPrefs = getSharedPreferences("ptwedding", MODE_PRIVATE);
                            SharedPreferences.Editor editor = chkPrefs.edit();
                            editor.clear();
                            // commit writes synchronously, so the cleared preferences are on disk
                            // before the login screen starts.
                            editor.commit();

                            // The singleton outlives activities, so its id and current event are
                            // blanked here, or the next screens would still see the old user.
                            User.getInstance().setId("");
                            User.getInstance().setCurrentEvent("");

                            FirebaseAuth mAuth = FirebaseAuth.getInstance();
                            mAuth.signOut();

                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // CLEAR_TOP with NEW_TASK, together with finish, drops this screen so
                            // back from login does not return to it.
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
        }
        else
        {
            // Event entries in the drawer use ids starting at 1000
            int item = menuItem.getItemId() - 1000;
            // Event entries were added in onCreate with id 1000 plus their index, so subtracting
            // 1000 gives the position in the User's event list; for example, id 1002 selects the
            // third event.
            final String newEvent = User.getInstance().getEvents().get(item).getId();
            // Tapping the event that is already current does nothing, and in that case the drawer
            // stays open.
            if(!newEvent.equals(User.getInstance().getEventId())) {
                // First read: the user's membership node for the chosen event, holding the admin
                // flag and family id.
                DatabaseReference userRef = mDatabase.child("users").child(User.getInstance().getId()).child(newEvent);
                userRef.addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Defaults are set before the loop so that a node missing either
                                // key means not admin and no family, rather than keeping values
                                // from the previous event.
                                User.getInstance().setAdmin(false);
                                User.getInstance().setFamilyId("");
                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                    String key = dsp.getKey();
                                    if (key.equalsIgnoreCase("isAdmin")) {
                                        // The cast requires isAdmin to be stored as a boolean;
                                        // another stored type would throw ClassCastException
                                        // inside the callback.
                                        User.getInstance().setAdmin((boolean) dsp.getValue());
                                    }
                                    if (key.equalsIgnoreCase("familyId")) {
                                        User.getInstance().setFamilyId((String) dsp.getValue());
                                    }
                                }


                                // The event read is nested in the first callback so it runs only
                                // after the admin flag and family id are known, because the branch
                                // below depends on them.
                                DatabaseReference eventRef = mDatabase.child("events").child(newEvent);
                                eventRef.addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // The mapped Event provides only the colours;
                                                // addresses are parsed from the raw children below
                                                // so that each one can take its node key as its id.
                                                Event e = dataSnapshot.getValue(Event.class);
                                                User.getInstance().setPrimary(e.getPrimary());
                                                User.getInstance().setSecondary(e.getSecondary());
                                                // Both addresses are reset to empty objects so that
                                                // an event with fewer non-hotel addresses doesn't
                                                // keep the previous event's ones.
                                                User.getInstance().setAddress(new Address());
                                                User.getInstance().setAddress2(new Address());
                                                ArrayList<Address> addressList = new ArrayList<>();
                                                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                                    String key = dsp.getKey();
                                                    if (key.equalsIgnoreCase("addresses")) {
                                                        // Each child of addresses becomes an Address whose
                                                        // id is its key; the break stops scanning once the
                                                        // addresses node has been handled.
                                                        for (DataSnapshot stored : dsp.getChildren()) {
                                                            Address address = stored.getValue(Address.class);
                                                            address.setId(stored.getKey());
                                                            addressList.add(address);
                                                        }
                                                        break;
                                                    }
                                                }

                                                // The first non-hotel address fills address and
                                                // every later non-hotel one overwrites address2, so
                                                // address2 ends as the last one. For example, hotel
                                                // A, venue B, venue C and venue D give address B and
                                                // address2 D.
                                                int counter = 0;

                                                for (int index = 0; index < addressList.size(); index++) {
                                                    Address address = addressList.get(index);
                                                    if (!address.isHotel()) {
                                                        if (counter == 0) {
                                                            User.getInstance().setAddress(address);
                                                        } else {
                                                            User.getInstance().setAddress2(address);
                                                        }
                                                        counter++;
                                                    }
                                                }
                                                // The current event is switched only after colours
                                                // and addresses are loaded, so HomeActivity sees a
                                                // consistent set.
                                                User.getInstance().setCurrentEvent(newEvent);
                                                // Admins skip the guest lookup and get fixed RSVP
                                                // values: wedding open, pool closed, and zero for
                                                // table, reserved and maximum.
                                                if(User.getInstance().isAdmin())
                                                {
                                                    User.getInstance().setRSVPWedding(true);
                                                    User.getInstance().setRSVPPool(false);
                                                    User.getInstance().setTableNumber(0);
                                                    User.getInstance().setRsvpWeddingReserved(0);
                                                    User.getInstance().setRsvpWeddingMax(0);
                                                    String primary =  User.getInstance().getPrimary();
                                                    Log.d("com.bluepengin.app", "Coloris:" + primary);
                                                    Color.parseColor(primary);
                                                    // Restarting HomeActivity with CLEAR_TOP and
                                                    // NEW_TASK and finishing here rebuilds the home
                                                    // screen with the new event's data.
                                                    Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                                    reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(reopen);
                                                    finish();
                                                }
                                                else if (User.getInstance().getFamilyId().length() > 0)
                                                {
                                                    Log.d("com.bluepenguin.app", "inside family before guests");
                                                    // Third read, only for non-admins with a family id:
                                                    // the family's guest record under the chosen event.
                                                    DatabaseReference guestRef = mDatabase.child("guests").child(newEvent).child(User.getInstance().getFamilyId());
                                                    guestRef.addListenerForSingleValueEvent(
                                                            new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    // Defaults apply when a key is absent: RSVP open,
                                                                    // with zero reserved and zero total.
                                                                    boolean rsvpOpen = true;
                                                                    long rsvpReserved = 0;
                                                                    long rsvpTotal = 0;
                                                                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                                                        String key = dsp.getKey();
                                                                        if (key.equalsIgnoreCase("rsvpCompleted")) {
                                                                            // rsvpCompleted true means the family has answered,
                                                                            // so RSVP is stored as closed.
                                                                            rsvpOpen = !(boolean) dsp.getValue();
                                                                        } else if (key.equalsIgnoreCase("rsvpTotal")) {
                                                                            // Parsing through toString accepts a count stored as
                                                                            // either number or text; a value outside int range
                                                                            // or a non-numeric one throws NumberFormatException.
                                                                            rsvpTotal = Integer.parseInt(dsp.getValue().toString());
                                                                        } else if (key.equalsIgnoreCase("rsvpReserved")) {
                                                                            rsvpReserved = Integer.parseInt(dsp.getValue().toString());
                                                                        }
                                                                    }

                                                                    User.getInstance().setRSVPWedding(rsvpOpen);
                                                                    User.getInstance().setRsvpWeddingReserved(rsvpReserved);
                                                                    User.getInstance().setRsvpWeddingMax(rsvpTotal);

                                                                    // HomeActivity is restarted only after the RSVP
                                                                    // values are stored, so it opens with the family's
                                                                    // reserved and total counts.
                                                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {
                                                                    // A failed guest read is only logged; the user stays
                                                                    // on this screen, while the singleton already holds
                                                                    // the new event id and addresses.
                                                                    Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                                                }
                                                            });
                                                } else {
                                                    // Non-admins without a family id go straight home
                                                    // with whatever RSVP values the singleton already
                                                    // holds.
                                                    Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                                    reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(reopen);
                                                    finish();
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
                // The drawer closes right away while the reads run in the background; the screen
                // changes only when the chain succeeds.
                drawer.closeDrawer(GravityCompat.START);
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_us);

        drawer = findViewById(R.id.drawer_layout_us);
        navigation = findViewById(R.id.navigation_us);

        ImageView tabImage = findViewById(R.id.admin_view_user);
        // The tab image is the only control here that opens the drawer; it uses the left edge,
        // which matches the drawer's START side in left-to-right layouts.
        tabImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        // Must be assigned before the reads below and before any drawer tap, since all of them
        // build paths from it.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        BottomNavigationView bottomNavigationView = findViewById(R.id.us_bottom_navigation);
        // Position 2, the third bottom item, is marked as this screen; it is checked before the
        // registry item may be removed.
        bottomNavigationView.getMenu().getItem(2).setChecked(true);

        // With no registries loaded the registry tab is removed from the bottom bar, not just
        // disabled.
        if (User.getInstance().getRegistries().size() == 0)
        {
            bottomNavigationView.getMenu().findItem(R.id.action_registry).setEnabled(false);
            bottomNavigationView.getMenu().removeItem(R.id.action_registry);
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // No case matches this screen's own tab, so tapping it starts nothing but still
                // returns true.
                switch (item.getItemId()) {
                    case R.id.action_home:
                        Intent intent1 = new Intent(getApplicationContext(), HomeActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent1);
                        break;

                    case R.id.action_registry:
                        Intent intent3 = new Intent(getApplicationContext(), RegistryActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        break;

                    case R.id.action_social:
                        Intent intent4 = new Intent(getApplicationContext(), SocialActivity.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent4);
                        break;
                    case R.id.action_venue:
                        Intent intent5 = new Intent(getApplicationContext(), VenueActivity.class);
                        intent5.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent5);
                        break;
                }

                return true;
            }
        });

        final TextView historyTV = findViewById(R.id.historyTV);
        final ImageView historyImage = findViewById(R.id.historyImage);

        // Reads the stories list of the current event once; the callback fills the text and image
        // when it arrives.
        DatabaseReference databaseReference = mDatabase.child("events").child(User.getInstance().getEventId()).child("stories");
        databaseReference.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // isDone records whether any story had text; if none did, or the list is
                        // empty, the no-history message is shown.
                        boolean isDone = false;
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            Story story = dsp.getValue(Story.class);
                            // Every story overwrites the text view, so the last story in iteration
                            // order decides it. For example, a story with text followed by one
                            // without ends on the no-history message, though the first story's
                            // image stays.
                            if(story.getText().length() > 0) {
                                isDone = true;
                                historyTV.setText(story.getText());
                                String imageName = story.getImage();
                                Context context = getApplicationContext();
                                Resources resources = context.getResources();
                                // getIdentifier returns 0 when no bundled drawable has that name,
                                // which sends the name on to Firebase Storage as a URL.
                                int resId = resources.getIdentifier(imageName, "drawable", context.getPackageName());
                                // Bundled drawable first, otherwise load from Firebase Storage
                                if (resId != 0) {
                                    historyImage.setImageDrawable(resources.getDrawable(resId));
                                    historyImage.setVisibility(View.VISIBLE);
                                }
                                else {
                                    FirebaseStorage storage = FirebaseStorage.getInstance();
                                    if(imageName != null && imageName.length() > 0) {
                                        // getReferenceFromUrl expects a Storage URL, and the
                                        // download is capped at 50 * 1024 * 1024 bytes, which is
                                        // 50 MB.
                                        storage.getReferenceFromUrl(imageName).getBytes(50 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                            @Override
                                            public void onSuccess(byte[] bytes) {
                                                // The decoded bitmap is shown with the view's
                                                // minimum size set to the full screen size taken
                                                // from the display metrics.
                                                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                                DisplayMetrics dm = new DisplayMetrics();
                                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                                historyImage.setMinimumHeight(dm.heightPixels);
                                                historyImage.setMinimumWidth(dm.widthPixels);
                                                historyImage.setImageBitmap(bmp);
                                                historyImage.setVisibility(View.VISIBLE);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                            }
                                        });
                                    }
                                }
                            }
                            else
                                historyTV.setText(getString(R.string.us_no_history));
                        }
                        if(!isDone)
                            historyTV.setText(getString(R.string.us_no_history));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                    }
                });

        TextView historyTitle = findViewById(R.id.historyTitle);
        // Runs straight away, before the stories arrive; parseColor throws
        // IllegalArgumentException if the secondary colour string is not a valid colour.
        int secondary = Color.parseColor(User.getInstance().getSecondary());
        historyTV.setTextColor(secondary);
        historyTitle.setTextColor(secondary);



        // Registered before the event entries exist, so the entries added later in the callbacks
        // are handled by the same listener.
        navigation.setNavigationItemSelectedListener(this);

        Menu menu = navigation.getMenu();
        // One read per event; the callbacks can finish in any order, so entries can appear out of
        // list order, but each id still carries its own index.
        for(int eventIndex = 0; eventIndex < User.getInstance().getEvents().size(); eventIndex++) {
            // A final copy of the index is needed so the callback can use it to form the entry id.
            final int loc = eventIndex;
            DatabaseReference eventRef = mDatabase.child("events").child(User.getInstance().getEvents().get(eventIndex).getId());
            eventRef.addListenerForSingleValueEvent(
                    new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            String type = "";
                            String bride = "";
                            String groom = "";
                            boolean registries = false;
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                String key = dsp.getKey();
                                if (key.equalsIgnoreCase("type")) {
                                    type = (String) dsp.getValue();
                                } else if (key.equalsIgnoreCase("bride")) {
                                    bride = (String) dsp.getValue();
                                } else if (key.equalsIgnoreCase("groom")) {
                                    groom = (String) dsp.getValue();
                                } else if (key.equalsIgnoreCase("registries")) {
                                    registries = true;
                                }
                            }
                            // The label is built from type, bride and groom; for example, type
                            // Wedding, bride Ana and groom Ben give "Wedding: Ana & Ben", and an
                            // empty groom leaves "Wedding: Ana".
                            String subMenuItem = type + ": " + bride;
                            if (groom.length() > 0) {
                                subMenuItem += " & " + groom;
                            }
                            // For non-admins the admin entry is removed; this check runs in every
                            // event's callback, but the loop only removes the entry while it is
                            // still there.
                            if (!User.getInstance().isAdmin()) {
                                for (int index = 0; index < menu.size(); index++) {
                                    if (menu.getItem(index).getItemId() == R.id.nav_item_one) {
                                        menu.removeItem(R.id.nav_item_one);
                                    }
                                }
                            }

                            // This runs once per event; only the current event's lack of a
                            // registries node removes the registry entry.
                            if (!registries && dataSnapshot.getKey().equals(User.getInstance().getEventId())) {
                                // Removes the registry drawer entry when the current event has no
                                // registries node.
                                for (int index = 0; index < menu.size(); index++) {
                                    if (menu.getItem(index).getItemId() == R.id.nav_item_eleven) {
                                        menu.removeItem(R.id.nav_item_eleven);
                                    }
                                }
                            }

                            // This id scheme is the one the event branch of
                            // onNavigationItemSelected reverses by subtracting 1000.
                            int itemId = loc + 1000;
                            menu.add(Menu.NONE, itemId, Menu.NONE, subMenuItem);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Log.d("com.codingpenguins.app", databaseError.toException().toString());
                        }
                    });
        }
    }

    /**
     * Returns the number of whole days from t1 to t2, rounded to the nearest day; for example, 36
     * hours apart gives 1.5, which rounds to 2. It is negative when t2 is earlier, and -1 when an
     * exception is raised, such as a null date.
     */
    public static long getDayCount(Date t1, Date t2)
    {
        long dayCount = -1;

        try
        {
            long diff = t2.getTime() - t1.getTime();
            // 24 * 60 * 60d * 1000 is 86,400,000.0 as a double, so the division keeps the fraction
            // and Math.round then returns a long.
            dayCount = Math.round(diff / (24 * 60 * 60d * 1000));
        }
        catch (Exception e)
        {
        }

        return dayCount;
    }


    /**
     * Builds and shows a themed dialog with the given title and message and a single OK button
     * that dismisses it.
     */
    private void showDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UsActivity.this,  R.style.MyDialogTheme);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
