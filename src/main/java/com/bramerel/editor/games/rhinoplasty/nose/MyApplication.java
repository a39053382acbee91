/*
 * Application subclass that only runs the platform's default start-up.
 */
package com.bramerel.editor.games.rhinoplasty.nose;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
