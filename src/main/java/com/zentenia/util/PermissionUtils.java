package com.zentenia.util;

import android.content.pm.PackageManager;

public class PermissionUtils {

	/**
	 * Does nothing unless isThisRequest; then runs onGranted when there is at least one result and
	 * every result is granted, and onDenied otherwise.
	 */
	public static void onRequestPermissionsResult(boolean isThisRequest, int[] grantResults, Runnable onGranted, Runnable onDenied) {
		if (!isThisRequest)
			return;
		// An empty result, as the platform gives when the request is interrupted, counts as a
		// denial.
		boolean granted = grantResults != null && grantResults.length > 0;
		if (granted) {
			// One denied entry is enough; the loop goes on without breaking.
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED)
					granted = false;
			}
		}
		if (granted)
			onGranted.run();
		else
			onDenied.run();
	}
}
