/*
 * Checks the side drawer and the bottom bar across the main screens with two events seeded: ev1 by
 * seedEvent and ev2 by twoEvents. signedInToBoth signs in as a guest, and first as host when
 * asked. It then sets the admin flag and adds ev2 to the User singleton's event list, so every
 * drawer shows two event entries. drawer finds the NavigationView by trying each screen's id in
 * turn, and choose fires a menu item and lets queued work run. Most tests loop over the screens,
 * sign in again for each, and assert which activity starts next and what User holds after a
 * switch.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.norlarel.app.ptwedding.Models.UserEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The drawer and the bottom bar of every screen, switching events and signing out. */
public class NavigationTest extends ScreenTest {

    /**
     * The screens that carry the drawer; drawer tests run once for each entry.
     */
    private static final List<Class<? extends Activity>> DRAWER_SCREENS = List.of(
            HomeActivity.class, VenueActivity.class, UsActivity.class, SocialActivity.class, RegistryActivity.class, AdminActivity.class);

    /**
     * Index-aligned with DRAWER_TARGETS: item i must start the activity at index i, so both lists
     * must keep the same length and order.
     */
    private static final int[] DRAWER_IDS = {R.id.nav_item_one, R.id.nav_item_four, R.id.nav_item_seven, R.id.nav_item_eight,
            R.id.nav_item_nine, R.id.nav_item_ten, R.id.nav_item_eleven};
    /**
     * AdminActivity comes first, matching nav_item_one, which is expected only for hosts.
     */
    private static final List<Class<? extends Activity>> DRAWER_TARGETS = List.of(AdminActivity.class, RegisterActivity.class,
            HomeActivity.class, VenueActivity.class, UsActivity.class, SocialActivity.class, RegistryActivity.class);

    /**
     * TABS and TAB_TARGETS are index-aligned, and each screen's own tab sits at that screen's
     * index in TAB_TARGETS.
     */
    private static final int[] TABS = {R.id.action_home, R.id.action_venue, R.id.action_us, R.id.action_social, R.id.action_registry};
    private static final List<Class<? extends Activity>> TAB_TARGETS = List.of(
            HomeActivity.class, VenueActivity.class, UsActivity.class, SocialActivity.class, RegistryActivity.class);

    @Before
    public void twoEvents() {
        seedEvent();
        put("events/ev2", map("type", "Party", "bride", "Zed", "primary", "#000080", "secondary", "#333333"));
        put("events/ev2/registries/0", "https://www.shop.example/list");
        put("events/ev2/addresses/b1", map("name", "Zed's Garden", "type", "venue"));
        put("guests/ev2/fam9", map("rsvpTotal", 5, "rsvpReserved", 1, "rsvpCompleted", true));
        // Links user uid1 to family fam9 in ev2, so switching to ev2 loads that family's ticket
        // counts of 5 total and 1 reserved.
        put("users/uid1/ev2", map("familyId", "fam9", "isAdmin", false));
    }

    private void signedInToBoth(boolean admin) {
        if (admin) {
            hostSignedIn();
        }
        guestSignedIn(false);
        // Applied after both sign-ins, so the role each test asks for is the one the screen sees.
        User.getInstance().setAdmin(admin);
        UserEvent second = new UserEvent("fam9", "auth");
        second.setId("ev2");
        // ev2 is appended to the list User already holds, which gives the two event entries that
        // tests find at ids 1000 and 1001.
        User.getInstance().getEvents().add(second);
    }

    private static Menu drawer(Activity screen) {
        // Each screen names its NavigationView differently, so each known id is tried and the
        // first one present is used.
        for (int id : new int[]{R.id.navigation_home, R.id.navigation_venue, R.id.navigation_us, R.id.navigation_social,
                R.id.navigation_registry, R.id.navigation}) {
            NavigationView navigation = screen.findViewById(id);
            if (navigation != null) return navigation.getMenu();
        }
        throw new AssertionError("no drawer");
    }

    private static void choose(Activity screen, int item) {
        // performIdentifierAction runs the item's action as a tap would, with flags 0.
        drawer(screen).performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // A mail activity that accepts ACTION_SENDTO with the mailto scheme is registered, so a
        // mailto intent can be resolved on each screen.
        ComponentName mailApp = new ComponentName("org.mail.example", "org.mail.example.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(mailApp);
        packages.addIntentFilterForActivity(mailApp, mailto);
        for (Class<? extends Activity> type : DRAWER_SCREENS) {
            signedInToBoth(true);
            Activity screen = start(type);
            for (int i = 0; i < DRAWER_IDS.length; i++) {
                choose(screen, DRAWER_IDS[i]);
                assertEquals(type.getSimpleName(), DRAWER_TARGETS.get(i).getName(), nextStartedClass());
            }
            // Item six must open a URI ending in /tutorials, and item five an intent whose EMAIL
            // extra holds exactly one address.
            choose(screen, R.id.nav_item_six);
            assertTrue(nextStarted().getDataString().endsWith("/tutorials"));
            choose(screen, R.id.nav_item_five);
            assertEquals(type.getSimpleName(), 1, nextStarted().getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        }
    }

    @Test
    public void drawerHidesAdminForGuestsAndRegistryWithoutRegistries() {
        // With ev1's registries removed, item eleven (RegistryActivity in DRAWER_TARGETS) must be
        // hidden on every screen, and item one (AdminActivity) must be present only when signed in
        // as host.
        put("events/ev1/registries", null);
        for (Class<? extends Activity> type : DRAWER_SCREENS) {
            signedInToBoth(type == AdminActivity.class);
            Menu menu = drawer(start(type));

            assertEquals(type.getSimpleName(), type == AdminActivity.class, menu.findItem(R.id.nav_item_one) != null);
            assertNull(type.getSimpleName(), menu.findItem(R.id.nav_item_eleven));
            // Event entries get ids from 1000 upward in list order, titled as the type followed by
            // the names; ev2 at 1001 has one name only.
            assertEquals("Wedding: Ann & Ben", menu.findItem(1000).getTitle().toString());
            assertEquals("Party: Zed", menu.findItem(1001).getTitle().toString());
        }
    }

    @Test
    public void registryStaysWhenOnlyAnotherEventLacksIt() {
        // Only ev2 lacks registries while ev1 is the current event, so the registry item must
        // stay.
        put("events/ev2/registries", null);
        for (Class<? extends Activity> type : DRAWER_SCREENS) {
            signedInToBoth(type == AdminActivity.class);
            assertNotNull(type.getSimpleName(), drawer(start(type)).findItem(R.id.nav_item_eleven));
        }
    }

    @Test
    public void homeListsEachEventOnceAfterAResume() {
        signedInToBoth(false);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // Pausing and resuming must not add the event entries again; counting ids from 1000 to
        // 1999 must give exactly two.
        home.pause().resume();
        idle();

        Menu menu = drawer(home.get());
        int events = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() >= 1000 && menu.getItem(i).getItemId() < 2000) events++;
        }
        assertEquals(2, events);
    }

    @Test
    public void bottomTabsOpenTheirScreens() {
        signedInToBoth(false);
        for (int screenIndex = 0; screenIndex < TAB_TARGETS.size(); screenIndex++) {
            Class<? extends Activity> type = TAB_TARGETS.get(screenIndex);
            Activity screen = start(type);
            // The bottom bar's id differs per screen and is picked by the same index as
            // TAB_TARGETS; the screen's own tab must be checked, and the loop below skips it.
            BottomNavigationView tabs = screen.findViewById(new int[]{R.id.home_bottom_navigation, R.id.venue_bottom_navigation,
                    R.id.us_bottom_navigation, R.id.social_bottom_navigation, R.id.registry_bottom_navigation}[screenIndex]);
            assertTrue(type.getSimpleName(), tabs.getMenu().getItem(screenIndex).isChecked());
            for (int tab = 0; tab < TABS.length; tab++) {
                if (tab == screenIndex) continue;
                tabs.setSelectedItemId(TABS[tab]);
                idle();
                assertEquals(type.getSimpleName(), TAB_TARGETS.get(tab).getName(), nextStartedClass());
            }
        }
        // Survey has no tab of its own, so every tab, home included, must start its target; one
        // survey with a checkbox question is seeded before it opens.
        put("surveys/ev1/s1", map("q1", map("text", "Vegetarian?", "type", "checkbox")));
        BottomNavigationView surveyTabs = start(Survey.class).findViewById(R.id.survey_bottom_navigation);
        for (int tab = 0; tab < TABS.length; tab++) {
            surveyTabs.setSelectedItemId(TABS[tab]);
            idle();
            assertEquals("Survey", TAB_TARGETS.get(tab).getName(), nextStartedClass());
        }
    }

    @Test
    public void drawerEntryOfAnotherEventSwitchesToIt() {
        for (Class<? extends Activity> type : DRAWER_SCREENS) {
            signedInToBoth(type == AdminActivity.class);
            // Entry 1001 is ev2; choosing it must load ev2's colour, its venue address and fam9's
            // counts of 5 total and 1 reserved into User, then start HomeActivity.
            choose(start(type), 1001);

            User user = User.getInstance();
            assertEquals(type.getSimpleName(), "ev2", user.getEventId());
            assertEquals("#000080", user.getPrimary());
            assertEquals("Zed's Garden", user.getAddress().getName());
            assertEquals("b1", user.getAddress().getId());
            assertEquals(5, user.getRsvpWeddingMax());
            assertEquals(1, user.getRsvpWeddingReserved());
            assertTrue(user.hasRSVPWedding());
            assertEquals(HomeActivity.class.getName(), nextStartedClass());
        }
    }

    @Test
    public void switchOpensHomeForHostsAndGuestsWithoutFamily() {
        for (boolean admin : new boolean[]{true, false}) {
            // ev2's user entry is replaced by one with no familyId, first as host and then as
            // guest; both must land on HomeActivity with an empty family id and the matching admin
            // flag.
            put("users/uid1/ev2", map("isAdmin", admin));
            for (Class<? extends Activity> type : DRAWER_SCREENS) {
                signedInToBoth(type == AdminActivity.class);
                choose(start(type), 1001);

                assertEquals(type.getSimpleName(), HomeActivity.class.getName(), nextStartedClass());
                assertEquals("ev2", User.getInstance().getEventId());
                assertEquals(admin, User.getInstance().isAdmin());
                assertEquals("", User.getInstance().getFamilyId());
            }
        }
    }

    @Test
    public void signOutAsksThenForgetsTheAccount() {
        for (Class<? extends Activity> type : DRAWER_SCREENS) {
            signedInToBoth(true);
            guestAccount();
            FirebaseAuth.getInstance().signInWithEmailAndPassword("carla@example.com", "secret1");
            prefs().edit().putString("user", "carla@example.com").putString("pass", "secret1").commit();
            Activity screen = start(type);

            choose(screen, R.id.nav_item_sign_out);
            // The sign-out item only asks for confirmation; the account stays signed in until the
            // dialog's positive button is pressed.
            assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
            pressDialog(DialogInterface.BUTTON_POSITIVE);

            assertEquals(type.getSimpleName(), LoginActivity.class.getName(), nextStartedClass());
            // Confirming must clear every preference, sign out of FirebaseAuth and reset the User
            // id to empty.
            assertTrue(prefs().getAll().isEmpty());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertEquals("", User.getInstance().getId());
            // Rebuilds app state and seeds both events again, so the next screen in the loop
            // starts from the same state as the first.
            setUp();
        }
    }

    private void setUp() {
        try {
            freshApp();
            twoEvents();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
