/*
 * Two-step warp editor for one photo: the user first marks points on a preview, then stretches or
 * squeezes the image between them and saves it. initData turns the incoming image URI into a file
 * path, and the first window focus loads an EXIF-rotated thumbnail sized to the marking view. The
 * first Next press stores the marks as percentages in the static points list and shows the stretch
 * view with a seek bar. The second Next press runs SaveTask, which writes the result and opens
 * ChooseProcessingActivity.
 */
package com.zentenia.app_photoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.core.Utils;
import com.zentenia.lib.ExceptionHandler;
import com.zentenia.lib.SettingsHelper;
import com.zentenia.ui.BaseActivity;
import com.zentenia.views.MarkImageView;
import com.zentenia.views.StretchView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MarkImageActivity extends BaseActivity {

	/**
	 * Extra key for a Parcelable array of Uri, read here in initData and written again by SaveTask
	 * for the next screen.
	 */
	public static final String INTENT_PARAM_URIS = "uris";

	private ProgressBar bar;

	private MarkImageView markImageView;
	private StretchView stretchView;
    private SeekBar scaleFactor;

	/**
	 * Current preview bitmap. Each reload recycles the previous one before replacing it, and the
	 * same bitmap is given to both the marking view and the stretch view.
	 */
	public Bitmap mBitmap;

	private ImageView back;
	private ImageView next;
    private ImageView toolStretch;
    private ImageView toolSqueeze;
	private ImageView imgLockScreen;
    private View buttons;

    /**
     * Filled by initData; only the first entry is ever used.
     */
    private ArrayList<String> originalFileNames = new ArrayList<String>();
    /**
     * Cleared after the first preview load, so later focus changes do not reload the image.
     */
    private boolean firstStart = true;
    private boolean returnToCameraActivity = false;

    /**
     * Set on the first Next press from the marking view's percent points, and read by the seek bar
     * listener on every change.
     */
    public static List<Float> points;
    // squeeze marks across the width, stretch across the height
    public static int mode = MarkImageView.DIRECTION_MODE_HORIZONTAL;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initData(getIntent());
		IsAdsHidden();

	}


	@Override
	protected void onResume() {
		super.onResume();
		markImageView.invalidate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		initData(intent);
		super.onNewIntent(intent);
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.activity_document_touch_back);
        next = (ImageView) findViewById(R.id.activity_document_touch_next);
        toolSqueeze = (ImageView) findViewById(R.id.toolSqueeze);
        toolStretch = (ImageView) findViewById(R.id.toolStretch);
        imgLockScreen = (ImageView) findViewById(R.id.imgLockScreen);
		bar = (ProgressBar) findViewById(R.id.activity_document_touch_bar);

        markImageView = (MarkImageView) findViewById(R.id.markImageView);
        stretchView = (StretchView) findViewById(R.id.stretchView);
        scaleFactor = (SeekBar) findViewById(R.id.scaleFactor);
        buttons = findViewById(R.id.buttons);

		IsAdsHidden();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                // The marks are copied out before disposeBitmaps releases the marking view's
                // bitmaps.
                points = markImageView.getPercentPoints();
                markImageView.disposeBitmaps();

                // The stretch view's visibility shows which step is active. Invisible means
                // marking, so this press moves to stretching; visible means this press saves.
                if (stretchView.getVisibility() == View.INVISIBLE) {
                    markImageView.setVisibility(View.INVISIBLE);
                    stretchView.setVisibility(View.VISIBLE);
                    stretchView.setBitmap(mBitmap);
                    scaleFactor.setVisibility(View.VISIBLE);
                    scaleFactor.setProgress(50);
                    buttons.setVisibility(View.INVISIBLE);
                } else {
                    new SaveTask().execute();
                }
			}
		});
        scaleFactor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                boolean squeeze = (mode == MarkImageView.DIRECTION_MODE_HORIZONTAL);
                // The cast applies before the division, so this is float division. Progress 0
                // gives 0.5, 25 gives 0.75, and 50 (set on entering this step) gives 1.0.
                stretchView.setStretchFactor(points, squeeze, 0.5F + (float) progress/100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The static mode outlives any single activity instance, so it is reset here to match the
        // squeeze button that is shown as selected below.
        mode = MarkImageView.DIRECTION_MODE_HORIZONTAL;
        toolSqueeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = MarkImageView.DIRECTION_MODE_HORIZONTAL;
                toolSqueeze.setBackgroundResource(R.drawable.thin_on);
                toolStretch.setBackgroundResource(R.drawable.tall_off);
                markImageView.setMode(mode);
            }
        });

        toolStretch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = MarkImageView.DIRECTION_MODE_VERTICAL;
                toolSqueeze.setBackgroundResource(R.drawable.thin_off);
                toolStretch.setBackgroundResource(R.drawable.tall_on);
                markImageView.setMode(mode);
            }
        });
        //initial value
        toolSqueeze.setBackgroundResource(R.drawable.thin_on);
        toolStretch.setBackgroundResource(R.drawable.tall_off);
	}

	private void initData(Intent intent) {
		originalFileNames.clear();
		Parcelable[] uris = intent.getParcelableArrayExtra(INTENT_PARAM_URIS);
        // Decides where onBackPressed goes from the marking step: the camera preview if true,
        // otherwise the home screen.
        returnToCameraActivity = intent.getBooleanExtra("start_from_camera", false);

		// A null array sends control to the else branch, which restores the path saved by an
		// earlier call.
		if (uris != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			for (Parcelable pUri : uris) {
				Uri uri = (Uri) pUri;
				// Resolves a content URI to its file path; when the query yields no cursor or no
				// row, the URI path is used as is.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					originalFileNames.add(cursor.getString(column_index));
				} else {
					originalFileNames.add(uri.getPath());
				}
			}

			// need for save processing state
			SharedPreferences settings = getSharedPreferences("Warp", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// Requires at least one URI, since only the first path is saved.
			editor.putString("originalFileNames", originalFileNames.get(0));
			editor.commit();
		} else {
			SharedPreferences settings = getSharedPreferences("Warp", MODE_PRIVATE);
			originalFileNames.add(settings.getString("originalFileNames", ""));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Waiting for window focus lets markImageView report its laid-out size; the display size
		// is used if that size is still zero.
		if (firstStart) {
			createAndConfigurePreview(originalFileNames.get(0));
			firstStart = false;
		}
	}

    @Override
    public void onBackPressed() {
        // In the stretch step, back returns to marking. The preview is reloaded because Next
        // disposed the marking view's bitmaps, and the marking mode is kept across the reload.
        if (stretchView.getVisibility() == View.VISIBLE) {
            markImageView.setVisibility(View.VISIBLE);
            int tempMode = markImageView.getMode();
            stretchView.setVisibility(View.INVISIBLE);
            scaleFactor.setVisibility(View.INVISIBLE);
            createAndConfigurePreview(originalFileNames.get(0));
            buttons.setVisibility(View.VISIBLE);
            markImageView.setMode(tempMode);

        } else {
            Intent intent;
            // From the marking step, back leaves the editor for the camera preview or the home
            // screen chosen by SplashActivity, and finishes this activity.
            if (returnToCameraActivity) {
                intent = new Intent(this, CameraPreviewActivity.class);
            } else {
                intent = new Intent(this, SplashActivity.getHomeScreenClass(getApplicationContext()));
            }
             startActivity(intent);
             finish();
        }
    }

    public boolean IsAdsHidden() {
		// If the resource disables ads, they count as hidden. Otherwise they are hidden only for a
		// full version or when the remove_ads setting is true.
		if (!getResources().getBoolean(R.bool.show_ads))
			return true;
		boolean hasAdsRemoved = isFullVersion()
				|| SettingsHelper.getBoolean(this, "remove_ads", false);
		return hasAdsRemoved;
	}

	@Override
	protected boolean isFullVersion() {
		String packageName = getPackageName();
		boolean result = false;
		// A full version is recognised only by the substring "full" in the package name.
		if (packageName.contains("full"))
			result = true;

		return result;
	}

	public int getProcImageViewHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	public int getProcImageViewWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	private void createAndConfigurePreview(String originalFileName) {

		try {

			// Releases the previous preview's pixels before a new one is decoded.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}

			int h = markImageView.getHeight();
			int w = markImageView.getWidth();

			if (w <= 0)
				w = getProcImageViewWidth();
			if (h <= 0)
				h = getProcImageViewHeight();

			ExifInterface exif = null;
			int degree = 0;
			// If reading EXIF fails, degree stays 0 and the image loads unrotated.
			try {
				exif = new ExifInterface(originalFileName);
				degree = Utils.exifToDegrees(exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL));
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// A quarter turn swaps width and height, so the two size arguments are swapped for 90
			// and 270 degrees. For example, a 1080 by 1920 view is requested as 1920 by 1080.
			if (degree == 90 || degree == 270)
				mBitmap = Utils.getThumbnailFromPath(originalFileName, h, w);
			else
				mBitmap = Utils.getThumbnailFromPath(originalFileName, w, h);

			mBitmap = Utils.rotateBitmap2(mBitmap, degree);
			markImageView.setWarpBitmap(mBitmap);
			
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "CreateAndConfigurePreviewError");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			markImageView.disposeBitmaps();
		} catch (Throwable e) {}
	}

	/**
	 * Gives the inner SaveTask the activity as a Context, since this inside the task means the
	 * task.
	 */
	private Context self() {
		return this;
	}

	/**
	 * Writes the stretched bitmap off the UI thread. On success it opens the next screen with the
	 * saved file; on failure it shows a toast and stays here.
	 */
	public class SaveTask extends AsyncTask<Void, Integer, Void> {

		String outputPath;
		boolean saved = false;

		public SaveTask() {
			super();

			// The output file name is chosen in the app's photo folder when the task is created,
			// on the calling thread.
			outputPath = Utils.getFullFileName(getApplicationContext(),
					getApplicationContext().getString(R.string.photoFolder),
					"jpg");
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The stream is closed in the finally block even if compressing fails, and saved
				// is set only after writing and closing succeed.
				OutputStream fOut = new FileOutputStream(outputPath);
				Bitmap finalBitmap = stretchView.getStretchBitmap();
				try {
					finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

					fOut.flush();
				} finally {
					fOut.close();
				}
				saved = true;
			} catch (FileNotFoundException e) {
				// On a write failure the error is logged, and onPostExecute keeps this screen.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void res) {
			if (!saved) {
				Toast.makeText(self(), R.string.save_failed, Toast.LENGTH_SHORT).show();
				return;
			}

			// The saved file is passed on under the same extra key as a one-element Uri array,
			// with a flag marking that it came from this screen.
			Intent intent = new Intent(self(), ChooseProcessingActivity.class);
			List<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.parse(outputPath));
			Parcelable[] urisArray = uris.toArray(new Uri[uris.size()]);
			intent.putExtra(INTENT_PARAM_URIS, urisArray);
			intent.putExtra("start_markimage_activity", true);

			startActivity(intent);
			finish();
		}
	}

	/**
	 * The same layout serves landscape, portrait and the root layout.
	 */
	@Override
	protected int getLandscapeLayout() {
		return R.layout.activity_markimage;
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_markimage;
	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_markimage;
	}

}
