package my.good.app.placetalk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Conversation list: one row per talk read from the local DB, each with its unread count.
 */
public class Frag_Msg extends Fragment {
	
	static String TAG = "Frag_Msg";
	 
	CommonFunction mCF = null;
	Activity act = null;
	NotificationManager mNM = null;
	
	// GCM
	IntentFilter gcmFilter;
	
	// LIST VIEW
	ListView listView;
	ArrayList<MessageData> msgList;
	ArrayList<MessageData> savedMsgList; 
	ArrayList<Integer> blockUserList;

	// JSON
	JsonManager jsonManager;
	
	// DB
	MsgDBHelper msgDBHelper;
	
	// ADAPTER
	TalkAdapter msgAdapter;
	
	// TEXT IF LIST IS EMPTY
	TextView tvDefaultFragMsg;	
		
	// SHOW MESSAGE IF GCM MESSAGE COME
	private BroadcastReceiver gcmReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {
			new doGetMessageList().execute();			
		}
	};
	
	/**
	 * The receiver is registered here and unregistered in onPause. The list is rebuilt because
	 * Act_Talk may have marked messages read or deleted a talk.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Without a network onActivityCreated set nothing up, so there is nothing to show.
		if(gcmFilter == null)
			return;
		
		// REGISTER GCM EVENT
		act.registerReceiver(gcmReceiver, gcmFilter);
		
		// getSavedMsg does not clear msgList itself, so it is cleared first to avoid duplicate
		// rows.
		msgList.clear();
		getSavedMsg();
		msgAdapter.notifyDataSetChanged();
		
		// CANCLE ALL NOTIFICATION
		if(mNM !=null)
			mNM.cancelAll();	
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		if(gcmFilter != null)
			act.unregisterReceiver(gcmReceiver);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_msg, container, false);
		
		// LIST VIEW
		listView = view.findViewById(R.id.listView);
		
		// TEXT
		tvDefaultFragMsg = view.findViewById(R.id.tv_default_frag_msg);

		return view;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getActivity is taken here; act stays null until this callback runs.
		act = getActivity();
		
		// MAIN CLASS
		mCF = new CommonFunction(act); 
		
		if( !mCF.chkNetwork() ){
			return;
		}		
		
		msgDBHelper = new MsgDBHelper(act);
		
		// INIT GCM
		gcmFilter = new IntentFilter();
		gcmFilter.addAction("GCM_RECEIVED_ACTION");	
		
		// JSON
		jsonManager 	 = new JsonManager(act);
				
		// LIST VIEW 
		msgList 		 = new ArrayList<MessageData>();
		savedMsgList	 = new ArrayList<MessageData>();
		blockUserList 	 = new ArrayList<Integer>();
		msgAdapter		 = new TalkAdapter(act, msgList);
		
		// NOTIFICATION MANAGER
		mNM = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);		
		
		// GET MESSAGE FROM DB
		getSavedMsg();
		
		// Must follow creation of msgAdapter, which initView binds to the list.
		initView();
		
		// GET LIST FROM SERVER CHECK
		new doGetMessageList().execute();
	}	
	
	public void initView(){
		listView.setAdapter(msgAdapter);
		
		// LISTENER
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				
				// Act_Talk reads this object through getSerializableExtra(JSON.USER) and casts it,
				// so the key and type must match.
				UserData peerData = new UserData();
				
				peerData.setUserKey( msgList.get(position).getPeerKey() );
				peerData.setName( msgList.get(position).getPeerName() );
				peerData.setAge( msgList.get(position).getPeerAge() );
				peerData.setLatitude( msgList.get(position).getPeerLatitude() );
				peerData.setLongitude( msgList.get(position).getPeerLongitude() );
						
				// ACTIVITY
				Intent intent = new Intent(act,Act_Talk.class);
				intent.putExtra(JSON.USER, peerData);
				act.startActivity(intent);	
			}
		});		
	}
	
	
	// GET SAVED LIST FROM DB
	void getSavedMsg(){
		try {
			msgDBHelper.getMessageListbyPeerKey(msgList);	
			
			for(int i=0; i<msgList.size(); i++){
				// One unread-count query per conversation row.
				msgList.get(i).setMsgCount( msgDBHelper.getNewMessageCount(msgList.get(i).getTalkId()) );			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		// SET TEXT IF LIST IS EMPTY
		if(msgList.size()== 0){
			// The placeholder shows only when there are no conversations.
			tvDefaultFragMsg.setVisibility(View.VISIBLE);
		}else{
			tvDefaultFragMsg.setVisibility(View.INVISIBLE);
		}
	}
	
	// GET MESSAGE LIST	
	class doGetMessageList extends AsyncTask<Void, Void, Integer> {	
		int result;
		// Each fetch fills its own list, so a second fetch can't add to or clear the one being saved.
		ArrayList<MessageData> getMsgList = new ArrayList<MessageData>();

		protected void onPreExecute() {
		}
		
        protected Integer doInBackground(Void... params) {
        	jsonManager.getMessageList(getMsgList);                  	
			return 0;
        }

         protected void onPostExecute(Integer result) {  
        	 
        	// SAVE TO DB
        	try { 
        		// An insert exception ends the loop. The rest of the batch is still cleared below
        		// and not stored.
        		for(int i=0; i<getMsgList.size(); i++)
            		msgDBHelper.insertMsg(getMsgList.get(i));   
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	// CLEAR 
        	getMsgList.clear();
        	// Cleared before reloading, since getSavedMsg only fills msgList.
        	msgList.clear();
        	
        	// GET MESSAGE FROM DB
    		getSavedMsg();
    		
        	// NOTIFY
        	msgAdapter.notifyDataSetChanged();
         }
     }
}
