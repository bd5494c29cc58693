/*
 * The place change depends on a reward flag held by the AdManager from getInstance. If the flag is
 * set, Act_Place opens at once; otherwise a rewarded ad plays, and its onRewarded sets the flag
 * and opens Act_Place. Withdrawal asks for confirmation and calls the server in the background.
 * Only after a success does it erase the preferences, the message and block databases and the
 * saved files, then restart at Act_Init in a new task.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import lib.ad.AdManager;
import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.db.BlockDBHelper;
import lib.db.MsgDBHelper;
import lib.manager.FileManager;
import lib.manager.JsonManager;

/**
 * Settings tab: change the place after a rewarded ad, or withdraw and start again from nothing.
 */
public class Frag_Setting extends Fragment implements View.OnClickListener {
    String TAG = "Frag_Setting";
    CommonFunction mCF = null;
    JsonManager jsonManager;
    Activity act = null;
    AdManager admob;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frag_setting, container, false);

        v.findViewById(R.id.tv_change_place).setOnClickListener(this);
        v.findViewById(R.id.tv_withdraw).setOnClickListener(this);

        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        mCF = new CommonFunction(act);

        if (!mCF.chkNetwork()) return;
        initAd();

        // Set last, after initAd, so a non-null jsonManager also means admob is ready; onClick
        // relies on this single check.
        jsonManager = new JsonManager(act);
    }

    public void initAd() {
        // The manager gets this fragment's activity before the listener is registered and the
        // first ad is loaded.
        admob = AdManager.getInstance();
        admob.setActivity(act);
        admob.initRewardedAd(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                // The reward lasts until Act_Place has changed the place.
                admob.setGetChangePlaceReward(true);
                goPlace();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Loads the next ad whether or not this one paid out, so a later tap has one
                // ready.
                admob.loadRewardedAd();
            }
        });
        // First load at setup, so the first tap can already show an ad.
        admob.loadRewardedAd();
    }

    void goPlace() {
        startActivity(new Intent(act, Act_Place.class));
    }

    @Override
    public void onClick(View v) {
        // Without a network onActivityCreated set up no ad manager and no jsonManager.
        if (jsonManager == null) return;
        switch (v.getId()) {
            case R.id.tv_change_place:
                // While the flag stays set, repeated taps open Act_Place without another ad.
                if (admob.isGetChangePlaceReward()) goPlace();
                else admob.runRewardedAd();
                break;

            case R.id.tv_withdraw:
                new AlertDialog.Builder(act)
                        .setTitle(R.string.withdraw)
                        .setMessage(R.string.withdraw_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button starts the server call; the negative
                                // button has no listener and just dismisses.
                                new doWithdrawTask().execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }

    class doWithdrawTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            mCF.startProgressDialog();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The server's result code, compared with CODE.SUCC_SERVICE in onPostExecute.
            return jsonManager.doWithdraw();
        }

        @Override
        protected void onPostExecute(Integer result) {
            mCF.stopProgressDialog();
            // Any code but 200 keeps the account and everything on the phone.
            if (result != CODE.SUCC_SERVICE) return;

            mCF.clearData();
            new MsgDBHelper(act).deleteAll();
            new BlockDBHelper(act).deleteBlock();
            new FileManager(act).clear();

            Intent intent = new Intent(act, Act_Init.class);
            // CLEAR_TASK together with NEW_TASK ends every activity in the task, including this
            // fragment's host, so back cannot reach screens of the withdrawn account.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
