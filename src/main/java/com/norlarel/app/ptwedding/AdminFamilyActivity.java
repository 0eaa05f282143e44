/*
 * Adds a new family of guests to the current event, or edits an existing one, under
 * guests/<eventId>/<familyId> in the Firebase Realtime Database. When the User singleton holds a
 * non-empty editing family id, onCreate reads that family once and fills the ticket fields and one
 * row per member; otherwise the form starts empty. addDefaultRows keeps one blank member row that
 * grows the table as it is filled, and the guestCount field tells which row is the growing one.
 * Both save buttons run the same checks and writes. The next button then resets the form for
 * another family, while the home button, or any save while editing, clears the editing id and
 * closes the screen. A global layout listener hides the footer while the soft keyboard is open.
 */
package com.norlarel.app.ptwedding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norlarel.app.ptwedding.Models.Person;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdminFamilyActivity extends AppCompatActivity {

    /**
     * Total tickets for the family, saved as rsvpTotal; the blank-row watchers also overwrite it
     * with the running member count.
     */
    EditText ticketsFamilyET;
    /**
     * Confirmed tickets, saved as rsvpReserved; no check compares it with the total or the member
     * count.
     */
    EditText ticketsConfirmedET;

    /**
     * Footer container that displayFooterItems hides along with the ticket fields and buttons
     * while the keyboard is open.
     */
    LinearLayout newFamilyfooter;

    private ProgressBar mProgressView;
    private View mProgressBackground;

    /**
     * Number of member rows above the growing blank row; only the row whose tag equals this value
     * adds a new blank row once both of its names are filled. The save handlers declare a local of
     * the same name for validation, which is why the reset after a save writes through
     * AdminFamilyActivity.this.
     */
    public int guestCount = 0;

    /** The edited family's rsvpCompleted value, written back on save; null for a new family. */
    private Object rsvpCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_new_family);

        mProgressView = findViewById(R.id.admin_new_family_loading_progress);
        mProgressBackground = findViewById(R.id.admin_new_family_loading_background);

        newFamilyfooter = findViewById(R.id.newFamilyfooter);
        ticketsFamilyET = findViewById(R.id.ticketsFamilyTE);
        ticketsConfirmedET = findViewById(R.id.ticketsConfirmedTE);

        // getPrimary must return a string that Color.parseColor accepts, such as a #RRGGBB hex
        // colour; otherwise parseColor throws IllegalArgumentException.
        int primaryColor = Color.parseColor(User.getInstance().getPrimary());

        final TableLayout familyMembers = findViewById(R.id.familyMembers);
        // Clears any rows the layout declares, so the table holds only rows added by this class
        // and the row-reading loops find the expected structure.
        familyMembers.removeAllViews();

        guestCount = 0;

        //Add Guests From DB
        Button add_home_button = findViewById(R.id.admin_guests_add_home);
        add_home_button.setBackgroundColor(primaryColor);

        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        // An empty editing id means a new family; any other value names the family node to load
        // here and to overwrite on save.
        if (User.getInstance().getEditingFamilyId().length() > 0) {
            // In edit mode the home button starts hidden and is relabelled Update;
            // displayFooterItems(true) makes it visible again on a later layout pass with the
            // keyboard closed.
            add_home_button.setVisibility(View.GONE);
            add_home_button.setText(R.string.update);
            showProgress(true);

            // Reads the family once. Each key of the family map is either one of the three rsvp
            // fields or a member id whose value is a map holding firstName and lastName.
            mDatabase.child("guests").child(User.getInstance().getEventId()).child(User.getInstance().getEditingFamilyId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The cast assumes the family node exists and holds children, so that getValue
                    // returns a Map.
                    Set set = ((Map) dataSnapshot.getValue()).entrySet();
                    Iterator iterator = set.iterator();

                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();

                        String entryName = mentry.getKey().toString();

                        if (entryName.equals("rsvpReserved") || entryName.equals("rsvpTotal")) {

                            // Firebase returns stored whole numbers as Long, so toString followed
                            // by parseInt turns a stored 4 back into the int 4.
                            int totalValue = Integer.parseInt(mentry.getValue().toString());

                            if (entryName.equals("rsvpTotal")) {
                                ticketsFamilyET.setText("" + totalValue);
                            } else if (entryName.equals("rsvpReserved")) {
                                ticketsConfirmedET.setText("" + totalValue);
                            }

                        } else if (entryName.equals("rsvpCompleted")) {
                            rsvpCompleted = mentry.getValue();
                        } else {
                            // Every other key is taken as a member. Loaded rows get no text
                            // watchers, so editing them never adds rows, and their trash icon is
                            // hidden.
                            Map personDB = (Map) mentry.getValue();
                            Person model = new Person((String) personDB.get("firstName"), (String) personDB.get("lastName"));

                            TableLayout membersTable = findViewById(R.id.familyMembers);

                            TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.admin_family_table_row, null);
                            EditText firstName = tr.findViewWithTag("admin_family_first_name");
                            EditText lastName = tr.findViewWithTag("admin_family_last_name");
                            ImageView trash = tr.findViewWithTag("admin_family_trash");
                            // Loaded rows are tagged 0, 1, 2, … in read order, and guestCount ends
                            // at the member count.
                            tr.setTag(guestCount);

                            firstName.setText(model.getFirstName());
                            lastName.setText(model.getLastName());
                            trash.setVisibility(View.INVISIBLE);

                            membersTable.addView(tr);

                            guestCount++;
                        }
                    }

                    // The blank row was added before the members were read; it takes the next
                    // tag so that filling it adds another row.
                    familyMembers.getChildAt(0).setTag(guestCount);
                    showProgress(false);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On failure the spinner is removed and a toast shown; the form keeps only the
                    // blank row and empty ticket fields.
                    Log.d("com.bluepenguin.app", databaseError.toException().toString());
                    showProgress(false);
                    Toast.makeText(getApplicationContext(), getString(R.string.error_default), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Appends the blank input row with tag 0. In edit mode this runs before the read callback
        // arrives, so the blank row is child 0 and the loaded members follow it.
        addDefaultRows();

        //On Add Next Listener
        Button add_button = findViewById(R.id.admin_add_next_guests);
        add_button.setBackgroundColor(primaryColor);

        final Context ctx = getApplicationContext();

        // Saves the family. For a new family it then clears the form for the next one; while
        // editing it also clears the editing id and closes the screen.
        add_button.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                // Both ticket fields must hold an integer; otherwise nothing is saved.
                int totalTickets;
                int confirmedTickets;
                try {
                    totalTickets = Integer.parseInt(ticketsFamilyET.getText().toString());
                    confirmedTickets = Integer.parseInt(ticketsConfirmedET.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ctx, getString(R.string.register_rsvp_invalid_tickets), Toast.LENGTH_LONG).show();
                    return;
                }

                int guestCount = 0;

                // Each row must hold a LinearLayout whose first two children are the first-name
                // and last-name EditTexts; getChildAt returns null past the end, so a row with
                // fewer children is skipped.
                for (int i = 0; i < familyMembers.getChildCount(); i++) {
                    TableRow row = (TableRow) familyMembers.getChildAt(i);
                    LinearLayout rowLayout = (LinearLayout) row.getChildAt(0);

                    EditText firstName = (EditText) rowLayout.getChildAt(0);
                    EditText lastName = (EditText) rowLayout.getChildAt(1);

                    if (firstName != null && lastName != null) {
                        String firstNameText = firstName.getText().toString().trim();
                        String lastNameText = lastName.getText().toString().trim();

                        // A row counts toward the checks below if either name is filled. The save
                        // loop further down only writes rows that have both names, so a row with
                        // one name stops the save.
                        if (firstNameText.length() > 0 || lastNameText.length() > 0) {
                            guestCount++;
                        }
                        if ((firstNameText.length() > 0) != (lastNameText.length() > 0)) {
                            Toast.makeText(ctx, getString(R.string.register_received_no_field), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                if (guestCount == 0) {
                    Toast toast = Toast.makeText(ctx, getString(R.string.admin_add_guest_error_one_guest), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                // Example: three filled rows with a total of 2 stop here, while a total of 3 or
                // more passes. An empty row such as the trailing blank one is not counted.
                if (guestCount > totalTickets) {
                    Toast toast = Toast.makeText(ctx, getString(R.string.admin_add_guest_error_too_many), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                DatabaseReference familyRef;

                if (User.getInstance().getEditingFamilyId().length() > 0) {
                    familyRef = mDatabase.child("guests").child(User.getInstance().getEventId()).child(User.getInstance().getEditingFamilyId());
                    // On edit, the whole family node is deleted and rewritten under the same id,
                    // keeping its rsvpCompleted value. Members get new push keys on every save.
                    familyRef.setValue(null);
                } else {
                    // push() creates a new unique key under the event, so every add-next save
                    // makes a separate family.
                    familyRef = mDatabase.child("guests").child(User.getInstance().getEventId()).push();
                }

                // Writes each row that has both names as a new pushed member; the trailing blank
                // row is skipped here.
                for (int i = 0; i < familyMembers.getChildCount(); i++) {
                    TableRow row = (TableRow) familyMembers.getChildAt(i);
                    LinearLayout rowLayout = (LinearLayout) row.getChildAt(0);

                    EditText firstName = (EditText) rowLayout.getChildAt(0);
                    EditText lastName = (EditText) rowLayout.getChildAt(1);

                    if (firstName != null && lastName != null) {
                        String firstNameText = firstName.getText().toString().trim();
                        String lastNameText = lastName.getText().toString().trim();

                        if (firstNameText.length() > 0 && lastNameText.length() > 0) {
                            DatabaseReference familyPerson = familyRef.push();

                            familyPerson.child("firstName").setValue(firstNameText);
                            familyPerson.child("lastName").setValue(lastNameText);
                        }
                    }
                }

                // rsvpCompleted is null for a new family, and setValue(null) stores nothing for
                // that key.
                familyRef.child("rsvpReserved").setValue(confirmedTickets);
                familyRef.child("rsvpTotal").setValue(totalTickets);
                familyRef.child("rsvpCompleted").setValue(rsvpCompleted);

                //Finish Activity
                if (User.getInstance().getEditingFamilyId().length() > 0) {
                    User.getInstance().setEditingFamilyId("");
                    User.getInstance().refreshAdminGuestActivity();
                    finish();
                }

                // finish() does not return, so this reset also runs in edit mode. For a new family
                // it leaves an empty table, a total of 0 and a single blank row; the confirmed
                // field keeps its value.
                TableLayout familyTable = findViewById(R.id.familyMembers);
                familyTable.removeAllViews();

                ticketsFamilyET.setText("0");

                // Resetting to 0 lets the new blank row, tagged 0, match guestCount and grow the
                // table again.
                AdminFamilyActivity.this.guestCount = 0;
                addDefaultRows();
            }
        });

        //On Add Home Listener
        add_home_button.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                int totalTickets;
                int confirmedTickets;
                try {
                    totalTickets = Integer.parseInt(ticketsFamilyET.getText().toString());
                    confirmedTickets = Integer.parseInt(ticketsConfirmedET.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(ctx, getString(R.string.register_rsvp_invalid_tickets), Toast.LENGTH_LONG).show();
                    return;
                }

                int guestCount = 0;

                for (int i = 0; i < familyMembers.getChildCount(); i++) {
                    TableRow row = (TableRow) familyMembers.getChildAt(i);
                    LinearLayout rowLayout = (LinearLayout) row.getChildAt(0);

                    EditText firstName = (EditText) rowLayout.getChildAt(0);
                    EditText lastName = (EditText) rowLayout.getChildAt(1);

                    if (firstName != null && lastName != null) {
                        String firstNameText = firstName.getText().toString().trim();
                        String lastNameText = lastName.getText().toString().trim();

                        if (firstNameText.length() > 0 || lastNameText.length() > 0) {
                            guestCount++;
                        }
                        if ((firstNameText.length() > 0) != (lastNameText.length() > 0)) {
                            Toast.makeText(ctx, getString(R.string.register_received_no_field), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                if (guestCount == 0) {
                    Toast toast = Toast.makeText(ctx, getString(R.string.admin_add_guest_error_one_guest), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                if (guestCount > totalTickets) {
                    Toast toast = Toast.makeText(ctx, getString(R.string.admin_add_guest_error_too_many), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                DatabaseReference familyRef;

                if (User.getInstance().getEditingFamilyId().length() > 0) {
                    familyRef = mDatabase.child("guests").child(User.getInstance().getEventId()).child(User.getInstance().getEditingFamilyId());
                    familyRef.setValue(null);
                } else {
                    familyRef = mDatabase.child("guests").child(User.getInstance().getEventId()).push();
                }

                for (int i = 0; i < familyMembers.getChildCount(); i++) {
                    TableRow row = (TableRow) familyMembers.getChildAt(i);
                    LinearLayout rowLayout = (LinearLayout) row.getChildAt(0);

                    EditText firstName = (EditText) rowLayout.getChildAt(0);
                    EditText lastName = (EditText) rowLayout.getChildAt(1);

                    if (firstName != null && lastName != null) {
                        String firstNameText = firstName.getText().toString().trim();
                        String lastNameText = lastName.getText().toString().trim();

                        if (firstNameText.length() > 0 && lastNameText.length() > 0) {
                            DatabaseReference familyPerson = familyRef.push();

                            familyPerson.child("firstName").setValue(firstNameText);
                            familyPerson.child("lastName").setValue(lastNameText);
                        }
                    }
                }

                familyRef.child("rsvpReserved").setValue(confirmedTickets);
                familyRef.child("rsvpTotal").setValue(totalTickets);
                familyRef.child("rsvpCompleted").setValue(rsvpCompleted);

                //Finish Activity
                User.getInstance().setEditingFamilyId("");
                User.getInstance().refreshAdminGuestActivity();
                finish();

            }
        });

        //On Back Listener
        TextView add_back_button = findViewById(R.id.admin_add_family_back);

        add_back_button.setOnClickListener( new View.OnClickListener() {

            // Closes without saving after asking User to refresh the guest list.
            public void onClick(View v) {

                //Finish Activity
                User.getInstance().refreshAdminGuestActivity();
                finish();

            }
        });

        //Show / Hide Menu
        final View contentView = findViewById(android.R.id.content).getRootView();
        // Runs on every layout pass of the window, including when the soft keyboard opens or
        // closes.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // While a ticket field has focus, the footer keeps its current visibility, so the
                // field being typed into is not hidden by its own keyboard.
                if (ticketsFamilyET.hasFocus() || ticketsConfirmedET.hasFocus()) {
                    return;
                }

                Rect r = new Rect();
                //contentView is the content view set with activity.setContentView()
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: with a screen height of 2000, an r.bottom of 1100 gives 900 > 300 and
                // hides the footer, while a 120-pixel navigation bar gives 120 < 300 and shows it.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    AdminFamilyActivity.this.displayFooterItems(false);
                } else {
                    // keyboard is closed
                    AdminFamilyActivity.this.displayFooterItems(true);
                }
            }
        });
    }

    /**
     * Appends one blank member row tagged with the current guestCount, with its trash icon hidden.
     * A watcher on each name field fires on every text change. When the other name is non-empty
     * and the row's tag still equals guestCount, it bumps guestCount, writes it into the total
     * field and appends the next blank row, which recurses into this method.
     */
    private void addDefaultRows () {
        TableLayout familyMembers = findViewById(R.id.familyMembers);

        TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.admin_family_table_row, null);
        final EditText firstName = tr.findViewWithTag("admin_family_first_name");
        final EditText lastName = tr.findViewWithTag("admin_family_last_name");
        ImageView trash = tr.findViewWithTag("admin_family_trash");

        final TableRow row = tr;

        tr.setTag(this.guestCount);

        trash.setVisibility(View.INVISIBLE);

        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: a new row is tagged 0. Typing a first name and then one letter of a
                // last name makes guestCount 1, sets the total to 1 and adds a row tagged 1.
                // Further keystrokes in the first row do nothing, because 0 no longer equals 1.
                if (lastName.getText().length() > 0 && (int) row.getTag() == AdminFamilyActivity.this.guestCount) {
                    AdminFamilyActivity.this.guestCount++;
                    ticketsFamilyET.setText("" + AdminFamilyActivity.this.guestCount);

                    AdminFamilyActivity.this.addDefaultRows();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the first-name watcher, so the row grows the table whichever name is
                // filled last.
                if (firstName.getText().length() > 0 && (int) row.getTag() == AdminFamilyActivity.this.guestCount) {
                    AdminFamilyActivity.this.guestCount++;
                    ticketsFamilyET.setText("" + AdminFamilyActivity.this.guestCount);
                    AdminFamilyActivity.this.addDefaultRows();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        familyMembers.addView(tr);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their space and the layout does
     * not shift when the keyboard toggles.
     */
    private void displayFooterItems(boolean show) {

        TextView ticketsFamilyTV = findViewById(R.id.ticketsFamilyTV);
        TextView ticketsConfirmedTV = findViewById(R.id.ticketsConfirmedTV);
        Button add_home_button = findViewById(R.id.admin_guests_add_home);
        Button add_next_button = findViewById(R.id.admin_add_next_guests);

        if (show) {
            newFamilyfooter.setVisibility(View.VISIBLE);
            ticketsFamilyTV.setVisibility(View.VISIBLE);
            ticketsFamilyET.setVisibility(View.VISIBLE);
            ticketsConfirmedTV.setVisibility(View.VISIBLE);
            ticketsConfirmedET.setVisibility(View.VISIBLE);
            add_home_button.setVisibility(View.VISIBLE);
            add_next_button.setVisibility(View.VISIBLE);
        } else {
            newFamilyfooter.setVisibility(View.INVISIBLE);
            ticketsFamilyTV.setVisibility(View.INVISIBLE);
            ticketsFamilyET.setVisibility(View.INVISIBLE);
            ticketsConfirmedTV.setVisibility(View.INVISIBLE);
            ticketsConfirmedET.setVisibility(View.INVISIBLE);
            add_home_button.setVisibility(View.INVISIBLE);
            add_next_button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tints the spinner white on each call and shows or hides it together with its background
     * overlay.
     */
    private void showProgress(final boolean show) {

        mProgressView.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
