/*
 * Builds the editors' two yes/no dialogs. The revert dialog reports the answer to a callback, and
 * the cancel dialog leaves for the home screen itself.
 */
package com.zentenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.app_photoeditor.SplashActivity;

/**
 * The editors' confirmation dialogs.
 */
public class RateUs {

	public interface OnRevertAll {
		void onRevertResult(boolean result);
	}

	/**
	 * Yes reports true and No reports false. Dismissing the dialog any other way calls neither.
	 */
	public static void showRevertDialog(Activity activity, final OnRevertAll onRevertAll) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.revert_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRevertAll.onRevertResult(true);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRevertAll.onRevertResult(false);
					}
				})
				.show();
	}

	/**
	 * Yes leaves the editor for the home screen without saving; No only closes the dialog.
	 */
	public static void showCancelDialog(final Activity activity) {
		// The activity must be final because the Yes listener uses it after this method returns.
		new AlertDialog.Builder(activity)
				.setMessage(R.string.cancel_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The destination comes from SplashActivity.getHomeScreenClass, so it
						// follows any change of home screen.
						activity.startActivity(new Intent(activity, SplashActivity.getHomeScreenClass(activity)));
						// Finishing closes the editor, so Back from the home screen does not
						// reopen the unsaved work.
						activity.finish();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}
}
