package my.good.app.placetalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import lib.comm.Common;
import lib.comm.CommonFunction;

/**
 * Terms of service page, in Korean for the stored country "KR" and in English otherwise. Agreeing
 * goes on to the join form.
 */
public class Act_ToS extends Activity implements View.OnClickListener {

    String TAG = "Act_ToS";
    CommonFunction mCF;
    Activity act;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tos);

        act = this;
        mCF = new CommonFunction(act);

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(mCF.getCountry().equals("KR") ? Common.TALK_TOS_KR : Common.TALK_TOS_EN);

        findViewById(R.id.btn_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(act, Act_Join.class));
        finish();
    }
}
