/*
 * Opens a profile image URL, built from a newly joined user's key, in both the photo viewer and
 * the image screen, idling until each shows a drawable.
 */
package my.good.app.placetalk;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import lib.comm.CODE;
import lib.comm.Common;
import lib.comm.JSON;

/** View a photo (job 17). */
public class PhotoTest extends AppTestBase {

    @Test
    public void photoAndImageScreensShowTheImageAtTheirUrl() {
        String url = Common.image_profile + "/" + join("Pic", CODE.GENDER_WOMAN, 1990, "KR");

        Act_Photo photo = Robolectric.buildActivity(Act_Photo.class, new Intent().putExtra(JSON.URL, url)).setup().get();
        // The progress view turning GONE marks the end of loading, after which a drawable must be
        // set.
        idleUntil(() -> photo.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) photo.findViewById(R.id.photo_view)).getDrawable());

        Act_Image image = Robolectric.buildActivity(Act_Image.class, new Intent().putExtra("url", url)).setup().get();
        idleUntil(() -> ((ImageView) image.findViewById(R.id.iv_profile)).getDrawable() != null);
    }
}
