package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.zentenia.lib.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Maps the EXIF rotation tags to degrees for rotateBitmap2. Every other value, the mirrored
	 * ones included, gives 0.
	 */
	public static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
			return 90;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
			return 180;
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
			return 270;
		return 0;
	}

	/**
	 * Decodes the file subsampled by the smallest power of two that brings it within maxW by maxH,
	 * or returns null when the file does not decode.
	 */
	public static Bitmap getThumbnailFromPath(String path, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A bounds-only decode reports no size when the file is missing or is not an image.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		// Example: 3000 x 2000 within 1024 x 1024 tries 2, giving 1500 x 1000, which is still too
		// wide, and then 4, giving 750 x 500. So sample ends at 4.
		int sample = 1;
		// Rounded up, as the decoder rounds a subsampled size.
		while ((options.outWidth + sample - 1) / sample > maxW || (options.outHeight + sample - 1) / sample > maxH)
			sample *= 2;
		// Fresh options, so the second decode is a real one and not bounds-only.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * For 0 degrees the same bitmap is returned. Otherwise a new filtered copy is made; 90 and 270
	 * swap its width and height.
	 */
	public static Bitmap rotateBitmap2(Bitmap bitmap, int degrees) {
		if (degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * A new file name in the app's pictures folder, under folder; the file itself is not created.
	 */
	public static String getFullFileName(Context ctx, String folder, String ext) {
		File dir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
		dir.mkdirs();
		// Counts up from the current time past names that exist. Example: if IMG_1000.jpg exists,
		// IMG_1001.jpg is tried next.
		long stamp = System.currentTimeMillis();
		File file;
		do {
			file = new File(dir, "IMG_" + stamp++ + "." + ext);
		} while (file.exists());
		return file.getAbsolutePath();
	}

	/**
	 * Copies the content behind uri to a new file in the cache folder and returns its path, or
	 * null when it cannot be read.
	 */
	public static String getFilePathFromURI(Context ctx, Uri uri) {
		try {
			// createTempFile gives a new unique name for each pick.
			File file = File.createTempFile("picked", ".jpg", ctx.getCacheDir());
			try (InputStream in = ctx.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				// With a non-empty buffer, read gives at least one byte or -1 at the end, so the
				// loop stops only at the end.
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			new ExceptionHandler(e, "GetFilePathFromURIError");
			// Failures are logged, and the caller gets null.
			return null;
		}
	}
}
