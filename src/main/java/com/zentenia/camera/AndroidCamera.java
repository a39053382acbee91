package com.zentenia.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.core.Utils;

import java.io.File;

/**
 * Takes a photo with the device's camera app into a new file of the photo folder.
 */
public class AndroidCamera {

	private static final String PREFS = "AndroidCamera";
	private static final String KEY_FILE = "imageFileName";

	/**
	 * Without the CAMERA permission it asks for it (request 100); the caller's
	 * onRequestPermissionsResult starts the camera again once it is granted.
	 */
	public static void startCamera(Activity activity) {
		if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, 100);
			return;
		}
		// The name is stored before the camera app starts because the capture result carries no
		// path. getImageFileName reads it back even if this activity was recreated meanwhile.
		String fileName = Utils.getFullFileName(activity, activity.getString(R.string.photoFolder), "jpg");
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_FILE, fileName).commit();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app itself writes the photo into this file; it is not created here.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		activity.startActivityForResult(intent, 200);
	}

	/**
	 * The name from the last startCamera, or null before any. The file is missing if that capture
	 * was cancelled.
	 */
	public static String getImageFileName(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_FILE, null);
	}
}
