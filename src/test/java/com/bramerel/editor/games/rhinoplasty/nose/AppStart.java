/*
 * Walks the app's launch chain under Robolectric. It builds each screen from the intent its
 * predecessor started, idling the main looper between steps so delayed starts such as the splash
 * timer fire. When a screen starts nothing further, the test reports whether that screen is the
 * home screen. It then renders the screen's window to a PNG file.
 */
package com.bramerel.editor.games.rhinoplasty.nose;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zentenia.app_photoeditor.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here: launches StartActivity, follows each screen's
 * started intent until one starts no other, prints that screen and draws it to target/start.png.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start, resume and the rest of its launch
        // steps.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next;
        while (true) {
            // Two seconds of idling covers the splash's one-second delay before the next started
            // intent is checked.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(activity).getNextStartedActivity();
            // The chain ends at the first screen that started no other activity.
            if (next == null) break;
            System.out.println("Started: " + next.getComponent().getShortClassName());
            // The class is loaded by name from the intent's component, so any screen in the chain
            // can be built without knowing it in advance.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed on so the next screen sees the same extras it would receive on
            // a device.
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        // Compared with the class SplashActivity names as home, so this stays correct if the home
        // screen changes.
        boolean home = activity.getClass() == SplashActivity.getHomeScreenClass(activity);
        System.out.println((home ? "Home screen reached: " : "Stopped at: ") + activity.getClass().getName());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, since the view is drawn at its own
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/start.png");
    }
}
