/*
 * Lets a signed-in user claim a guest entry for the current event by first and last name, then
 * reserve tickets for that guest's household. The search button reads the event's guest tree once,
 * walks each household to find a name match and its RSVP totals, and records the household key,
 * guest key and ticket counts in fields. If the guest has no account yet, a second read of the
 * event writes the user records, marks the guest as having an account, fills the User singleton
 * and shows the RSVP controls. The reserve button then relies on those fields.
 */
package com.norlarel.app.ptwedding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlarel.app.ptwedding.Models.Event;
import com.norlarel.app.ptwedding.Models.Person;
import com.norlarel.app.ptwedding.Models.UserEvent;
import com.norlarel.app.ptwedding.Models.UserModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class LoginSearchActivity extends AppCompatActivity {

    /**
     * Created only inside a search that passed the blank-name check, so the reserve handler works
     * only after such a search.
     */
    private DatabaseReference mDatabase;

    /**
     * Key of the matched guest under its household, set during the search and used to flag that
     * guest's hasAccount.
     */
    private String guestId;
    /**
     * Key of the household holding the matched guest; the reserve button writes RSVP values under
     * this node.
     */
    private String familyId;

    /**
     * Household ticket allowance from rsvpTotal; -1 when the matched household has no such value,
     * which makes every reserve attempt fail the range check.
     */
    private int tickets;
    /**
     * Shared across households in one search, so it is reset after a match when the matched
     * household had no rsvpCompleted entry.
     */
    private boolean completedRSVP = false;
    private int ticketsReserved = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_search);

        final Button search_submit = findViewById(R.id.search_submit);
        search_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText guestFirstNameField = findViewById(R.id.guestFirstName);
                String guestFirstName = guestFirstNameField.getText().toString().trim();
                final EditText guestLastNameField = findViewById(R.id.guestLastName);
                String guestLastName = guestLastNameField.getText().toString().trim();
                final Button search_submit = findViewById(R.id.search_submit);
                final TextView guestRsvpTicketTxt = findViewById(R.id.guestRsvpTicketTxt);
                final Button guestRsvpLater = findViewById(R.id.guestRsvpLater);
                final EditText guestRsvpAmount = findViewById(R.id.guestRsvpAmount);
                final Button guestReserve = findViewById(R.id.guestReserve);

                // Both trimmed names must be non-empty; a name of only spaces counts as empty and
                // shows the missing-field dialog.
                if (guestLastName.length() != 0 && guestFirstName.length() != 0) {
                    // Search database for this person

                    mDatabase = FirebaseDatabase.getInstance().getReference();

                    mDatabase.child("guests").child(User.getInstance().getEventId()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            boolean foundPersonOnEvent = false;
                            boolean personHasAccount = false;
                            Log.d("com.bluepenguin", dataSnapshot.getChildrenCount() + " " + User.getInstance().getId());

                            // Each child is a household; its children are guest records mixed with
                            // the three RSVP entries, which are told apart by key.
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                // Reset per household so counts from an earlier, non-matching
                                // household don't leak into the match.
                                tickets = -1;
                                ticketsReserved = 0;
                                boolean foundCompletedRSVP = false;
                                String key = ds.getKey();
                                Log.d("com.bluepenguin.app", ds.getValue().toString());
                                Log.d("com.bluepenguin.app", key);

                                for (DataSnapshot child : ds.getChildren()) {

                                    String childKey = child.getKey();
                                    // Key matching ignores case; these entries hold household data
                                    // rather than a guest and so skip the name check below.
                                    if (childKey.equalsIgnoreCase("rsvpReserved") || childKey.equalsIgnoreCase("rsvpTotal") || childKey.equalsIgnoreCase("rsvpCompleted")) {
                                        if (childKey.equalsIgnoreCase("rsvpTotal")) {
                                            // Parsing the text form accepts both numeric and
                                            // string values stored in the database.
                                            tickets = Integer.parseInt(child.getValue().toString());
                                        } else if (childKey.equalsIgnoreCase("rsvpCompleted")) {
                                            Log.d("com.bluepenguin.app", "Here we are with completed:" + child.getValue());
                                            completedRSVP = (boolean) child.getValue();
                                            foundCompletedRSVP = true;
                                        } else if (childKey.equalsIgnoreCase("rsvpReserved")) {
                                            ticketsReserved = Integer.parseInt(child.getValue().toString());
                                        }
                                        continue;
                                    }

                                    // Any other child is read as a guest map with firstName,
                                    // lastName and an optional hasAccount; a missing hasAccount
                                    // counts as false.
                                    Map<String, Object> newGuest = (Map<String, Object>) child.getValue();

                                    boolean hasAccount = (newGuest.get("hasAccount") != null) ? (boolean) newGuest.get("hasAccount") : false;

                                    Person guestPerson = new Person((String) newGuest.get("firstName"), (String) newGuest.get("lastName"), hasAccount);

                                    // Names compare ignoring case, so "ana" matches "Ana"; a later
                                    // same-name guest in this household would overwrite guestId.
                                    if (guestPerson.getFirstName().equalsIgnoreCase(guestFirstName) && guestPerson.getLastName().equalsIgnoreCase(guestLastName)) {

                                        // Person found in this household
                                        foundPersonOnEvent = true;
                                        // Check if the person has an account
                                        if (guestPerson.hasAccount()) {
                                            personHasAccount = true;
                                        }

                                        guestId = childKey;

                                        // Stop early only once the ticket total and completion
                                        // flag are both known; otherwise keep scanning so RSVP
                                        // entries listed after the guest are still read.
                                        if (tickets > -1 && foundCompletedRSVP)
                                            //No need to keep searching, break the loop
                                            break;
                                    }
                                }

                                // Person not in this family, keep searching.
                                if (!foundPersonOnEvent)
                                    continue;

                                // Found person. Clean-up.
                                if (!foundCompletedRSVP && completedRSVP) {
                                    // Example: household A had rsvpCompleted true, household B
                                    // matches but has no such entry; completedRSVP would still be
                                    // true from A without this reset.
                                    completedRSVP = false;
                                }

                                // Once a household matches, the outer loop ends, so
                                // foundPersonOnEvent never needs resetting per household.
                                familyId = key;
                                break;
                            }

                            // Search is completed at this point in time.

                            if (personHasAccount) {
                                // An existing account on the matched guest blocks the claim, so
                                // one guest can't be linked to a second user.
                                showDialog(getString(R.string.error_default_title), getString(R.string.register_error_user_has_account), false);
                            } else if (foundPersonOnEvent) {
                                mDatabase.child("events").child(User.getInstance().getEventId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        String eventId = dataSnapshot.getKey();
                                        Event event = dataSnapshot.getValue(Event.class);
                                        event.setId(eventId);

                                        // The 16-character string is stored in the user's event
                                        // record and passed into the User singleton together with
                                        // the household and guest keys.
                                        String randomString = User.getRandomString(16);

                                        if (completedRSVP) {
                                            Log.d("com.bluepenguin.event", "true");
                                        } else {
                                            Log.d("com.bluepenguin.event", "false");
                                        }

                                        // The RSVP is still open when the household has not
                                        // completed it; this is handed to the User singleton.
                                        final boolean shouldRSVP = !completedRSVP;

                                        UserEvent userEvent = new UserEvent(familyId, randomString, guestId);
                                        UserModel userModel = new UserModel(guestFirstName, guestLastName, userEvent, User.getInstance().getLocale());
                                        Map<String, Object> userEventValues = userModel.toMap();

                                        Map<String, Object> childUpdates = new HashMap<>();
                                        // Writes the whole user node first, then the event entry
                                        // under it; the second write adds a child beneath the node
                                        // set by the first.
                                        childUpdates.put("/users/" + User.getInstance().getId(), userEventValues);
                                        mDatabase.updateChildren(childUpdates);
                                        // User has been inserted on the user tree

                                        // Insert event in user object
                                        Map<String, Object> eventUpdates = new HashMap<>();
                                        eventUpdates.put("/users/" + User.getInstance().getId() + "/" + eventId, userModel.getFirstEvent().toMap());
                                        mDatabase.updateChildren(eventUpdates);

                                        // Marks the matched guest as claimed, which makes later
                                        // searches for the same name show the has-account error.
                                        mDatabase.child("guests").child(User.getInstance().getEventId()).child(familyId).child(guestId).child("hasAccount").setValue(true);

                                        User.getInstance().setPrimary(event.getPrimary());
                                        User.getInstance().setSecondary(event.getSecondary());
                                        User.getInstance().setUser(User.getInstance().getId(),
                                                familyId,
                                                User.getInstance().getUsername(),
                                                false,
                                                randomString,
                                                guestFirstName,
                                                guestLastName,
                                                User.getInstance().getEventId(),
                                                shouldRSVP,
                                                tickets,
                                                ticketsReserved,
                                                false,
                                                0,
                                                0,
                                                0);

                                        // commit() writes the event id synchronously, so it is
                                        // stored before the user can leave this screen.
                                        getSharedPreferences("ptwedding", Context.MODE_PRIVATE).edit().putString("event", User.getInstance().getEventId()).commit();

                                        // Locking the name fields and search button keeps the
                                        // stored guest and household keys tied to the claim just
                                        // made.
                                        guestFirstNameField.setEnabled(false);
                                        guestLastNameField.setEnabled(false);
                                        search_submit.setEnabled(false);

                                        // Example: with tickets 4 the text reads start-string, 4,
                                        // end-string; with no rsvpTotal it would show -1.
                                        guestRsvpTicketTxt.setText(getString(R.string.register_rsvp_start) + " " + tickets + " " + getString(R.string.register_rsvp_end));

                                        // A completed household gets no reserve controls; the
                                        // continue button is relabelled to open the event instead.
                                        if (completedRSVP) {
                                            findViewById(R.id.rsvpInfoLayout).setVisibility(View.GONE);
                                            guestRsvpLater.setText(R.string.view_event);
                                        }

                                        guestRsvpLater.setVisibility(View.VISIBLE);
                                        if (!completedRSVP) {
                                            guestRsvpTicketTxt.setVisibility(View.VISIBLE);
                                            guestRsvpAmount.setVisibility(View.VISIBLE);
                                            guestReserve.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        showDialog(getString(R.string.error_default_title), getString(R.string.error_default), false);
                                    }
                                });
                            } else {
                                showDialog(getString(R.string.error_default_title), getString(R.string.register_guest_not_found), false);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            showDialog(getString(R.string.error_default_title), getString(R.string.error_default), false);
                        }
                    });

                } else {
                    showDialog(getString(R.string.error_default_title), getString(R.string.register_received_no_field), false);
                }
            }
        });

        Button guestReserve = findViewById(R.id.guestReserve);
        guestReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText guestRsvpAmount = findViewById(R.id.guestRsvpAmount);
                Button guestReserve = findViewById(R.id.guestReserve);

                long amount;
                try {
                    // The int result widens to long; text beyond int range or non-numeric text
                    // throws and becomes 0, which fails the check below.
                    amount = Integer.parseInt(guestRsvpAmount.getText().toString());
                } catch (NumberFormatException e) {
                    // Non-numeric input is treated as an invalid ticket count
                    amount = 0;
                }
                // Example: tickets 4 accepts 1 to 4; "0", "5" or "abc" give the invalid-tickets
                // dialog.
                if (amount >= 1 && amount <= tickets) {
                    // Update RSVP Value

                    mDatabase.child("guests").child(User.getInstance().getEventId()).child(familyId).child("rsvpReserved").setValue(amount);
                    mDatabase.child("guests").child(User.getInstance().getEventId()).child(familyId).child("rsvpCompleted").setValue(true);

                    guestRsvpAmount.setEnabled(false);
                    guestReserve.setEnabled(false);

                    // Mirrors the database write in the User singleton so later screens see the
                    // RSVP as done with its reserved count.
                    User.getInstance().setRSVPWedding(false);
                    User.getInstance().setRsvpWeddingReserved(amount);

                    // Passing true makes closing this dialog leave for the home screen.
                    showDialog(getString(R.string.congrats), getString(R.string.register_rsvp_complete), true);
                } else {
                    showDialog(getString(R.string.error_default_title), getString(R.string.register_rsvp_invalid_tickets), false);
                }
            }
        });

        Button guestRsvpLater = findViewById(R.id.guestRsvpLater);
        guestRsvpLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent homeActivity = new Intent(getApplicationContext(), HomeActivity.class);
                homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unlike finishScreen, this also keeps the home activity out of the back stack
                // once it is left.
                homeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(homeActivity);
                finish();
            }
        });
    }

    /**
     * Shows a one-button dialog; when userClicked is true, pressing Close also replaces this
     * screen with the home screen, otherwise it only dismisses.
     */
    private void showDialog(String title, String message, final boolean userClicked) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setMessage(message);
        builder.setTitle(title);

        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (userClicked) {
                    finishScreen();
                }
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Clears activities above the home screen and finishes this one, so back navigation does not
     * return to the search form.
     */
    private void finishScreen() {
        Intent mainActivity = new Intent(getApplicationContext(), HomeActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
        finish();
    }
}
