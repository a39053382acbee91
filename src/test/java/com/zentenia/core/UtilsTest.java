/*
 * Tests three Utils helpers under Robolectric: mapping EXIF orientation tags to degrees, decoding
 * a size-bounded thumbnail from a file path, and rotating a bitmap. The thumbnail checks use a
 * 2100x900 JPEG written by Photos.bands, plus a text file and a missing path. The rotation checks
 * mark one corner pixel red and follow where it ends up.
 */
package com.zentenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import com.zentenia.app_photoeditor.Photos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void exifOrientationToDegrees() {
        assertEquals(90, Utils.exifToDegrees(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(180, Utils.exifToDegrees(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(270, Utils.exifToDegrees(ExifInterface.ORIENTATION_ROTATE_270));
        assertEquals(0, Utils.exifToDegrees(ExifInterface.ORIENTATION_NORMAL));
        // Orientations other than the three rotations, such as a horizontal mirror, give 0.
        assertEquals(0, Utils.exifToDegrees(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
    }

    @Test
    public void thumbnailsStayWithinTheBound() throws Exception {
        File big = Photos.bands(RuntimeEnvironment.getApplication(), "big.jpg", 2100, 900, Color.RED);
        Bitmap thumb = Utils.getThumbnailFromPath(big.getPath(), 1024, 1024);
        // The result is a quarter of 2100x900, not the largest size that would fit the 1024 bound
        // (1024 wide).
        assertEquals(525, thumb.getWidth());
        assertEquals(225, thumb.getHeight());
        thumb = Utils.getThumbnailFromPath(big.getPath(), 1050, 200);
        // The 900 px height must fit 200: a quarter still gives 225, so an eighth is taken, and
        // 2100/8 = 262.5 comes out as 263.
        assertEquals(263, thumb.getWidth());
        // A bound larger than the picture keeps it at full size; it is never enlarged.
        assertEquals(2100, Utils.getThumbnailFromPath(big.getPath(), 4000, 4000).getWidth());

        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "not-a-photo.jpg");
        try (FileWriter out = new FileWriter(text)) {
            out.write("no image here");
        }
        // A file that does not decode as an image gives null rather than an exception.
        assertNull(Utils.getThumbnailFromPath(text.getPath(), 1024, 1024));
        // A path with no file behind it also gives null.
        assertNull(Utils.getThumbnailFromPath(new File(text.getParent(), "missing.jpg").getPath(), 1024, 1024));
    }

    @Test
    public void rotationTurnsThePicture() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.setPixel(0, 0, Color.RED);
        // An angle of 0 returns the very same Bitmap instance, not a copy.
        assertSame(bitmap, Utils.rotateBitmap2(bitmap, 0));
        Bitmap turned = Utils.rotateBitmap2(bitmap, 90);
        // Width and height swap on a quarter turn: 4x2 becomes 2x4.
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        // a quarter turn clockwise takes the top left corner to the top right
        assertEquals(Color.RED, turned.getPixel(1, 0));
        // A half turn takes (0,0) to the opposite corner, (3,1) in a 4x2 bitmap.
        assertTrue(Utils.rotateBitmap2(bitmap, 180).getPixel(3, 1) == Color.RED);
    }
}
