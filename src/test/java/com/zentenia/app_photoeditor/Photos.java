/*
 * Test helpers that write JPEG files made of equal vertical colour bands and compare colours
 * loosely enough to allow for JPEG compression.
 */
package com.zentenia.app_photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test photos: JPEG files of equal vertical bands of solid colours. */
public class Photos {

    /**
     * Band i runs from w × i / n to w × (i + 1) / n in integer arithmetic, so the bands cover the
     * whole width with no gaps. For w = 300 and four colours the edges are 0, 75, 150, 225 and
     * 300.
     */
    public static File bands(Context ctx, String name, int w, int h, int... colors) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Each rectangle spans the full height h, so each band is a full-height column.
            canvas.drawRect(w * i / colors.length, 0, w * (i + 1) / colors.length, h, paint);
        }
        File file = new File(ctx.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colours close, but the test asserts still compare them with
            // near rather than exact equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Whether two colours differ by little, as JPEG coding leaves them. */
    public static boolean near(int a, int b) {
        // Each RGB channel may differ by at most 15. Alpha is not compared.
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
                && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }
}
