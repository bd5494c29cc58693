/*
 * Shows a paged grid of users fetched from the server, starting over with the first page on each
 * resume and asking for the next page when the list is scrolled to its end. doGetUserList fetches
 * a page into getUserList in the background, using lastMsgKey as the offset. On the UI thread it
 * then hands that page and the adapter's userList to ugcManager.removeBlockUser, refreshes the
 * grid and unlocks scrolling. lockListView makes scroll-triggered fetches wait until the current
 * fetch has finished.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import lib.adapter.UserAdapterGrid;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.data.UserData;
import lib.manager.JsonManager;
import lib.manager.UgcManager;

public class Frag_RecentUser extends Fragment {
	
	String TAG = "Frag_User";
	 
	CommonFunction mCF = null;
	Activity act = null;
	
	// LIST VIEW
	ListView listView;
	ArrayList<UserData> userList;
	ArrayList<UserData> getUserList;
	
	// JSON
	JsonManager jsonManager;
	
	// UGC
	UgcManager ugcManager;
	
	// USER ADAPTER
	UserAdapterGrid userAdapter;
	
	// PARAM
	int userType = CODE.USER_RECENTLY;
	/**
	 * Offset sent with each request; it grows by the size of each non-empty page. For example,
	 * pages of 20 and then 15 users give offsets 0, 20 and 35, and clearUserList resets it to 0.
	 */
	int lastMsgKey = 0;
	/**
	 * Starts true so scrolling loads nothing before the first fetch has finished.
	 */
	boolean lockListView = true;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Without a network onActivityCreated created no lists, so there is nothing to load.
		if(jsonManager == null)
			return;
		
		// CLEAR LIST
		clearUserList();
		
		// GET NEW LIST
		new doGetUserList().execute();	
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.frag_recent_user, container, false);

		// LIST VIEW
		listView = view.findViewById(R.id.listView);

		return view;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		act = getActivity();
		
		// MAIN CLASS
		mCF = new CommonFunction(act); 
		
		if( !mCF.chkNetwork() ){
			return;
		}
		
		// JSON
		jsonManager    = new JsonManager(act);
		
		// UGC
		ugcManager	   = new UgcManager(act);
		
		// LIST
		userList 	   = new ArrayList<UserData>();
		getUserList	   = new ArrayList<UserData>();
		userAdapter    = new UserAdapterGrid(act, userList);
		
		initView();					
	}	
	
	public void initView(){		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			}
		});		
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        }
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	        	// True once the last item is visible: with 30 items and 8 visible,
	        	// firstVisibleItem must be 22 or more. An empty list never asks for more.
	        	boolean loadMore = firstVisibleItem >= (totalItemCount - visibleItemCount) && (totalItemCount != 0);

	        	if(loadMore && !lockListView){
	        		// Locked before the task starts, so further onScroll calls during the fetch
	        		// start no second request.
	        		lockListView = true;	        		
	        		
	        		// LOAD NEXT PAGE
	        		new doGetUserList().execute();	        		
	        	}
	        }
	    });
		
		listView.setAdapter(userAdapter);		
	}	
	
	// CLEAR LIST
	void clearUserList(){
		userList.clear();
		getUserList.clear();
		lastMsgKey = 0;
	}
	
	// GET NEXT LIST FROM SERVER		
	class doGetUserList extends AsyncTask<Integer, Void, Void> {	
		
		protected void onPreExecute() {
		}
		
        protected Void doInBackground(Integer... param) {
        	
        	// GET USER LIST
        	jsonManager.getUserList(userType, lastMsgKey, getUserList);        		
        	
        	// An empty page leaves the offset unchanged, so the next scroll asks for the same
        	// offset again.
        	if(getUserList.size() == 0)
        		return null;        	
        	
        	// ADD LAST MESSAGE KEY
        	lastMsgKey += getUserList.size();
    		
    		return null;    		
        }

         protected void onPostExecute(Void result) {         	

        	// REMOVE ALREADY BLOCKED USER: userList is the adapter's, so it changes only here, on
        	// the UI thread
    		ugcManager.removeBlockUser(getUserList, userList);	
    		
    		// CLEAR LIST
    		getUserList.clear();

        	userAdapter.notifyDataSetChanged();
        	// Unlocked after every fetch, even an empty one, so reaching the end again requests
        	// another page.
        	lockListView = false;
         }
     }	
}
