package com.zentenia.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Base of the editor screens: sets the content view from the portrait or the landscape layout,
 * by the current orientation.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once in onCreate. A rotation recreates the activity by default, and the other
		// layout is picked then.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(landscape ? getLandscapeLayout() : getPortraitLayout());
	}

	protected abstract int getLandscapeLayout();

	protected abstract int getPortraitLayout();

	protected abstract int getRootLayout();

	/**
	 * Always false here; subclasses may override it.
	 */
	protected boolean isFullVersion() {
		return false;
	}
}
