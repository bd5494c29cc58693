/*
 * Shows the user's conversations as a list read from a local message database, and refreshes that
 * database from the server. onActivityCreated sets up the database helper, broadcast filter,
 * shared list and adapter, but only when the network check passes. A null gcmFilter therefore
 * marks skipped setup, and onResume, onPause and onClick test it before doing anything.
 * doGetMessageList fetches messages in the background and inserts them into the database. The list
 * is then cleared and reloaded through getSavedMsg, and the adapter is notified. A receiver
 * registered in onResume and removed in onPause starts that same fetch on each
 * "GCM_RECEIVED_ACTION" broadcast.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import lib.adapter.TalkAdapter;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.MessageData;
import lib.data.UserData;
import lib.db.MsgDBHelper;
import lib.manager.JsonManager;

public class Frag_Talk extends Fragment implements View.OnClickListener{

    static String TAG = "Frag_Talk";
    CommonFunction mCF = null;
    Activity act= null;

    //gcm 관련 선언
    NotificationManager mNM = null;
    /**
     * Besides filtering broadcasts, this field acts as the flag that onActivityCreated finished
     * setup.
     */
    IntentFilter gcmFilter;

    //데이터 관련 리스트 선언
    JsonManager jsonManager;
    ArrayList<Integer> blockUserList;
    /**
     * TalkAdapter is built over this same list, so the code changes it in place and then notifies
     * the adapter; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<MessageData> msgList;

    //UI 선언
    TalkAdapter talkAdapter;
    ListView listView;
    TextView tvReadAll;
    TextView tvDeleteAll;
    TextView tvDefaultFragMsg;

    //디비관련 선언
    MsgDBHelper msgDBHelper;

    //GCM 리시버 등록
    private BroadcastReceiver gcmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getInt(JSON.TYPE);
            intent.getExtras().getInt(JSON.FROM_KEY);
            intent.getExtras().getInt(JSON.MSG_KEY);
            // Any broadcast that passes the filter triggers a full refetch, and each fetch runs in
            // a new task instance.
            new doGetMessageList().execute();

        }
    };

    // GCM RECEIVER 관련 처리
    public void onResume() {
        super.onResume();
        // Without a network onActivityCreated set nothing up, so there is nothing to show.
        if (gcmFilter == null) return;
        act.registerReceiver(gcmReceiver, gcmFilter);

        // Each caller clears msgList before getSavedMsg, which hands the list to the database
        // helper to fill.
        msgList.clear();
        getSavedMsg();
        talkAdapter.notifyDataSetChanged();

        if (mNM != null) {
            // Once the list is on screen, all of the app's posted notifications are removed.
            mNM.cancelAll();
        }
    }

    public void onPause() {
        super.onPause();
        if (gcmFilter != null) act.unregisterReceiver(gcmReceiver);
    }

    //뷰 초기화
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frag_talk, container, false);

        listView = rootView.findViewById(R.id.listView);
        tvDefaultFragMsg = rootView.findViewById(R.id.tv_default_frag_talk);

        tvReadAll = rootView.findViewById(R.id.tv_read_all);
        tvReadAll.setOnClickListener(this);

        tvDeleteAll = rootView.findViewById(R.id.tv_delete_all);
        tvDeleteAll.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();
        mCF = new CommonFunction(act);
        // Returning here leaves the database helper, list, adapter and filter null, which is why
        // the other callbacks check gcmFilter first.
        if(!mCF.chkNetwork()) return;

        msgDBHelper = new MsgDBHelper(act);

        gcmFilter = new IntentFilter();
        gcmFilter.addAction("GCM_RECEIVED_ACTION");

        jsonManager = new JsonManager(act);

        msgList = new ArrayList<MessageData>();
        blockUserList = new ArrayList<Integer>();

        talkAdapter = new TalkAdapter(act, msgList);

        mNM = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

        // Stored talks are loaded and shown first, so the list appears before the network fetch
        // below completes.
        getSavedMsg();
        initView();

        new Frag_Talk.doGetMessageList().execute();
    }

    // 리스트 뷰 구성
    public void initView() {
        listView.setAdapter(talkAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UserData data = new UserData();
                // The row index is used directly on msgList because the adapter shows this same
                // list in the same order.
                data.setUserKey(msgList.get(position).getPeerKey());
                data.setName(msgList.get(position).getPeerName());
                data.setAge(msgList.get(position).getPeerAge());
                data.setLatitude(msgList.get(position).getPeerLatitude());
                data.setLongitude(msgList.get(position).getPeerLongitude());

                Intent intent = new Intent(act, Act_Talk.class);
                intent.putExtra(JSON.USER, data);
                act.startActivity(intent);
            }
        });

    }

    // 저장된 메세지를 디비에서 읽어 오는 작업
    void getSavedMsg() {

        try {
            msgDBHelper.getMessageListbyPeerKey(msgList);

            for (int i = 0 ; i < msgList.size() ; i++) {
                Log.e(TAG, msgList.get(i).getMsgKey() + " " + msgList.get(i).getPeerKey() + " " + msgList.get(i).getMsgBody());
            }

            for (int i = 0 ; i < msgList.size() ; i++) {
                // Each talk's unread count is looked up by its talk id and stored on the row for
                // the adapter to show.
                msgList.get(i).setMsgCount(msgDBHelper.getNewMessageCount(msgList.get(i).getTalkId()));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // This also runs when loading throws, so the empty-state text matches whatever rows did
        // load.
        showDefaultMsg();
    }


    void showDefaultMsg() {
        if (msgList.size() == 0) {
            tvDefaultFragMsg.setVisibility(View.VISIBLE);
        } else {
            tvDefaultFragMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (gcmFilter == null) return;
        switch (v.getId()) {
            case R.id.tv_delete_all :
                // After deleting everything nothing is left to reload, so clearing the list and
                // showing the placeholder is enough.
                msgDBHelper.deleteAll();
                msgList.clear();
                showDefaultMsg();

                break;
            case R.id.tv_read_all :
                // After marking all as read, the list is reloaded so each row's new-message count
                // is read again.
                msgDBHelper.readAll();
                msgList.clear();
                getSavedMsg();

                break;

        }
        // Both branches change msgList, so the adapter is notified once here for either case.
        talkAdapter.notifyDataSetChanged();
    }


    // DB에 메세지 저장
    class doGetMessageList extends AsyncTask<Void, Void, Integer> {
        int result;
        // Each fetch fills its own list, so a second fetch can't add to or clear the one being saved.
        ArrayList<MessageData> getMsgList = new ArrayList<MessageData>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // This network call runs off the main thread; the returned value is not used by
            // onPostExecute.
            jsonManager.getMessageList(getMsgList);
            return 0;

        }

        @Override
        protected void onPostExecute(Integer ret) {

            try {
                for (int i = 0; i < getMsgList.size(); i++) {
                    // Rows are inserted one at a time on the main thread. If one throws, the rest
                    // of the batch is skipped, but the reload below still runs.
                    msgDBHelper.insertMsg(getMsgList.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            getMsgList.clear();
            // The on-screen list is rebuilt from the database rather than merged with the fetched
            // rows, so it shows exactly what is stored.
            msgList.clear();
            getSavedMsg();
            talkAdapter.notifyDataSetChanged();
        }
    }
}
