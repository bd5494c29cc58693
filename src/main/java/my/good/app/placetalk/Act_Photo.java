/*
 * Shows one image from a URL passed in the launching intent, in a zoomable photo view under a
 * progress indicator, with a banner ad. With no network, onCreate stops after setting the layout,
 * so no ad starts and no image loads. Otherwise Glide loads the URL into the photo view with no
 * disk caching, and its listener hides the progress indicator once the load succeeds or fails. The
 * home menu item acts as the back button.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import lib.ad.AdManager;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.photoview.PhotoView;

public class Act_Photo extends Activity {

    String TAG = "Act_Photo";

    CommonFunction mCF = null;
    Activity act = null;
    PhotoView photoView;
    ProgressBar progressBar;
    ListView listView;

    String absUrl;

    AdManager admob;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_photo);

        act = this;

        mCF = new CommonFunction(act);

        if (!mCF.chkNetwork())
            return;

        initAd();

        // The URL arrives under the JSON.URL extra; Act_Profile passes the profile image URL this
        // way.
        absUrl = getIntent().getStringExtra(JSON.URL);
        initView();
    }

    public void initAd(){
        admob = AdManager.getInstance();
        admob.setActivity(act);
        admob.runBannerAd();
    }

    public void initView(){
        photoView = findViewById(R.id.photo_view);
        progressBar = findViewById(R.id.progress);

        // Using the application context ties the request to the application rather than to this
        // activity.
        Glide.with(act.getApplicationContext())
                .load(absUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false in both callbacks leaves Glide to finish its own
                        // handling of the result on photoView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {

                // The home item acts like the back button and is reported as handled.
                onBackPressed();
                return true;
            }

        }return super.onOptionsItemSelected(item);
    }
}
