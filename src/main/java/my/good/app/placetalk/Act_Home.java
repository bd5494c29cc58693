/*
 * Shows one user's profile and that user's posts; the user is picked by the integer JSON.USER_KEY
 * extra. The user's data loads first, and its completion fills the header and starts the first
 * page of posts. Later pages load when the list is scrolled to its end, guarded by lockListView
 * and paged by lastMsgKey. Tapping a post opens Act_Board. The profile image and the board button
 * go through an interstitial ad, then open Act_Photo or Act_Talk. The more icon opens the report
 * and block menu.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import lib.ad.AdInterstitialListener;
import lib.ad.AdManager;
import lib.adapter.HomeAdapter;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.data.UserData;
import lib.manager.JsonManager;
import lib.manager.UgcManager;
import lib.utils.FlagKit;

public class Act_Home extends Activity implements View.OnClickListener
{
	String TAG = "Act_Home";
	
	CommonFunction mCF = null;
	Activity act = null;
	
	AdManager admob;
	UgcManager ugcManager;
	
	JsonManager jsonManager;
	
	ListView listView;
	
	ImageView ivProfile, ivCountry, ivGender;
	FlagKit fk;
	 
	TextView tvAge, tvLocation, tvName, tvAbout;
	
	// listView
	HomeAdapter homeAdapter;
	ArrayList<BoardData> boardList, getBoardList;
	/**
	 * Starts true so scroll events cannot fetch before the first page arrives; only a non-empty
	 * page sets it back to false.
	 */
	boolean lockListView = true;
	/**
	 * Paging cursor sent with each request: 0 for the first page, then the smallest board key in
	 * the most recently received page.
	 */
	int lastMsgKey = 0;
	
	int userKey;
	
	UserData userData;
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		act = this;
		mCF = new CommonFunction(act);
		
		if (mCF.chkNetwork() == false)
		{
			return;
		}
		
		// initAd sets up the interstitial here, which the board button and the profile image use
		// later.
		initAd();
		
		fk = new FlagKit();

		jsonManager = new JsonManager(act);
		
		userData = new UserData();
		
		boardList = new ArrayList<BoardData>();
		getBoardList = new ArrayList<BoardData>();
		
		homeAdapter = new HomeAdapter(act, boardList);
		
		// Defaults to 0 when the extra is missing.
		userKey = getIntent().getIntExtra(JSON.USER_KEY, 0);
		
		initView();
		
		initUgc();
		
		// Only the user data is requested here; its onPostExecute starts the first post page.
		new doGetUserData().execute();
	}

	AdListener adListener;
	
	public void initAd()
	{
		admob = AdManager.getInstance();
		admob.setActivity(act);
		admob.initInterstitialAd();
		admob.runBannerAd();
	}
	
	void initUgc()
	{
		ugcManager = new UgcManager(act);
		
		// A report shows a toast; a block leaves this screen through the back action.
		onUgcListener = new UgcManager.OnUgcListener()
		{
			@Override
			public void onUgcReport()
			{
				Toast.makeText(act, R.string.report_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onUgcBlock()
			{
				onBackPressed();
			}
		};
		
		ugcManager.setOnUgcListener(onUgcListener);
	}
	
	UgcManager.OnUgcListener onUgcListener;
	
	public void initView()
	{
		ivProfile = findViewById(R.id.iv_profile);
		ivCountry = findViewById(R.id.iv_country);
		ivGender = findViewById(R.id.iv_gender);
		
		tvAge = findViewById(R.id.tv_age);
		tvLocation = findViewById(R.id.tv_location);
		tvName = findViewById(R.id.tv_name);
		tvAbout = findViewById(R.id.tv_about);
		
		listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{		
				Intent intent = new Intent(act, Act_Board.class);
				// position indexes boardList directly, because the adapter shows that same list.
				intent.putExtra(JSON.BOARD, boardList.get(position));

				startActivity(intent);	
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// load the next page once the end of the list is visible
				boolean loadMore =
				firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0;
	
				if (loadMore)
				{
					if (lockListView == false)
					{
						// The lock is set before the task starts, so the many onScroll calls
						// during one fling start only one fetch.
						lockListView = true;
						new doGetUserBoardList().execute();
					}
				}
			}
		});		
			
		listView.setAdapter(homeAdapter);
		
		// fab
		findViewById(R.id.fab_board).setOnClickListener(this);
		
		findViewById(R.id.iv_more).setOnClickListener(this);
	}

	public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.fab_board:
				// Both callbacks open Act_Talk with the loaded user data, so the user is taken
				// there whether or not the ad was ready. Each tap installs a new listener on the
				// shared AdManager.
				admob.setInterstitialAdListener(new AdInterstitialListener()
				{
					@Override
					public void showInterstitialAd()
					{
						Intent intent = new Intent(act, Act_Talk.class);
						intent.putExtra(JSON.USER, userData);
						startActivity(intent);
					}

					@Override
					public void notReadyInterstitialAd()
					{
						Intent intent = new Intent(act, Act_Talk.class);
						intent.putExtra(JSON.USER, userData);
						startActivity(intent);
					}				
				});
				admob.runInterstitialAd();
				break;
				
			case R.id.iv_more:
				// Reports or blocks the profile being shown, identified by userKey.
				ugcManager.showMenu(v, CODE.REPORT_PROFILE, userKey);
				break;
		}
	}
	
	class doGetUserData extends AsyncTask<Void, Void, Integer>
	{
		int result;

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected Integer doInBackground(Void... unused)
		{
			// Fills the existing userData object in place, so references taken before this call
			// see the loaded values.
			jsonManager.getUserData(userKey, userData);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// The profile tap is attached only now, so userData.getUrl() has been loaded when it
			// is read.
			ivProfile.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					admob.setInterstitialAdListener(new AdInterstitialListener()
					{			
						@Override
						public void showInterstitialAd()
						{
							Intent intent = new Intent(act, Act_Photo.class);
							intent.putExtra(JSON.URL, userData.getUrl());
							act.startActivity(intent);
						}

						@Override
						public void notReadyInterstitialAd()
						{
							Intent intent = new Intent(act, Act_Photo.class);
							intent.putExtra(JSON.URL, userData.getUrl());
							act.startActivity(intent);
						}				
					});
					admob.runInterstitialAd();
				}	
			});
			
			ivCountry.setImageDrawable(fk.drawableWithFlag(act, userData.getCountry().toLowerCase()));
			
			if(userData.getGender() == CODE.GENDER_MAN)
			{
				ivGender.setImageResource(R.drawable.icon_male);
				
				Glide.with(act.getApplicationContext())
					 .load(userData.getUrl())
					 .diskCacheStrategy(DiskCacheStrategy.NONE)
					 .circleCrop()
					 .placeholder(R.drawable.man)
					 .into(ivProfile); 
			}
			else
			{
				ivGender.setImageResource(R.drawable.icon_female);
				
				Glide.with(act.getApplicationContext())
				 	 .load(userData.getUrl())
				 	 .diskCacheStrategy(DiskCacheStrategy.NONE)
				 	 .circleCrop()
				 	 .placeholder(R.drawable.woman)
				 	 .into(ivProfile); 		 
			}
			
			tvAge.setText(mCF.printAge(userData.getAge()));
			
			tvLocation.setText(mCF.distanceTo(userData.getLatitude(), userData.getLongitude()));
			
			tvName.setText(userData.getName());
			
			tvAbout.setText(userData.getAbout());
			
			// The first post page is requested only after the user data is shown, which fixes the
			// order of the two loads.
			new doGetUserBoardList().execute();
		}
	}
	
	class doGetUserBoardList extends AsyncTask<Void, Void, Integer>
	{
		int result;

		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected Integer doInBackground(Void... unused)
		{
			jsonManager.getUserBoardList(userKey, lastMsgKey, getBoardList);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// An empty page returns without clearing lockListView, so once a page comes back
			// empty, scrolling starts no more fetches.
			if(getBoardList.size() == 0)
				return;
			
			// The cursor becomes the smallest key in this page: for keys 50, 48, 47 it ends at 47.
			lastMsgKey = getBoardList.get(0).getBoardKey();
			for(int i=0; i<getBoardList.size(); i++)
			{
				boardList.add(getBoardList.get(i));
				
				if(lastMsgKey > getBoardList.get(i).getBoardKey())
					lastMsgKey = getBoardList.get(i).getBoardKey();
			}
			getBoardList.clear();
	
			homeAdapter.notifyDataSetChanged();
			
			lockListView = false;
		}
	}
}
