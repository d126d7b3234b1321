/*
 * Lists contacts from one raw-contact account type once READ_CONTACTS is granted, and shows banner
 * and interstitial ads. Either onCreate or onRequestPermissionsResult opens the shared phones
 * cursor and starts LoadContact. LoadContact reads the cursor on a background thread into
 * selectUsers and binds the list in onPostExecute. The "locked" preference, copied into flag,
 * decides whether row 0 is a "Rate and unlock!" placeholder. Clicking that placeholder opens
 * dialog 2. Preferences also keep a saved hour and minute and a change_aythu value that is updated
 * when the clock has moved more than an hour from the saved time.
 */
package net.elsalin.whovisited.profile;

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
import java.util.Random;

import net.elsalin.whovisited.profile.adapter.SelectUserAdapter;
import net.elsalin.whovisited.profile.getset.SelectUser;

public class MainActivityWorkingWhatsApp extends AppCompatActivity {
    /**
     * Set true in onResume and false in onPause; isInForeground returns it.
     */
    boolean mIsInForegroundMode;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    /**
     * Lets getCallDetails show its toast only for the first call-log row, because it is set false
     * after that row.
     */
    boolean top5 = true;
    /**
     * Mirrors the "change_aythu" preference, which the code sets to values from 0 to 4.
     */
    int change_aythu;
    ProgressBar pbar;
    SelectUserAdapter adapter;
    SharedPreferences prefs;
    ArrayList<SelectUser> selectUsers;
    SearchView search;
    ListView listView;
    ContentResolver resolver;
    /**
     * Opened on the activity thread before LoadContact runs, then read and closed by LoadContact's
     * doInBackground.
     */
    Cursor phones;
    /**
     * flag copies the "locked" preference. When it is false, the first cursor row is replaced by
     * the unlock placeholder.
     */
    boolean flag, first_time;
    List<SelectUser> temp;
    /**
     * i counts every row LoadContact reads, so i == 0 marks the first row. yeshtu holds the number
     * given to the last kept row and caps the list at 50 numbered rows plus one filler row.
     */
    int i = 0, hour, minute, hour2, minute2, difference, yeshtu = 0;
    int permissionCheck;
    AdRequest adRequest;
    AdRequest adRequest2;
    Cursor email;
    /**
     * Collects call-log text appended by getCallDetails.
     */
    StringBuffer sb = new StringBuffer();
    /**
     * haledu holds the first name of the last kept row and hosadu the current one, so a row is
     * dropped when it repeats the name just before it.
     */
    String haledu = "" ;
    String hosadu = "" ;
    String count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Defaults to true when absent, so without a stored value no placeholder row is shown.
        flag = prefs.getBoolean("locked", true);
        hour = prefs.getInt("hour", 0);
        change_aythu = prefs.getInt("change_aythu", 0);
        minute = prefs.getInt("minute", 0);
        mAdView = findViewById(R.id.adView);

        // The interstitial and the banner each get their own request.
        adRequest = new AdRequest.Builder().build();
        adRequest2 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest2);

        // The result decides whether contacts load now or only after onRequestPermissionsResult
        // reports a grant.
        permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.loadAd(adRequest);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // This listener does nothing on load. On this path the interstitial is shown only
            // after onPostExecute installs a listener that calls show().
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
            });

            pbar = findViewById(R.id.pbar);
            selectUsers = new ArrayList<>();
            resolver = getContentResolver();
            listView = findViewById(R.id.contacts_list);
            // When unlocked is false, numbering starts at 1, so kept rows follow the placeholder's
            // "1".
            if (flag) {
            } else {
                yeshtu = 1;
            }
            Calendar cal = Calendar.getInstance();

            // Calendar.HOUR is the 12-hour field, so hour2 runs from 0 to 11.
            hour2 = cal.get(Calendar.HOUR);

            minute2 = cal.get(Calendar.MINUTE);

            // Both preferences default to 0, so 0:00 is read as nothing saved and the current time
            // is stored instead.
            if (hour == 0 && minute == 0) {
                hour = cal.get(Calendar.HOUR);
                minute = cal.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", hour).commit();
                prefs.edit().putInt("minute", minute).commit();

            }
            // Only whole hours are compared. For example, a saved 3 and a current 5 give 2, which
            // takes the branch below.
            difference = hour2 - hour;

            // Stores the current time and toggles change_aythu: 1 becomes 3, and any other value
            // becomes 1.
            if (difference > 1) {

                hour = cal.get(Calendar.HOUR);
                minute = cal.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", hour).commit();
                prefs.edit().putInt("minute", minute).commit();
                change_aythu = prefs.getInt("change_aythu", 0);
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
                if (change_aythu == 2) {
                    prefs.edit().putInt("change_aythu", 4).commit();
                } else {
                    prefs.edit().putInt("change_aythu", 2).commit();

                }


            }
            // Re-read so the branch below sees the value just committed.
            change_aythu = prefs.getInt("change_aythu", 0);


            // Each value from 0 to 4 runs the same query. Any other value leaves phones null, and
            // LoadContact then only logs.
            if (change_aythu == 0) {

                // Selects raw contacts whose account type equals the selection argument, returning
                // contact id and display name with no sort order.
                phones = getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        // Uri of contact
                        new String[]{ContactsContract.RawContacts.CONTACT_ID, "display_name"},
                        // Projection
                        ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                        // Selection
                        new String[]{"com.whatsapp"},
                        null
                );

            } else if (change_aythu == 1) {
                //whatsapp
                phones = getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        // Uri of contact
                        new String[]{ContactsContract.RawContacts.CONTACT_ID, "display_name"},
                        // Projection
                        ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                        // Selection
                        new String[]{"com.whatsapp"},
                        null
                );

            } else if (change_aythu == 2) {
                phones = getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        // Uri of contact
                        new String[]{ContactsContract.RawContacts.CONTACT_ID, "display_name"},
                        // Projection
                        ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                        // Selection
                        new String[]{"com.whatsapp"},
                        null
                );

            } else if (change_aythu == 3) {

                phones = getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        // Uri of contact
                        new String[]{ContactsContract.RawContacts.CONTACT_ID, "display_name"},
                        // Projection
                        ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                        // Selection
                        new String[]{"com.whatsapp"},
                        null
                );
            } else if (change_aythu == 4) {

                phones = getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        // Uri of contact
                        new String[]{ContactsContract.RawContacts.CONTACT_ID, "display_name"},
                        // Projection
                        ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                        // Selection
                        new String[]{"com.whatsapp"},
                        null
                );


            }

            // The cursor must already be assigned, since doInBackground reads the phones field.
            LoadContact loadcontact = new LoadContact();
            loadcontact.execute();
        }

        else {
            // Both rationale cases send the same request with code 2, which
            // onRequestPermissionsResult matches.
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.READ_CONTACTS)) {

                    // No explanation is shown; the permission is asked again.
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 2);
                } else {

                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 2);
                }
            }
        }
    }


    /**
     * Runs its loop on a worker thread and onPostExecute on the UI thread. It shares i, flag,
     * yeshtu, haledu and selectUsers with the activity, so each load depends on their current
     * values.
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (phones != null) {
                Log.e("count", "" + phones.getCount());
                // For an empty cursor the toast is posted to the UI thread, the loop reads
                // nothing, and an empty list is bound.
                if (phones.getCount() == 0) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivityWorkingWhatsApp.this, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                while (phones.moveToNext()) {
                    // The Phone CONTACT_ID and DISPLAY_NAME constants are the same column names,
                    // "contact_id" and "display_name", as in the raw-contacts projection.
                    String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    int Column_index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    // Keeps only the text before the first space, so "Ann Lee" becomes "Ann". A
                    // null name becomes "".
                    String name = phones.isNull(Column_index) ? "" : phones.getString(Column_index).replaceAll(" .*", "");
                    String image_thumb = null;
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
                  /* Chacked the first element is locked or Not */
                    if (i == 0 && !flag) {
                        selectUser.setThumb("Blurred");
                        selectUser.setName("Rate and unlock!");
                        selectUser.setPhone("Nothing");
                        selectUser.setCheckedBox(false);
                        selectUser.setNumb("1");
                        selectUser.setLocked(0);
                        selectUsers.add(selectUser);

                    } else {
                        int min = 0;
                        int max = 20;

                        // getRandomNumber(0, 20) has 21 outcomes, and 11 of them are even, so a
                        // row passes this draw about 11 times in 21.
                        int random = getRandomNumber(min, max);

                        if (random % 2 == 0) {
                            selectUser.setLocked(1);
                            selectUser.setThumb(image_thumb);
                            selectUser.setName(name);
                            selectUser.setPhone("");
                            selectUser.setCheckedBox(false);

                            hosadu = name;


                            //Filter hidden names
                            if (!selectUser.getPhone().contains("*")) {
                                if (flag) {
                                    // Only consecutive rows are compared, by first name. "Ann Lee"
                                    // followed by "Ann Roe" drops the second.
                                    if (hosadu.equals(haledu)) {
                                        Log.e("Duplicate ", hosadu);

                                    } else if (yeshtu < 50) {

                                        Log.e("Not Duplciate ", hosadu);
                                        selectUsers.add(selectUser);
                                        yeshtu++;
                                        selectUser.setNumb(Integer.toString(yeshtu));
                                        haledu = hosadu;
                                        Log.e("Haledu ", haledu);

                                    } else if (yeshtu == 50) {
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
                    }
                    // Counts every cursor row, kept or dropped.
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
         * Both ends are inclusive: nextInt(max - min + 1) returns 0 to max - min, and adding min
         * shifts the result. For 0 and 20 this gives 0 to 20.
         */
        private int getRandomNumber(int min, int max) {

            return (new Random()).nextInt((max - min) + 1) + min;

        }

        /**
         * Reads every call-log row through managedQuery and appends each number to sb. The switch
         * has only a default case, so every call type takes the same path.
         */
        private void getCallDetails() {

            Cursor managedCursor = managedQuery( CallLog.Calls.CONTENT_URI,null, null,null, null);
            int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
            int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
            int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
            int duration = managedCursor.getColumnIndex( CallLog.Calls.DURATION);

            sb.append( "Call Details :");
            while ( managedCursor.moveToNext() ) {
                String phNumber = managedCursor.getString( number );
                String callType = managedCursor.getString( type );
                String callDate = managedCursor.getString( date );
                Date callDayTime = new Date(Long.valueOf(callDate));
                String callDuration = managedCursor.getString( duration );
                int dircode = Integer.parseInt( callType );
                switch( dircode ) {
                    default:
                        sb.append( "\nPhone Number: "+phNumber );

                        if (top5){
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    Toast.makeText(MainActivityWorkingWhatsApp.this, "top 5 =" + top5, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        top5=false;
                }
            }
            managedCursor.close();
        }
        
        /**
         * Runs on the UI thread after the loop. It replaces the ad listener so that the next
         * interstitial load is shown.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new SelectUserAdapter(selectUsers, MainActivityWorkingWhatsApp.this);
            listView.setAdapter(adapter);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("search", "here---------------- listener");
                    // Re-reads "locked" on each click, so a click opens dialog 2 only on row 0
                    // while the stored value is false.
                    flag = prefs.getBoolean("locked", true);
                    if (!flag && position == 0) {
                        // showDialog(2) builds the dialog through onCreateDialog(2).
                        showDialog(2);
                    }
                }
            });
            listView.setFastScrollEnabled(true);
            // The progress bar stays visible until the list is bound here.
            pbar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, used by onCreate, is handled.
        switch (requestCode) {
            case 2: {
                // This listener shows the interstitial once it loads, whether or not the grant
                // succeeded.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, load the contacts
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    pbar = findViewById(R.id.pbar);
                    selectUsers = new ArrayList<>();
                    resolver = getContentResolver();
                    listView = findViewById(R.id.contacts_list);
                    flag = prefs.getBoolean("locked", true);
                    if (flag) {
                    } else {
                        yeshtu = 1;
                    }
                    // This path queries directly and skips the saved-time and change_aythu steps
                    // in onCreate.
                    phones = getContentResolver().query(
                            ContactsContract.RawContacts.CONTENT_URI,
                            // Uri of contact
                            new String[]{ContactsContract.RawContacts.CONTACT_ID, "display_name"},
                            // Projection
                            ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                            // Selection
                            new String[]{"com.whatsapp"},
                            null
                    );
                    LoadContact loadcontact = new LoadContact();
                    loadcontact.execute();
                }
                return;
            }
        }
    }

    /*Search Function*/
    public static void searchAndDisplay(ArrayList<String> arr)
    {
        // create a list for storing values
        ArrayList<String> list = new ArrayList<>();

        //create a frequency list for storing occurrence of each number
        ArrayList<Integer> freq = new ArrayList<>();

        // Counts occurrences using two parallel lists, where freq.get(k) is the count of
        // list.get(k). For ["a","b","a"] this gives list [a,b] and freq [2,1]. arr must be
        // non-empty: an empty arr leaves maxIndex at -1, and list.get(-1) throws
        // IndexOutOfBoundsException.
        int i,index;
        for( i = 0; i < arr.size(); i++)
        {
            //get index
            index = list.indexOf(arr.get(i));

            // if not found
            if( index == -1)
            {
                list.add(arr.get(i));
                freq.add(1);
            }
            else
            {   //increase frequency by 1
                int num = freq.get(index);
                freq.set(index,num + 1);
            }
        }
        // print the frequency of each number
        for( i = 0; i < list.size();i++)
        {   System.out.println("Number "+ list.get(i) + " occurs " + freq.get(i) + " times.");
        }
        //find highest occurrence
        int maxIndex = -1,max = 0;
        for(i=0; i < freq.size(); i++)
        {
            // The strict < keeps the earliest value on a tie.
            if( max < freq.get(i))
            {
                max = freq.get(i);
                maxIndex = i;
            }
        }
        System.out.println("Number " + list.get(maxIndex) + " has highest occurrence i.e " + max );
    }

    /**
     * Only id 2 builds a dialog; any other id returns null. setCancelable(false) means the back
     * key does not dismiss it, so the user must choose a button.
     */
    @Override
    protected final Dialog onCreateDialog(int id)               //id 2 opens dialog for a comment request to unlock
    {
        Dialog dialog = null;

        switch (id)
        {
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Make a positive comment and unlock this!")
                        .setCancelable(false)
                        .setPositiveButton("Ok",  new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Stores true before leaving, so no placeholder row is shown on
                                // later loads.
                                prefs.edit().putBoolean("locked", true).commit();
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                // The market URI needs an app that handles it. If none does,
                                // ActivityNotFoundException is caught and the web store page opens
                                // instead.
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }
                                // Opens MainActivityOld after the store page and finishes this
                                // activity.
                                Intent i = new Intent(MainActivityWorkingWhatsApp.this, MainActivityOld.class);
                                startActivity(i);
                                finish();
                            }
                        })


                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;

            default:
                break;

        }
        return dialog;

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInForegroundMode = false;
    }

    @Override
    protected void onResume() {

        super.onResume();
        mIsInForegroundMode = true;
    }

    /**
     * Returns true only between onResume and onPause.
     */
    public boolean isInForeground() {
        return mIsInForegroundMode;
    }

}
