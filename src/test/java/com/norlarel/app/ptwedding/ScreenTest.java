package com.norlarel.app.ptwedding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.norlarel.app.ptwedding.Models.Address;
import com.norlarel.app.ptwedding.Models.UserEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts each test on a fresh app: new User, empty database, no accounts, no files. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected DatabaseReference db;

    @Before
    public void freshApp() throws Exception {
        setStatic(User.class, "ourInstance", new User());
        setStatic(FirebaseDatabase.class, "instance", null);
        setStatic(FirebaseAuth.class, "instance", null);
        setStatic(FirebaseStorage.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = FirebaseDatabase.getInstance().getReference();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs everything posted to the main thread: database answers, task listeners, results. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity the app started last, or null; each call takes one off the list. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands a result back to the screen for the activity it started last for one; that intent. */
    protected static Intent handBack(Activity screen, int resultCode, Intent data) {
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(started, resultCode, data);
        idle();
        return started;
    }

    /** Opens the activity the app started last, from the intent it started it with. */
    protected static Activity follow() throws ClassNotFoundException {
        Intent intent = nextStarted();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static String nextStartedClass() {
        Intent intent = nextStarted();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The messages of every dialog shown so far, oldest first. */
    protected static List<String> dialogs() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            messages.add(message == null ? null : message.getText().toString());
        }
        return messages;
    }

    /** Presses the button of the latest dialog (BUTTON_POSITIVE, BUTTON_NEUTRAL, ...). */
    protected static void pressDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ptwedding", Context.MODE_PRIVATE);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the date field, then sets the date picker and the time picker that follows it. */
    protected static void pickDateAndTime(Activity screen, int field, int year, int month, int day, int hour, int minute) {
        click(screen, field);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen's socialTable, a row a text: its view tagged tag, else otherTag; each row ends with '|'. */
    protected static String rows(Activity screen, String tag, String otherTag) {
        TableLayout table = screen.findViewById(R.id.socialTable);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            View view = table.getChildAt(i).findViewWithTag(tag);
            rows.append(((TextView) (view != null ? view : table.getChildAt(i).findViewWithTag(otherTag))).getText()).append('|');
        }
        return rows.toString();
    }

    /** The value stored at the path, as DataSnapshot.getValue() gives it. */
    protected Object read(String path) {
        final Object[] value = new Object[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    protected void put(String path, Object value) {
        db.child(path).setValue(value);
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Seconds since the epoch, the given number of days from now. */
    protected static long inDays(int days) {
        return System.currentTimeMillis() / 1000 + days * 86400L;
    }

    /**
     * Event ev1 (code ABC123, a wedding in 30 days at Rose Hall with one registry) and its family
     * fam1: four tickets, none reserved, guests g1 Carla Diaz and g2 Dan Diaz.
     */
    protected void seedEvent() {
        put("events/ev1", map("code", "ABC123", "bride", "Ann", "groom", "Ben", "primary", "#8E24AA",
                "secondary", "#1B5E20", "type", "Wedding", "background", "#FFFFFF"));
        put("events/ev1/addresses/a1", map("name", "Rose Hall", "date", inDays(30), "street", "1 Main St",
                "city", "Springfield", "state", "IL", "country", "USA", "type", "venue", "uber", "", "phone", "555-0100"));
        put("events/ev1/registries/0", "https://www.shop.example/list");
        put("eventCodes/ABC123", "ev1");
        put("guests/ev1/fam1", map("rsvpTotal", 4, "rsvpReserved", 0, "rsvpCompleted", false,
                "g1", map("firstName", "Carla", "lastName", "Diaz"),
                "g2", map("firstName", "Dan", "lastName", "Diaz")));
    }

    /** A new e-mail account, signed out again; its uid. */
    protected static String account(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    /** carla@example.com, guest of fam1 in ev1; its uid. */
    protected String guestAccount() {
        String uid = account("carla@example.com", "secret1");
        put("users/" + uid, map("firstName", "Carla", "lastName", "Diaz", "ev1",
                map("familyId", "fam1", "guestId", "g1", "isAdmin", false, "loginAuth", "x")));
        return uid;
    }

    /** ann@example.com, host of ev1; its uid. */
    protected String hostAccount() {
        String uid = account("ann@example.com", "secret1");
        put("users/" + uid, map("firstName", "Ann", "lastName", "Lee", "ev1", map("isAdmin", true, "loginAuth", "x")));
        return uid;
    }

    /** User as LoginActivity leaves it for the host of ev1. */
    protected void hostSignedIn() {
        User user = User.getInstance();
        user.setUser("host1", "", "ann@example.com", true, "auth", "Ann", "Lee", "ev1", true, 0, 0, false, 0, 0, 0);
        user.setPrimary("#8E24AA");
        user.setSecondary("#1B5E20");
        Address address = new Address(inDays(30), "Springfield", "USA", 0, "Rose Hall", 0, "Rose Hall", "IL", "1 Main St", "CST");
        address.setId("a1");
        user.setAddress(address);
    }

    /** User as LoginActivity leaves it for Carla, guest of fam1 in ev1, its only event. */
    protected void guestSignedIn(boolean needsRsvp) {
        User user = User.getInstance();
        user.setUser("uid1", "fam1", "carla@example.com", false, "auth", "carla", "Diaz", "ev1",
                needsRsvp, 4, needsRsvp ? 0 : 2, false, 0, 0, 0);
        user.setPrimary("#8E24AA");
        user.setSecondary("#1B5E20");
        ArrayList<String> registries = new ArrayList<>();
        registries.add("https://www.shop.example/list");
        user.setRegistries(registries);
        UserEvent event = new UserEvent("fam1", "auth");
        event.setId("ev1");
        ArrayList<UserEvent> events = new ArrayList<>();
        events.add(event);
        user.setEvents(events);
    }
}
