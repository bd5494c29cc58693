/*
 * Drives the join flow through Robolectric from the first launch. The terms screen comes first,
 * then a form checked one field at a time by toasts, and the new user is then read back from the
 * test server. A second test shows that a picked photo is still there in a fresh join screen. A
 * third confirms a phone number both on the device and on the server. Each screen a click is
 * expected to start is reached with the base class's next.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Calendar;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import server.BackendServer;

/** Join (job 3) and confirm the phone (job 4). */
public class JoinTest extends AppTestBase {

    @Test
    public void joinChecksTheFormThenJoins() throws Exception {
        Act_ToS tos = next(Robolectric.buildActivity(Act_Init.class).setup().get(), Act_ToS.class);
        tos.findViewById(R.id.btn_agree).performClick();
        Act_Join join = next(tos, Act_Join.class);
        // Counted before any submit, so a later check can show that rejected submits added no user
        // to the server.
        int users = server.users.size();

        join.findViewById(R.id.btn_join).performClick();
        assertEquals(join.getString(R.string.profile_name_short), ShadowToast.getTextOfLatestToast());
        ((EditText) join.findViewById(R.id.et_name)).setText("  Yuna Kim ");
        // The padded name passes the name check, and the server later holds it trimmed and
        // URL-encoded, as Yuna+Kim.
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(join.getString(R.string.profile_age_short), ShadowToast.getTextOfLatestToast());

        join.findViewById(R.id.tv_age).performClick();
        pickNumber(30);
        // Picking age 30 is expected to store the current year minus 29, so in year Y the birth
        // year is Y - 29.
        int birthYear = Calendar.getInstance().get(Calendar.YEAR) - 29;
        assertEquals("30", ((TextView) join.findViewById(R.id.tv_age)).getText().toString());
        join.findViewById(R.id.btn_join).performClick();
        assertEquals(join.getString(R.string.profile_about_short), ShadowToast.getTextOfLatestToast());
        // Three rejected submits leave the server's user count unchanged.
        assertEquals(users, server.users.size());

        join.findViewById(R.id.radio_woman).performClick();
        ((EditText) join.findViewById(R.id.et_about)).setText("Coffee & walks");
        join.findViewById(R.id.iv_edit).performClick();
        pickImage(join);
        join.findViewById(R.id.btn_join).performClick();
        // The submit moves on to the main screen only once gender, about text and photo are all
        // set.
        next(join, Act_Main.class);

        BackendServer.User user = serverUser(new CommonFunction(join).getUserKey());
        assertEquals(URLEncoder.encode("Yuna Kim", "UTF-8"), user.name);
        assertEquals(CODE.GENDER_WOMAN, user.gender);
        assertEquals(birthYear, user.birthYear);
        // URL encoding turns spaces into + and & into %26, so the server holds Coffee+%26+walks.
        assertEquals(URLEncoder.encode("Coffee & walks", "UTF-8"), user.about);
        // The picked photo is expected to be uploaded under profile/ followed by the new user's
        // key.
        assertNotNull(server.images.get("profile/" + user.key));
    }

    @Test
    public void joinShowsAndKeepsThePickedPhoto() throws Exception {
        Act_Join join = Robolectric.buildActivity(Act_Join.class).setup().get();
        join.findViewById(R.id.iv_edit).performClick();
        pickImage(join);
        join.findViewById(R.id.radio_woman).performClick();
        ImageView photo = join.findViewById(R.id.iv_profile);
        // The width of 8 pixels identifies the image that pickImage supplied.
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // A new Act_Join instance still shows the same 8-pixel photo, so the pick outlives the
        // first instance.
        Act_Join again = Robolectric.buildActivity(Act_Join.class).setup().get();
        photo = again.findViewById(R.id.iv_profile);
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void phoneNumberIsConfirmed() {
        int key = join("Min", CODE.GENDER_MAN, 1991, "KR");
        Act_AuthPhone phone = Robolectric.buildActivity(Act_AuthPhone.class).setup().get();

        // With the number empty, OK must start nothing, even after the main looper has run its
        // pending work.
        phone.findViewById(R.id.btn_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(phone).getNextStartedActivity());

        ((EditText) phone.findViewById(R.id.et_phone)).setText("010-1234-5678");
        phone.findViewById(R.id.btn_ok).performClick();
        next(phone, Act_Main.class);
        // The number is kept as typed, dashes included, both on the device and on the server.
        assertEquals("010-1234-5678", new CommonFunction(phone).getPhoneNumber());
        assertEquals("010-1234-5678", serverUser(key).phone);
    }
}
