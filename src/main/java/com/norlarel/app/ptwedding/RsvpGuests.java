/*
 * Collects a name for each wedding ticket, one page per ticket, and writes the names under the
 * family's node in Firebase Realtime Database. onCreate sizes parallel name lists from the user's
 * ticket maximum. It then reads the stored guest children to fill those lists and keep their keys.
 * The previous and next buttons and the ticket-count field all go through updatePage, which copies
 * the visible fields into the current slot before showing another. Submit checks the count and the
 * names, updates known guest keys or pushes new ones, and records completion and the reserved
 * count both in the database and on the User singleton.
 */
package com.norlarel.app.ptwedding;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RsvpGuests extends AppCompatActivity {

    private EditText firstName;
    private EditText lastName;
    private Switch kidsSwitch;
    private Switch foodRequestSwitch;
    private Button previousBtn;
    private Button nextBtn;
    private TextView ticketsAvailable;
    private TextView ticketsPage;
    private EditText rsvpNumber;
    private Button rsvpLaterButton;
    private Button rsvpButton;

    /**
     * 1-based page shown; it is also the slot index plus one. 0 marks the zero-ticket state, where
     * no slot is on screen.
     */
    public int currentPage = 1;
    public int rsvpTotalAvailable = 0;
    /**
     * Database keys of stored guests in read order; slot i with an entry here is updated on
     * submit, any later slot is pushed as new.
     */
    public ArrayList<String> guestIds = new ArrayList<>();
    /**
     * Parallel per-ticket lists that are grown, shrunk and cleared together, so index i in each
     * describes the same guest.
     */
    public ArrayList<String> firstNames = new ArrayList<>();
    public ArrayList<String> lastNames = new ArrayList<>();
    public ArrayList<Boolean> under12List = new ArrayList<>();
    public ArrayList<Boolean> foodRequestList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsvp_guests);

        firstName = findViewById(R.id.rsvp_guests_first_name);
        lastName = findViewById(R.id.rsvp_guests_last_name);
        kidsSwitch = findViewById(R.id.rsvp_guests_kids);
        foodRequestSwitch = findViewById(R.id.rsvp_guests_food_request);
        previousBtn = findViewById(R.id.rsvp_guest_back);
        nextBtn = findViewById(R.id.rsvp_guest_next);
        ticketsAvailable = findViewById(R.id.rsvp_guests_tickets);
        ticketsPage = findViewById(R.id.rsvp_guests_tickets_page);
        rsvpNumber = findViewById(R.id.rsvp_guests_number);
        rsvpLaterButton = findViewById(R.id.rsvp_guests_later);
        rsvpButton = findViewById(R.id.rsvp_guests_submit);

        // The maximum is also the starting count, so the field, the label and the list sizes agree
        // when the screen opens.
        rsvpTotalAvailable = (int) User.getInstance().getRsvpWeddingMax();
        rsvpNumber.setText(rsvpTotalAvailable + "");

        ticketsAvailable.setText(
                User.getInstance().getRsvpWeddingMax()
                + " "
                + getString(R.string.register_rsvp_guests_tickets_available)
        );

        // One empty slot per ticket; a maximum of 3 gives three blank names and the label "1 of
        // 3".
        for(int i = 0; i < rsvpTotalAvailable; i++)
        {
            firstNames.add("");
            lastNames.add("");
            under12List.add(false);
            foodRequestList.add(false);
        }

        // With currentPage at 1, this stores the still-empty fields into slot 0 and shows it; a
        // maximum of 0 gives the zero-ticket state instead.
        updatePage(currentPage, false);

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing save=true lets updatePage wrap; with 3 tickets, previous from page 1
                // shows page 3.
                updatePage(currentPage - 1, true);
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 tickets, next from page 3 wraps to page 1.
                updatePage(currentPage + 1, true);
            }
        });

        rsvpNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("paul.test", "onTextChanged:" + s.toString());

                // An emptied field means no tickets: all slots are dropped and the zero-ticket
                // state is shown.
                if(s.length() > 0) {

                    int newTotal = Integer.parseInt(s.toString());

                    // Grows the lists by newTotal - currentPage + 1 entries; on page 1, typing 3
                    // appends three blank slots.
                    if(newTotal >= currentPage) {
                        for (int i = 0; i <= newTotal - currentPage; i++) {
                            firstNames.add("");
                            lastNames.add("");
                            under12List.add(false);
                            foodRequestList.add(false);
                        }
                    } else {
                        // Drops currentPage - newTotal slots from the end; on page 4, typing 2
                        // removes two.
                        for(int i = 0; i < currentPage - newTotal; i++)
                        {
                            firstNames.remove(firstNames.size() - 1);
                            lastNames.remove(lastNames.size() - 1);
                            under12List.remove(under12List.size() - 1);
                            foodRequestList.remove(foodRequestList.size() - 1);
                        }
                    }

                    rsvpTotalAvailable = newTotal;
                    // The fields are stored into the current slot first, then the last page
                    // (newTotal) is shown; 0 gives the zero-ticket state because save is false.
                    updatePage(newTotal, false);
                } else{

                    // Clearing the lists and zeroing the total makes updatePage take its
                    // zero-ticket branch.
                    firstNames.clear();
                    lastNames.clear();
                    under12List.clear();
                    foodRequestList.clear();
                    rsvpTotalAvailable = 0;

                    updatePage(0, false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rsvpLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the RSVP for later on the singleton and closes; nothing is written to
                // the database.
                User.getInstance().setNeedRSVPWeddingLater(true);
                finish();
            }
        });

        rsvpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or unreadable count is refused like one out of range.
                int tickets;
                try {
                    tickets = Integer.parseInt(rsvpNumber.getText().toString());
                } catch (NumberFormatException e) {
                    tickets = -1;
                }
                // The upper bound is the user's maximum, not the current number of slots.
                int maxAvailable = (int) User.getInstance().getRsvpWeddingMax();

                if (tickets < 0 || tickets > maxAvailable) {
                    showDialog(
                            getString(R.string.error),
                            getString(R.string.register_rsvp_invalid_tickets)
                    );
                    return;
                }

                boolean allFilled = true;

                // Only the first tickets slots are checked, and each needs both a first and a last
                // name.
                for (int i = 0; i < tickets; i++) {
                    String firstName = firstNames.get(i);
                    String lastName = lastNames.get(i);

                    if (firstName.length() == 0 || lastName.length() == 0) {
                        allFilled = false;
                    }
                }

                if (!allFilled) {
                    showDialog(
                            getString(R.string.error),
                            getString(R.string.register_rsvp_guests_required_fields)
                    );

                    return;
                }

                // No completion listeners are attached, so the activity finishes without waiting
                // for these writes to be confirmed.
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

                // Add  or update the tickets
                if (tickets > 0) {
                    for (int i = 0; i < tickets; i++) {

                        Map<String, Object> guestValues = new HashMap<String, Object>();
                        guestValues.put("firstName", firstNames.get(i));
                        guestValues.put("lastName", lastNames.get(i));

                        // An entry here means slot i was filled from an existing child, so the
                        // write reuses that key.
                        if (guestIds.size() > i) {
                            // Update
                            String updateKey = guestIds.get(i);

                            ref.child("guests")
                                    .child(User.getInstance().getEventId())
                                    .child(User.getInstance().getFamilyId())
                                    .child(updateKey)
                                    .updateChildren(guestValues);
                        } else {
                            // Add
                            String newKey = ref.child("guests")
                                    .child(User.getInstance().getEventId())
                                    .child(User.getInstance().getFamilyId())
                                    .push().getKey();

                            // The key from push() is generated on the client, so the guest is
                            // written at once without a round trip.
                            ref.child("guests")
                                    .child(User.getInstance().getEventId())
                                    .child(User.getInstance().getFamilyId())
                                    .child(newKey)
                                    .updateChildren(guestValues);
                        }
                    }
                }

                // Mark next time RSVP register not needed
                ref.child("guests")
                   .child(User.getInstance().getEventId())
                   .child(User.getInstance().getFamilyId())
                   .child("rsvpCompleted")
                   .setValue(true);

                // Stores the accepted count next to the guest entries and the rsvpCompleted flag.
                ref.child("guests")
                        .child(User.getInstance().getEventId())
                        .child(User.getInstance().getFamilyId())
                        .child("rsvpReserved")
                        .setValue(tickets);

                // Mirrors the submitted state on the singleton so the rest of the app sees it
                // without reading the database again.
                User.getInstance().setRsvpWeddingReserved(tickets);
                User.getInstance().setRSVPWedding(false);
                User.getInstance().setNeedRSVPWeddingLater(false);

                finish();
            }
        });

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // One read of the family node, whose children mix guest entries with flag values.
        ref.child("guests")
           .child(User.getInstance().getEventId())
           .child(User.getInstance().getFamilyId())
           .addListenerForSingleValueEvent(new ValueEventListener() {
               @Override
               public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                   int index = 0;
                   for(DataSnapshot child : dataSnapshot.getChildren()) {
                       // Iterate over these guest keys
                       String key = child.getKey();

                       // Flag keys share the node with guests; skipping them keeps index and
                       // guestIds counting guests only.
                       if(key.equals("rsvpTotal") || key.equals("rsvpCompleted") || key.equals("rsvpReserved")) continue;

                       guestIds.add(key);

                       String firstname = "";
                       String lastname = "";
                       // Read the name from firstName, lastName
                       for(DataSnapshot guest : child.getChildren()) {
                           // Each value is cast to String, so firstName and lastName are expected
                           // to hold text.
                           if(guest.getKey().equals("firstName")) {
                               firstname = (String) guest.getValue();
                               continue;
                           } else if(guest.getKey().equals("lastName")) {
                               lastname = (String) guest.getValue();
                           }
                       }

                       // Guests beyond the current slots keep their key but fill no slot.
                       if(index < firstNames.size()) {
                           firstNames.set(index, firstname);
                           lastNames.set(index, lastname);
                       }

                       // Page 1 is already on screen and updatePage is not called again, so the
                       // first guest goes straight into the fields.
                       if(index == 0) {
                           firstName.setText(firstname);
                           lastName.setText(lastname);
                       }

                       index++;
                   }
               }

               @Override
               public void onCancelled(@NonNull DatabaseError databaseError) {
                   Log.d("com.codingpenguins.app", databaseError.toException().toString());
                   // Without the stored guest keys a submit would add them again.
                   rsvpButton.setEnabled(false);
                   showDialog(getString(R.string.error), getString(R.string.error_default));
               }
           });
    }

    /**
     * Shows a titled message with a single Close button that only dismisses it; it is used for
     * validation and load errors.
     */
    private void showDialog(String title, String content) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        dialog.setMessage(content);
        dialog.setTitle(title);
        dialog.setNeutralButton("Close",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Moves to page, first storing the visible names into the current slot when one is shown.
     * save=true wraps out-of-range pages, while save=false with page <= 0 goes to the zero-ticket
     * state.
     */
    public void updatePage(int page, boolean save) {

        // Zero-ticket state, also kept while there are no tickets. Nothing is saved or loaded,
        // and the label reads "0 of 0".
        if((page <= 0 && !save) || rsvpTotalAvailable == 0) {
            page = 0;
            currentPage = 0;

        } else if(currentPage > 0) {
            // Save first and last names
            firstNames.set(currentPage - 1, firstName.getText().toString());
            lastNames.set(currentPage - 1, lastName.getText().toString());

            // Wrapping with 4 tickets: page 5 becomes 1, and page 0 with save=true becomes 4.
            currentPage = page;

            if(page > rsvpTotalAvailable) {
                page = 1;
                currentPage = page;
            } else if(page < 1) {
                page = rsvpTotalAvailable;
                currentPage = page;
            }

            // Loads the target slot's names, so each page shows what was last typed for that
            // ticket.
            firstName.setText(firstNames.get(currentPage - 1));
            lastName.setText(lastNames.get(currentPage - 1));
        } else {
            // Leaving the zero-ticket state: no slot was shown, so nothing is stored and page 1 is
            // forced.
            page = 1;
            currentPage = page;
        }

        // Label such as "2 of 4"; in the zero-ticket state it reads "0 of 0".
        ticketsPage.setText(page + " " + getString(R.string.of) + " " + rsvpTotalAvailable);
    }
}
