/*
 * Runs one camera capture for the home screen and then closes itself. On creation it asks the
 * shared camera helper to start, and that helper either requests the CAMERA permission or launches
 * the device's capture app. A grant restarts the capture, and a denial shows a toast and finishes.
 * A successful capture opens a new home screen on the stored file name.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.camera.AndroidCamera;
import com.zentenia.util.PermissionUtils;

/**
 * Takes a photo with the camera app and opens the home screen on it.
 */
public class CameraPreviewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the CAMERA permission this only requests it, with code 100, and the result comes
		// back through onRequestPermissionsResult below.
		AndroidCamera.startCamera(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 100 is the request code that AndroidCamera.startCamera uses for its permission request,
		// so results of other requests run neither branch.
		PermissionUtils.onRequestPermissionsResult(
				requestCode == 100,
				grantResults,
				new Runnable() {
					@Override
					public void run() {
						// Now that the permission is granted, this second call passes the check
						// and launches the capture app.
						AndroidCamera.startCamera(CameraPreviewActivity.this);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CameraPreviewActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
						// The screen has nothing to show without the camera, so a denial closes
						// it.
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 is the request code AndroidCamera gives the capture intent. A cancelled or failed
		// capture skips straight to finish().
		if (requestCode == 200 && resultCode == RESULT_OK) {
			// A new photo starts with no saved effects. The null removes the stored entry.
			ChooseProcessingActivity.setSavedEffects(this, null);
			Intent intent = new Intent(this, ChooseProcessingActivity.class);
			// The file name comes from preferences, where startCamera put it before launching the
			// capture app, because the result intent carries no data.
			intent.putExtra("files", AndroidCamera.getImageFileName(this));
			intent.putExtra("start_from_camera", true);
			startActivity(intent);
		}
		// Runs on every result, so this screen never stays on the back stack after a capture
		// attempt.
		finish();
	}
}
