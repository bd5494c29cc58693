/*
 * Shows users in an endlessly scrolling list, fetched page by page with the USER_DISTANCE type.
 * doGetUserList fills getUserList in the background and advances lastMsgKey. On the main thread
 * ugcManager receives that page together with userList, the list the grid adapter draws, and then
 * the buffer is emptied and the adapter refreshed. lockListView holds back scroll-driven fetches
 * until a non-empty page has been handled.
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

public class Frag_DistanceUser extends Fragment {
    String TAG = "Frag_DistanceUser";
    CommonFunction mCF = null;
    JsonManager jsonManager;
    Activity act = null;
    UserAdapterGrid userAdapter;

    ListView listView;
    ArrayList<UserData> userList, getUserList;
    /**
     * Starts true so no scroll fetch runs before the first page. It is unlocked only after a
     * non-empty page, so an empty page ends further loading.
     */
    boolean lockListView = true;
    /**
     * Fixed at USER_DISTANCE and passed with every page request.
     */
    int userType = CODE.USER_DISTANCE;
    /**
     * Offset for the next page: the count of users received so far, before blocked ones are
     * removed.
     */
    int lastMsgKey = 0;

    UgcManager ugcManager;

    public void onResume() {
        super.onResume();
    }

    public View	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frag_distance_user, container, false);

        listView = v.findViewById(R.id.listView);

        return v;
    }

    public void	onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        mCF = new CommonFunction(act);

        // Without a network nothing is built and no page is requested.
        if (!mCF.chkNetwork()) return;

        jsonManager = new JsonManager(act);
        userList = new ArrayList<>();
        getUserList = new ArrayList<>();
        userAdapter = new UserAdapterGrid(act, userList);

        ugcManager = new UgcManager(act);

        initView();
        new doGetUserList().execute();
    }

    public void	initView() {
        // Taps on a user are received but do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: 30 items, 6 visible and the first visible at
                // 24 give 24 >= 24.
                if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                    if (totalItemCount != 0 && !lockListView) {
                        lockListView = true;
                        new doGetUserList().execute();
                    }
                }
            }
        });

        listView.setAdapter(userAdapter);
    }

    /**
     * Resets the list, the buffer and the offset together, so the next fetch starts again from the
     * first page.
     */
    void	clearUserList() {
        userList.clear();
        getUserList.clear();
        lastMsgKey = 0;
    }

    class doGetUserList extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Integer... params) {
            // The offset counts every user received, so each call requests the following page.
            jsonManager.getUserList(userType, lastMsgKey, getUserList);
            // For example, after two pages of 20 the offset is 40, even if blocked users were
            // filtered out of what is shown.
            lastMsgKey += getUserList.size();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (getUserList.size() == 0) return;

            // userList is changed only through ugcManager, which is given the new page and the
            // shown list.
            ugcManager.removeBlockUser(getUserList, userList);

            getUserList.clear();
            lockListView = false;
            userAdapter.notifyDataSetChanged();
        }
    }
}
