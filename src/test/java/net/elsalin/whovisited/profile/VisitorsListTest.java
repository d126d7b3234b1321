/*
 * Drives the visitor list screens under Robolectric: each test seeds contacts through the content
 * resolver into ContactsProvider, sets preferences, launches MainActivityOld or
 * MainActivityWorkingWhatsApp and reads back the adapter's SelectUser rows. The helpers keep a
 * fixed order: setUp registers the provider before any contact() insert, launch grants
 * READ_CONTACTS before the screen is built, and waitForList pumps the main looper until the
 * progress bar is gone. waitForList, adapter, rows and clickRowZero are static so that StartApp
 * can reuse them.
 */
package net.elsalin.whovisited.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import device.ContactsProvider;
import net.elsalin.whovisited.profile.getset.SelectUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitorsListTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each call creates a new provider, whose onCreate opens a new in-memory table, so every
        // test starts with no contacts.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * One insert is one Phone row; the provider fills in the normalized number from the raw one,
     * and a null accountType means no account.
     */
    void contact(String name, String number, int times, String accountType) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TIMES_CONTACTED, times);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** Bo, Zed, Amy: in _id order; Zed, Amy, Bo by raw number; Amy, Bo, Zed by normalized number. */
    void threeContacts() {
        // All three have times_contacted 20, so none of them is dropped for being contacted 10
        // times or fewer.
        contact("Bo", "5550003333", 20, null);
        contact("Zed", "(999) 000-1111", 20, null);
        contact("Amy", "111-000-2222", 20, null);
    }

    /** Launches as the launcher does, with READ_CONTACTS granted, and waits for LoadContact. */
    <T extends Activity> T launch(Class<T> screen) throws InterruptedException {
        // The grant comes before build, so the screen finds the permission already held and loads
        // at once instead of requesting it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitForList(activity);
        return activity;
    }

    static void waitForList(Activity activity) throws InterruptedException {
        View pbar = activity.findViewById(R.id.pbar);
        // Gives up after 500 tries of 10 ms, about 5 seconds, without failing; the sleep lets the
        // background load run, and idle delivers its result posted to the main thread.
        for (int tries = 0; pbar.getVisibility() != View.GONE && tries < 500; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ListAdapter adapter(Activity activity) {
        // The adapter stays null until a screen sets one, which the permission-denial test relies
        // on.
        return ((ListView) activity.findViewById(R.id.contacts_list)).getAdapter();
    }

    /** Each row as "numb name phone". */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            // The cast holds because SelectUserAdapter.getItem returns the SelectUser itself.
            SelectUser user = (SelectUser) adapter(activity).getItem(i);
            rows.add(user.getNumb() + " " + user.getName() + " " + user.getPhone());
        }
        return rows;
    }

    @Test
    public void phoneListKeepsOnlyQualifyingContactsInSortOrder() throws Exception {
        contact("Zoe", "999-888-7777", 11, null);
        contact("Ann", "555-123-4567", 20, null);
        contact("Ann", "555-123-4568", 20, null); // repeat on the next row
        contact("Bob", "12345678", 20, null); // 8 characters
        contact("Cid", "444*1234567", 20, null); // hidden
        contact("Dan", "555.123.4560", 10, null); // not contacted more than 10 times
        contact("Eve", "123456789012345", 20, null); // 15 characters
        contact("Fay", "+1 (222) 333", 12, null); // spaces and brackets count: 12 characters
        MainActivityOld activity = launch(MainActivityOld.class);
        // Zoe passes with 11 contacts; Dan with 10, Bob with 8 characters, Eve with 15 and the
        // hidden Cid are left out, as is the second Ann. The dashes are gone from Ann's and Zoe's
        // numbers, while Fay's is kept as entered.
        assertEquals(Arrays.asList("1 Fay +1 (222) 333", "2 Ann 5551234567", "3 Zoe 9998887777"), rows(activity));
        assertEquals(View.GONE, activity.pbar.getVisibility());
        // A null convertView makes getView inflate a new row, so this checks the binding at
        // position 1 on its own.
        TextView name = adapter(activity).getView(1, null, activity.listView).findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());
    }

    @Test
    public void listStopsAfterFiftyWithOneEmptyRow() throws Exception {
        // n runs 10 through 62, giving 53 ten-digit numbers; only the first 50 are listed,
        // followed by one extra row.
        for (int n = 10; n < 63; n++) {
            contact("N" + n, "55500000" + n, 20, null);
        }
        MainActivityOld activity = launch(MainActivityOld.class);
        List<String> rows = rows(activity);
        assertEquals(51, rows.size());
        // Index 49 is the 50th contact, N59, and its row number is "50".
        assertEquals("50 N59 5550000059", rows.get(49));
        assertEquals("Empty", ((SelectUser) adapter(activity).getItem(50)).getThumb());
    }

    @Test
    public void hourJumpRotatesSortOrder() throws Exception {
        threeContacts();
        // Calendar.HOUR is the 12-hour field (0 to 11), and now plus an offset is stored as it is,
        // even when it falls below 0 or above 11.
        int now = Calendar.getInstance().get(Calendar.HOUR);
        // {stored hour offset, stored change_aythu, expected change_aythu}; Integer.MIN_VALUE stores 0:00.
        int[][] cases = {{-3, 0, 1}, {-3, 1, 3}, {3, 0, 2}, {3, 2, 4}, {Integer.MIN_VALUE, 2, 2}};
        // Trace of case 1: the stored hour is now-3 and change_aythu is 1; after launch the test
        // expects change_aythu 3, hour now and Amy first.
        String[] firstNames = {"Zed", "Amy", "Bo", "Amy", "Bo"};
        for (int c = 0; c < cases.length; c++) {
            boolean unset = cases[c][0] == Integer.MIN_VALUE;
            // clear() drops the keys left by the previous case, and commit writes synchronously
            // before the next launch reads them.
            prefs.edit().clear().putInt("hour", unset ? 0 : now + cases[c][0]).putInt("minute", unset ? 0 : 30)
                    .putInt("change_aythu", cases[c][1]).commit();
            List<String> rows = rows(launch(MainActivityOld.class));
            assertEquals(cases[c][2], prefs.getInt("change_aythu", -1));
            assertEquals(now, prefs.getInt("hour", -1));
            assertTrue(rows.get(0), rows.get(0).startsWith("1 " + firstNames[c] + " "));
        }
    }

    @Test
    public void noContactsShowsToastAndEmptyList() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivityOld.class, MainActivityWorkingWhatsApp.class)) {
            Activity activity = launch(screen);
            assertEquals("No contacts in your contact list.", ShadowToast.getTextOfLatestToast());
            assertEquals(0, adapter(activity).getCount());
        }
        // Toasts add up across the loop, so 2 means one toast per screen.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutPermissionAsksAgainAfterDenyAndDenyLeavesListEmpty() {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivityOld.class, MainActivityWorkingWhatsApp.class)) {
            // No grant here, so setup makes the screen request READ_CONTACTS with request code 2.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The denial is delivered by hand with the same request code that the screen used.
            activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(adapter(activity));
            // Reopened after that denial, when a rationale is due, the screen asks again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
            activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            // The flag is reset so that the next screen's first launch again sees no rationale.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        }
    }

    @Test
    public void allowOnFirstLaunchListsWhatsAppContacts() throws Exception {
        // Only Ann qualifies: Bob has another account type, and Cid's number has just 5 digits.
        contact("Ann", "555-123-4567", 20, "com.whatsapp");
        contact("Bob", "555-123-4568", 20, "com.google");
        contact("Cid", "12345", 20, "com.whatsapp");
        // Built before the grant so that the screen asks first; the grant is then answered the way
        // the system would answer it.
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForList(activity);
        assertEquals(Arrays.asList("1 Ann 5551234567"), rows(activity));
    }

    @Test
    public void lockedListOffersUnlockDialog() throws Exception {
        threeContacts();
        contact("Cy", "777-000-4444", 20, null);
        // With locked false the screen shows its locked first row.
        prefs.edit().putBoolean("locked", false).commit();
        MainActivityOld activity = launch(MainActivityOld.class);
        // Amy becomes the placeholder, Bo only ends the lock, Cy and Zed follow.
        assertEquals(Arrays.asList("1 Rate and unlock! Nothing", "2 Cy 7770004444", "3 Zed (999) 0001111"), rows(activity));
        // Thumb "Blurred" makes SelectUserAdapter show the blurred drawable in row 0.
        assertEquals("Blurred", ((SelectUser) adapter(activity).getItem(0)).getThumb());

        // Cancel closes the dialog and starts nothing.
        AlertDialog dialog = clickRowZero(activity);
        assertEquals("Make a positive comment and unlock this!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Ok on each screen: the store page (the http page when no store app), then the list again.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        // A browser activity with an http VIEW filter lets the http store page resolve when no
        // store app is present.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addDataScheme("http");
        http.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, http);
        contact("Wu One", "1", 0, "com.whatsapp");
        String page = "details?id=net.elsalin.whovisited.profile";
        for (Activity screen : Arrays.asList(activity, launch(MainActivityWorkingWhatsApp.class))) {
            boolean noStore = screen != activity;
            shadowOf(app).checkActivities(noStore);
            clickRowZero(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Pressing Ok stores locked as true.
            assertTrue(prefs.getBoolean("locked", false));
            // getNextStartedActivity gives the latest first.
            assertEquals(MainActivityOld.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            String store = shadowOf(screen).getNextStartedActivity().getDataString();
            assertEquals(noStore ? "http://play.google.com/store/apps/" + page : "market://" + page, store);
            // After starting both activities the screen finishes itself.
            assertTrue(screen.isFinishing());
            // locked is reset so that the next screen again shows its locked row.
            prefs.edit().putBoolean("locked", false).commit();
        }
    }

    static AlertDialog clickRowZero(Activity activity) {
        ListView list = activity.findViewById(R.id.contacts_list);
        // Clicks position 0 with no view and id 0, which fires the list's item-click listener;
        // idle then lets the dialog show.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void whatsAppListShowsFirstNamesOfWhatsAppContacts() throws Exception {
        // 30 WhatsApp contacts with 0 contacts each, and 30 plain phone contacts with 20.
        for (int n = 0; n < 30; n++) {
            contact("Wa" + n + " Surname", "5550000" + n, 0, "com.whatsapp");
            contact("Ph" + n + " Surname", "5551111" + n, 20, null);
        }
        List<String> rows = rows(launch(MainActivityWorkingWhatsApp.class));
        assertFalse(rows.isEmpty());
        for (int i = 0; i < rows.size(); i++) {
            // matches() needs the whole row, so each row must be numbered from 1, show only the
            // first word of the name and have an empty phone.
            assertTrue(rows.get(i), rows.get(i).matches((i + 1) + " Wa\\d+ "));
        }
    }

    @Test
    public void searchAndDisplayPrintsCountsAndMostFrequent() {
        // The real System.out is restored in finally, even when an assertion fails.
        PrintStream out = System.out;
        try {
            for (int screen = 0; screen < 2; screen++) {
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                System.setOut(new PrintStream(printed, true));
                // "7" appears once and "5" twice, so the lines follow first-seen order and 5 is
                // reported as the most frequent.
                ArrayList<String> numbers = new ArrayList<>(Arrays.asList("7", "5", "5"));
                if (screen == 0) {
                    MainActivityOld.searchAndDisplay(numbers);
                } else {
                    MainActivityWorkingWhatsApp.searchAndDisplay(numbers);
                }
                // Line separators are turned into \n so the expected text holds on any platform.
                assertEquals("Number 7 occurs 1 times.\nNumber 5 occurs 2 times.\nNumber 5 has highest occurrence i.e 2\n",
                        printed.toString().replace(System.lineSeparator(), "\n"));
            }
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void leavingBeforeTheListLoadsStillListsAndClosesCursor() throws Exception {
        assertTrue(Robolectric.buildActivity(NewActivity.class).setup().get().getWindow() != null);
        threeContacts();
        contact("Wu One", "1", 0, "com.whatsapp");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // LoadContact waits here until the user has left the screen.
        List<Runnable> waiting = new ArrayList<>();
        // Each AsyncTask's work is collected instead of run, so no load happens until the test
        // runs it.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        ActivityController<MainActivityOld> controller = Robolectric.buildActivity(MainActivityOld.class).setup();
        assertTrue(controller.get().isInForeground());
        controller.pause();
        assertFalse(controller.get().isInForeground());
        controller.stop();
        ActivityController<MainActivityWorkingWhatsApp> whatsApp = Robolectric.buildActivity(MainActivityWorkingWhatsApp.class).setup().pause().stop();
        // The collected loads run in the order they were queued, MainActivityOld's first.
        waiting.remove(0).run();
        waiting.remove(0).run();
        // Idling delivers the results that the loads posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows: the three phone contacts, and not the WhatsApp entry Wu One.
        assertEquals(3, adapter(controller.get()).getCount());
        assertTrue(controller.get().phones.isClosed());
        assertEquals(View.GONE, whatsApp.get().pbar.getVisibility());
        assertTrue(whatsApp.get().phones.isClosed());
    }
}
