/*
 * Stores, loads and deletes one cached image per photo type in the app's cache directory. Each
 * type maps to a fixed file name, so saving a type overwrites its previous image. saveBitmaptoFile
 * writes the image, loadFiletoBitmap decodes it back, loadBitmaptoFile returns the File only if it
 * exists, and clear empties the cache directory. Most failures are printed and swallowed, so
 * callers see null or no change instead of an exception.
 */
package lib.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import lib.comm.CODE;
import lib.comm.JSON;

public class FileManager {
	String TAG = "FileManager";
	Context context = null;

	public FileManager(Context context) {
		this.context = context;
		
	}

	/**
	 * Returns null when the file is missing, because FileNotFoundException is caught, or when
	 * BitmapFactory cannot decode it.
	 */
	public Bitmap loadFiletoBitmap(int photoType) {
		Bitmap bitmap = null;

		String filename = null;

		// Only the three photo types map to a file name. Any other type leaves filename null, and
		// new File(dir, null) throws NullPointerException; the catch below turns that into a null
		// return.
		switch(photoType) {
			case CODE.TYPE_PHOTO_PROFILE:
				filename = JSON.PROFILE;
				break;
			case CODE.TYPE_PHOTO_BOARD:
				filename = JSON.BOARD;
				break;
			case CODE.TYPE_PHOTO_TALK:
				filename = JSON.TALK;
				break;
		}
		
		try {
			File file = new File(context.getCacheDir(), filename);
			FileInputStream fis = new FileInputStream(file);

			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return bitmap;
    }

	public void deleteFile(int photoType) {
		String filename = null;

		switch(photoType) {
			case CODE.TYPE_PHOTO_PROFILE:
				filename = JSON.PROFILE;
				break;
			case CODE.TYPE_PHOTO_BOARD:
				filename = JSON.BOARD;
				break;
			case CODE.TYPE_PHOTO_TALK:
				filename = JSON.TALK;
				break;
		}
		
		try {
			File file = new File(context.getCacheDir(), filename);
		
			if(file.exists()) {
				file.delete();
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void saveBitmaptoFile(int photoType, Bitmap bitmap) {

		Bitmap.CompressFormat format = null;
		String filename = null;

		switch(photoType) {
			case CODE.TYPE_PHOTO_PROFILE:
				filename = JSON.PROFILE;
				// Profile photos are stored losslessly as PNG, where the quality of 100 below has
				// no effect; board and talk photos are JPEG at full quality.
				format = Bitmap.CompressFormat.PNG;
				break;
			case CODE.TYPE_PHOTO_BOARD:
				filename = JSON.BOARD;
				format = Bitmap.CompressFormat.JPEG;
				break;
			case CODE.TYPE_PHOTO_TALK:
				filename = JSON.TALK;
				format = Bitmap.CompressFormat.JPEG;
				break;
		}

		try {
			
			File file = new File(context.getCacheDir(), filename);
			// createNewFile returns false if the file already exists, but the FileOutputStream
			// below truncates it anyway, so the old image is replaced.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(format, 100, fos);
            fos.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	public File loadBitmaptoFile(int photoType) {

		String filename = null;

		switch(photoType) {
			case CODE.TYPE_PHOTO_PROFILE:
				filename = JSON.PROFILE;
				break;
			case CODE.TYPE_PHOTO_BOARD:
				filename = JSON.BOARD;
				break;
			case CODE.TYPE_PHOTO_TALK:
				filename = JSON.TALK;
				break;
		}

		// Unlike the other type-based methods, this one has no try block, so an unknown photoType
		// leaves filename null and the NullPointerException reaches the caller.
		File file = new File(context.getCacheDir(), filename);
		if(file.exists()) {
			return file;	
		}
		else {
			return null;
		}
    }

	public File getDir() {
		return context.getCacheDir();
	}

	public File getFile(String filename) {

		return new File(context.getCacheDir(), filename);
    }

	public void clear() {
		File dir = context.getCacheDir();
		File[] files = dir.listFiles();
		if (files != null) {
			// Removes only what File.delete can remove, so a non-empty subdirectory stays.
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
}
