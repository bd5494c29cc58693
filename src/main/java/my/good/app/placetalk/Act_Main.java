/*
 * Shows four tabbed screens in one fragment container and, when opened from a message
 * notification, opens the chat with the sender. onCreate checks the network, starts a banner ad
 * and builds the four fragments once, then swaps them into the container as tabs are selected. If
 * the launching intent carries the message type and a non-zero sender key, a background task
 * fetches the sender's user data and starts Act_Talk with it. A receiver for "GCM_RECEIVED_ACTION"
 * broadcasts is registered on resume and unregistered on pause. The back key ends the service
 * through the shared helper.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import lib.ad.AdManager;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.UserData;
import lib.manager.JsonManager;

public class Act_Main extends AppCompatActivity {

    private String TAG = "Act_Main";
    private CommonFunction mCF = null;
    Activity act = null;
    TabLayout tabLayout;
    JsonManager jsonManager;
    UserData fromData;

    Frag_User   fragUser;
    Frag_Talk   fragTalk;
    Frag_Home fragHome;
    Frag_Setting fragSetting;

    /**
     * Both come from the launching intent's extras, and 0 means the extra was absent.
     */
    int fcmType = 0;
    int fromKey = 0;

    AdManager admob;

    IntentFilter gcmFilter;
    /**
     * Reads the notification's type, sender key and message key from the broadcast's extras.
     */
    private BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int type = intent.getExtras().getInt(JSON.TYPE);
            int from = intent.getExtras().getInt(JSON.FROM_KEY);
            int msg  = intent.getExtras().getInt(JSON.MSG_KEY);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause, so the receiver
        // runs only while this screen is in the foreground.
        this.registerReceiver(gcmReceiver, gcmFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gcmReceiver != null) {
            this.unregisterReceiver(gcmReceiver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        act = this;

        mCF = new CommonFunction(act);

        // Built before the network check, since onResume and onPause register the receiver
        // whatever the network.
        gcmFilter = new IntentFilter();
        gcmFilter.addAction("GCM_RECEIVED_ACTION");

        // With no network, onCreate returns before any fragment or tab is built, leaving only the
        // bare layout.
        if (!mCF.chkNetwork())
            return;

        initAd();

        fragUser   = new Frag_User();
        fragTalk   = new Frag_Talk();
        fragHome = new Frag_Home();
        fragSetting = new Frag_Setting();
        jsonManager = new JsonManager(act);

        // Both extras default to 0, and a fromKey of 0 fails the check below, so a launch without
        // these extras never starts the fetch.
        fcmType = getIntent().getIntExtra(JSON.TYPE, 0);
        fromKey = getIntent().getIntExtra(JSON.FROM_KEY, 0);
        if(fcmType == CODE.FCM_TYPE_MESSAGE && fromKey != 0){
            // doGetUserData fills fromData in the background, then passes it to Act_Talk.
            fromData = new UserData();
            new doGetUserData().execute();
        }

        // The user fragment is put in directly because the tab listener is attached only after the
        // tabs are added, so the first tab's initial selection does not reach it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragUser).commit();

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // The order of these four tabs gives the positions 0 to 3 that the switch below maps to
        // fragments.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_people));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_talk));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_home));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_setting));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();
                Fragment fragView = null;

                switch(position){
                    case 0: fragView = fragUser;        break;
                    case 1: fragView = fragTalk;        break;
                    case 2: fragView = fragHome;      break;
                    case 3: fragView = fragSetting;     break;
                }
                // Each selection replaces the container's content with one of the instances built
                // in onCreate, so a tab reuses the same fragment object every time it is chosen.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragView).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Points the shared AdManager instance at this activity before the banner is started.
     */
    public void initAd(){
        admob = AdManager.getInstance();
        admob.setActivity(act);
        admob.runBannerAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // The key is not passed to the superclass, so the default back handling in
                // onKeyDown is skipped and false is returned.
                mCF.endService();

            }return false;

            default:
            {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Fetches the sender's data off the main thread, then on the main thread opens the chat screen
     * with it.
     */
    class doGetUserData extends AsyncTask<Void, Void, Integer> {

        int result;

        protected void onPreExecute(){
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Passes fromData for the manager to fill; the task's result is always 0, so
            // onPostExecute opens Act_Talk whatever the fetch did.
            jsonManager.getUserData(fromKey, fromData);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Intent intent = new Intent(act, Act_Talk.class);
            // The same UserData object is handed to Act_Talk as an intent extra.
            intent.putExtra(JSON.USER, fromData);
            startActivity(intent);
        }
    }
}
