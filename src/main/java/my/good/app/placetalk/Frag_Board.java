/*
 * Shows the board as an endlessly scrolling list of posts fetched page by page. doGetBoardList
 * fills the buffer getBoardList in the background and advances lastMsgKey. Back on the main thread
 * it hands that page to ugcManager together with boardList, the list the adapter draws.
 * lockListView keeps the scroll listener from starting another fetch until a non-empty page has
 * been handled. Pull-to-refresh and blocking a user both reset the lists and the offset through
 * clearBoardList and reload from the first page. The write button runs an interstitial ad before
 * opening Dig_BoardWrite.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import lib.ad.AdInterstitialListener;
import lib.ad.AdManager;
import lib.adapter.BoardAdapter;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.manager.JsonManager;
import lib.manager.UgcManager;

public class Frag_Board extends Fragment implements View.OnClickListener{
    String TAG = "Frag_Board";
    CommonFunction mCF = null;
    JsonManager jsonManager;
    Activity act = null;
    /**
     * Draws boardList, the same list object the page handler and item clicks use, so adapter
     * positions match list indexes.
     */
    BoardAdapter boardAdapter;
    AdManager admob;

    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * boardList is what is shown; getBoardList only holds the page being fetched and is emptied
     * after each page.
     */
    ArrayList<BoardData> boardList, getBoardList;
    /**
     * Starts true so scrolling does nothing before the first page arrives. An empty page leaves it
     * locked, which stops scroll fetching until a later non-empty page unlocks it.
     */
    boolean lockListView = true;
    /**
     * Offset for the next page: the count of posts received so far, before blocked ones are
     * removed.
     */
    int lastMsgKey = 0;
    ArrayList<Integer> blockUserList;

    UgcManager ugcManager;
    UgcManager.OnUgcListener onUgcListener;

    public void onResume() {
        super.onResume();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frag_board, container, false);

        listView = v.findViewById(R.id.listView);
        swipeRefreshLayout = v.findViewById(R.id.swipe_layout);

        v.findViewById(R.id.fab_board).setOnClickListener(this);

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        mCF = new CommonFunction(act);

        // Without a network none of the lists, the adapter or the listeners are set up, and no
        // page is requested.
        if (!mCF.chkNetwork()) return;
        initAd();

        jsonManager = new JsonManager(act);
        boardList = new ArrayList<>();
        getBoardList = new ArrayList<>();
        blockUserList = new ArrayList<>();
        boardAdapter = new BoardAdapter(act, boardList);

        initView();
        initUgc();

        new doGetBoardList().execute();
    }

    void	initUgc() {
        ugcManager = new UgcManager(act);

        onUgcListener = new UgcManager.OnUgcListener() {
            @Override
            public void onUgcReport() {
                Toast.makeText(act, R.string.report_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUgcBlock() {
                // The list is rebuilt from offset 0, so posts that the new block now filters are
                // dropped.
                clearBoardList();
                new doGetBoardList().execute();
            }
        };

        boardAdapter.setOnUgcListener(onUgcListener);
    }

    public void	initAd() {
        admob = AdManager.getInstance();
        admob.setActivity(act);
        admob.initInterstitialAd();
    }

    public void initView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(act, Act_Board.class);
                intent.putExtra(JSON.BOARD, boardList.get(position));
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // True once the last row is in view: with 20 items, 5 visible and the first
                // visible at 15, the test 15 >= 15 starts the next page.
                if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                    if (totalItemCount != 0 && !lockListView) {
                        lockListView = true;
                        new doGetBoardList().execute();
                    }
                }
            }
        });

        listView.setAdapter(boardAdapter);

        swipeRefreshLayout.setOnRefreshListener(new  SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                clearBoardList();
                new doGetBoardList().execute();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_board:
                // Without a network onActivityCreated set up no ad manager and nothing to write to.
                if (admob == null) break;
                // Both callbacks open the writer, so it opens whether or not the ad was ready; the
                // listener is replaced on each tap.
                admob.setInterstitialAdListener(new AdInterstitialListener(){
                    @Override
                    public void showInterstitialAd() {
                        Intent intent = new Intent(act, Dig_BoardWrite.class);
                        startActivity(intent);
                    }

                    @Override
                    public void notReadyInterstitialAd() {
                        Intent intent = new Intent(act, Dig_BoardWrite.class);
                        startActivity(intent);
                    }
                });
                admob.runInterstitialAd();

                break;
        }
    }

    class doGetBoardList extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Integer... params) {
            // The offset counts every post received, so each call asks for the next page into
            // getBoardList.
            jsonManager.getBoardList(lastMsgKey, getBoardList);
            // For example, if the first page brings 20 posts and 3 of them are blocked, 17 are
            // shown, but the next request still starts at 20.
            lastMsgKey += getBoardList.size();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // A refresh ends with any page, an empty one too.
            swipeRefreshLayout.setRefreshing(false);
            if (getBoardList.size() == 0) return;

            // Only ugcManager touches boardList here, given the fresh page and the shown list; the
            // buffer is cleared afterwards so the next fetch starts empty.
            ugcManager.removeBlockBoard(getBoardList, boardList);

            getBoardList.clear();
            lockListView = false;
            boardAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Resets the shown list, the page buffer and the offset together, so the next doGetBoardList
     * asks for the first page.
     */
    void clearBoardList() {
        boardList.clear();
        getBoardList.clear();
        lastMsgKey = 0;
    }
}
