/*
 * Sign-up form that collects a name, an age, an about text, a gender and a profile image. The
 * name, about text and gender are written through mCF; the age is read back from it after the
 * picker; the image goes into the profile photo slot of fileManager. Switching gender swaps in the
 * matching default drawable, but only while no image is saved, and a picked image is saved at
 * once. The join button checks the fields in order, saves the image, sets the status and runs
 * doJoinFileTask, which wraps the background join call in a progress dialog. Success opens the
 * next screen and closes this one, while a failure shows a dialog only for a rejected profile.
 */
package my.good.app.placetalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.dialog.Dialog_Picker;
import lib.manager.FileManager;
import lib.manager.JsonManager;
import lib.utils.ImagePicker;

public class Act_Join extends Activity implements View.OnClickListener , RadioGroup.OnCheckedChangeListener {

    String TAG = "Act_Join";
    CommonFunction mCF;
    JsonManager jsonManager;
    FileManager fileManager;
    Activity act;
    Dialog_Picker dialogPicker;

    ImageView ivProfile;
    EditText etName, etAboutMe;
    RadioGroup genderRadioGroup;
    RadioButton genderMan, genderWoman;
    TextView tvAge;

    /**
     * Default drawables used as the profile image while none is saved; the man one is also the
     * fallback when the held bitmap is null.
     */
    BitmapDrawable manBitmap, womanBitmap;
    /**
     * The bitmap the join button saves to the profile slot; it follows what the image view shows.
     */
    Bitmap profileBitmap;
    /**
     * Request code that ties a picker result in onActivityResult back to the profile image.
     */
    static final int ACT_RESULT_PROFILE_IMAGE =100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_join);

        act =this;
        mCF =new CommonFunction(act);
        jsonManager =new JsonManager(act);
        fileManager =new FileManager(act);
        dialogPicker = new Dialog_Picker(act);

        manBitmap = (BitmapDrawable)getResources().getDrawable(R.drawable.man);
        womanBitmap = (BitmapDrawable)getResources().getDrawable(R.drawable.woman);

        initView();
    }

    public void initView() {
        ivProfile = findViewById(R.id.iv_profile);
        ivProfile.setOnClickListener(this);
        // The profile slot holds the profile image; the view shows it, or the man drawable when
        // none is saved.
        profileBitmap =fileManager.loadFiletoBitmap(CODE.TYPE_PHOTO_PROFILE);
        if (profileBitmap == null) {
            profileBitmap = manBitmap.getBitmap();
        }
        ivProfile.setImageBitmap(profileBitmap);
        findViewById(R.id.iv_edit).setOnClickListener(this);

        etName = findViewById(R.id.et_name);
        // A non-empty stored name prefills the field.
        if (mCF.getName().length() != 0) {
            etName.setText(mCF.getName());
        }

        genderRadioGroup = findViewById(R.id.radio_gender);
        genderRadioGroup.setOnCheckedChangeListener(this);
        genderMan = findViewById(R.id.radio_man);
        genderWoman = findViewById(R.id.radio_woman);
        // The listener is attached first, so checking man here runs onCheckedChanged if the button
        // was not already checked, which may also set the man image; setGender then applies the
        // man default either way.
        genderMan.setChecked(true);
        mCF.setGender(CODE.GENDER_MAN);

        tvAge = findViewById(R.id.tv_age);
        tvAge.setOnClickListener(this);
        // An age of 0 means none has been chosen, so the view shows the age prompt, and
        // onClickBtnJoin refuses to continue until a value is picked.
        if (mCF.getAge() == 0) {
            tvAge.setText(R.string.profile_age_short);
        } else {
            tvAge.setText(String.valueOf(mCF.showAge()));
        }

        etAboutMe = findViewById(R.id.et_about);
        if (mCF.getAbout().length() != 0) {
            etAboutMe.setText(mCF.getAbout());
        }

        findViewById(R.id.btn_join).setOnClickListener(this);
    }

    public void showAgePicker() {
        // The listener is set right after showing the picker. onPickAge shows the age the picker
        // stored through mCF, and the gender and location callbacks do nothing here.
        dialogPicker.showJoinAgePicker();
        dialogPicker.setDialogPickerListener(new Dialog_Picker.DialogPickerListener() {
            @Override
            public void onPickAge() { tvAge.setText(String.valueOf(mCF.showAge())); }

            @Override
            public void onPickGender() {
            }

            @Override
            public void onPickLocation() {
            }
        });
    }

    /**
     * Only the rejected-profile status gets a response: a non-cancelable review dialog whose two
     * buttons both close this activity. Any other status leaves the form open.
     */
    public void handleLoginFail(){

        switch (mCF.getStatus()) {

            // Profile under review
            case CODE.STATUS_PROFILE_REJECT:
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(R.string.login_fail);
                builder.setMessage(R.string.status_profile_review)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.show();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The image and the edit icon both open the same picker under one request code, which
        // onActivityResult checks.
        switch (v.getId()) {

            case R.id.iv_profile:
            case R.id.iv_edit:
                onPickImage(ACT_RESULT_PROFILE_IMAGE);
                break;

            case R.id.tv_age:
                showAgePicker();
                break;

            case R.id.btn_join:
                onClickBtnJoin();
                break;
        }
    }

    void onClickBtnJoin(){
        String nameString =etName.getText().toString().trim();
        // Trimmed first, so a name made only of spaces counts as empty. Each check shows its own
        // toast and stops, and values that passed earlier checks stay stored through mCF.
        if (nameString.length() < 1) {
            Toast.makeText(act,R.string.profile_name_short,Toast.LENGTH_SHORT).show();
            return;
        } else mCF.setName(nameString);

       if (mCF.getAge() == 0) {
            Toast.makeText(act,R.string.profile_age_short,Toast.LENGTH_SHORT).show();
            return;
        }

        String aboutString =etAboutMe.getText().toString().trim();
        if (aboutString.length() < 1) {
            Toast.makeText(act,R.string.profile_about_short,Toast.LENGTH_SHORT).show();
            return;
        } else mCF.setAbout(aboutString);

        // Saved once the form is valid, so a failed check leaves the gender defaults in charge.
        fileManager.saveBitmaptoFile(CODE.TYPE_PHOTO_PROFILE,profileBitmap);

        if (isAuthPhoneUser() == true) mCF.setStatus(CODE.STATUS_NOT_AUTH_PHONE);
        else mCF.setStatus(CODE.STATUS_NORMAL);

        new doJoinFileTask().execute();
    }

    /**
     * The progress dialog opens on the main thread before the background join and closes before
     * the result is handled; a code other than login success or failure only closes it.
     */
    class doJoinFileTask extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPreExecute() {
            mCF.startProgressDialog();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return jsonManager.doJoinFile();
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            mCF.stopProgressDialog();
            switch (resultCode){
                // Join succeeded
                case CODE.SUCC_LOGIN:
                    handleJoinProcess();
                    break;

                // Join failed
                case CODE.FAIL_LOGIN:
                    handleLoginFail();
                    break;
            }
        }
    }

    void handleJoinProcess(){
        Intent intent;
        if (isAuthPhoneUser() == true) intent = new Intent(act, Act_AuthPhone.class);
        else intent = new Intent(act, Act_Main.class);
        startActivity(intent);
        // Finishing removes the form, so back from the next screen does not return to it.
        finish();
    }

    boolean isAuthPhoneUser(){
        return false;
    }

    public void onPickImage(int request) {
        // ImagePicker builds the chooser intent; the chosen image comes back to onActivityResult
        // under the given request code.
        Intent chooseImageIntent = ImagePicker.getPickImageIntent(this);
        startActivityForResult(chooseImageIntent, request);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id of the newly checked button; any other id changes nothing.
        switch (i) {
            case R.id.radio_man:
                mCF.setGender(CODE.GENDER_MAN);
                // The gender default replaces the image only when the profile slot has none saved.
                if (fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_PROFILE) ==null) {
                    profileBitmap =manBitmap.getBitmap(); ivProfile.setImageResource(R.drawable.man);
                } break;

            case R.id.radio_woman:
                mCF.setGender(CODE.GENDER_WOMAN);
                if (fileManager.loadBitmaptoFile(CODE.TYPE_PHOTO_PROFILE) ==null) {
                    profileBitmap =womanBitmap.getBitmap(); ivProfile.setImageResource(R.drawable.woman);
                } break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        switch (requestCode) {
            case ACT_RESULT_PROFILE_IMAGE:
                Bitmap picked = ImagePicker.getImageFromResult(this, resultCode, intent);
                // A cancelled or failed pick keeps the image shown before. A picked image is saved
                // at once, so a later gender change keeps it.
                if (picked != null) {
                    profileBitmap = picked;
                    fileManager.saveBitmaptoFile(CODE.TYPE_PHOTO_PROFILE, picked);
                }
                // Falls back to the man image if no bitmap is held, so the view is never given
                // null.
                if (profileBitmap ==null) {
                    profileBitmap =manBitmap.getBitmap();
                }
                ivProfile.setImageBitmap(profileBitmap);
                break;

            default:
                // Other request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

}
