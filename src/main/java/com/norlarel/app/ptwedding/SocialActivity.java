/*
 * Shows an event's social feed of text comments and photos, which live under comments/<eventId> in
 * Firebase Realtime Database, and lets the signed-in user post either kind. onCreate wires up the
 * drawer, the bottom navigation and the post buttons, and adds one drawer entry for each of the
 * user's events. onResume calls refreshSocialTable, which reads the feed once and rebuilds the
 * table rows. A photo post runs updatePhoto, then the image picker, then onActivityResult, then
 * setImageInfo, which uploads JPEG bytes to Storage and writes a feed record holding the download
 * URL. The User singleton supplies identity, colors and the current event, and the task flag stops
 * overlapping refreshes.
 */
package com.norlarel.app.ptwedding;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.CommentModel;
import com.norlarel.app.ptwedding.Models.Event;
import com.norlarel.app.ptwedding.Models.ImageModel;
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
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings("ALL")
public class SocialActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds a SocialTask reference; the task resets it to null when it finishes or is cancelled.
     */
    private SocialTask mTask = null;
    private BottomNavigationView bottomNavigationView;
    /**
     * Busy flag shared by refreshSocialTable and the post-comment handler. While it is true, both
     * return at once. refreshSocialTable clears it only inside its read callbacks, so it covers
     * the whole asynchronous database read.
     */
    private boolean task = false;
    DrawerLayout drawer;
    NavigationView navigation;
    /**
     * Root reference of the Realtime Database, set in onCreate. Every read and write here builds a
     * path from it, such as users/<uid>/<eventId>, events/<eventId>, guests/<eventId>/<familyId>
     * and comments/<eventId>.
     */
    private DatabaseReference mDatabase;
    /**
     * Full-screen backdrop that showProgress shows and hides together with the spinner.
     */
    private View mProgressBackground;
    private ProgressBar mProgressView;
    /**
     * Set to true when setImageInfo starts an upload. Set back to false when the upload fails, or
     * after the image record has been written.
     */
    boolean uploadImage = false;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_item_one) {
            drawer.closeDrawer(GravityCompat.START);
            Intent nextScreen = new Intent(getApplicationContext(), AdminActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(nextScreen);
        } else if (id == R.id.nav_item_two) {
            // This entry only closes the drawer, leaving the user on the current screen.
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_item_three) {

        } else if(id==R.id.nav_item_four) {
            drawer.closeDrawer(GravityCompat.START);

            Intent nextScreen = new Intent(getApplicationContext(), RegisterActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(nextScreen);
        } else if(id==R.id.nav_item_five) {
            drawer.closeDrawer(GravityCompat.START);

            // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps. The recipient
            // and the subject go in as extras.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"help@wedding-app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_help_email));
            // Without this check, startActivity would throw ActivityNotFoundException on a device
            // with no mail app.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if(id==R.id.nav_item_six) {
            drawer.closeDrawer(GravityCompat.START);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://wedding-app.example/tutorials"));
            startActivity(intent);
        } else if(id==R.id.nav_item_seven) {
            drawer.closeDrawer(GravityCompat.START);
            Intent nextScreen = new Intent(getApplicationContext(), HomeActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(nextScreen);
        } else if(id==R.id.nav_item_eight) {
            drawer.closeDrawer(GravityCompat.START);
            Intent nextScreen = new Intent(getApplicationContext(), VenueActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(nextScreen);
        } else if(id==R.id.nav_item_nine) {
            drawer.closeDrawer(GravityCompat.START);
            Intent nextScreen = new Intent(getApplicationContext(), UsActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(nextScreen);
        } else if(id==R.id.nav_item_ten) {
            drawer.closeDrawer(GravityCompat.START);
            // Starts a new instance of this same screen on top of the current one.
            Intent nextScreen = new Intent(getApplicationContext(), SocialActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(nextScreen);
        } else if(id==R.id.nav_item_eleven) {
            drawer.closeDrawer(GravityCompat.START);
            Intent nextScreen = new Intent(getApplicationContext(), RegistryActivity.class);
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(nextScreen);
        } else if(id==R.id.nav_item_sign_out) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

            builder.setCancelable(true);
            builder.setTitle(getString(R.string.sign_out_text));
            builder.setMessage(getString(R.string.home_signout_confirm));
            builder.setPositiveButton(
                    getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Clearing the preferences file, blanking the User id and current
                            // event, and signing out of FirebaseAuth together drop the local
                            // session. commit() writes synchronously, so the preferences are empty
                            // before the login screen starts.
                            SharedPreferences sharedpreferences = getSharedPreferences("ptwedding", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.clear();
                            editor.commit();

                            User.getInstance().setId("");
                            User.getInstance().setCurrentEvent("");

                            FirebaseAuth.getInstance().signOut();

                            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            // CLEAR_TOP and NEW_TASK, followed by finish(), remove this screen as
                            // well, so Back cannot return to it.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(loginIntent);
                            finish();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Event entries were added with id equal to index plus 1000, so subtracting 1000 gives
            // back the position in User.getEvents(). For example, id 1002 becomes events.get(2).
            int newId = id - 1000;

            String eventId = User.getInstance().getEvents().get(newId).getId();

            // Picking the event that is already current does nothing; the drawer is not even
            // closed. Otherwise three nested reads run in order: the user's role in that event,
            // then the event itself, then the RSVP record for non-admins who have a family id.
            if (!eventId.equals(User.getInstance().getEventId())) {
                mDatabase.child("users").child(User.getInstance().getId()).child(eventId).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The role is reset before the keys are scanned. A missing isAdmin
                                // or familyId key therefore leaves a non-admin with an empty
                                // family id instead of the previous event's values.
                                User.getInstance().setAdmin( false );
                                User.getInstance().setFamilyId("");

                                for ( DataSnapshot eventSnapshot: dataSnapshot.getChildren()) {
                                    String key = eventSnapshot.getKey();

                                    if( key.equalsIgnoreCase("isAdmin")) {
                                        boolean isAdmin = (boolean) eventSnapshot.getValue();

                                        User.getInstance().setAdmin( isAdmin );
                                    }
                                    if( key.equalsIgnoreCase("familyId")) {
                                        String fId = (String) eventSnapshot.getValue();

                                        User.getInstance().setFamilyId(fId);
                                    }
                                }

                                // The event read is nested inside the role callback, so isAdmin
                                // and familyId are already set when the branch below tests them.
                                mDatabase.child("events").child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Maps the event node onto Event. Its primary and
                                        // secondary values become the colors that onCreate and
                                        // refreshSocialTable parse.
                                        Event item = dataSnapshot.getValue(Event.class);

                                        User.getInstance().setPrimary(item.getPrimary());
                                        User.getInstance().setSecondary(item.getSecondary());

                                        // setup the addresses
                                        User.getInstance().setAddress(new Address());
                                        // Both address slots start as new, empty Address objects.
                                        // Screens reading them still get a non-null value when the
                                        // event has fewer than two non-hotel addresses.
                                        User.getInstance().setAddress2( new Address() );

                                        ArrayList<Address> temp = new ArrayList<Address>();
                                        // get the address and get the first two that are non-hotel ones
                                        for( DataSnapshot child : dataSnapshot.getChildren() ) {
                                            String key2 = child.getKey();

                                            if( key2.equalsIgnoreCase("addresses") ) {
                                                for( DataSnapshot stored : child.getChildren() ) {
                                                    // Each stored address gets its database key as its
                                                    // id.
                                                    Address addressItem = stored.getValue(Address.class);
                                                    addressItem.setId(stored.getKey());
                                                    temp.add(addressItem);
                                                }
                                                // Stops scanning the event's children once the
                                                // addresses node has been read.
                                                break;
                                            }
                                        }

                                        // found counts non-hotel addresses in stored order. The
                                        // first one goes to address, and every later one
                                        // overwrites address2. With non-hotel addresses A, B and
                                        // C, the result is address = A and address2 = C.
                                        int found = 0;

                                        for (int i = 0; i < temp.size(); i++) {
                                            Address addressItem = temp.get(i);

                                            if (!addressItem.isHotel()) {
                                                if (found == 0) {
                                                    User.getInstance().setAddress(addressItem);
                                                } else {
                                                    User.getInstance().setAddress2(addressItem);
                                                }
                                                found++;
                                            }
                                        }

                                        // set the current event so that we know what is displaying
                                        User.getInstance().setCurrentEvent(eventId);

                                        // Admins skip the guest lookup. Wedding RSVP is open, pool
                                        // RSVP is off, and the table number and reserved and max
                                        // counts are zeroed before HomeActivity restarts.
                                        if (User.getInstance().isAdmin()) {
                                            User.getInstance().setRSVPWedding(true);
                                            User.getInstance().setRSVPPool(false);
                                            User.getInstance().setTableNumber(0);
                                            User.getInstance().setRsvpWeddingReserved(0);
                                            User.getInstance().setRsvpWeddingMax(0);

                                            String colorHex = User.getInstance().getPrimary();
                                            Log.d( "com.bluepengin.app", "Coloris:" + colorHex );
                                            int color = Color.parseColor(colorHex);
                                            Intent reopen = new Intent(getApplicationContext(), HomeActivity.class);
                                            // The same restart appears in all three branches.
                                            // HomeActivity is started fresh with CLEAR_TOP and
                                            // NEW_TASK and this screen finishes, so Home rebuilds
                                            // from the new User state.
                                            reopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(reopen);
                                            finish();
                                        } else {
                                            // Only a user with a non-empty family id has RSVP data
                                            // read; every user is then sent to HomeActivity.
                                            if( User.getInstance().getFamilyId().length() > 0 ) {
                                                Log.d( "com.bluepenguin.app", "inside family before guests");
                                                // get the rsvp information
                                                mDatabase.child("guests").child(eventId).child( User.getInstance().getFamilyId() ).addListenerForSingleValueEvent(new ValueEventListener() {

                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // The RSVP stays open when the guest entry has no
                                                        // rsvpCompleted key.
                                                        boolean rsvpOpen = true;

                                                        // Both counts stay 0 when the guest record lacks the
                                                        // matching key.
                                                        long rsvpReserved = 0;
                                                        long rsvpTotal = 0;

                                                        for ( DataSnapshot eventSnapshot: dataSnapshot.getChildren()) {
                                                            String key = eventSnapshot.getKey();
                                                            if( key.equalsIgnoreCase("rsvpCompleted")) {
                                                                // the stored flag is the inverse of the open state
                                                                rsvpOpen = !(boolean) eventSnapshot.getValue();
                                                            }
                                                            if( key.equalsIgnoreCase("rsvpTotal")) {
                                                                // The value goes through toString and parseInt, so a
                                                                // stored Long 4 and a stored string "4" both give 4.
                                                                // Text that is not an integer throws
                                                                // NumberFormatException inside the callback.
                                                                rsvpTotal = Integer.parseInt( eventSnapshot.getValue().toString() );
                                                            }
                                                            if( key.equalsIgnoreCase( "rsvpReserved") ) {
                                                                rsvpReserved = Integer.parseInt( eventSnapshot.getValue().toString() );
                                                            }
                                                        }

                                                        // Only the wedding RSVP state and its two counts are
                                                        // written on this path. Pool RSVP and the table
                                                        // number keep whatever User already held.
                                                        User.getInstance().setRSVPWedding(rsvpOpen);
                                                        User.getInstance().setRsvpWeddingReserved(rsvpReserved);
                                                        User.getInstance().setRsvpWeddingMax(rsvpTotal);

                                                        Intent refresh = new Intent( getApplicationContext(), HomeActivity.class );
                                                        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(refresh);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                        // When the guests read is cancelled, it is only
                                                        // logged. User already points to the new event, but
                                                        // HomeActivity is not restarted.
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
                                        // When the event read is cancelled, it is only logged. The
                                        // role fields have changed, but the current event and the
                                        // addresses have not.
                                        Log.d("com.codingpenguins.app", databaseError.toException().toString());
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                            }
                        }
                );
                // The drawer closes as soon as the first read is queued, without waiting for any
                // callback.
                drawer.closeDrawer(GravityCompat.START);
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);

        drawer = findViewById(R.id.drawer_layout_social);
        navigation = findViewById(R.id.navigation_social);

        ImageView imageView = findViewById(R.id.admin_view_user);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile image opens the drawer from the left edge.
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        mDatabase = FirebaseDatabase.getInstance().getReference();

        mProgressView = findViewById(R.id.social_loading_progress);
        mProgressBackground = findViewById(R.id.social_loading_background);

        // Read once and parsed below with Color.parseColor, which accepts forms such as "#RRGGBB"
        // and throws IllegalArgumentException on a string it cannot parse.
        String colorHex = User.getInstance().getPrimary();

        Button socialPostCommentButton = findViewById(R.id.socialPostComment);
        socialPostCommentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText socialComment = findViewById(R.id.socialComment);
                String comment = socialComment.getText().toString().trim();

                // A comment that is empty or only whitespace after trim shows an error dialog, and
                // nothing is written.
                if( comment.length() == 0 ) {
                    showDialog(getString(R.string.error_default_title), getString(R.string.home_error_comment));
                    return;
                }

                // Ignores the tap while a feed refresh holds the busy flag.
                if( task ) {
                    return;
                }

                task = true;

                showProgress(true);

                long nowTime = System.currentTimeMillis();
                // posted is stored in whole seconds, so 12,345,678 ms becomes 12,345. Image
                // records use the same unit, so the two kinds order together.
                long myTime = (nowTime / 1000L);

                CommentModel commentObj = new CommentModel( User.getInstance().getId(), "comment", comment, User.getInstance().getFirstName(), User.getInstance().getLastName(), myTime );
                // push() creates a new child key under the event's comments, so each post is a
                // separate record. updateChildren is not awaited, so the success dialog appears
                // before the server confirms the write.
                mDatabase.child("comments").child( User.getInstance().getEventId() ).push().updateChildren(commentObj.toMap());

                // Closing this dialog runs refreshSocialTable, which is how the new comment
                // appears in the table.
                showDialog(getString(R.string.success), getString(R.string.social_comment_success));
                socialComment.setText("");

                // Cleared in the same click, because nothing above waits on a callback.
                task = false;
            }
        });

        Button socialPostPhotoButton = findViewById(R.id.socialPostPhoto);
        socialPostPhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updatePhoto();
            }
        });

        // set the color
        int color = Color.parseColor( colorHex );
        // Both post buttons use the event's primary color.
        socialPostCommentButton.setBackgroundColor( color );
        socialPostPhotoButton.setBackgroundColor( color );

        // Setup Bottom Navigation
        bottomNavigationView = findViewById(R.id.social_bottom_navigation);
        Menu menu = bottomNavigationView.getMenu();
        // Index 3 is the fourth bottom tab, which belongs to this screen. onRestart and onResume
        // check it again, because another screen's selection can change it.
        MenuItem menuItem = menu.getItem(3);

        menuItem.setChecked(true);

        // With no registries, the Registry tab is removed entirely, so the case for it below can
        // only run when registries exist.
        if( User.getInstance().getRegistries().size() == 0 ) {
            bottomNavigationView.getMenu().findItem(R.id.action_registry).setEnabled(false);
            bottomNavigationView.getMenu().removeItem(R.id.action_registry);
        }

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch( item.getItemId() ) {
                    case R.id.action_home:
                        Intent nextScreen = new Intent(getApplicationContext(), HomeActivity.class);
                        nextScreen.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(nextScreen);
                        break;
                    case R.id.action_us:
                        Intent nextScreen2 = new Intent(getApplicationContext(), UsActivity.class);
                        nextScreen2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(nextScreen2);
                        break;
                    case R.id.action_venue:
                        Intent nextScreen3 = new Intent(getApplicationContext(), VenueActivity.class);
                        nextScreen3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(nextScreen3);
                        break;
                    case R.id.action_registry:
                        Intent nextScreen4 = new Intent(getApplicationContext(), RegistryActivity.class);
                        nextScreen4.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(nextScreen4);

                        break;
                }

                // Returning true shows the tapped tab as selected while the other screen starts.
                return true;
            }
        });

        // The activity itself receives drawer taps through onNavigationItemSelected.
        navigation.setNavigationItemSelectedListener(this);

        Menu menuNav = navigation.getMenu();

        // add a drawer entry for each of the user's events
        for( int i = 0; i < User.getInstance().getEvents().size(); i++) {
            // A copy of i that the callback can capture, because anonymous classes may only use
            // effectively final locals.
            int currentLoc = i;
            UserEvent myEvent = User.getInstance().getEvents().get(i);

            // Each event is read separately, and the callbacks can finish in any order. Drawer
            // entries are appended in arrival order, but each keeps id 1000 plus its own index, so
            // taps still map to the right event.
            mDatabase.child( "events").child( myEvent.getId() ).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Missing keys stay empty. Type T, bride X and groom Y give "T: X & Y";
                    // without a groom the label is "T: X".
                    String eType = "";
                    String bName = "";
                    String gName = "";
                    boolean registries = false;

                    for ( DataSnapshot eventSnapshot: dataSnapshot.getChildren()) {
                        String key = eventSnapshot.getKey();
                        if( key.equalsIgnoreCase("type")) {
                            eType = (String)eventSnapshot.getValue();
                        } else if( key.equalsIgnoreCase( "bride") ) {
                            bName = (String)eventSnapshot.getValue();
                        } else if( key.equalsIgnoreCase( "groom") ) {
                            gName = (String)eventSnapshot.getValue();
                        } else if( key.equalsIgnoreCase( "registries" ) ) {
                            registries = true;
                        }
                    }

                    String elemText = eType + ": " + bName;

                    if( gName.length() > 0 ) {
                        elemText = elemText + " & " + gName;
                    }
                    // if not an admin then remove
                    if( !User.getInstance().isAdmin() ) {
                        // Runs in every event callback. Once the admin entry is gone, later passes
                        // find nothing to remove.
                        for ( int i = 0; i < menuNav.size(); i++) {
                            MenuItem aMenuItem = menuNav.getItem(i);

                            if (aMenuItem.getItemId() == R.id.nav_item_one) {
                                menuNav.removeItem(aMenuItem.getItemId());
                            }
                        }
                    }

                    // if no registries then remove
                    if( !registries && dataSnapshot.getKey().equals(User.getInstance().getEventId()) ) {
                        // The registry entry is removed when the current event has no
                        // registries key.
                        for ( int i = 0; i < menuNav.size(); i++) {
                            MenuItem aMenuItem = menuNav.getItem(i);
                            if (aMenuItem.getItemId() == R.id.nav_item_eleven) {
                                menuNav.removeItem(aMenuItem.getItemId());
                            }
                        }
                    }

                    // item ids from 1000 up map back to the event index
                    int itemId = currentLoc + 1000;
                    // Appended at the end of the drawer menu with Menu.NONE for group and order.
                    menuNav.add(Menu.NONE, itemId, Menu.NONE, elemText);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.d("com.codingpenguins.app", databaseError.toException().toString());
                }
            });
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // When BACK BUTTON is pressed, the activity on the stack is restarted
        bottomNavigationView.getMenu().getItem(3).setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSocialTable();

        bottomNavigationView.getMenu().getItem(3).setChecked(true);
    }

    /**
     * Empties the table and reads the event's comments once, ordered by posted. Each record
     * becomes a row according to its type: "comment", "instagram" or "image". Other types add
     * nothing. The task flag keeps a second call from starting until the read's callback clears
     * it.
     */
    public void refreshSocialTable() {
        if( task ) {
            return;
        }
        task = true;
        showProgress(true);
        // remove all rows from the table (empty it)
        TableLayout socialTable = findViewById(R.id.socialTable);
        // The table is emptied before the read starts, so it stays blank under the spinner until
        // the rows arrive.
        socialTable.removeAllViews();

        // These two colors go into the font tags of text comments: the primary color for the
        // author and the secondary color for the text.
        String colorHex = User.getInstance().getPrimary();
        String colorDarkHex = User.getInstance().getSecondary();

        final FirebaseStorage storage = FirebaseStorage.getInstance();

        // orderByChild("posted") returns the children in ascending posted order, so the oldest
        // post ends up at the top of the table.
        mDatabase.child("comments").child(User.getInstance().getEventId()).orderByChild("posted").addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<CommentModel> commentModels = new ArrayList<CommentModel>();

                long count = dataSnapshot.getChildrenCount();
                int myCount = 0;

                for ( DataSnapshot children : dataSnapshot.getChildren()) {
                    if( myCount < count ) {
                        // Each record is read as a raw map. The database returns whole numbers as
                        // Long, which is why posted is cast to long. Text comments carry no
                        // imageUrl, so that value is null for them.
                        Map<String, Object> map = (Map<String, Object>) children.getValue();

                        String user = (String)map.get("user");
                        String type = (String)map.get("type");
                        String comment = (String)map.get("comment");
                        String first_name = (String)map.get("first_name");
                        String last_name = (String)map.get("last_name");
                        long posted = (long)map.get( "posted");
                        String imageUrl = (String)map.get( "imageUrl");

                        CommentModel commentModel = new CommentModel( user, type, comment, first_name, last_name, posted, imageUrl );
                        commentModels.add( commentModel );
                        myCount++;
                    } else {
                        break;
                    }
                }

                for( int i = 0; i < commentModels.size(); i++) {
                    CommentModel currComment = commentModels.get(i);

                    if( currComment.getType().equalsIgnoreCase("comment")) {
                        TableLayout socialTable = findViewById(R.id.socialTable);

                        String first_name = currComment.getFirstName();
                        String last_name = currComment.getLastName();

                        String all_name = first_name + " " + last_name;

                        // A record with neither name stored is labelled with the admin string.
                        if( first_name == null && last_name == null ) {
                            all_name = getString(R.string.admin);
                        }

                        // Name and comment are HTML-escaped before going inside the font tags, so
                        // a comment containing "<b>" appears as those characters rather than as
                        // bold text.
                        String text = "<font color='" + colorHex + "'>" + TextUtils.htmlEncode(all_name) + " " + getString(R.string.said) + ":</font> <font color='" + colorDarkHex + "'>" + TextUtils.htmlEncode(String.valueOf(currComment.getComment())) + "</font>";

                        // dynamically generated table row
                        TableRow commentRow = (TableRow) getLayoutInflater().inflate(R.layout.social_comment_table_row, null);

                        // Now we need to update it with the proper information
                        TextView commentTV = commentRow.findViewWithTag("social_comment");

                        // On API 24 and later, the two-argument fromHtml with the legacy mode is
                        // used. Older devices use the single-argument form, which is the only one
                        // they have.
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                            commentTV.setText( Html.fromHtml( text, Html.FROM_HTML_MODE_LEGACY ) );
                        } else {
                            commentTV.setText( Html.fromHtml( text ) );
                        }

                        // Add it to the table
                        socialTable.addView(commentRow);
                    } else if( currComment.getType().equalsIgnoreCase("instagram")) {
                        // An instagram row gets only its text. Its image view is left as the
                        // layout defines it.
                        TableLayout socialTable = findViewById(R.id.socialTable);
                        // dynamically generated table row
                        TableRow instagramRow = (TableRow) getLayoutInflater().inflate(R.layout.social_instagram_table_row, null);

                        // Now we need to update it with the proper information
                        final ImageView imageTV = instagramRow.findViewWithTag("social_instagram_image");
                        TextView commentTV = instagramRow.findViewWithTag("social_instagram_comment");
                        commentTV.setText(currComment.getComment());

                        // Add it to the table
                        socialTable.addView(instagramRow);
                    } else if( currComment.getType().equalsIgnoreCase("image")) {
                        String name = currComment.getFirstName() + " " + currComment.getLastName();

                        TableLayout socialTable = findViewById(R.id.socialTable);
                        // dynamically generated table row
                        TableRow instagramRow = (TableRow) getLayoutInflater().inflate(R.layout.social_instagram_table_row, null);

                        // Now we need to update it with the proper information
                        final ImageView imageTV = instagramRow.findViewWithTag("social_instagram_image");
                        TextView commentTV = instagramRow.findViewWithTag("social_instagram_comment");

                        // The caption reads "name said: text" when there is non-blank text, and
                        // "posted by name" when there is not.
                        if( currComment.getComment().trim().length() > 0 ) {
                            commentTV.setText(name + " " + getString(R.string.said) + ": " + currComment.getComment());
                        } else {
                            commentTV.setText(getString(R.string.social_posted_by) + " " + name);
                        }

                        // getReferenceFromUrl turns the stored download URL back into a Storage
                        // reference.
                        StorageReference storageRef = storage.getReferenceFromUrl( currComment.getImage() );

                        // The download is capped at 50*1024*1024 = 52,428,800 bytes. Larger files,
                        // and any other failure, reach the failure listener, which only logs, so
                        // the image view never gets a bitmap.
                        storageRef.getBytes(50*1024*1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length );

                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                // Sets the view's minimum size to the full display in pixels
                                // before the bitmap is attached.
                                imageTV.setMinimumHeight( displayMetrics.heightPixels );
                                imageTV.setMinimumWidth( displayMetrics.widthPixels );

                                imageTV.setImageBitmap( bitmap );
                                imageTV.setVisibility( View.VISIBLE );
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                Log.d( "dev.2", "error here" );
                            }
                        });

                        // Add it to the table
                        socialTable.addView(instagramRow);
                    }
                }
                // The busy flag is cleared here, after every row has been added, or when the read
                // is cancelled.
                showProgress(false);
                task = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("com.codingpenguins.app", databaseError.toException().toString());
                // A cancelled read also hides the spinner and releases the busy flag, so a later
                // refresh can run.
                showProgress(false);
                task = false;
            }
        });
    }

    /**
     * Tints the spinner white each time it is called, then shows or hides the spinner and its
     * backdrop together.
     */
    private void showProgress(boolean show) {
        mProgressView.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);

        mProgressView.setVisibility( show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility( show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a dialog whose single Close button also reloads the feed. Every success or error
     * dialog raised through here therefore triggers refreshSocialTable when dismissed.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage(message);

        builder.setTitle(title);

        // Set up the buttons
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refreshSocialTable();
            }
        });
        builder.show();
    }

    private void updatePhoto() {
        // Storage read and write permissions are asked for together.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(this, perms)) {
            // Have permission, pick an image
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 1 is the only code that onActivityResult handles.
            startActivityForResult(intent, 1);
        } else {
            // Ask for the storage permissions. Before Q the picked file is read from its path,
            // which needs them, so there the picker waits for the next tap.
            EasyPermissions.requestPermissions(this, "Access for storage", 101, perms);
            // On Q and later the picker opens right after the permission request, without waiting
            // for the answer, because that path reads the image through a content descriptor.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Uploads JPEG bytes to Storage at <eventId>/<millis>. On success it asks for the download URL
     * and writes an "image" record to the event's comments. The record's caption is whatever text
     * is in the comment box at that moment, and the box is not cleared afterwards.
     */
    private void setImageInfo(byte [] data) {
        uploadImage = true;

        final String albumLoc = User.getInstance().getEventId();

        final long unixTime = System.currentTimeMillis();

        // The object name is the millisecond timestamp as a string, so 12345678 gives "12345678".
        // Two uploads to the same event in the same millisecond would use the same name.
        final String primaryName = "" + unixTime;

        // Create file metadata including the content type
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpg")
                .build();

        final FirebaseStorage storage = FirebaseStorage.getInstance();

        final StorageReference storageRef = storage.getReference();

        // putBytes sends the whole array in one upload, with the metadata built above.
        UploadTask uploadTask = storageRef.child( albumLoc ).child( primaryName ).putBytes( data, metadata );

        // Listen for errors and completion of the upload.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("app.bluepenguin.special", exception.getMessage());
                // On an upload failure only the flag is reset and the message logged. The user
                // sees no dialog.
                uploadImage = false;
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess( UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is requested only after the upload succeeds, because the object
                // does not exist before then.
                storageRef.child( albumLoc ).child( primaryName ).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess( Uri uri) {
                        String photoUrl = uri.toString();

                        Log.d( "dev.codingpenguins.app", "Image:" + photoUrl );

                        EditText socialComment = findViewById(R.id.socialComment);
                        String comment = socialComment.getText().toString().trim();

                        // Dividing by 1000 stores posted in seconds, the same unit as text
                        // comments, so photos sort among them by time.
                        ImageModel imageModel = new ImageModel( User.getInstance().getId(), "image", comment, User.getInstance().getFirstName(), User.getInstance().getLastName(), (unixTime / 1000L), photoUrl);
                        mDatabase.child("comments").child( User.getInstance().getEventId() ).push().updateChildren(imageModel.toMap());

                        // As with text comments, closing this dialog refreshes the table, which
                        // shows the new photo.
                        showDialog(getString(R.string.success), getString(R.string.social_photo_success) );
                        showProgress(false);
                        uploadImage = false;
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (returnIntent != null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        Uri uri = returnIntent.getData();

                        try {
                            // try-with-resources closes the descriptor even if decoding or
                            // compression fails.
                            try ( ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor( uri, "r") ) {
                                if( pfd != null ) {
                                    FileDescriptor fd = pfd.getFileDescriptor();

                                    Bitmap image = BitmapFactory.decodeFileDescriptor( fd );

                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // Compress the bitmap
                                    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                                    byte [] data = baos.toByteArray();

                                    // now set the image
                                    setImageInfo(data);
                                }
                            }
                        } catch (IOException e) {
                            // An IOException from opening the URI is only logged, and no upload
                            // starts.
                            Log.d( "dev.2", e.getMessage() );
                        }
                    } else {
                        Uri uri = returnIntent.getData();

                        // Before Q, the picked URI is resolved to a file path through the DATA
                        // column and then decoded from that path. Reading the path needs the
                        // storage permission that updatePhoto requests.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        // The cursor is closed once the path has been read, before decoding
                        // starts.
                        cursor.close();

                        Bitmap image = BitmapFactory.decodeFile(picturePath);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Compress the bitmap
                        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                        byte [] data = baos.toByteArray();

                        // now set the image
                        setImageInfo( data );
                    }
                }
            }
        }
    }

    /**
     * Calls User.getSocials on a background thread, then in onPostExecute builds rows from
     * User.getSocialsList on the UI thread. Only "comment" and "instagram" entries get rows. On
     * failure it shows a network dialog for error value 9 and a general error dialog for any other
     * value.
     */
    public class SocialTask extends AsyncTask<Void, Void, Boolean> {

        SocialTask() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return User.getInstance().getSocials();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Clears the reference and the spinner before any rows are built, whatever the result.
            mTask = null;
            showProgress(false);

            if (success) {
                ArrayList<Social> mySocial = User.getInstance().getSocialsList();

                for( int i = 0; i < mySocial.size(); i++) {
                    Social currComment = mySocial.get(i);

                    if( currComment.getType().equalsIgnoreCase("comment")) {
                        TableLayout socialTable = findViewById(R.id.socialTable);

                        // Prints the name prefix in a fixed color rather than the event colors
                        // that refreshSocialTable uses.
                        String text = "<font color='#990000'>" + currComment.getFirstName() + " " +currComment.getLastName() + " " + getString(R.string.said) + ":</font> " + currComment.getComment();

                        // dynamically generated table row
                        TableRow commentRow = (TableRow) getLayoutInflater().inflate(R.layout.social_comment_table_row, null);

                        // Now we need to update it with the proper information
                        TextView commentTV = commentRow.findViewWithTag("social_comment");
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                            commentTV.setText( Html.fromHtml( text, Html.FROM_HTML_MODE_LEGACY ) );
                        } else {
                            commentTV.setText( Html.fromHtml( text ) );
                        }

                        // Add it to the table
                        socialTable.addView(commentRow);
                    } else if( currComment.getType().equalsIgnoreCase("instagram")) {
                        TableLayout socialTable = findViewById(R.id.socialTable);
                        // dynamically generated table row
                        TableRow instagramRow = (TableRow) getLayoutInflater().inflate(R.layout.social_instagram_table_row, null);

                        // Now we need to update it with the proper information
                        ImageView imageTV = instagramRow.findViewWithTag("social_instagram_image");
                        TextView commentTV = instagramRow.findViewWithTag("social_instagram_comment");
                        commentTV.setText(currComment.getComment());

                        // Add it to the table
                        socialTable.addView(instagramRow);
                    }
                }
            } else {
                long errorVal = User.getInstance().getErrorValue();

                // Error value 9 from User selects the network-error dialog; any other value gets
                // the default error dialog.
                if ( errorVal == 9 ) {
                    showDialog(getString(R.string.error_network_error_title), getString(R.string.error_network_error_message));
                } else {
                    showDialog(getString(R.string.error_default_title), getString(R.string.error_default));
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only clears its reference and the spinner, and no rows are added.
            mTask = null;
            showProgress(false);
        }
    }
}
