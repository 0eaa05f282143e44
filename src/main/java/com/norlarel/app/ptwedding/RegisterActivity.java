/*
 * Lets a user create an event: a spinner picks the event type and reveals the form, two chained
 * dialogs fill myCalendar with a date and time, and the register button checks the fields before
 * starting a RegisterTask. The task writes the event, its short code, the user record and one
 * address entry to the Firebase Realtime Database. It then fills the User singleton and saves the
 * event id in shared preferences. On completion the activity opens AdminActivity and finishes. The
 * mTask field is the only guard against a second submission while one is running.
 */
package com.norlarel.app.ptwedding;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.Event;
import com.norlarel.app.ptwedding.Models.UserEvent;
import com.norlarel.app.ptwedding.Models.UserModel;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RegisterActivity extends AppCompatActivity {

    private Spinner spinner;
    private Button registerBtn;
    private ProgressBar mProgressView;
    private View mProgressBackground;
    private EditText registerDate;
    private TextView addressTitle;
    private EditText firstNameET;
    private EditText lastNameET;
    private EditText registerGuest;
    private EditText registerGuest2;
    private EditText registerName;
    private EditText street;
    private EditText city;
    private EditText state;
    private EditText country;
    /**
     * Spinner position of the current event type. The item listener writes it and the register
     * button reads it to choose which fields are required; position 0 hides the whole form.
     */
    private long lastSelected = 0;

    private DatabaseReference mDatabase;

    /**
     * Non-null while a registration runs. The button sets it, and onPostExecute or onCancelled
     * clears it again.
     */
    private RegisterTask mTask = null;

    /**
     * Holds the chosen date and time. It starts at the moment the activity is created, so any
     * hour, minute, second or millisecond not picked keeps that value.
     */
    public Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Database references
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Views
        mProgressView = findViewById(R.id.register_loading_progress);
        mProgressBackground = findViewById(R.id.register_loading_background);
        spinner = findViewById(R.id.spinner);
        registerDate = findViewById(R.id.registerDate);
        firstNameET = findViewById(R.id.register_first_name);
        lastNameET = findViewById(R.id.register_last_name);
        registerGuest = findViewById(R.id.register_guest);
        registerGuest2 = findViewById(R.id.register_guest_2);
        addressTitle = findViewById(R.id.register_address_title);
        registerName = findViewById(R.id.registerName);
        street = findViewById(R.id.register_street);
        city = findViewById(R.id.register_city);
        state = findViewById(R.id.register_state);
        country = findViewById(R.id.register_country);
        registerBtn = findViewById(R.id.register);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.events_array, android.R.layout.simple_spinner_dropdown_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        // Shows or hides the form by position: 0 hides every field and the button, and any other
        // position shows them. Position 1 also shows the second guest field and switches the first
        // guest hint.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.d("sam.test", parent.getItemAtPosition(position).toString() + " " + position);
                lastSelected = position;
                if (position == 0) {
                    registerDate.setVisibility(View.GONE);

                    firstNameET.setVisibility(View.GONE);
                    lastNameET.setVisibility(View.GONE);
                    registerGuest.setVisibility(View.GONE);
                    registerGuest2.setVisibility(View.GONE);
                    addressTitle.setVisibility(View.GONE);
                    registerName.setVisibility(View.GONE);
                    street.setVisibility(View.GONE);
                    city.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                    country.setVisibility(View.GONE);
                    registerBtn.setVisibility(View.GONE);
                } else {
                    registerDate.setVisibility(View.VISIBLE);
                    firstNameET.setVisibility(View.VISIBLE);
                    lastNameET.setVisibility(View.VISIBLE);
                    registerGuest.setVisibility(View.VISIBLE);
                    // The second guest field is hidden here first and shown again below only for
                    // position 1.
                    registerGuest2.setVisibility(View.GONE);
                    addressTitle.setVisibility(View.VISIBLE);
                    registerName.setVisibility(View.VISIBLE);
                    street.setVisibility(View.VISIBLE);
                    city.setVisibility(View.VISIBLE);
                    state.setVisibility(View.VISIBLE);
                    country.setVisibility(View.VISIBLE);
                    registerBtn.setVisibility(View.VISIBLE);
                }
                if (position == 1) {
                    registerGuest.setHint(R.string.name_1);
                    registerGuest2.setVisibility(View.VISIBLE);
                } else {
                    registerGuest.setHint(R.string.register_party_for);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read and trimmed before the busy check, so input made only of spaces
                // counts as empty in the checks below.
                String type = spinner.getSelectedItem().toString().trim();
                // Converts milliseconds to whole seconds, e.g. 90061500 ms becomes 90061. Until a
                // date is picked, its field is empty and the date counts as missing.
                long date = registerDate.getText().length() == 0 ? 0 : myCalendar.getTimeInMillis()/1000;
                String firstName = firstNameET.getText().toString().trim();
                String lastName = lastNameET.getText().toString().trim();
                String guest = registerGuest.getText().toString().trim();
                String guest2 = registerGuest2.getText().toString().trim();
                String name = registerName.getText().toString().trim();
                String streetText = street.getText().toString().trim();
                String cityText = city.getText().toString().trim();
                String stateText = state.getText().toString().trim();
                String countryText = country.getText().toString().trim();

                // Ignores taps while a task is running, so only one registration is in flight at a
                // time.
                if (mTask != null) {
                    return;
                }

                // basic checks
                if (lastSelected == 1) {
                    // Position 1 also requires the second guest. Every type needs a picked date, a
                    // first and last name and the first guest, while the place name and address
                    // are optional.
                    if (date < 1 || firstName.length() ==0 || lastName.length() == 0 || guest.length() == 0
                            || guest2.length() == 0) {
                        showDialog(getString(R.string.error_default_title), getString(R.string.register_received_no_field),
                                false);
                        return;
                    }
                } else {
                    if (date < 1 || firstName.length() ==0 || lastName.length() == 0 || guest.length() == 0) {
                        showDialog(getString(R.string.error_default_title), getString(R.string.register_received_no_field),
                                false);
                        return;
                    }
                }

                // The progress overlay covers the form until onPostExecute or onCancelled hides
                // it.
                showProgress(true);

                mTask = new RegisterTask(type,date, firstName, lastName,guest,guest2, name,streetText, cityText,
                        stateText, countryText);
                // execute runs doInBackground on a worker thread and onPostExecute back on the
                // main thread.
                mTask.execute((Void) null);
            }
        });
        // Picking a date stores year, month and day, refreshes the label and immediately opens the
        // time picker, so one tap on the date field sets both. monthOfYear is zero-based like
        // Calendar.MONTH, so 2 appears as 03 in the label.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
                timePicker();
            }

        };

        registerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on whatever myCalendar holds, so reopening it starts from the
                // previous pick.
                new DatePickerDialog(RegisterActivity.this, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Opens a 24-hour time picker seeded from myCalendar. Only hour and minute are set, and
     * cancelling leaves the earlier time in place.
     */
    private void timePicker() {

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);

            }
        }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true);

        timePickerDialog.show();
    }
    private void finishScreen() {
        finish();
    }
    /**
     * Holds copies of the form values, taken on the main thread by the button handler, for use by
     * the background work.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Boolean> {

        String type = "";
        long date = 0;
        String firstName = "";
        String lastName = "";
        String guest = "";
        String guest2 = "";
        String name = "";
        String street = "";
        String city = "";
        String state = "";
        String country = "";

        RegisterTask(String type, long date, String firstName, String lastName, String guest, String guest2, String name, String street, String city, String state, String country) {
            this.type = type;
            this.date = date;
            this.firstName = firstName;
            this.lastName = lastName;
            this.guest = guest;
            this.guest2 = guest2;
            this.name = name;
            this.street = street;
            this.city = city;
            this.state = state;
            this.country = country;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // register event
            String eventId = User.getRandomString(16);
            // The 8-character upper-cased code is stored under eventCodes and maps back to the
            // 16-character event id.
            String eventCode = User.getRandomString(8).toUpperCase();

            // The colours are fixed hex strings; the second and third match the primary and
            // secondary colours stored on User below.
            Event event = new Event("#FFFFFF",guest,eventCode,guest2,"#FF150B","#000000",
                    type);


            mDatabase.child("events").child(eventId).updateChildren(event.toMap());
            System.out.println("sam is here");
            // This entry maps the short code to the event id, so the event id can be found from
            // the code.
            mDatabase.child("eventCodes").child(eventCode).setValue(eventId);
            String loginAuth = User.getRandomString(16);

            // loginAuth is stored both in the user's event record and on the User singleton.
            UserEvent userEvent = new UserEvent(true, loginAuth);

            UserModel userModel = new UserModel(firstName,lastName,userEvent,User.getInstance().getLocale());
            // The user node is written twice: first the profile fields, then the first event's map
            // under a child keyed by the event id.
            mDatabase.child("users").child(User.getInstance().getId()).updateChildren(userModel.toMap());
            mDatabase.child("users").child(User.getInstance().getId()).child(eventId).updateChildren(userModel.getFirstEvent().toMap());

            // Short, non-daylight name of the device's default time zone, stored with the address
            // entry.
            String timezone_display = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);


            // address
            if (name.length() > 0) {
                // getDegrees receives the address parts before latitude and longitude are read
                // from the same User instance.
                User.getInstance().getDegrees(street,city,state,country);
                Address address = new Address(date,city,country, User.getInstance().getLatitude(),name,
                        User.getInstance().getLongitude(), name,state, street, timezone_display);

                // push creates a child with a generated key under addresses; that key becomes the
                // id of the address kept on User.
                DatabaseReference push = mDatabase.child("events").child(eventId).child("addresses").push();
                push.updateChildren(address.toMap());
                address.setId(push.getKey());
                User.getInstance().setAddress(address);

            } else {
                // Without a place name, only the date and timezone are written to the new address
                // entry.
                DatabaseReference push = mDatabase.child("events").child(eventId).child("addresses").push();
                push.child("date").setValue(date);
                push.child("timezone").setValue(timezone_display);
                Address address = new Address(date,timezone_display);
                address.setId(push.getKey());
                User.getInstance().setAddress(address);
            }


            // set User
            User.getInstance().setCurrentEvent(eventId);
            User.getInstance().setPrimary("#FF150B");
            User.getInstance().setSecondary("#000000");
            User.getInstance().setLoginAuth(loginAuth);
            User.getInstance().setAdmin(true);
            User.getInstance().setFirstName(firstName);
            // The event id is saved under the key "event". commit blocks until written, and here
            // it runs on the worker thread rather than the UI thread.
            SharedPreferences settings = getSharedPreferences("ptwedding", MODE_PRIVATE);
            settings.edit().putString("event",eventId).commit();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing mTask first re-opens the register button's guard whatever the outcome.
            mTask = null;
            showProgress(false);

            if (success) {
                Intent i = new Intent(getApplicationContext(), AdminActivity.class);
                // NO_HISTORY keeps AdminActivity out of the back stack once it is left, and finish
                // removes this form so Back cannot return to it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                finish();
            } else {
                // An error value of 9 selects the network-error strings; any other value shows the
                // default error.
                if (User.getInstance().getErrorValue() == 9) {
                    showDialog(getString(R.string.error_network_error_title),
                            getString(R.string.error_network_error_message), false);
                } else {
                    showDialog(getString(R.string.error_default_title),
                            getString(R.string.error_default), false);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also releases the guard and hides the overlay.
            mTask = null;
            showProgress(false);
        }
    }
    private void showProgress(boolean show) {
        // Tints the indeterminate spinner white on every call, then shows or hides the spinner and
        // its backdrop together.
        mProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(RegisterActivity.this, R.color.white), PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility((show) ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility((show) ? View.VISIBLE : View.GONE);
    }
    /**
     * Shows a one-button dialog. When close is true, the Close button also finishes the activity
     * before dismissing.
     */
    private void showDialog(String title, String m, final boolean close) {

        AlertDialog.Builder alert = new AlertDialog.Builder(RegisterActivity.this, R.style.MyDialogTheme);
        alert.setMessage(m);
        alert.setTitle(title);
        alert.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (close)
                    finishScreen();
                dialogInterface.dismiss();
            }
        });
        alert.show();
    }
    private void updateLabel() {

        // Two-digit month, day and year in the default locale; the picked time is not shown in the
        // label.
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        registerDate.setText(sdf.format(myCalendar.getTime()));
    }
}
