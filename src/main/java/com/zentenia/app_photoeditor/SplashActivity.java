/*
 * Shows a splash layout, then after one second on the main looper opens the home screen and
 * finishes. getHomeScreenClass is the single place the home screen is chosen, and other screens
 * call it too.
 */
package com.zentenia.app_photoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bramerel.editor.games.rhinoplasty.nose.R;

/**
 * Shows the app's name briefly, then opens the home screen.
 */
public class SplashActivity extends Activity {

	/**
	 * One second. The tests idle the looper for two seconds to get past it.
	 */
	private static final long SPLASH_MILLIS = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The Runnable is posted to the main looper because starting an activity and finishing
		// must happen on the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, getHomeScreenClass(getApplicationContext())));
				// Finishing removes the splash from the back stack, so Back from the home screen
				// does not return to it.
				finish();
			}
		}, SPLASH_MILLIS);
	}

	/**
	 * Returns ChooseProcessingActivity whatever context is passed. RateUs and the start test
	 * depend on this single answer.
	 */
	public static Class<?> getHomeScreenClass(Context ctx) {
		return ChooseProcessingActivity.class;
	}
}
