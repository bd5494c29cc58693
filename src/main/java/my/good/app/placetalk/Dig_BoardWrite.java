/*
 * Lets the user write a text post, optionally attach one picked image, and upload it off the main
 * thread. Clicks go through onClick. The photo button starts the image picker with request code
 * BOARD_IMAGE_ID, and onActivityResult uses the result to set boardBitmap and the imageAttached
 * flag. The send button trims the text into strBoard and starts doSendBoardMessage, which reads
 * strBoard, imageAttached and boardBitmap to choose the plain or the file upload. The isSending
 * flag is set before the background work and cleared after it, so a second send cannot start while
 * one runs.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.data.BoardData;
import lib.manager.FileManager;
import lib.manager.JsonManager;
import lib.utils.ImagePicker;

/**
 * Screen for writing a board post with an optional photo. The post is sent in the background, and
 * the screen closes when the send succeeds.
 */
public class Dig_BoardWrite extends Activity implements View.OnClickListener{
    String TAG = "Dig_BoardWrite";
    Activity act;
    CommonFunction mCF;
    ImageView ivAttachPhoto, ivPhoto;
    /**
     * Placeholder bitmap loaded from icon_photo in onCreate; onActivityResult falls back to it
     * when no photo has been picked yet.
     */
    BitmapDrawable cameraBitmap;
    Bitmap boardBitmap;
    JsonManager jsonManager;
    FileManager fileManager;

    EditText etBoard;
    /**
     * True only while boardBitmap holds a picked image; it decides whether the send uploads a file
     * or only text.
     */
    boolean imageAttached = false;
    String strBoard = null;
    /**
     * Request code that onActivityResult matches to tell the picker's result apart from any other
     * result.
     */
    static final int BOARD_IMAGE_ID = 300;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both of which run on the main thread.
     */
    boolean isSending = false;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_boardwrite);
        
        act = this;
        mCF = new CommonFunction(act);
        jsonManager = new JsonManager(act);
        fileManager = new FileManager(act);
        
        cameraBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.icon_photo));
        
        initView();
    }

    public void initView() {
        ivAttachPhoto = findViewById(R.id.iv_attach_photo);
        ivAttachPhoto.setOnClickListener(this);
        
        ivPhoto = findViewById(R.id.iv_photo);
        ivPhoto.setOnClickListener(this);
        
        etBoard = findViewById(R.id.et_board);
        
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
       
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attach_photo:
                onPickImage(BOARD_IMAGE_ID);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_send:
                strBoard = etBoard.getText().toString().trim();
                
                // Text that is empty after trimming sends nothing, even with a photo attached; a
                // body of only spaces becomes "" and stops here.
                if (strBoard.length() < 1) break;
                
                // execute() runs onPreExecute at once on the main thread, so isSending is already
                // true when a second tap arrives, and that tap is ignored.
                if (!isSending) new doSendBoardMessage().execute();
                break;
        }
    }

    public void onPickImage(int id) {
        startActivityForResult(ImagePicker.getPickImageIntent(this), id);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BOARD_IMAGE_ID:
                Bitmap picked = ImagePicker.getImageFromResult(this, resultCode, data);
                // A photo attached before stays when the picker returns no image.
                if (picked == null && imageAttached) break;
                boardBitmap = picked;
                // Reached only when nothing was attached before: the placeholder goes into
                // boardBitmap, ivPhoto is left unchanged and the send stays text only.
                if (boardBitmap == null) {
                    boardBitmap = cameraBitmap.getBitmap();
                    imageAttached = false;
                } else {
                    imageAttached = true;
                    ivPhoto.setImageBitmap(boardBitmap);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    class doSendBoardMessage extends AsyncTask<Void, Void, Integer> {
        BoardData data;
        int result;

        @Override
        protected void onPreExecute() {
            mCF.startProgressDialog();
            isSending = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A fresh BoardData is built for each send and carries the user key and the
            // URL-encoded text, so "hi there" becomes "hi+there".
            data = new BoardData();
            data.setUserKey(mCF.getUserKey());

            try {
                data.setMsgBody(URLEncoder.encode(strBoard, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (imageAttached) {
                // The photo is saved through fileManager before the file variant of the send runs;
                // without a photo the plain send is used instead.
                fileManager.saveBitmaptoFile(CODE.TYPE_PHOTO_BOARD, boardBitmap);
                result = jsonManager.sendBoardMessageFile(data);
            } else {
                result = jsonManager.sendBoardMessage(data);
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The screen closes once the post is sent; a failed send keeps it open with the text.
            mCF.stopProgressDialog();
            // Cleared before the result check so that, after a failed send, the user can tap send
            // again.
            isSending = false;
            if (result != CODE.SUCC_SERVICE) {
                Toast.makeText(act, R.string.send_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            finish();
        }
    }
}
