/*
 * Joins a user through JsonManager, then logs in from another screen's context. It checks that
 * doLogin returns SUCC_LOGIN and that the stored key, name and birth year match the join.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import lib.comm.CODE;
import lib.comm.CommonFunction;
import lib.manager.JsonManager;

public class BackendTest extends AppTestBase {

    @Test
    public void joinThenLogIn() {
        int key = join("Mina", CODE.GENDER_WOMAN, 1995, "KR");

        Act_ToS act = Robolectric.buildActivity(Act_ToS.class).get();
        assertEquals(CODE.SUCC_LOGIN, new JsonManager(act).doLogin());
        CommonFunction cf = new CommonFunction(act);
        assertEquals(key, cf.getUserKey());
        assertEquals("Mina", cf.getName());
        assertEquals(1995, cf.getAge());
    }
}
