/*
 * Tests the warp editor: a drag saved through the home screen, the camera permission and capture
 * result, undo and redo by whole strokes, and confirmation dialogs for revert and leaving. Picture
 * coordinates are mapped to view coordinates by the fit-and-centre scale. The mesh is read through
 * the view's private vertex array. Dialog answers are clicked, and the looper is idled so their
 * handlers run before the asserts.
 */
package com.zentenia.app_photoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.camera.AndroidCamera;
import com.zentenia.views.WarpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WarpActivityTest {

    static void touch(View view, int action, float x, float y) {
        // Every event has time 0. The view only needs the action and the position.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static float[] verts(WarpView view) throws Exception {
        Field field = WarpView.class.getDeclaredField("mVerts");
        field.setAccessible(true);
        // The array is cloned so that a snapshot keeps its values after later touches change the
        // mesh.
        return ((float[]) field.get(view)).clone();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the button's handler finish before the caller's asserts run.
        shadowOf(getMainLooper()).idle();
    }

    /** A WarpActivity whose view holds a blank 200 x 200 picture, with Pull chosen. */
    static WarpActivity blankWithPull() {
        // The intent is empty, so no photo is loaded until setWarpBitmap supplies a blank one.
        WarpActivity warp = Robolectric.buildActivity(WarpActivity.class, new Intent()).setup().get();
        ((WarpView) warp.findViewById(R.id.warpView)).setWarpBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        warp.findViewById(R.id.toolPull).performClick();
        return warp;
    }

    @Test
    public void warpFromTheHubIsSavedAndShown() throws Exception {
        File in = Photos.bands(RuntimeEnvironment.getApplication(), "warp.jpg", 200, 200, Color.RED, Color.BLUE);
        ChooseProcessingActivity hub = Robolectric.buildActivity(ChooseProcessingActivity.class,
                new Intent().putExtra("files", in.getPath())).setup().get();
        hub.findViewById(R.id.btnWarp).performClick();
        WarpActivity warp = Robolectric.buildActivity(WarpActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        WarpView view = warp.findViewById(R.id.warpView);
        // drawn as on screen, then the red/blue border at x = 100 is moved (the default tool) to the right
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The picture is fitted to the view's shorter side and centred. For a 400 x 600 view, sc =
        // 2, dx = 0 and dy = 100.
        float sc = Math.min(view.getWidth(), view.getHeight()) / 200f;
        float dx = (view.getWidth() - 200 * sc) / 2, dy = (view.getHeight() - 200 * sc) / 2;
        for (int i = 0; i <= 10; i++) {
            // Starts at picture point (100, 100) and moves in ten 4-pixel steps to x = 140, with
            // no ACTION_UP.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, (100 + 4 * i) * sc + dx, 100 * sc + dy);
        }

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View save = warp.findViewById(R.id.btnSavePhoto);
        // The save button must have a size and lie within the window, or the click below would not
        // reflect a tap a user could make.
        assertTrue(save.getWidth() > 0 && save.getRight() <= warp.getWindow().getDecorView().getWidth());
        // with a file in the photo folder's place nothing is written, and the editor stays open
        File folder = new File(warp.getExternalFilesDir(Environment.DIRECTORY_PICTURES), warp.getString(R.string.photoFolder));
        folder.delete();
        // A plain file where the photo folder should be stops the folder from being created.
        assertTrue(folder.createNewFile());
        save.performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(warp).getNextStartedActivity());
        assertFalse(warp.isFinishing());
        assertEquals(warp.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());
        save.performClick();
        // The lock image is shown while the save task is pending, before the looper has been
        // idled.
        assertEquals(View.VISIBLE, warp.findViewById(R.id.imgLockScreen).getVisibility());
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(warp).getNextStartedActivity();
        assertEquals(ChooseProcessingActivity.class.getName(), next.getComponent().getClassName());
        // The editor flags its return with start_warp_activity.
        assertTrue(next.getBooleanExtra("start_warp_activity", false));
        String out = next.getStringExtra("files");
        // The saved path is sent both as "files" and as the single "uris" entry.
        assertEquals(out, ((Uri) next.getParcelableArrayExtra("uris")[0]).getPath());

        Bitmap original = BitmapFactory.decodeFile(in.getPath());
        Bitmap saved = BitmapFactory.decodeFile(out);
        assertTrue(Photos.near(Color.BLUE, original.getPixel(104, 100)));
        // Pixel (104, 100) was blue just right of the border, and after the border was dragged
        // right it is red.
        assertTrue(Photos.near(Color.RED, saved.getPixel(104, 100)));
        assertTrue(Photos.near(original.getPixel(10, 10), saved.getPixel(10, 10)));
        // The corners lie outside the drag's reach and must stay unchanged.
        assertTrue(Photos.near(original.getPixel(190, 190), saved.getPixel(190, 190)));

        hub = Robolectric.buildActivity(ChooseProcessingActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertTrue(Photos.near(Color.RED, shown.getPixel(104, 100)));
    }

    @Test
    public void cameraPermissionAndResult() {
        WarpActivity warp = Robolectric.buildActivity(WarpActivity.class, new Intent()).setup().get();
        String[] camera = { Manifest.permission.CAMERA };
        warp.onRequestPermissionsResult(100, camera, new int[] { PackageManager.PERMISSION_DENIED });
        // The denial toast is compared with its literal English text.
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        warp.onRequestPermissionsResult(100, camera, new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowActivity.IntentForResult capture = shadowOf(warp).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The warp editor uses the same capture request code, 200, as the camera screen.
        assertEquals(200, capture.requestCode);

        shadowOf(warp).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent reopen = shadowOf(warp).getNextStartedActivity();
        assertEquals(WarpActivity.class.getName(), reopen.getComponent().getClassName());
        // The reopened editor gets the file name that the capture helper stored.
        assertEquals(AndroidCamera.getImageFileName(warp), reopen.getStringExtra("files"));
        assertTrue(reopen.getBooleanExtra("start_from_camera", false));
    }

    @Test
    public void undoAndRedoTakeWholeStrokes() throws Exception {
        WarpActivity warp = blankWithPull();
        WarpView view = warp.findViewById(R.id.warpView);
        float[] flat = verts(view);
        // Choosing Pull switches its icon on and Move's off, and the hint image is shown.
        assertEquals(R.drawable.tool_pull_on, shadowOf(((ImageView) warp.findViewById(R.id.toolPull)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tool_move_off, shadowOf(((ImageView) warp.findViewById(R.id.toolMove)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tap_to_enlarge, shadowOf(((ImageView) warp.findViewById(R.id.ivToast)).getDrawable()).getCreatedFromResId());
        // One down and two moves at the same spot make a single stroke, and one undo must remove
        // all of it.
        for (int i = 0; i < 3; i++) touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 60, 60);
        float[] first = verts(view);
        warp.findViewById(R.id.toolPush).performClick();
        for (int i = 0; i < 3; i++) touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 140, 140);
        float[] both = verts(view);

        warp.btnUndo.performClick();
        assertArrayEquals(first, verts(view), 1e-3f);
        assertEquals(View.VISIBLE, warp.btnRedo.getVisibility());
        warp.btnUndo.performClick();
        assertArrayEquals(flat, verts(view), 1e-3f);
        // With nothing left to undo, the undo button is hidden.
        assertEquals(View.INVISIBLE, warp.btnUndo.getVisibility());
        warp.btnRedo.performClick();
        warp.btnRedo.performClick();
        assertArrayEquals(both, verts(view), 1e-3f);
        // After redoing both strokes, the redo button is hidden.
        assertEquals(View.INVISIBLE, warp.btnRedo.getVisibility());
        // a new touch drops what could be redone
        warp.btnUndo.performClick();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(View.INVISIBLE, warp.btnRedo.getVisibility());
    }

    @Test
    public void revertAndBackAskFirst() throws Exception {
        WarpActivity warp = blankWithPull();
        WarpView view = warp.findViewById(R.id.warpView);
        float[] flat = verts(view);
        // A single ACTION_DOWN with Pull already changes the mesh.
        touch(view, MotionEvent.ACTION_DOWN, 60, 60);
        float[] pulled = verts(view);

        warp.findViewById(R.id.imgRevert).performClick();
        // No leaves the mesh as it was.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertArrayEquals(pulled, verts(view), 1e-3f);
        warp.findViewById(R.id.imgRevert).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(flat, verts(view), 1e-3f);
        // Reverting also clears the undo history, so the undo button is hidden.
        assertEquals(View.INVISIBLE, warp.btnUndo.getVisibility());

        warp.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Answering No to Back keeps the editor open.
        assertFalse(warp.isFinishing());
        warp.findViewById(R.id.processing_back).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(warp.isFinishing());
        // Yes leaves for the home screen without saving, whether it came from Back or from the
        // back button.
        assertEquals(ChooseProcessingActivity.class.getName(), shadowOf(warp).getNextStartedActivity().getComponent().getClassName());
    }
}
