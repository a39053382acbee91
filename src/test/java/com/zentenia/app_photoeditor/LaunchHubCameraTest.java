/*
 * Tests the path from launch to the home screen, a gallery pick passed through to both editors,
 * and the camera screen's permission, capture and cancel flows. Robolectric shadows stand in for
 * the platform: they record started intents, feed activity results and content streams, and grant
 * permissions. Photos.bands supplies real JPEG files whose widths let the shown bitmap be checked.
 */
package com.zentenia.app_photoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.bramerel.editor.games.rhinoplasty.nose.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchHubCameraTest {
    /**
     * The application context, shared by all tests for preferences, files and the content
     * resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads back the bitmap the home screen set on its photo view. It assumes showPhoto has set a
     * BitmapDrawable.
     */
    static Bitmap shown(Activity hub) {
        return ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.photo)).getDrawable()).getBitmap();
    }

    @Test
    public void launchReachesTheHub() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity finishes as soon as it starts the splash.
        assertTrue(start.isFinishing());
        Intent splashIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // The splash must still be open before its delay has run.
        assertFalse(splash.isFinishing());
        // Two seconds passes the splash's one-second delay, after which it starts the home screen
        // and finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertEquals(ChooseProcessingActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPickGoesToTheEditors() throws Exception {
        ChooseProcessingActivity hub = Robolectric.buildActivity(ChooseProcessingActivity.class,
                new Intent().putExtra("start_from_camera", true)).setup().get();
        hub.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        File jpeg = Photos.bands(app, "picked.jpg", 120, 80, Color.GREEN);
        // Serves the JPEG's bytes whenever this content Uri is opened, as a gallery provider
        // would.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(jpeg));
        // Delivered as the result of the recorded pick intent, so onActivityResult sees
        // REQUEST_GALLERY and RESULT_OK.
        shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A 120 x 80 photo fits within 1024, so it is decoded at full size and shows at width 120.
        assertEquals(120, shown(hub).getWidth());

        hub.findViewById(R.id.btnWarp).performClick();
        Intent warp = shadowOf(hub).getNextStartedActivity();
        hub.findViewById(R.id.btnStretch).performClick();
        Intent stretch = shadowOf(hub).getNextStartedActivity();
        assertEquals(WarpActivity.class.getName(), warp.getComponent().getClassName());
        assertEquals(MarkImageActivity.class.getName(), stretch.getComponent().getClassName());
        for (Intent editor : new Intent[] { warp, stretch }) {
            String path = ((Uri) editor.getParcelableArrayExtra("uris")[0]).getPath();
            // Equal lengths show the cached file is a byte-for-byte copy of the picked JPEG.
            assertEquals(jpeg.length(), new File(path).length());
            // The flag comes from the home screen's intent, not from how the photo was picked.
            assertTrue(editor.getBooleanExtra("start_from_camera", false));
        }
    }

    @Test
    public void cameraScreenTakesAPhotoToTheHub() throws Exception {
        // A stored effect that a successful capture must clear.
        ChooseProcessingActivity.setSavedEffects(app, "sepia");
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        // Robolectric grants nothing by default, so onCreate requests CAMERA with code 100 rather
        // than starting a capture.
        assertEquals(100, shadowOf(camera).getLastRequestedPermission().requestCode);
        String[] permissions = { Manifest.permission.CAMERA };
        camera.onRequestPermissionsResult(100, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        // A denial shows this toast, and the screen then finishes.
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        // The permission must really be granted here, because the retry inside
        // onRequestPermissionsResult checks it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(100, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // 200 is the capture request code that onActivityResult later matches.
        assertEquals(200, capture.requestCode);
        File output = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), app.getString(R.string.photoFolder)),
                output.getParentFile());
        // getFullFileName only picks a free name, so the capture app is what creates the file.
        assertFalse(output.exists());

        // Moving a 90 x 60 JPEG into place plays the part of the camera app writing its output.
        Photos.bands(app, "camera.jpg", 90, 60, Color.BLUE).renameTo(output);
        // The data is null, as from a capture app that wrote to EXTRA_OUTPUT. The screen relies
        // only on the stored file name.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        Intent home = shadowOf(camera).getNextStartedActivity();
        assertEquals(output.getPath(), home.getStringExtra("files"));
        assertTrue(home.getBooleanExtra("start_from_camera", false));
        // Putting null removed the "sepia" entry, so the lookup falls back to its default null.
        assertNull(app.getSharedPreferences("ChooseProcessing", Context.MODE_PRIVATE).getString("saved_effects", null));
        // The new home screen decodes the captured file at its full 90-pixel width.
        assertEquals(90, shown(Robolectric.buildActivity(ChooseProcessingActivity.class, home).setup().get()).getWidth());

        camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        // The permission is still granted from earlier, so onCreate launches the capture directly.
        capture = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        // A cancelled capture starts no home screen. The only started intent is the capture
        // itself.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivity().getAction());
    }
}
