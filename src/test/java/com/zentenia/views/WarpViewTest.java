/*
 * Tests WarpView's mesh warping by reading its private vertex array through reflection and
 * comparing it with the flat mesh captured before each test. Pull, push, move and eraser strokes
 * are driven by stroke(), which feeds a DOWN followed by MOVE events along a straight line.
 * Further tests read the private matrix after a two-finger pinch, and check that a square picture
 * fits portrait views in both WarpView and MarkImageView.
 */
package com.zentenia.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WarpViewTest {
    /**
     * Vertices per mesh row and column; across the 200 px bitmap this puts them 2 px apart, so
     * column 60 of row 50 sits at (120, 100).
     */
    private static final int SIDE = 101;
    private WarpView view;
    /**
     * Vertex positions, as x,y pairs row by row, before any stroke.
     */
    private float[] flat;

    @Before
    public void setUp() throws Exception {
        view = new WarpView(RuntimeEnvironment.getApplication());
        view.setWarpBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        flat = verts();
    }

    private Object field(String name) throws Exception {
        Field field = WarpView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    private float[] verts() throws Exception {
        // Cloned so the copy keeps this moment's values even if the view later changes the array
        // in place.
        return ((float[]) field("mVerts")).clone();
    }

    private void stroke(int mode, float x0, float y0, float x1, float y1, int events) {
        view.setMode(mode);
        for (int i = 0; i < events; i++) {
            // t runs from 0 to 1 across the events; a single event uses 0, avoiding a division by
            // zero.
            float t = events == 1 ? 0 : (float) i / (events - 1);
            // Only the first event is a DOWN; no UP is ever sent.
            view.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, 0));
        }
    }

    @Test
    public void eraserBringsVerticesBack() throws Exception {
        stroke(WarpView.MODE_WARP_PULL, 100, 100, 100, 100, 20);
        float[] pulled = verts();
        stroke(WarpView.MODE_WARP_ERASER, 100, 100, 100, 100, 30);
        float[] now = verts();
        int restored = 0;
        for (int i = 0; i < now.length; i += 2) {
            double before = Math.hypot(pulled[i] - flat[i], pulled[i + 1] - flat[i + 1]);
            double after = Math.hypot(now[i] - flat[i], now[i + 1] - flat[i + 1]);
            // Erasing must never leave a vertex further from its resting place than the pull left
            // it.
            assertTrue(after <= before);
            // Vertices that the pull moved by more than 0.5 px and that rest within 40 px of the
            // stroke point must be back within 0.05 px.
            if (before > 0.5 && Math.hypot(flat[i] - 100, flat[i + 1] - 100) < 40) {
                assertEquals(0, after, 0.05);
                restored++;
            }
        }
        // Makes sure the check above covered at least one vertex.
        assertNotEquals(0, restored);
    }

    @Test
    public void pullDrawsInPushDrivesOut() throws Exception {
        int i = (50 * SIDE + 60) * 2; // the vertex at (120, 100)
        stroke(WarpView.MODE_WARP_PULL, 100, 100, 100, 100, 5);
        float pulled = verts()[i];
        // Resets the mesh so the push starts from the flat mesh rather than from the pulled one.
        view.restore();
        stroke(WarpView.MODE_WARP_PUSH, 100, 100, 100, 100, 5);
        float pushed = verts()[i];
        // Pulling at (100, 100) draws the vertex at x 120 towards the touch, below 120; pushing
        // drives it past 120.
        assertEquals(-1, Float.compare(pulled, 120));
        assertEquals(1, Float.compare(pushed, 120));
    }

    @Test
    public void bordersNeverMove() throws Exception {
        // Strokes at a corner, at the right edge and a move near the bottom left all touch the
        // border area.
        stroke(WarpView.MODE_WARP_PULL, 2, 2, 2, 2, 20);
        stroke(WarpView.MODE_WARP_PUSH, 198, 100, 198, 100, 20);
        stroke(WarpView.MODE_WARP_MOVE, 10, 190, 60, 150, 20);
        float[] now = verts();
        int moved = 0;
        for (int v = 0; v < SIDE * SIDE; v++) {
            int x = v % SIDE, y = v / SIDE;
            // Every vertex on the outer ring must keep its exact position.
            if (x == 0 || y == 0 || x == SIDE - 1 || y == SIDE - 1) {
                assertEquals(flat[v * 2], now[v * 2], 0f);
                assertEquals(flat[v * 2 + 1], now[v * 2 + 1], 0f);
            } else if (now[v * 2] != flat[v * 2] || now[v * 2 + 1] != flat[v * 2 + 1]) {
                moved++;
            }
        }
        // Proves that the strokes did warp something, so the border check is not passing
        // trivially.
        assertNotEquals(0, moved);
    }

    @Test
    public void pinchZoomsOnceForEachStep() throws Exception {
        view.layout(0, 0, 600, 600);
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        ids[1].id = 1;
        at[0].y = at[1].y = 300;
        // Spans are 300, then 360, then 380 up to 500 in steps of 20.
        for (int span = 300; span <= 500; span += span == 300 ? 60 : 20) {
            at[0].x = 300 - span / 2f;
            at[1].x = 300 + span / 2f;
            // The first event puts pointer 1 down next to pointer 0; every later event is a move
            // of both.
            int action = span == 300 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(0, span, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Of the nine matrix values, MSCALE_X is the x scale. The expected value is (500/360) to
        // the power 0.25, about 1.389 to the quarter, roughly 1.086.
        float[] zoom = new float[9];
        ((Matrix) field("mMatrix")).getValues(zoom);
        // the detector starts at 360 px, past its slop; from there each step counts once, damped
        assertEquals(Math.pow(500 / 360f, 0.25), zoom[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void squarePhotosFitPortraitViews() {
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setWarpBitmap(red);
        MarkImageView marks = new MarkImageView(RuntimeEnvironment.getApplication());
        marks.setWarpBitmap(red);
        for (View shown : new View[] { view, marks }) {
            shown.layout(0, 0, 100, 200);
            Bitmap screen = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
            shown.draw(new Canvas(screen));
            // Each view must fit the square to the 100 px width rather than fill the 200 px
            // height: its centre is red, but a point 20 px from the top is not.
            assertEquals(Color.RED, screen.getPixel(50, 100));
            assertNotEquals(Color.RED, screen.getPixel(50, 20));
        }
    }
}
