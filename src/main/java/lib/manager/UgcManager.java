/*
 * Handles moderation of user-generated content. A popup menu lets the user report or block a peer
 * after an OK/cancel confirmation. Reports are sent off the UI thread through JsonManager, and
 * blocks are stored locally through BlockDBHelper. removeBlockUser and removeBlockBoard later read
 * the same block table to filter blocked users out of user and board lists. An optional
 * OnUgcListener is told after each report or block completes.
 */
package lib.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

import lib.comm.CommonFunction;
import lib.data.BoardData;
import lib.data.UserData;
import lib.db.BlockDBHelper;

import my.good.app.placetalk.R;

public class UgcManager {
	String TAG = "UgcManager";
	Activity act;
	CommonFunction mCF;
	JsonManager jsonManager;
	ArrayList<Integer> blockUserList;
	BlockDBHelper blockDBHelper;
	OnUgcListener onUgcListener;

	public UgcManager(Activity act) {
		this.act = act;
		mCF = new CommonFunction(act);
		jsonManager = new JsonManager(act);
		blockUserList = new ArrayList<Integer>();
		blockDBHelper = new BlockDBHelper(act);
	}
	
	/**
	 * reportType and peerKey are captured by the menu handlers and passed unchanged to doReport or
	 * doBlock once the confirmation's OK is pressed; cancel does nothing.
	 */
	public void showMenu(View view, final int reportType, final int peerKey) {

		PopupMenu popup = new PopupMenu(act, view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_report, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				int menuId = item.getItemId();
				
				if(menuId == R.id.menu_report) {
					AlertDialog.Builder builder = new AlertDialog.Builder(act);
					
					builder.setTitle(act.getResources().getString(R.string.report));
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doReport(reportType, peerKey);
						}	
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
				else if(menuId == R.id.menu_block) {
					AlertDialog.Builder builder = new AlertDialog.Builder(act);
					
					builder.setTitle(act.getResources().getString(R.string.block));
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doBlock(peerKey);
						}	
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
								
				return false;
			}
		});
		popup.show();
	}
	
    /**
     * Sends the report in the background while CommonFunction shows a progress dialog;
     * onPreExecute and onPostExecute run on the UI thread, so the dialog starts before the request
     * and stops after it.
     */
    class doReportTask extends AsyncTask<Integer, Void, Integer> {
        int reportType, peerKey;
		
    	@Override
        protected void onPreExecute() {
        	mCF.startProgressDialog();
        }
        
    	@Override
        protected Integer doInBackground(Integer... params) {
    		
    		// The parameter order must match the execute call in doReport: report type first, peer
    		// key second.
    		reportType = params[0];
    		peerKey = params[1];
    		
    		jsonManager.doReport(reportType, peerKey);
			
        	// The result is a constant, and onPostExecute does not read it.
        	return 0;
        }
        
    	@Override
        protected void onPostExecute(Integer result) {
        	mCF.stopProgressDialog(); 	      
        	
        	if(onUgcListener != null) onUgcListener.onUgcReport();
        }
    }
    
    public void doReport(int reportType, int peerKey) {
    	new doReportTask().execute(reportType, peerKey);   	
    }
  
    public void doBlock(int peerKey) {
    	// The user's own key is never stored as blocked, but the listener is still told that a
    	// block happened.
    	if(mCF.getUserKey() != peerKey) blockDBHelper.insertBlock(peerKey);
    	
    	if(onUgcListener != null) onUgcListener.onUgcBlock();
    }
    
    public interface OnUgcListener {
    	public void onUgcReport();
    	public void onUgcBlock();
    }
    
    public void setOnUgcListener(OnUgcListener onUgcListener) {
    	this.onUgcListener = onUgcListener;
    }
    
    /**
     * Appends to newUserArray without clearing it, keeping each user whose key is neither in the
     * block table nor the user's own key. For example, with user keys 3, 5 and 7, block list [5]
     * and own key 7, only user 3 is added; with an empty block list, users 3 and 5 are added.
     */
    public void removeBlockUser(ArrayList<UserData> users, ArrayList<UserData> newUserArray) {
    	boolean blockFlag = false;
    
    	// Reads the current block table on every call, so blocks added since the last call are
    	// applied.
    	blockDBHelper.getBlockUserList(blockUserList);
    	int size = blockUserList.size();
    	
    	if(size > 0) {
	    	for(int i=0; i<users.size(); i++) {    		
	    		for(int j=0; j<blockUserList.size(); j++) {    			
	    			if(users.get(i).getUserKey() == blockUserList.get(j)) {    				
	    				blockFlag = true;
	    			}
	    		}
	    		
	    		if(blockFlag == true) {
	    			// The flag is reset for each user so that one blocked user does not cause the
	    			// users after it to be dropped.
	    			blockFlag = false;
	    		}
	    		else {
		    		if(users.get(i).getUserKey() != mCF.getUserKey()) newUserArray.add(users.get(i));
	    		}
	    	}
    	}
    	else {
    		for(int i=0; i<users.size(); i++) {
	    		if(users.get(i).getUserKey() != mCF.getUserKey()) newUserArray.add(users.get(i));
    		}    		
    	}
    }
    
    /**
     * Applies the same filter as removeBlockUser to boards by author key, except that the user's
     * own boards are kept.
     */
    public void removeBlockBoard(ArrayList<BoardData> boards, ArrayList<BoardData> newBoardArray) {
    	boolean blockFlag = false;
    
    	blockDBHelper.getBlockUserList(blockUserList);
    	int size = blockUserList.size();
    	
    	if(size > 0) {
	    	for(int i=0; i<boards.size(); i++) {    		
	    		for(int j=0; j<blockUserList.size(); j++) {    			
	    			if(boards.get(i).getUserKey() == blockUserList.get(j)) {    				
	    				blockFlag = true;
	    			}
	    		}
	    		
	    		if(blockFlag == true) {
	    			blockFlag = false;
	    		}
	    		else {
		    		newBoardArray.add(boards.get(i));
	    		}
	    	}
    	}
    	else {
    		for(int i=0; i<boards.size(); i++) {
	    		newBoardArray.add(boards.get(i));
    		}    		
    	}
    }
}
