/*
 * Shows a list of frequently contacted phone contacts read from the contacts provider once
 * READ_CONTACTS is granted, alongside a banner ad and an interstitial ad. onCreate opens the
 * shared phones cursor and starts LoadContact. If the permission is missing,
 * onRequestPermissionsResult does this after the grant instead. LoadContact fills selectUsers in
 * doInBackground, closes the cursor, then binds a SelectUserAdapter in onPostExecute. When the
 * "locked" preference is false, row 0 becomes a "Rate and unlock!" placeholder; tapping it opens
 * dialog 2, which sets the preference to true, opens the store page and restarts the activity. A
 * persisted mode, changed by comparing stored and current hours, picks the cursor's sort column.
 */
package net.elsalin.whovisited.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.elsalin.whovisited.profile.adapter.SelectUserAdapter;
import net.elsalin.whovisited.profile.getset.SelectUser;

public class MainActivityOld extends AppCompatActivity {
    SearchView search;
    /**
     * Number given to the last entry LoadContact added, and its cap. It starts at 1 when "locked"
     * is false so the placeholder row holds number 1, and new entries stop once it passes 50.
     */
    int yeshtu = 0;
    List<SelectUser> temp;
    Cursor phones, email;
    StringBuffer sb = new StringBuffer();
    boolean top5 = true;
    SelectUserAdapter adapter;
    ProgressBar pbar;
    ContentResolver resolver;
    ArrayList<SelectUser> selectUsers;
    ListView listView;
    boolean first_time;
    /**
     * Name of the last entry added. A row whose name equals it is skipped as a duplicate, so only
     * a repeat of the most recently added name is caught, even if unadded rows lie between.
     */
    String haledu = "";
    String hosadu = "";
    String count;
    /**
     * i counts every cursor row LoadContact reads, so only row 0 can become the placeholder.
     * change_aythu is the persisted sort mode; this code stores 1 to 4, and 0 is the default.
     */
    int i = 0, change_aythu;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest, adRequest2;
    AdView mAdView;
    boolean mIsInForegroundMode;
    int permissionCheck;
    SharedPreferences prefs;
    /**
     * Copy of the "locked" preference, which defaults to true. LoadContact sets it to true after
     * the first row that passes its number filter.
     */
    boolean flag;
    /**
     * hour and minute hold the stored time of the last sort change. hour2 and minute2 hold the
     * current time, read with Calendar.HOUR, so hours run from 0 to 11.
     */
    int hour;
    int minute;
    int hour2;
    int minute2;
    int difference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        flag = prefs.getBoolean("locked", true);
        hour = prefs.getInt("hour", 0);
        change_aythu = prefs.getInt("change_aythu", 0);
        minute = prefs.getInt("minute", 0);

        mAdView = findViewById(R.id.adView);

        adRequest = new AdRequest.Builder().build();
        adRequest2 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest2);

        permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The interstitial starts loading before any listener is set. Each AdListener set later
        // replaces the previous one and shows the ad as soon as it finishes loading.
        mInterstitialAd.loadAd(adRequest);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });

            pbar = findViewById(R.id.pbar);
            selectUsers = new ArrayList<SelectUser>();
            resolver = getContentResolver();
            listView = findViewById(R.id.contacts_list);

            if (!flag) {
                yeshtu = 1;
            }

            Calendar cal = Calendar.getInstance();
            hour2 = cal.get(Calendar.HOUR);
            minute2 = cal.get(Calendar.MINUTE);

            // Both values at zero, which is also what an empty preference file gives, are taken as
            // no stored time, so the current time becomes the starting point.
            if (hour == 0 && minute == 0) {
                hour = cal.get(Calendar.HOUR);
                minute = cal.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", hour).commit();
                prefs.edit().putInt("minute", minute).commit();
            }

            // Only hours are compared. A stored 3 and a current 6 give 3, so the first branch
            // runs; a stored 10 and a current 1 give -9, so the second runs. A change of one hour
            // or none leaves the mode and the stored time alone.
            difference = hour2 - hour;

            if (difference > 1) {

                hour = cal.get(Calendar.HOUR);
                minute = cal.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", hour).commit();
                prefs.edit().putInt("minute", minute).commit();

                change_aythu = prefs.getInt("change_aythu", 0);

                // The time is saved first so the next comparison starts from now. The mode then
                // alternates: 1 becomes 3, and any other value (0, 2, 3 or 4) becomes 1.
                if (change_aythu == 1) {
                    prefs.edit().putInt("change_aythu", 3).commit();
                } else {
                    prefs.edit().putInt("change_aythu", 1).commit();
                }

            } else if (difference < -1) {

                hour = cal.get(Calendar.HOUR);
                minute = cal.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", hour).commit();
                prefs.edit().putInt("minute", minute).commit();
                change_aythu = prefs.getInt("change_aythu", 0);

                // Falling hours work the same way: 2 becomes 4, and any other value becomes 2.
                if (change_aythu == 2) {
                    prefs.edit().putInt("change_aythu", 4).commit();
                } else {
                    prefs.edit().putInt("change_aythu", 2).commit();
                }

            }
            change_aythu = prefs.getInt("change_aythu", 0);

            // The mode only picks the sort column: 1 sorts by NUMBER, 2 by _ID, and 0, 3 and 4 by
            // NORMALIZED_NUMBER. The rows stay the same, but their order decides which ones
            // LoadContact's placeholder, duplicate check and 50-entry cap meet first.
            if (change_aythu == 0) {
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, Phone.NORMALIZED_NUMBER);
            } else if (change_aythu == 1) {
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.NUMBER);
            } else if (change_aythu == 2) {
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone._ID);
            } else if (change_aythu == 3) {
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, Phone.NORMALIZED_NUMBER);
            } else if (change_aythu == 4) {
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, Phone.NORMALIZED_NUMBER);
            }

            // phones must be assigned before execute(), since doInBackground reads this shared
            // field and closes it.
            LoadContact loadContact = new LoadContact();
            loadContact.execute();
        } else {
            // Request code 2 is the one onRequestPermissionsResult handles, and the loading for
            // this case happens there.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request is made whether or not a rationale is due; no explanation is shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // The listener is set before the grant is checked, so the interstitial is shown
                // once loaded even after a denial.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });

                // An empty grantResults, as when the request is interrupted, counts as a denial,
                // and nothing is loaded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The views and the list are set up here because onCreate skipped them while
                    // the permission was missing.
                    pbar = findViewById(R.id.pbar);
                    selectUsers = new ArrayList<SelectUser>();
                    resolver = getContentResolver();
                    listView = findViewById(R.id.contacts_list);
                    flag = prefs.getBoolean("locked", true);

                    if (!flag) {
                        yeshtu = 1;
                    }

                    // Unlike onCreate, this ignores change_aythu and reads the phone rows of account
                    // type "com.whatsapp", with all the columns that LoadContact reads.
                    phones = getContentResolver().query(Phone.CONTENT_URI, null, ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?", new String[]{"com.whatsapp"}, null);
                    LoadContact loadContact = new LoadContact();
                    loadContact.execute();
                }
            }
        }
    }

    /**
     * Counts how often each string occurs, prints each distinct value with its count, then prints
     * the most frequent one. For ["a","b","a"] it prints a 2 times and b 1 time, then a as highest
     * with 2.
     */
    public static void searchAndDisplay(ArrayList<String> arr) {

        // Store unique items in result.
        ArrayList<String> result = new ArrayList<>();

        // Store repetition count of each item.
        ArrayList<Integer> count = new ArrayList<>();

        int i;
        for (i = 0; i < arr.size(); i++) {

            // Check if this item is already present
            // in result
            int index = result.indexOf(arr.get(i));

            // If item is not present in result,then insert it
            // with count 1.
            if (index == -1) {
                result.add(arr.get(i));
                count.add(1);
            }

            // If item is already present in result,then
            // increase its count by 1.
            else {
                int c = count.get(index);
                count.set(index, ++c);
            }
        }

        // Print result and count of each item.
        for (i = 0; i < result.size(); i++)
            System.out.println("Number " + result.get(i) + " occurs "
                    + count.get(i) + " times.");

        // The list must be non-empty. With no items max_index stays -1, and the final get throws
        // IndexOutOfBoundsException.
        int max_index = -1, max_count = 0;

        // Traverse count[] to find the number having
        // highest occurrence.
        for (i = 0; i < count.size(); i++) {
            // The strict comparison keeps the earliest value on a tie. For ["x","y"] it reports x
            // with 1.
            if (max_count < count.get(i)) {
                max_count = count.get(i);
                max_index = i;
            }
        }

        System.out.println("Number " + (result.get(max_index)) + " has highest occurrence i.e " + max_count);

    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Make a positive comment and unlock this!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // commit writes synchronously, so the new instance started below
                                // already reads "locked" as true. That takes LoadContact's path
                                // without the placeholder.
                                prefs.edit().putBoolean("locked", true).commit();

                                // Tries the store app's market scheme first. If no activity
                                // handles it, it falls back to the web store page for the same
                                // package.
                                final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // These flags open the store in a separate task that is not kept
                                // in history, so it does not stack on top of this screen.
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |

                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |

                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,

                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }

                                // After the store opens, this screen is replaced by a new
                                // MainActivityOld, now unlocked.
                                Intent i = new Intent(MainActivityOld.this, MainActivityOld.class);
                                startActivity(i);
                                finish();
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling leaves the preference unchanged, so the placeholder
                                // stays.
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;


        }
        return dialog;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    // checking lifecycle state
    @Override
    protected void onPause() {
        super.onPause();
        // Read through isInForeground; it is false between onPause and the next onResume.
        mIsInForegroundMode = false;
    }

    // checking lifecycle state
    @Override
    protected void onResume() {
        super.onResume();
        mIsInForegroundMode = true;
    }

    public boolean isInForeground() {
        return mIsInForegroundMode;
    }


    /**
     * Reads the shared phones cursor off the UI thread into selectUsers, then binds the list on
     * the UI thread. phones, resolver, selectUsers, listView and pbar must be set before
     * execute().
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null cursor, which a provider query can return, is only logged, and the list stays
            // empty.
            if (phones != null) {

                Log.e("count", "" + phones.getCount());
                if (phones.getCount() == 0) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivityOld.this, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                while (phones.moveToNext()) {

                    phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    String name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));

                    // Strips hyphens, dots, carets, colons and commas but keeps spaces. For
                    // example, "555-123-4567" becomes "5551234567", 10 characters, for the length
                    // check below.
                    String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER)).replaceAll("[-.^:,]", "");

                    String times = phones.getString(phones.getColumnIndex(Phone.TIMES_CONTACTED));

                    String image_thumb = phones.getString(phones.getColumnIndex(Phone.PHOTO_URI));

                    // Only an IOException from decoding the photo is caught and printed. The row
                    // still gets the raw URI as its thumb.
                    try {
                        if (image_thumb != null) {
                            MediaStore.Images.Media.getBitmap(resolver, Uri.parse(image_thumb));
                        } else {
                            Log.e("No Image Thumb", "--------------");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    SelectUser selectUser = new SelectUser();
                    // When "locked" is false, row 0 becomes the placeholder, whichever contact
                    // sits there. Its numb "1" matches yeshtu starting at 1, and locked 0 sets it
                    // apart from real rows, which get 1.
                    if (i == 0 && !flag) {
                        selectUser.setThumb("Blurred");
                        selectUser.setName("Rate and unlock!");
                        selectUser.setPhone("Nothing");
                        selectUser.setCheckedBox(false);
                        selectUser.setNumb("1");
                        selectUser.setLocked(0);
                        selectUsers.add(selectUser);
                    } else {
                        selectUser.setLocked(1);
                        selectUser.setThumb(image_thumb);
                        selectUser.setName(name);
                        selectUser.setPhone(phoneNumber);
                        selectUser.setCheckedBox(false);

                        hosadu = name;
                        Log.e("Hosadu ", hosadu + " " + phoneNumber.length() + " Times " + times);

                        // Rows with "*" or a stripped length outside 9 to 14 are dropped and never
                        // change flag.
                        if (selectUser.getPhone().contains("*") == false && phoneNumber.length() >= 9 && phoneNumber.length() <= 14) {

                            // With "locked" false, flag is still false at the first row that
                            // passes the filter. That row is not added and only turns flag to
                            // true; the checks apply from the next row on.
                            if (flag) {
                                // A row is a duplicate only when its name matches the last added
                                // name; such a row is logged and skipped.
                                if (hosadu.equals(haledu)) {

                                    Log.e("Duplicate ", hosadu);
                                } else if (yeshtu < 50) {

                                    // Only contacts reached more than 10 times are added. yeshtu
                                    // numbers them 1 to 50 when "locked" is true, and 2 to 50
                                    // after the placeholder.
                                    if (Integer.parseInt(times) > 10) {
                                        Log.e("Not Duplciate ", hosadu);
                                        selectUsers.add(selectUser);
                                        yeshtu++;
                                        selectUser.setNumb(Integer.toString(yeshtu));
                                        haledu = hosadu;
                                        Log.e("Haledu ", haledu);
                                    }


                                } else if (yeshtu == 50) {
                                    // Once 50 is reached, the next non-duplicate row that passes
                                    // the filter adds one blank entry with thumb "Empty" and no
                                    // contact-count check. yeshtu becomes 51, and no branch adds
                                    // anything after that.
                                    yeshtu++;
                                    selectUser.setNumb("");
                                    selectUser.setName("");
                                    selectUser.setThumb("Empty");
                                    selectUsers.add(selectUser);
                                }
                            }
                            flag = true;
                        }
                    }
                    // Counts every row, whether added or not, so the i == 0 test is true only for
                    // the cursor's first row.
                    i++;
                }
                // Closed here, once read, and not in onStop while this task may still be reading.
                phones.close();
            } else {
                Log.e("Cursor close 1", "----------------");
            }
            return null;
        }

        /**
         * Appends each call-log number to sb after a "Call Details :" header. Every call type
         * falls to default, so the switch on the parsed TYPE does not change the output. top5
         * turns false after the first row, so at most one toast is posted.
         */
        private void getCallDetails() {
            Cursor managedCursor = managedQuery(CallLog.Calls.CONTENT_URI, null,
                    null, null, null);
            int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
            sb.append("Call Details :");
            while (managedCursor.moveToNext()) {
                String phNumber = managedCursor.getString(number);
                String callType = managedCursor.getString(type);
                String callDate = managedCursor.getString(date);
                new Date(Long.valueOf(callDate));
                managedCursor.getString(duration);
                int dircode = Integer.parseInt(callType);
                switch (dircode) {

                    default:
                        sb.append("\nPhone Number: " + phNumber);
                        if (top5) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(MainActivityOld.this, "top 5 =" + top5, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        top5 = false;
                        break;
                }

            }

            managedCursor.close();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new SelectUserAdapter(selectUsers, MainActivityOld.this);
            listView.setAdapter(adapter);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.e("search", "here---------------- listener");
                    // Re-reads the preference instead of using flag, which doInBackground may have
                    // set to true. The i here is the tapped list position, not the row counter;
                    // position 0 is the placeholder only while "locked" is false.
                    flag = prefs.getBoolean("locked", true);
                    if (!flag && i == 0) {
                        showDialog(2);
                    }
                }
            });


            listView.setFastScrollEnabled(true);
            // The progress bar is hidden only after the adapter is bound, including when the list
            // ended up empty.
            pbar.setVisibility(View.GONE);
        }
    }

}
