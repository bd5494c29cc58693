package my.good.app.placetalk;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitTest extends AppTestBase {

    @Test
    public void newDeviceStartsOnTheTerms() {
        Act_Init init = Robolectric.buildActivity(Act_Init.class).setup().get();
        assertNotNull(init.findViewById(R.id.iv_logo));

        Act_ToS tos = next(init, Act_ToS.class);
        assertNotNull(tos.findViewById(R.id.btn_agree));
    }
}
