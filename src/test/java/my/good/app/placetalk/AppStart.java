package my.good.app.placetalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: the app from its launcher Act_Init, the way its host (Robolectric) runs
 * it, against the backend stand-in, until the first screen after start-up shows; it prints that
 * screen and its visible texts. Run it with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    @Config(shadows = ShadowSeoulGeocoder.class)
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Act_Init init = Robolectric.buildActivity(Act_Init.class).setup().get();
        idleUntil(() -> shadowOf(init).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);

        Intent intent = shadowOf(init).getNextStartedActivity();
        Activity screen = intent == null ? init : Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
