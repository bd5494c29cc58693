/*
 * Reads the trimmed number on each tap and checks it with the server on a background task while a
 * progress dialog shows. Only a success result stores the number and replaces this screen with
 * Act_Main.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.manager.JsonManager;

/**
 * Confirms the user's phone number with the server; a confirmed number opens Act_Main.
 */
public class Act_AuthPhone extends Activity implements View.OnClickListener {

    String TAG = "Act_AuthPhone";
    CommonFunction mCF;
    JsonManager jsonManager;
    Activity act;

    EditText etPhone;
    String strPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_phone);

        act = this;
        mCF = new CommonFunction(act);
        jsonManager = new JsonManager(act);

        etPhone = findViewById(R.id.et_phone);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Kept in a field because the task's doInBackground and onPostExecute both read it.
        strPhone = etPhone.getText().toString().trim();
        // Empty input, or input of spaces only, sends nothing.
        if (strPhone.length() < 1) return;

        // A fresh task for each tap, since an AsyncTask instance can execute only once.
        new doAuthPhoneTask().execute();
    }

    class doAuthPhoneTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            mCF.startProgressDialog();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return jsonManager.doAuthPhone(strPhone);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            mCF.stopProgressDialog();
            // Any code but 200 keeps the form open.
            if (resultCode == CODE.SUCC_SERVICE) {
                mCF.setPhoneNumber(strPhone);
                startActivity(new Intent(act, Act_Main.class));
                // Finishing drops the form from the back stack, so back from Act_Main does not
                // return to it.
                finish();
            }
        }
    }
}
