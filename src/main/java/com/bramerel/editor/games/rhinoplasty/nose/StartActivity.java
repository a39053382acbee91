/*
 * Launch activity that only forwards: on creation it starts SplashActivity and finishes itself, so
 * it does not stay on the back stack.
 */
package com.bramerel.editor.games.rhinoplasty.nose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentenia.app_photoeditor.SplashActivity;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        this.finish();
    }
}
