/*
 * Shows a talk menu dialog with five entries: profile, delete, block, report and send photo. Each
 * entry passes its own view id to a DialogMenuListener and then closes the dialog. Because the
 * view ids double as menu codes, the listener compares menuId against the same R.id values. The
 * listener must be set before any entry is tapped, since the handlers call it without a null
 * check.
 */
package lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import lib.comm.CommonFunction;
import lib.db.MsgDBHelper;
import lib.manager.JsonManager;

import my.good.app.placetalk.R;

public class Dialog_Talk extends Dialog {
	String TAG = "Dialog_Talk";
	Activity act;
	int talkId, peerKey;
	CommonFunction mCF;
	JsonManager jsonManager;
	DialogMenuListener dialogMenuListener;
	MsgDBHelper msgDBHelper;

	public Dialog_Talk(Context context) {
		super(context);
		// The cast requires the Context passed in to be an Activity; any other Context throws
		// ClassCastException here.
		act = (Activity) context;
		msgDBHelper = new MsgDBHelper(act);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talk);
		
		mCF = new CommonFunction(act);
		jsonManager = new JsonManager(act);
			
		findViewById(R.id.tv_show_profile).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener runs before dismiss, so it can act while the dialog is still
				// showing.
				dialogMenuListener.userSelectedMenu(R.id.tv_show_profile);
				dismiss();
			}
		});

		findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogMenuListener.userSelectedMenu(R.id.tv_delete);
				dismiss();
			}
		});

		findViewById(R.id.tv_block).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				dialogMenuListener.userSelectedMenu(R.id.tv_block);
				dismiss();
			}
		});

		findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogMenuListener.userSelectedMenu(R.id.tv_report);
				dismiss();
			}
		});
		
		findViewById(R.id.tv_send_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogMenuListener.userSelectedMenu(R.id.tv_send_photo);
				dismiss();
			}
		});
	}
    
    public interface DialogMenuListener {
    	public void userSelectedMenu(int menuId);
    }
 
    public void setDialogMenuListener(DialogMenuListener dialogMenuListener) {
        this.dialogMenuListener= dialogMenuListener;
    }
    
    public void setTalkInfo(int talkId, int peerKey) {
    	this.talkId = talkId;
    	this.peerKey = peerKey;
    }
}
