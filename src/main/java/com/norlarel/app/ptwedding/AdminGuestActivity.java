/*
 * Lists every family of the current event from guests/<eventId> in the Firebase Realtime Database,
 * and lets the admin add, edit or delete families. onCreate wires the add and home buttons, calls
 * loadGuests and then passes this activity to the User singleton. loadGuests reads the event once
 * and rebuilds the table: for each family it adds one row per member name, followed by a summary
 * row tagged with the family key. The summary row's edit action stores that key as the editing
 * family id before opening AdminFamilyActivity, and its trash action deletes the family after
 * confirmation.
 */
package com.norlarel.app.ptwedding;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlarel.app.ptwedding.Models.Person;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;
import java.util.Map;

public class AdminGuestActivity extends AppCompatActivity {

    private View mProgressBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_view_guest);

        mProgressBackground = findViewById(R.id.admin_view_guest_loading_background);
        mProgressBackground.setVisibility(View.GONE);

        int primaryColor = Color.parseColor(User.getInstance().getPrimary());

        //Add Guests
        Button add_button = findViewById(R.id.admin_guests_add);
        add_button.setBackgroundColor(primaryColor);

        add_button.setOnClickListener( new View.OnClickListener() {

            // Opens AdminFamilyActivity without setting an editing id, so that screen shows an
            // empty form only while the id is empty.
            public void onClick(View v) {
                // Go to the next activity
                Intent intent = new Intent(getApplicationContext(), AdminFamilyActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        //Add Home
        Button home_button = findViewById(R.id.admin_guests_home);
        home_button.setBackgroundColor(primaryColor);

        home_button.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {
                // Return to the admin main screen
                User.getInstance().refreshAdminMainActivity();
                finish();
            }
        });

        loadGuests();

        // loadGuests only starts an asynchronous read, so the table fills after onCreate returns.
        User.getInstance().setAdminGuestActivity(this);
    }

    /**
     * Each result clears the table before rebuilding it, so calling this again replaces the rows
     * instead of adding duplicates.
     */
    public void loadGuests() {

        Log.d("com.bluepengin.app", "Admin Guest Activity Restart");

        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("guests").child(User.getInstance().getEventId()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final TableLayout socialTable = findViewById(R.id.socialTable);
                socialTable.removeAllViews();

                // The loop runs once per child and takes exactly one element from the iterator on
                // each pass.
                long cnt = dataSnapshot.getChildrenCount();

                Iterator<DataSnapshot> dataIter = dataSnapshot.getChildren().iterator();

                // Loop through all the families of the event
                for (int n = 0; n < cnt; ++n) {
                    DataSnapshot guestSnapshot = dataIter.next();
                    String guestId = guestSnapshot.getKey();

                    Log.d("com.bluepenguin.app", "Guest Family ID:" + guestId);

                    // Children with these rsvp names directly under the event node are not
                    // families and get no rows.
                    if (guestId.equals("rsvpCompleted") || guestId.equals("rsvpReserved") || guestId.equals("rsvpTotal") ) {
                        continue;
                    }

                    // Map to detect the guest detail
                    Map family = (Map) guestSnapshot.getValue();

                    Log.d("com.bluepenguin.app", User.getInstance().getEventId());
                    Log.d("com.bluepenguin.app", family.toString());

                    // Loop through Map to get the detail for the family members
                        int rsvpReserved = 0;
                        int rsvpTotal = 0;
                        boolean rsvpCompleted = false;

                        int rowCount = 0;

                        Iterator iterator = family.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry mentry = (Map.Entry) iterator.next();

                            System.out.println(mentry.getKey() + " :=: " + mentry.getValue());

                            //rsvpReserved
                            if (mentry.getKey().equals("rsvpReserved") || mentry.getKey().equals("rsvpTotal") || mentry.getKey().equals("rsvpCompleted")) {

                                if (mentry.getKey().equals("rsvpReserved")) {
                                    // Stored whole numbers come back as Long; toString followed by
                                    // parseInt converts them to int.
                                    rsvpReserved = Integer.parseInt(mentry.getValue().toString());
                                } else if (mentry.getKey().equals("rsvpTotal")) {
                                    rsvpTotal = Integer.parseInt(mentry.getValue().toString());
                                } else if (mentry.getKey().equals("rsvpCompleted")) {
                                    rsvpCompleted = mentry.getValue().toString().equals("true");
                                }

                            } else {
                                Map personDB = (Map) mentry.getValue();
                                Person model = new Person((String) personDB.get("firstName"), (String) personDB.get("lastName"));

                                TableRow tr = (TableRow) getLayoutInflater().inflate(
                                        R.layout.admin_guest_view_row, null );
                                TextView attendeeText = tr.findViewWithTag("admin_guest_full");
                                attendeeText.setText(model.getFirstName() + " " + model.getLastName());

                                socialTable.addView(tr);

                                rowCount++;
                            }

                            // Removes each processed entry from the map taken from the snapshot,
                            // so the map is empty after the loop.
                            iterator.remove();
                        }

                        // A family with no member entries gets no summary row, so it has no edit
                        // or delete action on this screen.
                        if (rowCount > 0) {

                            final String familyKey = guestId;
                            TableRow tr = (TableRow) getLayoutInflater().inflate(
                                    R.layout.admin_guest_view_family, null);
                            // The non-empty family key tag marks where a family's block ends; the
                            // delete loop stops at the next such tag above.
                            tr.setTag(familyKey);

                            TextView rsvpText = tr.findViewWithTag("admin_row_view_rsvp_text");
                            rsvpText.setText(getString(R.string.rsvp) + ": " + rsvpReserved + " " + getString(R.string.out_of) + " " + rsvpTotal);

                            TextView edit = tr.findViewWithTag("admin_edit_family");

                            edit.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // Go to the next activity
                                    User.getInstance().setEditingFamilyId(familyKey);

                                    Intent intent = new Intent(getApplicationContext(), AdminFamilyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                }
                            });

                            final ImageView trash = tr.findViewWithTag("admin_row_view_trash");

                            trash.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    // The index is taken when the trash icon is tapped. The icon's
                                    // grandparent must be the summary row that sits directly in
                                    // socialTable.
                                    final int rowIndex = socialTable.indexOfChild( (View) v.getParent().getParent() );

                                    AlertDialog.Builder alert = new AlertDialog.Builder(AdminGuestActivity.this, R.style.MyDialogTheme);
                                    alert.setCancelable(true);
                                    alert.setTitle(getString(R.string.confirm));
                                    alert.setMessage(getString(R.string.admin_family_delete_confirmation));
                                    alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            socialTable.removeViewAt(rowIndex);

                                            // now loop through detail rows since there is no cascade
                                            for (int skipCount = 1; socialTable.getChildAt(rowIndex - skipCount) != null
                                                    && (socialTable.getChildAt(rowIndex - skipCount).getTag() == null
                                                    || socialTable.getChildAt(rowIndex - skipCount).getTag().toString().length() == 0); skipCount++) {
                                                socialTable.removeViewAt(rowIndex - skipCount);
                                            }

                                            // Deleting the family node also removes all its
                                            // members and rsvp fields in the database.
                                            mDatabase.child("guests").child(User.getInstance().getEventId()).child(familyKey).setValue(null);
                                        }
                                    });
                                    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.create().show();
                                }
                            });

                            socialTable.addView(tr);
                        }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logs on failure; the table keeps whatever rows it already had.
                Log.d("com.bluepenguin.app", databaseError.toException().toString());
            }
        });
    }
}
