/*
 * Shows the current photo on the home screen and sends it to the editors. The photo path comes
 * from the first "uris" entry of the starting intent, or failing that from its "files" string. A
 * gallery pick replaces the path with a copy in the cache folder. showPhoto decodes the path into
 * a bounded, EXIF-rotated bitmap. The warp and stretch buttons pass the path on as a one-element
 * "uris" array together with the "start_from_camera" flag. The camera button hands off to the
 * capture screen, which later starts a fresh home screen of its own.
 */
package com.zentenia.app_photoeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.core.Utils;
import com.zentenia.lib.ExceptionHandler;
import com.zentenia.ui.BaseActivity;

import java.io.IOException;

/**
 * The home screen: shows the current photo, picks one from the gallery or the camera, and opens
 * the warp and stretch editors on it.
 */
public class ChooseProcessingActivity extends BaseActivity {

	/**
	 * Key of the Uri array that this screen reads and that the editors receive.
	 */
	public static final String INTENT_PARAM_URIS = "uris";
	/**
	 * Request code of the gallery pick, matched again in onActivityResult.
	 */
	private static final int REQUEST_GALLERY = 1;

	private ImageView photo;
	/**
	 * Path of the photo being shown. It is null when the intent named none, and then no editor
	 * gets a "uris" extra.
	 */
	private String photoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = (ImageView) findViewById(R.id.photo);

		// "uris" takes precedence over "files". Only the first entry is used.
		Parcelable[] uris = getIntent().getParcelableArrayExtra(INTENT_PARAM_URIS);
		if (uris != null && uris.length > 0) {
			photoPath = ((Uri) uris[0]).getPath();
		} else {
			photoPath = getIntent().getStringExtra("files");
		}
		// With no decodable file at photoPath, nothing is set and the ImageView keeps its layout
		// content.
		showPhoto();

		findViewById(R.id.btnGallery).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked item's Uri returns through onActivityResult under REQUEST_GALLERY.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			}
		});
		findViewById(R.id.btnCamera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without waiting for a result. On success the capture screen launches its
				// own home screen with the new file.
				startActivity(new Intent(ChooseProcessingActivity.this, CameraPreviewActivity.class));
			}
		});
		findViewById(R.id.btnWarp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditor(WarpActivity.class);
			}
		});
		findViewById(R.id.btnStretch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditor(MarkImageActivity.class);
			}
		});
	}

	/**
	 * Without a photo the editor gets no "uris" and reopens the one it had last.
	 */
	private void openEditor(Class<?> editor) {
		Intent intent = new Intent(this, editor);
		if (photoPath != null) {
			// The path is wrapped with Uri.parse, so the editor reads it back with getPath().
			intent.putExtra(INTENT_PARAM_URIS, new Uri[] { Uri.parse(photoPath) });
		}
		// Passes on this screen's own flag, so an editor opened after a camera shot knows to
		// return to the camera screen.
		intent.putExtra("start_from_camera", getIntent().getBooleanExtra("start_from_camera", false));
		startActivity(intent);
	}

	private void showPhoto() {
		// Bounded to 1024 on each side. A 3000 x 2000 file decodes at sample 4 as 750 x 500, while
		// a 120 x 80 file stays at full size.
		Bitmap bitmap = Utils.getThumbnailFromPath(photoPath, 1024, 1024);
		if (bitmap == null)
			return;
		try {
			// If EXIF cannot be read, the error is logged and the unrotated bitmap is still shown.
			ExifInterface exif = new ExifInterface(photoPath);
			bitmap = Utils.rotateBitmap2(bitmap, Utils.exifToDegrees(
					exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
		} catch (IOException e) {
			new ExceptionHandler(e, "ShowPhotoError");
		}
		photo.setImageBitmap(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each check guards a later call: the pick must be this screen's request, accepted, and
		// carry a content Uri. Anything else goes to the superclass.
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Copies the picked content into the cache folder, because the editors and the decoder
			// work from a file path rather than a content Uri.
			photoPath = Utils.getFilePathFromURI(this, data.getData());
			showPhoto();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Stores the effects chosen for the current photo; null clears them.
	 */
	public static void setSavedEffects(Context ctx, String effects) {
		// commit() writes synchronously, so an activity started right after this call already sees
		// the change.
		ctx.getSharedPreferences("ChooseProcessing", Context.MODE_PRIVATE).edit().putString("saved_effects", effects).commit();
	}

	@Override
	protected int getLandscapeLayout() {
		// The landscape, portrait and root layouts are all the same, so BaseActivity sets this
		// layout in either orientation.
		return R.layout.activity_choose_processing;
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_choose_processing;
	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_choose_processing;
	}
}
