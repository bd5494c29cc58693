/*
 * Shows the current user's profile header and a list of posts fetched for that user's key.
 * onCreateView finds the views. When a network is present, onActivityCreated builds the lists, the
 * adapter and the header. Every onResume clears boardList and runs doGetUserBoardList, which
 * fetches from offset boardList.size() into getBoardList and appends that page to the shown list.
 * The header reads its profile values from mCF once, in initView, and an empty-list message
 * appears whenever boardList is still empty after a load.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import lib.ad.AdManager;
import lib.adapter.HomeAdapter;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.manager.JsonManager;
import lib.utils.FlagKit;

public class Frag_Home extends Fragment implements View.OnClickListener{
    String TAG = "Frag_Home";
    CommonFunction mCF = null;
    JsonManager jsonManager;
    FlagKit fk;
    Activity act = null;
    HomeAdapter homeAdapter;
    AdManager admob;

    ListView listView;
    /**
     * boardList backs homeAdapter; getBoardList only holds the page being fetched.
     */
    ArrayList<BoardData> boardList, getBoardList;
    boolean lockListView = true;

    TextView tvName, tvAbout, tvDefaultFragHome;
    TextView tvAge;
    ImageView ivProfile, ivCountry, ivGender;

    public void onResume() {
        super.onResume();

        // Each resume reloads the posts from offset 0, so the list matches the server when the
        // user returns from another screen. Without a network onActivityCreated created no lists
        // and no jsonManager, so there is nothing to load.
        if (jsonManager == null) return;
        clearHomeList();
        new doGetUserBoardList().execute();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frag_home, container, false);

        ivProfile = v.findViewById(R.id.iv_profile);

        ivCountry = v.findViewById(R.id.iv_country);
        ivGender = v.findViewById(R.id.iv_gender);
        tvAge = v.findViewById(R.id.tv_age);

        tvName = v.findViewById(R.id.tv_name);
        tvAbout = v.findViewById(R.id.tv_about);
        tvDefaultFragHome = v.findViewById(R.id.tv_default_frag_home);
        listView = v.findViewById(R.id.listView);

        v.findViewById(R.id.iv_edit).setOnClickListener(this);
        v.findViewById(R.id.fab_board).setOnClickListener(this);

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        mCF = new CommonFunction(act);

        if (!mCF.chkNetwork()) return;
        // Here the ad manager only receives the activity; no interstitial is loaded on this
        // screen.
        initAd();
        
        fk = new FlagKit();
        jsonManager = new JsonManager(act);

        boardList = new ArrayList<>();
        getBoardList = new ArrayList<>();
        homeAdapter = new HomeAdapter(act, boardList);

        initView();
    }

    public void	initAd() {
        admob = AdManager.getInstance();
        admob.setActivity(act);
    }

    public void initView() {
        ivProfile.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, Act_Photo.class);
                intent.putExtra(JSON.URL, mCF.getProfileUrl());
                act.startActivity(intent);
            }
        });
        
        // The stored country code is lowercased before FlagKit looks up its flag.
        ivCountry.setImageDrawable(FlagKit.drawableWithFlag(act, mCF.getCountry().toLowerCase()));

        // Any gender other than GENDER_MAN gets the female icon and placeholder.
        if (mCF.getGender() == CODE.GENDER_MAN) {
            ivGender.setImageResource(R.drawable.icon_male);
            // Loading through the application context ties the request to the app rather than to
            // this screen. With the disk and memory caches skipped, the profile image is fetched
            // anew each time, so a changed photo at the same URL is not shown from cache.
            Glide.with(act.getApplicationContext())
                    .load(mCF.getProfileUrl())
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.man)
                    .into(ivProfile);
        } else {
            ivGender.setImageResource(R.drawable.icon_female);
            Glide.with(act.getApplicationContext())
                    .load(mCF.getProfileUrl())
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.woman)
                    .into(ivProfile);
        }

        tvAge.setText(mCF.printAge(mCF.getAge()));

        tvName.setText(mCF.getName());
        tvAbout.setText(mCF.getAbout());

        // 무한 스크롤에 필요한
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                    if (totalItemCount != 0 && !lockListView) {
                        lockListView = true;
                    }
                }
            }
        });

        listView.setAdapter(homeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_board:
                // Unlike in Frag_Board, the writer opens straight away, without an ad.
                Intent intent = new Intent(act, Dig_BoardWrite.class);
                startActivity(intent);

                break;
            case R.id.iv_edit:
                Intent i = new Intent(act, Act_Profile.class);
                startActivity(i);

                break;
        }
    }

    class doGetUserBoardList extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Integer... params) {
            // The offset is the count already shown, which is 0 after the clear in onResume.
            jsonManager.getUserBoardList(mCF.getUserKey(), boardList.size(), getBoardList);

            return null;
        }

        @Override
        protected void onPostExecute(Void _v) {
            // Each fetched post is appended in order, and then the buffer is emptied for the next
            // fetch.
            if (getBoardList.size() != 0) {
                tvDefaultFragHome.setVisibility(View.INVISIBLE);
                
                for(int i = 0; i < getBoardList.size(); i++){
                    boardList.add(getBoardList.get(i));
                }
                
                getBoardList.clear();
            }
            
            // The message is shown only when nothing is listed at all, for example when a first
            // page after a clear brings 0 posts.
            if (boardList.size() == 0) {
                tvDefaultFragHome.setVisibility(View.VISIBLE);
            } else {
                tvDefaultFragHome.setVisibility(View.INVISIBLE);
            }
            
            lockListView = false;
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the shown list is cleared, so the next fetch asks for offset 0.
     */
    void	clearHomeList() {
        boardList.clear();
    }
}
