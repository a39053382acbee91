/*
 * Tests StretchView's horizontal and vertical stretching of the part of a picture that lies
 * between its first and last cut point, and MarkImageView's rules for dragging cut markers.
 * Pictures come from bands(), which paints known colours between fractional points. Each region of
 * the output can then be checked by sampling one pixel inside it.
 */
package com.zentenia.views;

import static com.zentenia.app_photoeditor.MarkImageActivityTest.drag;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StretchRulesTest {
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN };

    /** Bands of COLORS along x (horizontal) or y, one a point. */
    private static Bitmap bands(int w, int h, boolean horizontal, float... points) {
        // Points are fractions in 0..1 in rising order; band i runs from the previous point (or 0)
        // to points[i], and the last band runs to 1. COLORS has five entries, so at most four
        // points fit.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        float start = 0;
        for (int i = 0; i <= points.length; i++) {
            float end = i < points.length ? points[i] : 1;
            paint.setColor(COLORS[i]);
            if (horizontal) canvas.drawRect(start * w, 0, end * w, h, paint);
            else canvas.drawRect(0, start * h, w, end * h, paint);
            start = end;
        }
        return bitmap;
    }

    @Test
    public void innerBandsAloneTakeTheFactor() {
        StretchView view = new StretchView(RuntimeEnvironment.getApplication());
        // The bands are 100 px each; only the inner two (100 to 300) are doubled, giving 100 + 400
        // + 100 = 600.
        Bitmap wide = view.getHorizontalStretchedPicture(bands(400, 100, true, 0.25f, 0.5f, 0.75f),
                Arrays.asList(0.25f, 0.5f, 0.75f), 2f);
        assertEquals(600, wide.getWidth());
        assertEquals(100, wide.getHeight());
        int[] xs = { 50, 150, 250, 350, 450, 550 };
        // Samples at 50, 150, ... 550 must read red, green, green, blue, blue, yellow: the outer
        // bands keep their width.
        int[] bands = { 0, 1, 1, 2, 2, 3 };
        for (int i = 0; i < xs.length; i++) assertEquals(COLORS[bands[i]], wide.getPixel(xs[i], 50));

        // The bands are 100 px each; the three inner bands are halved to 50 px, giving 100 + 150 +
        // 100 = 350.
        Bitmap tall = view.getVerticalStretchedPicture(bands(100, 500, false, 0.2f, 0.4f, 0.6f, 0.8f),
                Arrays.asList(0.2f, 0.4f, 0.6f, 0.8f), 0.5f);
        assertEquals(100, tall.getWidth());
        assertEquals(350, tall.getHeight());
        // The output bands run red 0-100, green 100-150, blue 150-200, yellow 200-250 and cyan
        // 250-350, so each y lands inside one band.
        int[] ys = { 50, 125, 175, 225, 300 };
        for (int i = 0; i < ys.length; i++) assertEquals(COLORS[i], tall.getPixel(50, ys[i]));
    }

    @Test
    public void onePointLeavesThePictureWhole() {
        StretchView view = new StretchView(RuntimeEnvironment.getApplication());
        Bitmap picture = bands(400, 100, true, 0.5f);
        assertEquals(400, view.getHorizontalStretchedPicture(picture, Arrays.asList(0.5f), 2f).getWidth());
        assertEquals(100, view.getVerticalStretchedPicture(picture, Arrays.<Float>asList(), 2f).getHeight());
    }

    /**
     * Converts a marker's stored fraction to pixels of the 400 px wide view.
     */
    private static float at(MarkImageView view, int marker) {
        return view.getPercentPoints().get(marker) * 400;
    }

    @Test
    public void markersKeepApartAndInside() {
        MarkImageView view = new MarkImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        view.setWarpBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // markers at 100, 200 and 300; the anchor is 40 px wide, the line 4 px
        drag(view, 130, 160);
        assertEquals(100, at(view, 0), 0);
        // Marker 1 would move by 80 to 280, only 20 px from marker 2, so the move is refused and
        // it stays at 200.
        drag(view, 210, 290);
        assertEquals(200, at(view, 1), 0);
        // The marker moves by the drag's distance, 60 px, to 260, not to the finger's 270, and 40
        // px from its neighbour is allowed.
        drag(view, 210, 270);
        assertEquals(260, at(view, 1), 0);
        // Moving by -95 would put marker 0 at 5 px from the left edge, which is refused.
        drag(view, 100, 5);
        assertEquals(100, at(view, 0), 0);
        // Moving by -80 puts it at 20 px, which is accepted.
        drag(view, 90, 10);
        assertEquals(20, at(view, 0), 0);
        // Moving by 90 to 390 would leave 10 px to the right edge and is refused; 370, with 30 px
        // left, is accepted below.
        drag(view, 300, 390);
        assertEquals(300, at(view, 2), 0);
        drag(view, 300, 370);
        assertEquals(370, at(view, 2), 0);
    }
}
