package com.zentenia.lib;

import android.util.Log;

/**
 * Logs an error caught at the place named by where.
 */
public class ExceptionHandler {

	/**
	 * Only logs, at error level under the tag ExceptionHandler. It never rethrows, so the caller
	 * carries on.
	 */
	public ExceptionHandler(Throwable x, String where) {
		Log.e("ExceptionHandler", where, x);
	}
}
