/*
 * Shows one board post received as a BoardData intent extra, with the author's profile, country
 * flag, gender, distance, post time, body, optional image, and a list of comments below. The post
 * itself is drawn once from boardData. Comments are fetched by an AsyncTask into the staging list
 * getCommentList, then copied on the UI thread into commentList, which backs the adapter. Writing
 * a comment sends it and then reloads the whole list. The author can delete the post, and the
 * floating buttons lead to commenting or to the author's home screen.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.ad.AdManager;
import lib.adapter.CommentAdapter;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.manager.JsonManager;
import lib.utils.FlagKit;

public class Act_Board extends Activity implements View.OnClickListener
{
	String TAG = "Act_Board";
	/**
	 * Used for the network check, progress dialogs, formatting of age, distance and time, and the
	 * current user's key.
	 */
	CommonFunction mCF = null;
	Activity act = null;

	JsonManager jsonManager;

	AdManager admob;

	ListView listView;

	CommentAdapter commentAdapter;
	/**
	 * commentList is the list instance the adapter holds and is changed only on the UI thread;
	 * getCommentList is filled on a background thread and emptied after each copy.
	 */
	ArrayList<BoardData> commentList, getCommentList;
	
	BoardData boardData;
	
	/**
	 * Set by the comment dialog's OK button and read later by doWriteCommentTask on its background
	 * thread.
	 */
	String strComment;
	
	ImageView ivProfile, ivCountry, ivGender, ivBoardImage, ivDelete;
	
	TextView tvAge, tvName, tvLocation, tvMsgTime, tvMsgBody;
	
	// fab
	FloatingActionButton fab, fabComment, fabHome;
	Animation fab_open, fab_close;
	/**
	 * True while fabComment and fabHome are shown and clickable; anim flips it on every call.
	 */
	boolean isFabOpen = false;

	// country flag
	FlagKit fk;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_board);
		act = this;
		mCF = new CommonFunction(act);
		
		// Without a network the method returns before any field, view or listener is set up, so
		// the screen keeps its bare layout.
		if (mCF.chkNetwork() == false)
		{
			return;
		}
		
		initAd();
		
		fk = new FlagKit();

		jsonManager = new JsonManager(act);

		commentList = new ArrayList<BoardData>();
		getCommentList = new ArrayList<BoardData>();
		
		// The adapter keeps this same list object, so later loads clear and refill it instead of
		// assigning a new list.
		commentAdapter = new CommentAdapter(act, commentList);
		
		Intent intent = getIntent();
		// initView dereferences boardData right away, so the extra must be present.
		boardData = (BoardData)intent.getSerializableExtra(JSON.BOARD);
		
		initView();
		// Started after initView because its onPostExecute uses listView.
		new doGetCommentList().execute();
	}
	
	public void initAd()
	{
		admob = AdManager.getInstance();
		admob.setActivity(act);
		admob.runBannerAd();
	}

	public void initView()
	{
		ivProfile = findViewById(R.id.iv_profile);
		ivProfile.setOnClickListener(this);
		
		ivCountry = findViewById(R.id.iv_country);
		// The country code is lowercased before the flag lookup, so "KR" and "kr" give the same
		// drawable.
		ivCountry.setImageDrawable(fk.drawableWithFlag(act, boardData.getCountry().toLowerCase()));
		
		ivGender = findViewById(R.id.iv_gender);
		// Any gender value other than GENDER_MAN gets the female icon and placeholder.
		if(boardData.getGender() == CODE.GENDER_MAN)
		{
			ivGender.setImageResource(R.drawable.icon_male);
			
			// DiskCacheStrategy.NONE keeps the profile image out of Glide's disk cache; the
			// placeholder shows until the image loads.
			Glide.with(act.getApplicationContext())
				 .load(boardData.getProfileImageUrl())
				 .diskCacheStrategy(DiskCacheStrategy.NONE)
				 .placeholder(R.drawable.man)
				 .circleCrop()
				 .into(ivProfile); 
		}
		else
		{
			ivGender.setImageResource(R.drawable.icon_female);
			
			Glide.with(act.getApplicationContext())
			 	 .load(boardData.getProfileImageUrl())
			 	 .diskCacheStrategy(DiskCacheStrategy.NONE)
			 	 .placeholder(R.drawable.woman)
			 	 .circleCrop()
			 	 .into(ivProfile); 		 
		}
		
		ivBoardImage = findViewById(R.id.iv_board_image);
		ivBoardImage.setOnClickListener(this);
        
        // The post image is made visible only when the load succeeds; on error INVISIBLE hides it
        // but keeps its space in the layout.
        Picasso.with(act.getApplicationContext())
        	   .load(boardData.getBoardImageUrl())
               .into(ivBoardImage, new com.squareup.picasso.Callback() {
                   @Override
                   public void onSuccess() {
                	   ivBoardImage.setVisibility(View.VISIBLE);
                   }

                   @Override
                   public void onError() {
                       ivBoardImage.setVisibility(View.INVISIBLE);
                   }
               });

		tvName = findViewById(R.id.tv_name);
		tvName.setText(boardData.getName());

		tvAge = findViewById(R.id.tv_age);
		tvAge.setText(mCF.printAge(boardData.getAge()));
		
		tvLocation = findViewById(R.id.tv_location);
		tvLocation.setText(mCF.distanceTo(boardData.getLatitude(), boardData.getLongitude()));

		tvMsgTime = findViewById(R.id.tv_msg_time);
		tvMsgTime.setText(mCF.diffTime(boardData.getMsgTime()));

		tvMsgBody = findViewById(R.id.tv_msg_body);
		tvMsgBody.setText(boardData.getMsgBody());
		
		listView = findViewById(R.id.listView);
		listView.setAdapter(commentAdapter);
		
		ivDelete = findViewById(R.id.iv_delete);
		
		// The delete icon is shown only when the signed-in user's key equals the post author's
		// key; GONE also removes its space.
		if(mCF.getUserKey() == boardData.getUserKey())
		{
			ivDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			ivDelete.setVisibility(View.GONE);
		}
		
		ivDelete.setOnClickListener(this);
		
		// back button
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		// fab
		fab_open = AnimationUtils.loadAnimation(act, R.anim.fab_open);
		fab_close = AnimationUtils.loadAnimation(act, R.anim.fab_close);

		fab = findViewById(R.id.fab); 
		fab.setOnClickListener(this);
		
		fabComment = findViewById(R.id.fab_comment);
		fabComment.setOnClickListener(this);
		
		fabHome = findViewById(R.id.fab_home);
		fabHome.setOnClickListener(this);
	}
	
	/**
	 * Sets the list's height to the sum of all row heights plus dividers, so every comment is laid
	 * out at once. Each row is measured with width AT_MOST the list's width and unbounded height.
	 * For example, three rows of 100px with 2px dividers give 300 + 2 × 2 = 304. With no adapter
	 * it returns without change.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) 
	{
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) 
        {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) 
        {
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at zero for an empty list, so the height becomes 0
        // instead of minus one divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				onBackPressed();
				break;
				
			// Both this case and fab_home open the author's home screen by passing the author's
			// user key.
			case R.id.iv_profile:
				Intent intent = new Intent(act, Act_Home.class);
				intent.putExtra(JSON.USER_KEY, boardData.getUserKey());
				startActivity(intent);
				
				break;
				
			case R.id.iv_board_image:
				Intent intent2 = new Intent(act, Act_Photo.class);
				intent2.putExtra(JSON.URL, boardData.getBoardImageUrl());
				act.startActivity(intent2);
				
				break;
				
			case R.id.iv_delete:
				deleteBoard();
				break;
				
			case R.id.fab:
				anim();
				break;
				
			case R.id.fab_comment:
				// anim is called first so the floating menu collapses before the dialog opens.
				anim();
				
				final EditText et = new EditText(act);

				AlertDialog.Builder alert = new AlertDialog.Builder(act);
				alert.setView(et);
				alert.setTitle(R.string.dialog_title_comment);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Trimming makes whitespace-only input count as empty, so it shows the
						// toast and posts nothing.
						strComment = et.getText().toString().trim();
					
						if (strComment.length() == 0)
						{
							Toast.makeText(act, R.string.profile_name_short, Toast.LENGTH_SHORT).show();
						}
						else
						{
							new doWriteCommentTask().execute();
						}
					}
				});
				alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						return;
					}
				});
				alert.create();
				alert.show();
				
				break;
				
			case R.id.fab_home:
				anim();
				Intent intent3 = new Intent(act, Act_Home.class);
				intent3.putExtra(JSON.USER_KEY, boardData.getUserKey());
				startActivity(intent3);
				break;
		}
	}
	
	public void anim()
	{
		if (isFabOpen)
		{
			fabComment.startAnimation(fab_close);
			fabHome.startAnimation(fab_close);
			// The collapsed buttons are made unclickable so taps on their hidden positions do
			// nothing.
			fabComment.setClickable(false);
			fabHome.setClickable(false);
			isFabOpen = false;
		}
		else
		{
			fabComment.startAnimation(fab_open);
			fabHome.startAnimation(fab_open);
			fabComment.setClickable(true);
			fabHome.setClickable(true);
			isFabOpen = true;
		}
	}   
	
	/**
	 * Asks for confirmation; only OK starts deleteBoardTask, and Cancel just dismisses the dialog.
	 */
	void deleteBoard()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.delete);
		dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				new deleteBoardTask().execute();
			}
		});
		dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				return;
			}
		});

		AlertDialog alert = dlg.create();
		alert.show();
	}
	
	void clearCommentList()
	{
		commentList.clear();
		commentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Deletes the post in the background behind a progress dialog, then closes this screen; the
	 * returned Integer is not read, so finish runs for any result.
	 */
	class deleteBoardTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			mCF.startProgressDialog();
		}

		@Override
		protected Integer doInBackground(Void... unused)
		{
			return jsonManager.deleteBoard(boardData);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			mCF.stopProgressDialog();
			finish();
		}
	}

	/**
	 * Builds a comment from the current post's key, the current user's key and the URL-encoded
	 * text, and sends it. When it finishes, it reloads the list.
	 */
	class doWriteCommentTask extends AsyncTask<Void, Void, Integer>
	{
		BoardData comment;
		int result;
		
		@Override
		protected void onPreExecute()
		{
			mCF.startProgressDialog();
		}

		@Override
		protected Integer doInBackground(Void... unused)
		{
			comment = new BoardData();
			comment.setBoardKey(boardData.getBoardKey());
			comment.setUserKey(mCF.getUserKey());
			
			try
			{
				// The text is URL-encoded as UTF-8, so "hi there" becomes "hi+there". UTF-8 is
				// always supported in Java, so the catch does not run in practice.
				comment.setMsgBody(URLEncoder.encode(strComment, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			return jsonManager.doWriteComment(comment);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			mCF.stopProgressDialog();
			// The visible list is emptied before the reload starts, so old rows do not stay shown
			// while the new ones are fetched.
			clearCommentList();
			new doGetCommentList().execute();
		}
	}
	
	class doGetCommentList extends AsyncTask<Void, Void, Integer>
	{
		int result;
	
		@Override
		protected void onPreExecute()
		{

		}
		
		@Override
		protected Integer doInBackground(Void... unused)
		{
			// Fills the staging list, not the adapter's list, because adapter data must not change
			// off the UI thread; the returned 0 is a constant.
			jsonManager.getCommentList(boardData.getBoardKey(), getCommentList);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// The adapter's list is replaced wholesale by the fetched comments, and the staging
			// list is cleared so the next fetch starts empty.
			commentList.clear();
			
			for(int i = 0; i < getCommentList.size(); i++)
			{
				commentList.add(getCommentList.get(i));
			}
			getCommentList.clear();

			setListViewHeightBasedOnChildren(listView);
			commentAdapter.notifyDataSetChanged();
		}
	}
}
