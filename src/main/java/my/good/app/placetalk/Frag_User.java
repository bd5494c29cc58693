/*
 * Hosts a four-page pager with user lists and a board, plus three filter labels for location,
 * gender and age that open pickers. onViewCreated loads the label arrays and builds the tabs,
 * pager adapter and picker, but only after the network check passes. When a filter is picked, the
 * label is redrawn from the index held by CommonFunction and the pager is notified. Because
 * getItemPosition returns POSITION_NONE, that notification rebuilds every page through getItem.
 * getItem creates fresh fragments and stores them in fields that initTab later detaches and
 * reattaches.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import lib.comm.CommonFunction;
import lib.dialog.Dialog_Picker;

public class Frag_User extends Fragment implements View.OnClickListener{

    String TAG = "Frag_User";
    CommonFunction mCF = null;
    Activity act = null;

    Dialog_Picker dialogPicker;

    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter tabPagerAdapter;

    /**
     * Updated only by the tab selection listener; initTab reads it to choose which pages to
     * refresh.
     */
    int tabPosition;

    TextView tvLocation;
    /**
     * Indexed by the stored filter indexes from CommonFunction to build the "#" labels.
     */
    String[] arrayLocation;

    TextView tvGender;
    String[] arrayGender;

    TextView tvAge;
    String[] arrayAge;

    TextView tvPoint;

    /**
     * Each field holds the latest fragment getItem created for its position, and stays null until
     * that page is first built.
     */
    Frag_Board fragBoard;
    Frag_RecentUser fragRecentUser;
    Frag_DistanceUser fragDistanceUser;
    Frag_NewJoinUser fragNewJoinUser;

    public void onResume() {
        super.onResume();
    }

    //뷰 생성
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frag_user, container, false);

        tvLocation = rootView.findViewById(R.id.tv_location);
        tvLocation.setOnClickListener(this);

        tvGender = rootView.findViewById(R.id.tv_gender);
        tvGender.setOnClickListener(this);

        tvAge = rootView.findViewById(R.id.tv_age);
        tvAge.setOnClickListener(this);

        tvPoint = rootView.findViewById(R.id.tv_point);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.view_pager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        act = getActivity();

        mCF = new CommonFunction(act);
        // Without a network nothing below runs, so dialogPicker stays null and onClick ignores
        // taps.
        if(!mCF.chkNetwork()) return;

        dialogPicker = new Dialog_Picker(act);

        arrayGender = act.getResources().getStringArray(R.array.gender);
        arrayLocation = act.getResources().getStringArray(R.array.location);
        arrayAge = act.getResources().getStringArray(R.array.age);

        initView();
        initTab();
    }


    void initView() {
        //tab 구성
        tabLayout.addTab(tabLayout.newTab().setText(R.string.recently));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.user_newjoin));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.distance));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.board));

        // The page count comes from the four tabs added above, and their order must match the
        // getItem cases 0 to 3.
        tabPagerAdapter = new TabPagerAdapter(getFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(tabPagerAdapter);
        // Swiping the pager moves the tab indicator, and the listener below moves the pager when a
        // tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // For example, if getSeeGender returns 1, the label becomes "#" followed by
        // arrayGender[1].
        tvGender.setText("#" + arrayGender[mCF.getSeeGender()]);
        tvLocation.setText("#" + arrayLocation[mCF.getSeeLocation()]);
        tvAge.setText("#" + arrayAge[mCF.getSeeAge()]);

    }

    //현재 tab 위치에 따라 프래그먼트를 떼었다가 다시 붙임
    void initTab() {
        // Nothing is done until getItem has created the first page. Detaching and reattaching a
        // fragment rebuilds its view. Each case refreshes the selected page and its neighbours
        // that the pager keeps alive; for tab 2 that is pages 1, 2 and 3. Every refresh is its own
        // transaction.
        if(fragRecentUser != null) {
            switch (tabPosition) {
                case 0:
                    getFragmentManager().beginTransaction().detach(fragRecentUser).attach(fragRecentUser).commit();
                    getFragmentManager().beginTransaction().detach(fragNewJoinUser).attach(fragNewJoinUser).commit();
                    break;
                case 1:
                    getFragmentManager().beginTransaction().detach(fragRecentUser).attach(fragRecentUser).commit();
                    getFragmentManager().beginTransaction().detach(fragNewJoinUser).attach(fragNewJoinUser).commit();
                    getFragmentManager().beginTransaction().detach(fragDistanceUser).attach(fragDistanceUser).commit();
                    break;
                case 2:
                    getFragmentManager().beginTransaction().detach(fragNewJoinUser).attach(fragNewJoinUser).commit();
                    getFragmentManager().beginTransaction().detach(fragDistanceUser).attach(fragDistanceUser).commit();
                    getFragmentManager().beginTransaction().detach(fragBoard).attach(fragBoard).commit();
                    break;
                case 3:
                    getFragmentManager().beginTransaction().detach(fragDistanceUser).attach(fragDistanceUser).commit();
                    getFragmentManager().beginTransaction().detach(fragBoard).attach(fragBoard).commit();
                    break;
            }
        }
    }

    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        private int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Each call builds a new instance and overwrites the field, so the fields
                    // always point at the most recently created pages.
                    fragRecentUser = new Frag_RecentUser();
                    return fragRecentUser;
                case 1:
                    fragNewJoinUser = new Frag_NewJoinUser();
                    return fragNewJoinUser;
                case 2:
                    fragDistanceUser = new Frag_DistanceUser();
                    return fragDistanceUser;
                case 3:
                    fragBoard = new Frag_Board();
                    return fragBoard;
                default:
                    // This is not reached while the count is four, because positions only run from
                    // 0 to 3.
                    return null;
            }

        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Reporting every page as gone makes each notifyDataSetChanged destroy and recreate
            // all pages, which is how a changed filter reaches the lists.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }


    @Override
    public void onClick(View v) {
        // Without a network onViewCreated set up no picker and no pages.
        if (dialogPicker == null) return;
        switch (v.getId()) {

            case R.id.tv_location :
                showLocationPicker();
                break;
            case R.id.tv_gender :
                showGenderPicker();
                break;
            case R.id.tv_age :
                showAgePicker();
                break;
        }
    }

    //location 선택
    public void showLocationPicker() {
        // The listener is replaced each time a picker opens, and only the callback matching this
        // picker does anything; the other two are empty.
        dialogPicker.showLocationPicker();
        dialogPicker.setDialogPickerListener(new Dialog_Picker.DialogPickerListener() {
            @Override
            public void onPickGender() { }

            @Override
            public void onPickLocation() {
                // The index is read back from CommonFunction after the pick, and the pager is then
                // rebuilt so the pages reload under the new location.
                tvLocation.setText("#" + arrayLocation[mCF.getSeeLocation()]);
                viewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPickAge() { }
        });
    }

    //성별 선택
    public void showGenderPicker() {
        dialogPicker.showGenderPicker();
        dialogPicker.setDialogPickerListener(new Dialog_Picker.DialogPickerListener() {
            @Override
            public void onPickGender() {
                tvGender.setText("#" + arrayGender[mCF.getSeeGender()]);
                // The label is redrawn from the stored gender index, then every page is rebuilt
                // through POSITION_NONE.
                viewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPickLocation() {
            }

            @Override
            public void onPickAge() { }
        });
    }

    //나이 선택
    public void showAgePicker() {
        dialogPicker.showAgePicker();
        dialogPicker.setDialogPickerListener(new Dialog_Picker.DialogPickerListener() {
            @Override
            public void onPickGender() { }

            @Override
            public void onPickLocation() {
            }

            @Override
            public void onPickAge() {
                // The label is redrawn from the stored age index, then every page is rebuilt
                // through POSITION_NONE.
                tvAge.setText("#" + arrayAge[mCF.getSeeAge()]);
                viewPager.getAdapter().notifyDataSetChanged();
            }
        });
    }
}
