/*
 * Lets the user edit a profile: photo, name, gender, age and an about text, prefilled from the
 * shared helper. A gender change is stored at once and, when no profile photo file is saved, shows
 * that gender's default picture. A picked image is saved to a local file and uploaded by
 * updatePhoto, after which the photo is reloaded from the profile URL. The OK button checks that
 * name and about text are not empty, stores them, and runs updateProfile, which on success opens
 * Act_Main and closes this screen. Tapping the photo opens it full size in Act_Photo.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.dialog.Dialog_Picker;
import lib.manager.FileManager;
import lib.manager.JsonManager;
import lib.utils.ImagePicker;

public class Act_Profile extends Activity implements View.OnClickListener,  RadioGroup.OnCheckedChangeListener {

    String TAG = "Act_Profile";

    Activity act = null;
    Dialog_Picker dialogPicker;

    ImageView ivProfile;

    /**
     * Request code for the image pick, matched in onActivityResult.
     */
    static final int PROFILE_IMAGE_ID = 300;
    /**
     * The bitmap updatePhoto saves and uploads; set from a picked image or from a gender's default
     * picture.
     */
    Bitmap profileBitmap;

    RadioGroup genderRadioGroup;
    RadioButton genderMan;
    RadioButton genderWoman;
    TextView tvAge;

    EditText etName;
    EditText etAboutMe;

    BitmapDrawable manBitmap;
    BitmapDrawable womanBitmap;

    CommonFunction mCF = null;
    JsonManager jsonManager;
    FileManager fileManager;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_profile);

        act = this;
        mCF = new CommonFunction(act);
        fileManager = new FileManager(act);
        jsonManager = new JsonManager(act);
        dialogPicker = new Dialog_Picker(act);

        // Both default drawables are read as BitmapDrawable so their bitmaps can take the place of
        // a photo.
        manBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.man);
        womanBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.woman);

        initView();
    }

    public void initView(){

        ivProfile = findViewById(R.id.iv_profile);
        ivProfile.setOnClickListener(this);
        // Starts loading the current profile photo from its URL, with the gender's default picture
        // as placeholder.
        getUserProfileImage();
        findViewById(R.id.iv_edit).setOnClickListener(this);

        etName = findViewById(R.id.et_name);
        etName.setText(mCF.getName());

        genderRadioGroup = findViewById(R.id.radio_gender);
        // The listener is attached before a button is checked below, so that first check already
        // calls onCheckedChanged, storing the same gender again and showing the default picture
        // when no photo file is saved.
        genderRadioGroup.setOnCheckedChangeListener(this);
        genderMan = findViewById(R.id.radio_man);
        genderWoman = findViewById(R.id.radio_woman);
        // Any gender other than GENDER_MAN checks the woman button.
        if(mCF.getGender() == CODE.GENDER_MAN) {
            genderMan.setChecked(true);
        }else {
            genderWoman.setChecked(true);
        }

        tvAge = findViewById(R.id.tv_age);
        tvAge.setOnClickListener(this);
        // The age shown is whatever the helper's showAge returns, as text.
        tvAge.setText(String.valueOf(mCF.showAge()));

        etAboutMe = findViewById(R.id.et_about);
        etAboutMe.setText(mCF.getAbout());

        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch(checkedId) {

            case R.id.radio_man :

                mCF.setGender(CODE.GENDER_MAN);
                // The profile slot is the saved profile photo, the same one updatePhoto writes. The
                // default picture replaces the view only when no photo is saved.
                if(fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_PROFILE) == null) {
                    profileBitmap = manBitmap.getBitmap();
                    ivProfile.setImageResource(R.drawable.man);
                }

                break;

            case R.id.radio_woman :
                mCF.setGender(CODE.GENDER_WOMAN);
                if(fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_PROFILE) == null) {
                    profileBitmap = womanBitmap.getBitmap();
                    ivProfile.setImageResource(R.drawable.woman);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_profile:
            {
                Intent intent = new Intent(act, Act_Photo.class);
                intent.putExtra(JSON.URL, mCF.getProfileUrl());
                act.startActivity(intent);
            }
            break;

            case R.id.iv_edit: {
                onPickImage(PROFILE_IMAGE_ID);
            } break;

            case R.id.tv_age:
            {
                showJoinAgePicker();
            } break;

            case R.id.btn_ok:
            {
                // Input is trimmed first, so a name of only spaces, such as "   ", counts as
                // length 0 and is rejected.
                String name = etName.getText().toString().trim();
                if(name.length() >= 1) {
                    // The name is stored before the about text is checked, so an empty about text
                    // leaves the new name in the helper with nothing uploaded.
                    mCF.setName(name);
                }else {
                    Toast.makeText(act, R.string.profile_name_short, Toast.LENGTH_SHORT).show();
                    return;
                }

                String about = etAboutMe.getText().toString().trim();
                if(about.length() >= 1) {
                    mCF.setAbout(about);
                }else {
                    Toast.makeText(act, R.string.profile_about_short, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Runs only when both fields passed their checks.
                new updateProfile().execute();

            } break;
        }
    }

    public void showJoinAgePicker(){

        // The dialog is shown before its listener is set; onPickAge then reads the age back from
        // the helper into the label.
        dialogPicker.showJoinAgePicker();
        dialogPicker.setDialogPickerListener(new Dialog_Picker.DialogPickerListener() {
            @Override
            public void onPickAge() {

                tvAge.setText(String.valueOf(mCF.showAge()));
            }

            @Override
            public void onPickLocation() {

            }

            @Override
            public void onPickGender() {

            }
        });
    }

    public void onPickImage(int requestcode){
        // The picked image comes back to onActivityResult under the given request code.
        Intent chooseImageIntent = ImagePicker.getPickImageIntent(this);
        startActivityForResult(chooseImageIntent, requestcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case PROFILE_IMAGE_ID: {

                // A cancelled or failed pick returns null. The gender's default picture is then
                // kept in profileBitmap, and the photo already saved stays, on the phone and on the
                // server.
                profileBitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                if(profileBitmap == null) {
                    if (mCF.getGender() == CODE.GENDER_MAN) {
                        profileBitmap = manBitmap.getBitmap();
                    } else {
                        profileBitmap = womanBitmap.getBitmap();
                    }
                    return;
                }
                // Only a non-null picked bitmap gets this far, so the upload always has an image.
                new updatePhoto().execute();
            }return;

            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
            }break;
        }
    }

    /**
     * Saves the bitmap to a file and uploads it while a progress dialog is shown, then reloads the
     * photo on success.
     */
    class updatePhoto extends AsyncTask<Void, Void, Integer> {

        int result;

        protected void onPreExecute(){

            // The dialog opens before the background work and closes in onPostExecute, whatever
            // the result.
            mCF.startProgressDialog();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // The file is written before the upload, and both use TYPE_PHOTO_PROFILE.
            fileManager.saveBitmaptoFile(CODE.TYPE_PHOTO_PROFILE, profileBitmap);
            result = jsonManager.updatePhoto(CODE.TYPE_PHOTO_PROFILE);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            mCF.stopProgressDialog();

            if(result == CODE.SUCC_SERVICE) {
                // Reloads from the URL; with the memory cache skipped and no disk cache, the newly
                // uploaded photo is fetched instead of a stored copy.
                getUserProfileImage();
            }
        }
    }

    /**
     * Both branches load the same URL with a circular crop and no caching; they differ only in
     * which default picture is the placeholder.
     */
    public void getUserProfileImage(){

        if(mCF.getGender() == CODE.GENDER_MAN) {
            Glide.with(act.getApplicationContext())
                    .load(mCF.getProfileUrl())
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.man)
                    .into(ivProfile);
        }else {
            Glide.with(act.getApplicationContext())
                    .load(mCF.getProfileUrl())
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.woman)
                    .into(ivProfile);
        }
    }

    /**
     * Uploads the profile fields off the main thread; updateProfile takes no arguments, so the
     * name and about text must already be in the shared helper.
     */
    class updateProfile extends AsyncTask<Void, Void, Integer> {

        int result;

        protected void onPreExecute(){

        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            result = jsonManager.updateProfile();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // On success the main screen opens and this one closes; any other result leaves the
            // form open with no message.
            if(result == CODE.SUCC_SERVICE) {

                Intent intent = new Intent(act, Act_Main.class);
                startActivity(intent);
                finish();
            }
        }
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
