package my.good.app.placetalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.ad.AdManager;
import lib.adapter.TalkRoomAdapter;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.MessageData;
import lib.data.UserData;
import lib.db.BlockDBHelper;
import lib.db.MsgDBHelper;
import lib.dialog.Dialog_Talk;
import lib.manager.FileManager;
import lib.manager.JsonManager;
import lib.manager.UgcManager;
import lib.utils.ImagePicker;

/**
 * Chat screen for one peer, who arrives as a serializable UserData extra under JSON.USER. Messages
 * are fetched from the server, stored in the local DB, and the list is always rebuilt from the DB.
 */
public class Act_Talk extends Activity implements View.OnClickListener {
	
	String TAG = "Act_Talk";
	
	CommonFunction mCF = null;
	Activity act = null;
	NotificationManager mNM = null;
	AdManager admob;
	
	// TALK IMAGE
	static final int TALK_IMAGE_ID = 300;

	// GCM
	IntentFilter gcmFilter;
		
	// LIST 
	ListView listView;
	ArrayList<MessageData> talkList;
	
	EditText etMessage;	
	
	// JSON
	JsonManager jsonManager;
	
	// DIALOG
	Dialog_Talk dialog;
	
	// UGC
	UgcManager ugcManager;
	UgcManager.OnUgcListener onUgcListener;
		
	// DB
	MsgDBHelper msgDBHelper;
	BlockDBHelper blockDBHelper;
	
	// ADAPTER
	TalkRoomAdapter talkAdapter;
	
	// ENTITY
	UserData peerData;
	
	// TEMP FILE
	FileManager fileManager;
	Bitmap myPhotoBitmap;
	
	// TEMP	
	String broadMessage;
	String strMessage;
			
	
	/**
	 * The receiver is registered on every resume and unregistered in onPause, so pushes only
	 * trigger fetches while this screen is in front. Fetching here picks up the messages that came
	 * while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Without a network onCreate set nothing up, so there is nothing to register or fetch.
		if(jsonManager == null)
			return;
		
		// REGISTER GCM EVENT
		registerReceiver(gcmReceiver, gcmFilter);
		
		// UPDATE LIST
		new doGetMessageList().execute();
		
		// CANCLE ALL NOTIFICATION
		if(mNM !=null)
			mNM.cancelAll();	
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(jsonManager != null){
			unregisterReceiver(gcmReceiver);
		}
	}
	
	// SHOW MESSAGE IF GCM MESSAGE COME
	private BroadcastReceiver gcmReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {
			new doGetMessageList().execute();
		}
	};
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_talk);

		act = this;
		
		// MAIN CLASS
		mCF = new CommonFunction(act); 
		
		// Without a network, setup stops here and none of the helpers, lists or views below are
		// created.
		if( !mCF.chkNetwork() ){
			return;
		}
		
		// INIT AD
		initAd();
		
		// DB
		msgDBHelper  = new MsgDBHelper(this);
		blockDBHelper= new BlockDBHelper(this);
		
		// TEMP
		fileManager		= new FileManager(act);
		
		// JSON
		jsonManager = new JsonManager(act);
		
		// LIST
		talkList 	= new ArrayList<MessageData>();
		// The adapter holds talkList itself, so the list is only cleared and added to, never
		// replaced.
		talkAdapter = new TalkRoomAdapter(act, talkList);			
		
		// INIT GCM
		gcmFilter = new IntentFilter();
		// Only broadcasts with this exact action string reach the receiver; Frag_Msg listens on
		// the same string.
		gcmFilter.addAction("GCM_RECEIVED_ACTION");
		
		// NOTIFICATION MANAGER
		mNM = (NotificationManager) act.getSystemService(NOTIFICATION_SERVICE);
		
		// RECEIVE ENTITY
		try {		
			// A missing or wrongly typed extra leaves peerData null; the exception is only logged.
			peerData = (UserData)getIntent().getSerializableExtra(JSON.USER);
		} catch (Exception e) {
			e.printStackTrace();
		}				
		
		// initView must run before updateTalkList, which uses listView.
		initView();

		initUgc();
		
		// INIT
		// Stored messages show at once; the fetch in onResume then adds new ones to the DB and
		// reloads the list.
		updateTalkList();		
	}	
	
	public void initAd(){
		admob = AdManager.getInstance();
		admob.setActivity(act);
		admob.runBannerAd();
	}
	
	void initUgc(){						
		ugcManager = new UgcManager(act);
		
		onUgcListener = new UgcManager.OnUgcListener() {
			 
			public void onUgcReport() {
				Toast.makeText(act, R.string.report_msg, Toast.LENGTH_SHORT).show();
			}
			
			public void onUgcBlock() {
			}
		};
		
		ugcManager.setOnUgcListener(onUgcListener);
	}
	
	public void initView(){		
		TextView tvPeer = findViewById(R.id.tv_peer);				
		tvPeer.setText( mCF.printAgetoZone(peerData.getAge()) + " " + mCF.distanceTo(peerData.getLatitude(),peerData.getLongitude()) );

		listView = findViewById(R.id.listView);
		listView.setAdapter(talkAdapter);
		 
		etMessage= findViewById(R.id.et_message);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_delete).setOnClickListener(this);
		findViewById(R.id.iv_send).setOnClickListener(this);
		findViewById(R.id.iv_more).setOnClickListener(this);
	}
	
	// UPDATE LIST
	public void updateTalkList(){		
		// The list is rebuilt from the DB, which discards the unsaved echoes added by
		// fastShowMyTalk.
		talkList.clear();
				
		msgDBHelper.getTalkListbyPeerKey(peerData.getUserKey(),talkList);
		
		// UPDATE TO READ FLAG
		msgDBHelper.updateReadFlagbyPeerKey(peerData.getUserKey());
		
		talkAdapter.notifyDataSetChanged();
		
		// On an empty list, count-1 would be -1.
		if( talkAdapter.getCount() != 0)
			listView.setSelection(talkAdapter.getCount()-1);	
	}
	
	public void onClick(View v) { 
		switch (v.getId()) {
		
			case R.id.iv_back:
				onBackPressed();
				break;			
				
			case R.id.iv_delete:
				
				dialogDelete();
				
				break;					
			
			case R.id.iv_more:
				
				dialog = new Dialog_Talk(act);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setDialogMenuListener(new Dialog_Talk.DialogMenuListener() {				
					@Override
					public void userSelectedMenu(int menuId) {
						
						switch(menuId){					
							case R.id.tv_show_profile:
								
								Intent intent = new Intent(act, Act_Home.class);
								intent.putExtra(JSON.USER_KEY, peerData.getUserKey());
								act.startActivity(intent);
								
								break;
								
							case R.id.tv_send_photo:
								
								// A photo needs an existing conversation, because the file send
								// takes its talk id from talkList.get(0); an echo not yet fetched
								// has none.
								if(talkList.size() == 0 || talkList.get(0).getTalkId() == 0){							
									Toast.makeText(act, R.string.talk_send_fail_photo, Toast.LENGTH_SHORT).show();
								}else{
									onPickImage(TALK_IMAGE_ID);	
								}

								break;
								
							case R.id.tv_block:
								
								// The menu is closed first so the confirmation does not open on
								// top of it.
								dialog.dismiss();
								dialogBlock();										

								break;
								
							case R.id.tv_report:
								
								if(talkList.size() != 0)
									ugcManager.doReport(CODE.REPORT_TALK,peerData.getUserKey());

								break;						
						}				
						
					}
				});
				
				dialog.show();				
				
				break;	
		
			case R.id.iv_send:
				
				// strMessage is a field because the send tasks read it later. Whitespace-only
				// input trims to empty and sends nothing.
				strMessage = etMessage.getText().toString().trim();
				
				if(strMessage.length() < 1 ){
					break;
				}
				
				else{
					
					// FIRST TALK: no stored talk yet, or only the echo of a first message whose
					// fetch has not come back, which has no talk id or recipient
					if(talkList.size() == 0 || talkList.get(0).getTalkId() == 0){						
						new doSendMessage().execute();						
					}
					
					// REPLY TALK
					else{
						new doSendReplyMessage().execute();
					}					
				}
				
				break;				
		}	
	}
	
	/******************** PICK PHOTO ********************/
	public void onPickImage(int requestCode) {
	    startActivityForResult(ImagePicker.getPickImageIntent(this), requestCode);
	}
	
	// ON PHOTO PICKED
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	if(requestCode == TALK_IMAGE_ID)
        {
    		// A cancelled pick gives a null bitmap and nothing is sent.
    		myPhotoBitmap = ImagePicker.getImageFromResult(this, resultCode, data);
    		
    		if(myPhotoBitmap != null)
    			new doSendReplyMessageFile().execute();			
        }
    	else{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }	
	
	/******************** SHOW MY TALK ********************/
	public void fastShowMyTalk(String str){		
		MessageData mData   = new MessageData();
		mData.setToKey( peerData.getUserKey() );
		mData.setFromKey( mCF.getUserKey() );		
		mData.setMsgBody(str);
		talkList.add(mData);
		
		talkAdapter.notifyDataSetChanged();		
	}
	
	// ON RECREATE EVENT	
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("msg", broadMessage);  
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    broadMessage = savedInstanceState.getString("msg"); 
	}	
	
	/******************** DIALOG ********************/
	// DELETE DIALOG	
	void dialogDelete(){
		final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(act);
		
		alert_confirm.setTitle(getResources().getText(R.string.delete));
		alert_confirm.setMessage(getResources().getText(R.string.delete_msg)).setCancelable(false)
		.setNegativeButton(getResources().getText(R.string.cancel), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {					
				dialog.dismiss();
			}
		})
		.setPositiveButton(getResources().getText(R.string.ok),
		new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {					
				
				// DB
				msgDBHelper.deleteTalkListbyPeerKey(peerData.getUserKey());							
				
				// FINISH ACTIVITY
				act.finish();
			}
		});
		AlertDialog alert = alert_confirm.create();
		alert.show();
	}
	
	// BLOCK DIALOG	
	void dialogBlock(){
		final AlertDialog.Builder alert_confirm = new AlertDialog.Builder(act);
		
		alert_confirm.setTitle(getResources().getText(R.string.block));
		alert_confirm.setMessage(getResources().getText(R.string.block_msg)).setCancelable(false)
		.setNegativeButton(getResources().getText(R.string.cancel), 
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {					
				dialog.dismiss();
			}
		})
		.setPositiveButton(getResources().getText(R.string.ok),
		new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {	
				
				// DB
				blockDBHelper.insertBlock(peerData.getUserKey());
				msgDBHelper.deleteTalkListbyPeerKey(peerData.getUserKey());							
				
				// FINISH ACTIVITY
				act.finish();
			}
		});
		AlertDialog alert = alert_confirm.create();
		alert.show();		
	}
	
	/******************** ASYNCTASK ********************/	
	// SEND REPLY MESSAGE
	class doSendReplyMessage extends AsyncTask<Void, Void, Integer> {	
		int result;
	
		/**
		 * Runs on the UI thread before the request, so the echo appears before the network call.
		 */
		protected void onPreExecute() {
			// HIDE INPUT METHOD
			InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			
			// SHOW MY TALK
			fastShowMyTalk(strMessage);
		}
		
        protected Integer doInBackground(Void... params) {
			
        	MessageData mData = new MessageData();
			
        	// Talk id and recipient come from the first entry in talkList.
        	mData.setTalkId(talkList.get(0).getTalkId());
        	mData.setToKey(talkList.get(0).getPeerKey());
			mData.setFromKey(mCF.getUserKey());
			// Type 0 is used for text here; the photo task uses 1.
			mData.setMsgType(CODE.MSG_TYPE_TEXT);
			
			try {
				
				// The body is form-encoded, e.g. "a b&c" becomes "a+b%26c". UTF-8 is always
				// supported, so the catch is not reached in practice.
				mData.setMsgBody( URLEncoder.encode(strMessage,"UTF-8") );
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return jsonManager.sendReplyMessage(mData);
        }

         /**
          * The list is refetched whatever the send returned; the input is cleared only when the
          * message was sent, and a failed send says so.
          */
         protected void onPostExecute(Integer result) {  
        	 if(result == CODE.SUCC_SERVICE) etMessage.setText("");
        	 else Toast.makeText(act, R.string.send_fail, Toast.LENGTH_SHORT).show();
        	 new doGetMessageList().execute();
         }
     }	
	
	// SEND REPLY MESSAGE FILE
	class doSendReplyMessageFile extends AsyncTask<Void, Void, Integer> {	
		int result;
	
		protected void onPreExecute() {
			// HIDE INPUT METHOD
			InputMethodManager imm = (InputMethodManager)act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			
			// SHOW MY TALK
			fastShowMyTalk( getString(R.string.photo_attach) );
		}
		
        protected Integer doInBackground(Void... params) {
			
        	MessageData mData = new MessageData();
			
        	mData.setTalkId(talkList.get(0).getTalkId());
        	mData.setToKey(talkList.get(0).getPeerKey());
			mData.setFromKey(mCF.getUserKey());
			mData.setMsgType(CODE.MSG_TYPE_PHOTO);
			
			try {
				
				// The body carries only the encoded JSON.PHOTO marker. The image goes
				// through the file written below.
				mData.setMsgBody( URLEncoder.encode(JSON.PHOTO,"UTF-8") );
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Written on the background thread before sendMessageFile is called.
			fileManager.saveBitmaptoFile( CODE.TYPE_PHOTO_TALK, myPhotoBitmap);
			
			return jsonManager.sendMessageFile(mData);
        }

         protected void onPostExecute(Integer result) {  
        	 if(result == CODE.SUCC_SERVICE) etMessage.setText("");
        	 else Toast.makeText(act, R.string.send_fail, Toast.LENGTH_SHORT).show();
        	 new doGetMessageList().execute();
         }
     }		
	
	// SEND FIRST MESSAGE
	class doSendMessage extends AsyncTask<Void, Void, Integer> {		
		
		protected void onPreExecute() {
			// SHOW MY TALK
			fastShowMyTalk(strMessage);
		}
		
        protected Integer doInBackground(Void... params) {
			
        	MessageData mData = new MessageData();
			
			mData.setMsgType(CODE.MSG_TYPE_TEXT);
			mData.setToKey(peerData.getUserKey());
			mData.setFromKey(mCF.getUserKey());			
			
			try {
				
				mData.setMsgBody( URLEncoder.encode(strMessage,"UTF-8") );
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return jsonManager.sendMessage(mData);
        }

         protected void onPostExecute(Integer result) {  
        	 if(result == CODE.SUCC_SERVICE) etMessage.setText("");
        	 else Toast.makeText(act, R.string.send_fail, Toast.LENGTH_SHORT).show();
        	 new doGetMessageList().execute();
         }
     }
	
	// GET MESSAGE LIST	
	class doGetMessageList extends AsyncTask<Void, Void, Integer> {	
		// Each fetch fills its own list, so a second fetch can't add to or clear the one being saved.
		ArrayList<MessageData> getMsgList = new ArrayList<MessageData>();
		
		protected void onPreExecute() {
		}
		
        /**
         * getMessageList takes no peer, so every fetched message is stored, not only this peer's.
         */
        protected Integer doInBackground(Void... params) {
        	jsonManager.getMessageList(getMsgList);                  	
			return 0;
        }

         /**
          * DB inserts run on the UI thread. getMsgList is cleared afterwards so the next fetch
          * starts empty.
          */
         protected void onPostExecute(Integer result) {  
        	 
        	// SAVE TO DB
        	for(int i=0; i<getMsgList.size(); i++)
        		msgDBHelper.insertMsg(getMsgList.get(i));    

        	// CLEAR LIST
        	getMsgList.clear();
        	
        	updateTalkList();
         }
     }	 	
}
