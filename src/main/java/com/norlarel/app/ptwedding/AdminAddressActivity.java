/*
 * Lets an admin edit the event's first address and an optional second one, then saves both to
 * Firebase Realtime Database. onCreate fills the form from the addresses held by the User
 * singleton and wires date-then-time pickers that write into myCalendar and myCalendar2 and
 * refresh the date labels. Pressing update copies every field and both calendars into an
 * UpdateAddressTask, which looks up coordinates through User.getDegrees, writes each address under
 * events/<eventId>/addresses and stores the new Address objects back on User. mTask is the shared
 * guard: it is non-null while a save runs and is cleared in onPostExecute or onCancelled.
 */
package com.norlarel.app.ptwedding;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norlarel.app.ptwedding.Models.Address;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdminAddressActivity extends AppCompatActivity {

    /**
     * Date and time being edited for the first address; the pickers change it in place and
     * UpdateAddressTask reads it back in whole seconds.
     */
    public Calendar myCalendar = Calendar.getInstance();
    public Calendar myCalendar2 = Calendar.getInstance();

    /**
     * Root reference of the database; the task builds every write path from it.
     */
    private DatabaseReference mDatabase;

    /**
     * Set when a save starts and cleared when it ends, so a second press cannot start a parallel
     * save.
     */
    private UpdateAddressTask mTask = null;
    private ProgressBar mProgressView;
    private View mProgressBackground;

    private EditText nameET;
    private EditText streetET;
    private EditText cityET;
    private EditText stateET;
    private EditText countryET;
    private EditText registerDate;

    private EditText nameET2;
    private EditText streetET2;
    private EditText cityET2;
    private EditText stateET2;
    private EditText countryET2;
    private EditText registerDate2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_address);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mProgressView = findViewById(R.id.admin_address_loading_progress);
        mProgressBackground = findViewById(R.id.admin_address_loading_background);

        nameET = findViewById(R.id.admin_address_name);
        streetET = findViewById(R.id.admin_address_street);
        cityET = findViewById(R.id.admin_address_city);
        stateET = findViewById(R.id.admin_address_state);
        countryET = findViewById(R.id.admin_address_country);
        registerDate = findViewById(R.id.registerDateEvent1);

        nameET2 = findViewById(R.id.admin_address_name_2);
        streetET2 = findViewById(R.id.admin_address_street_2);
        cityET2 = findViewById(R.id.admin_address_city_2);
        stateET2 = findViewById(R.id.admin_address_state_2);
        countryET2 = findViewById(R.id.admin_address_country_2);
        registerDate2 = findViewById(R.id.registerDateEvent2);

        // Color.parseColor throws IllegalArgumentException if the stored primary color string is
        // not in a format it accepts.
        int primaryColor = Color.parseColor(User.getInstance().getPrimary());

        Button updateBtn = findViewById(R.id.admin_address_update);
        final Button secondBtn = findViewById(R.id.admin_address_add_second);

        updateBtn.setBackgroundColor(primaryColor);
        secondBtn.setBackgroundColor(primaryColor);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first-address name is required; an empty name shows an error dialog instead,
                // and close is false so the screen stays open.
                if (nameET.getText().length() > 0) {
                    // Nothing is sent while a save is still running.
                    if (mTask != null) {
                        return;
                    }
                    showProgress(true);
                    mTask = new UpdateAddressTask();
                    mTask.execute((Void) null);
                } else {
                    showDialog(getString(R.string.error_default_title), getString(R.string.error_event_name_filled),false);
                }
            }
        });

        // Only reveals the second-address section; nothing is saved until update is pressed.
        secondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondBtn.setVisibility(View.GONE);
                LinearLayout layout = findViewById(R.id.event_second);
                layout.setVisibility(View.VISIBLE);
            }
        });

        Address address = User.getInstance().getAddress();
        nameET.setText(address.getName());
        streetET.setText(address.getStreet());
        cityET.setText(address.getCity());
        stateET.setText(address.getState());
        countryET.setText(address.getCountry());

        Address address2 = User.getInstance().getAddress2();
        nameET2.setText(address2.getName());
        streetET2.setText(address2.getStreet());
        cityET2.setText(address2.getCity());
        stateET2.setText(address2.getState());
        countryET2.setText(address2.getCountry());

        // A non-empty stored second name means a second address already exists, so its section is
        // shown straight away.
        if (address2.getName().length() > 0) {
            secondBtn.setVisibility(View.GONE);
            LinearLayout layout = findViewById(R.id.event_second);
            layout.setVisibility(View.VISIBLE);
        }

        // Sets the date part on myCalendar and then opens the time picker; updateLabel runs at
        // once with the old time, because the dialog returns immediately, and runs again when a
        // time is confirmed.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                timePicker();
                updateLabel();
            }

        };

        // Same flow as the first listener, but for myCalendar2 and the second label.
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                timePicker2();
                updateLabel2();
            }

        };

        // Stored dates are in seconds and Date takes milliseconds, so a stored 90 becomes 90,000
        // ms.
        Date timeObj = new Date();
        timeObj.setTime(User.getInstance().getAddress().getDate() * 1000);
        myCalendar.setTime(timeObj);

        // With a stored date of 0, the label keeps its layout text even though myCalendar was
        // already set from that value above.
        if (address.getDate() > 0) {
            myCalendar.setTime(new Date(address.getDate() * 1000));
            updateLabel();
        }

        // The second calendar starts from the first address's time, so a new second event opens
        // its pickers on the first event's date.
        myCalendar2.setTime(timeObj);

        if (address2.getDate() > 0) {
            myCalendar2.setTime(new Date(address2.getDate() * 1000));
            updateLabel2();
        }

        // The second label is filled even when address2 has no date, in which case it shows the
        // time copied from the first address.
        updateLabel2();

        // Months are zero-based in both Calendar and DatePickerDialog, so the calendar's fields
        // pass through unchanged.
        registerDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(AdminAddressActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        registerDate2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(AdminAddressActivity.this, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * The label is only for display; the saved value comes from myCalendar, not from parsing this
     * text.
     */
    private void updateLabel() {
        String myFormat = "MM/dd/yy HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        registerDate.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateLabel2() {
        String myFormat = "MM/dd/yy HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

        registerDate2.setText(sdf.format(myCalendar2.getTime()));
    }

    /**
     * Opens in 24-hour mode at the calendar's current hour and minute. On confirmation only the
     * hour and minute are overwritten, so seconds and milliseconds stay as they were. Cancelling
     * keeps the newly picked date with the old time.
     */
    private void timePicker() {
        TimePickerDialog picker;

        // Launch Time Picker Dialog
        picker = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar.set(Calendar.MINUTE, minute);
                        updateLabel();
                    }
                }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true);
        picker.show();
    }

    /**
     * Same as timePicker, but for myCalendar2 and the second label.
     */
    private void timePicker2() {
        TimePickerDialog picker;

        // Launch Time Picker Dialog
        picker = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
                        myCalendar2.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendar2.set(Calendar.MINUTE, minute);
                        updateLabel2();
                    }
                }, myCalendar2.get(Calendar.HOUR_OF_DAY), myCalendar2.get(Calendar.MINUTE), true);
        picker.show();
    }

    /**
     * Holds a copy of the form taken when the task is built, so the background work never touches
     * views.
     */
    public class UpdateAddressTask extends AsyncTask<Void, Void, Boolean> {

        String name = "";
        String street = "";
        String city = "";
        String state = "";
        String country = "";
        long date = 0;

        String name2 = "";
        String street2 = "";
        String city2 = "";
        String state2 = "";
        String country2 = "";
        long date2 = 0;

        /**
         * Runs on the UI thread when the task is created, before doInBackground starts on a worker
         * thread. Dates are cut to whole seconds by integer division: 90,500 ms becomes 90.
         */
        UpdateAddressTask() {
            name = nameET.getText().toString();
            street = streetET.getText().toString();
            city = cityET.getText().toString();
            state = stateET.getText().toString();
            country = countryET.getText().toString();
            date = myCalendar.getTimeInMillis() / 1000;

            name2 = nameET2.getText().toString();
            street2 = streetET2.getText().toString();
            city2 = cityET2.getText().toString();
            state2 = stateET2.getText().toString();
            country2 = countryET2.getText().toString();
            date2 = myCalendar2.getTimeInMillis() / 1000;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Nothing is written unless the first name is non-empty.
            if (name.length() > 0) {
                // getDegrees receives this address's fields before getLatitude and getLongitude
                // are read for the Address below; keep this order.
                User.getInstance().getDegrees(street,city,state,country);
                // Latitude and longitude are read from User after getDegrees has run. Both
                // addresses reuse the first address's timezone.
                Address address = new Address(date,city,country,User.getInstance().getLatitude(),name,User.getInstance().getLongitude(),name,state,street,User.getInstance().getAddress().getTimezone());
                // updateChildren merges these fields into the existing node at the first address's
                // id instead of replacing the node.
                mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").child(User.getInstance().getAddress().getId()).updateChildren(address.toMap());
                // The id is set after the write, so it goes into the in-memory copy that replaces
                // User's address.
                address.setId(User.getInstance().getAddress().getId());
                User.getInstance().setAddress(address);

                // The second address is saved only when its name is non-empty; otherwise the
                // stored second address is left as it was.
                if (name2.length() > 0) {
                    User.getInstance().getDegrees(street2,city2,state2,country2);
                    Address address2 = new Address(date2,city2,country2,User.getInstance().getLatitude(),name2,User.getInstance().getLongitude(),name2,state2,street2,User.getInstance().getAddress().getTimezone());

                    String key;
                    // An existing id is reused. Otherwise push() makes a new unique key on the
                    // client, and that key is stored on the current address2 so that the code
                    // below reads it back.
                    if (User.getInstance().getAddress2().getId() != null && User.getInstance().getAddress2().getId().length() > 0) {
                        key = User.getInstance().getAddress2().getId();
                    } else {
                        key = mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").push().getKey();
                        User.getInstance().getAddress2().setId(key);
                    }

                    mDatabase.child("events").child(User.getInstance().getEventId()).child("addresses").child(key).updateChildren(address2.toMap());
                    address2.setId(User.getInstance().getAddress2().getId());
                    User.getInstance().setAddress2(address2);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            mTask = null;

            showProgress(false);
            if (success) {
                finishScreen();
            } else {
                // One specific error code from User selects the network-error text; any other
                // value uses the generic message.
                if (User.getInstance().getErrorValue() == 9) {
                    showDialog(getString(R.string.error_network_error_title),getString(R.string.error_network_error_message),false);
                } else {
                    showDialog(getString(R.string.error_default_title),getString(R.string.error_default),false);
                }
            }
        }

        @Override
        protected void onCancelled() {
            mTask = null;
            showProgress(false);
        }
    }

    /**
     * The indeterminate drawable is tinted white on each call; SRC_IN keeps the drawable's shape
     * and replaces its color. The spinner and its background are always shown or hidden together.
     */
    private void showProgress(boolean show) {
        mProgressView.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_IN);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBackground.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only when close is true does the Close button also finish the activity; every call in this
     * class passes false.
     */
    private void showDialog(String title, String errorMessage, final boolean close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setMessage(errorMessage);
        builder.setTitle(title);
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (close) {
                    finishScreen();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Ends the activity and returns to the previous screen; used after a successful save and by
     * dialogs built with close set to true.
     */
    private void finishScreen() {
        this.finish();
    }
}
