/*
 * Tests the stretch editor opened from the home screen on a 300 x 200 four-band photo. It moves a
 * mark and previews a squeeze, then saves and checks the sizes on the home screen that follows. It
 * also checks the vertical stretch tool, the two Back steps, and the file path used when a media
 * row is missing. The expected preview widths and heights all fit a scale factor of 1 + (progress
 * − 50) / 100 applied between the first and last marks.
 */
package com.zentenia.app_photoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.views.MarkImageView;
import com.zentenia.views.StretchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarkImageActivityTest {

    /**
     * The home screen gets a "files" path and passes it on as "uris", so the editor is opened
     * exactly as it would be from a real tap.
     */
    private MarkImageActivity openFromHub(Intent hubIntent) throws Exception {
        File in = Photos.bands(RuntimeEnvironment.getApplication(), "stretch.jpg", 300, 200,
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        ChooseProcessingActivity hub = Robolectric.buildActivity(ChooseProcessingActivity.class,
                hubIntent.putExtra("files", in.getPath())).setup().get();
        hub.findViewById(R.id.btnStretch).performClick();
        // windowFocusChanged(true) completes the launch so the mark view has a size before the
        // tests read its width.
        return Robolectric.buildActivity(MarkImageActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
    }

    /**
     * All three events share y = 50 and time 0, so only the x change counts as a drag.
     */
    public static void drag(View view, float from, float to) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void squeezeFromTheHubIsSavedAndShown() throws Exception {
        MarkImageActivity mark = openFromHub(new Intent());
        MarkImageView marks = mark.findViewById(R.id.markImageView);
        int w = marks.getWidth();
        assertEquals(Arrays.asList(0.25f, 0.5f, 0.75f), marks.getPercentPoints());
        // The first mark at a quarter of the width is dragged 20 pixels left. For w = 1000 it
        // moves from 250 to 230, and its fraction from 0.25 to 0.23.
        drag(marks, w / 4 + 10, w / 4 - 10);
        List<Float> p = marks.getPercentPoints();
        assertEquals((w / 4 - 20f) / w, p.get(0), 1e-6);

        mark.findViewById(R.id.activity_document_touch_next).performClick();
        StretchView preview = mark.findViewById(R.id.stretchView);
        SeekBar bar = mark.findViewById(R.id.scaleFactor);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.INVISIBLE, mark.findViewById(R.id.buttons).getVisibility());
        // The seek bar starts at 50, which leaves the width unchanged at 300, within 2 pixels.
        assertEquals(50, bar.getProgress());
        assertEquals(300, preview.getStretchBitmap().getWidth(), 2);
        bar.setProgress(80);
        // Progress 80 scales the span between the first and last marks by 1.3. For marks at 0.23,
        // 0.5 and 0.75 the width is 300 × (0.23 + 0.52 × 1.3 + 0.25), about 347.
        float width = 300 * (p.get(0) + (p.get(2) - p.get(0)) * 1.3f + 1 - p.get(2));
        assertEquals(width, preview.getStretchBitmap().getWidth(), 3);

        // Runs the save task inline, and the looper idle that follows delivers its completion to
        // the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mark.findViewById(R.id.activity_document_touch_next).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(mark).getNextStartedActivity();
        assertEquals(ChooseProcessingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("start_markimage_activity", false));
        Bitmap saved = BitmapFactory.decodeFile(((Uri) next.getParcelableArrayExtra("uris")[0]).getPath());
        assertEquals(width, saved.getWidth(), 3);
        // A horizontal squeeze leaves the 200-pixel height unchanged.
        assertEquals(200, saved.getHeight());

        ChooseProcessingActivity hub = Robolectric.buildActivity(ChooseProcessingActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // The home screen shows the saved file at full size, since its width is within 1024.
        assertEquals(saved.getWidth(), shown.getWidth());
    }

    @Test
    public void stretchToolAndBackSteps() throws Exception {
        MarkImageActivity mark = openFromHub(new Intent().putExtra("start_from_camera", true));
        MarkImageView marks = mark.findViewById(R.id.markImageView);
        mark.findViewById(R.id.toolStretch).performClick();
        // The stretch tool sets four marks, at fifths of the height.
        assertEquals(Arrays.asList(0.2f, 0.4f, 0.6f, 0.8f), marks.getPercentPoints());
        assertEquals(R.drawable.tall_on, shadowOf(mark.findViewById(R.id.toolStretch).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.thin_off, shadowOf(mark.findViewById(R.id.toolSqueeze).getBackground()).getCreatedFromResId());

        mark.findViewById(R.id.activity_document_touch_next).performClick();
        ((SeekBar) mark.findViewById(R.id.scaleFactor)).setProgress(100);
        Bitmap stretched = ((StretchView) mark.findViewById(R.id.stretchView)).getStretchBitmap();
        assertEquals(300, stretched.getWidth());
        // Progress 100 means a factor of 1.5 on the middle 0.6, between marks 0.2 and 0.8, so the
        // height becomes 200 × (0.4 + 0.9) = 260.
        assertEquals(200 * (0.4f + 0.6f * 1.5f), stretched.getHeight(), 3);

        // The first Back leaves the preview and returns to marking, keeping the vertical mode.
        mark.onBackPressed();
        assertEquals(View.VISIBLE, marks.getVisibility());
        assertEquals(View.VISIBLE, mark.findViewById(R.id.buttons).getVisibility());
        assertEquals(MarkImageView.DIRECTION_MODE_VERTICAL, marks.getMode());
        mark.onBackPressed();
        // Because the home screen's intent carried start_from_camera, the second Back goes to the
        // camera screen.
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(mark).getNextStartedActivity().getComponent().getClassName());

        mark = openFromHub(new Intent());
        mark.findViewById(R.id.activity_document_touch_back).performClick();
        // Without the camera flag, the back button leads to the home screen instead.
        assertEquals(ChooseProcessingActivity.class.getName(), shadowOf(mark).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUriWithoutAMediaRowFallsBackToItsPath() {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        RoboCursor none = new RoboCursor();
        // The cursor has the DATA column but no rows, so no file path can be looked up.
        none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, none);
        Robolectric.buildActivity(MarkImageActivity.class, new Intent().putExtra("uris", new Uri[] { uri })).setup();
        // "Warp" and "originalFileNames" are the preference file and key the editor is expected to
        // use for the path it opened.
        assertEquals(uri.getPath(), RuntimeEnvironment.getApplication().getSharedPreferences("Warp", 0).getString("originalFileNames", null));
    }
}
