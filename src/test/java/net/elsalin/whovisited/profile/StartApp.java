/*
 * Runs one chosen launcher screen inside a single Robolectric test and prints the rows it lists.
 * Contacts go in through the content resolver, and READ_CONTACTS is granted, before any screen
 * starts, so the screen's first load already sees them. The screen is picked from the package's
 * launcher activities by a class-name suffix, and its rows are read with VisitorsListTest's static
 * helpers.
 */
package net.elsalin.whovisited.profile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import device.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as its host: `mvn -q test -Dtest=StartApp` (see README). It fills the
 * contacts stand-in from a CSV, grants READ_CONTACTS as a user who allowed it earlier, launches the
 * manifest's launcher screen and prints what it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The CSV path comes from the "contacts" system property and defaults to
        // stubs/contacts.csv.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("contacts", "stubs/contacts.csv")));
        // subList(1, ...) skips the header row, so a file with no lines at all throws here.
        for (String line : lines.subList(1, lines.size())) {
            // The limit of -1 keeps trailing empty fields, so "Ann,555,20," still gives fields[3]
            // as "" instead of three fields and an index error.
            String[] fields = line.split(",", -1);
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, fields[0]);
            values.put(Phone.NUMBER, fields[1]);
            values.put(Phone.TIMES_CONTACTED, Integer.parseInt(fields[2]));
            // An empty account column is stored as null, the same as a contact with no account in
            // the tests.
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, fields[3].isEmpty() ? null : fields[3]);
            app.getContentResolver().insert(Phone.CONTENT_URI, values);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The leading dot makes the suffix match a whole simple name: ".MainActivityOld" matches
        // "net.elsalin.whovisited.profile.MainActivityOld" but not "XMainActivityOld".
        String wanted = "." + System.getProperty("activity", "MainActivityOld");
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.endsWith(wanted)) {
                launcher.setClassName(app, info.activityInfo.name);
                Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
                VisitorsListTest.waitForList(activity);
                System.out.println(activity.getClass().getSimpleName() + " lists:");
                for (String row : VisitorsListTest.rows(activity)) {
                    System.out.println("  " + row);
                }
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
                // Only the first matching screen is run.
                return;
            }
        }
        // Reached only when no launcher activity ends with the wanted suffix.
        throw new IllegalArgumentException("no launcher screen " + wanted);
    }
}
