package lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Picks one image from the gallery and reads the picked image back as a Bitmap.
 */
public class ImagePicker {

	public static Intent getPickImageIntent(Activity act) {
		return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	}

	/**
	 * Null when the pick was cancelled or the image can't be read.
	 */
	public static Bitmap getImageFromResult(Activity act, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return null;

		try (InputStream in = act.getContentResolver().openInputStream(data.getData())) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
