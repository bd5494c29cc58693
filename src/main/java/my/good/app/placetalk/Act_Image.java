/*
 * Shows one image, loaded by Picasso from the URL passed as the JSON.URL extra, with a banner ad
 * and an up arrow in the action bar that goes back.
 */
package my.good.app.placetalk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import lib.ad.AdManager;
import lib.comm.CommonFunction;
import lib.comm.JSON;

public class Act_Image extends Activity
{
	Activity act;
	ProgressDialog mDialog;

	AdManager admob;
	
	EditText et_board;

	ProgressBar progress;

	ListView listView;

	String searchKey;

	String absUrl;
	int memberId;
	
	private CommonFunction mCF = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image);
		act = this;
		
		mCF = new CommonFunction(act);
		
		// Without a network it returns before the ad, the action bar and the image are set up.
		if (mCF.chkNetwork() == false)
		{
			return;
		}
		
		initAd();
		
		ActionBar actionBar = getActionBar();
		// These two calls enable the home/up button that onOptionsItemSelected handles.
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		absUrl = intent.getStringExtra(JSON.URL);

		initView();
	}
	
	public void initAd()
	{
		admob = AdManager.getInstance();
		admob.setActivity(act);
		admob.runBannerAd();
	}
	
	public void initView()
	{
		ImageView iv_profile = findViewById(R.id.iv_profile);
		
		Picasso.with(act)
			   .load(absUrl)
			   .into(iv_profile);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId())
		{
			// The action bar's up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
