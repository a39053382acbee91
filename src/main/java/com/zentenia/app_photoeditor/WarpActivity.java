/*
 * Runs the warp editor for one image. Each incoming intent gives one source path: from a "files"
 * string, from media URIs resolved through the content resolver, or from the path last stored in
 * the "Warp" preferences. The first window focus loads that image, turned by its EXIF orientation,
 * into the WarpView. Tool buttons switch the view's mode and hint image, and undo, redo and revert
 * call the view, which reports back which of undo and redo to show. Saving reloads the source, has
 * the view redraw its warp onto it on a background thread, writes a JPEG and passes that path to
 * ChooseProcessingActivity; both loading and saving read only the first entry of
 * originalFileNames.
 */
package com.zentenia.app_photoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.camera.AndroidCamera;
import com.zentenia.core.Utils;
import com.zentenia.lib.ExceptionHandler;
import com.zentenia.lib.SettingsHelper;
import com.zentenia.ui.BaseActivity;
import com.zentenia.util.PermissionUtils;
import com.zentenia.util.RateUs;
import com.zentenia.views.WarpView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class WarpActivity extends BaseActivity{
	private ImageView back;
	private ImageView btnSavePhoto;
	private ImageView grid;
    public ImageView btnUndo;
    public ImageView btnRedo;
    
	private ImageView imgRevert;
	private ImageView toolPull;
	private ImageView toolPush;
	private ImageView toolMove;
	private ImageView toolEraser;
	private ImageView ivToast;
	private ImageView imgLockScreen;
	private ProgressBar bar;

	/**
	 * Preview bitmap handed to the view; any earlier one that is not yet recycled is recycled
	 * before a new one is loaded.
	 */
	public Bitmap mBitmap;

	private WarpView warpView;
	/**
	 * Source paths; initData clears and refills this list, and every reader in this class uses
	 * only index 0.
	 */
	private ArrayList<String> originalFileNames = new ArrayList<String>();
    
    /**
     * Lets onWindowFocusChanged load the preview just once per activity instance.
     */
    private boolean firstStart = true;
    private boolean returnToCameraActivity = false;
    private String imgFiles = null;
    /**
     * Intent extra key for a Uri array; SaveTask uses the same key when it hands the result to the
     * next screen.
     */
    public static final String INTENT_PARAM_URIS = "uris";

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData(getIntent());
		isAdsHidden();
	}

	@Override
	protected void onResume() {
		// Redraws now, and WaitTask redraws again about one second later on the UI thread.
		super.onResume();
		warpView.invalidate();
		new WaitTask().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only originalFileNames is replaced here; once a first focus gain has cleared firstStart,
		// onWindowFocusChanged does not load this new path into the view.
		initData(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Binds every control and routes each click to the WarpView, to a RateUs dialog or to a new
	 * SaveTask.
	 */
	private void initViews() {
		back = (ImageView) findViewById(R.id.processing_back);
		btnSavePhoto = (ImageView) findViewById(R.id.btnSavePhoto);
		grid = (ImageView) findViewById(R.id.grid);
		toolPull = (ImageView) findViewById(R.id.toolPull);
		toolPush = (ImageView) findViewById(R.id.toolPush);
		toolMove = (ImageView) findViewById(R.id.toolMove);
		toolEraser = (ImageView) findViewById(R.id.toolEraser);
		ivToast = (ImageView) findViewById(R.id.ivToast);
		imgLockScreen = (ImageView) findViewById(R.id.imgLockScreen);
		bar = (ProgressBar) findViewById(R.id.activity_document_touch_bar);
		
		warpView = (WarpView) findViewById(R.id.warpView);
		
		grid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				warpView.toggleGrid();
			}
		});

		toolPull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler sets exactly one tool icon to on and changes the hint image.
				warpView.setMode(WarpView.MODE_WARP_PULL);
				toolPull.setImageResource(R.drawable.tool_pull_on);
				toolPush.setImageResource(R.drawable.tool_push_off);
				toolMove.setImageResource(R.drawable.tool_move_off);
				toolEraser.setImageResource(R.drawable.tool_eraser_off);

				ivToast.setImageResource(R.drawable.tap_to_enlarge);
			}
		});

		toolPush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				warpView.setMode(WarpView.MODE_WARP_PUSH);
				toolPull.setImageResource(R.drawable.tool_pull_off);
				toolPush.setImageResource(R.drawable.tool_push_on);
				toolMove.setImageResource(R.drawable.tool_move_off);
				toolEraser.setImageResource(R.drawable.tool_eraser_off);

				ivToast.setImageResource(R.drawable.tap_to_reduce);
			}
		});

		toolMove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				warpView.setMode(WarpView.MODE_WARP_MOVE);
				toolPull.setImageResource(R.drawable.tool_pull_off);
				toolPush.setImageResource(R.drawable.tool_push_off);
				toolMove.setImageResource(R.drawable.tool_move_on);
				toolEraser.setImageResource(R.drawable.tool_eraser_off);

				ivToast.setImageResource(R.drawable.move_to_stretch);
			}
		});

		toolEraser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				warpView.setMode(WarpView.MODE_WARP_ERASER);
				toolPull.setImageResource(R.drawable.tool_pull_off);
				toolPush.setImageResource(R.drawable.tool_push_off);
				toolMove.setImageResource(R.drawable.tool_move_off);
				toolEraser.setImageResource(R.drawable.tool_eraser_on);

				ivToast.setImageResource(R.drawable.tap_to_erase_changes);
			}
		});

        btnUndo = (ImageView)findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warpView.undo();
            }
        });
        
        btnRedo = (ImageView)findViewById(R.id.btnRedo);
        btnRedo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warpView.redo();
            }
        });
		
	       imgRevert = (ImageView) this.findViewById(R.id.imgRevert);
	        imgRevert.setOnClickListener(new OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                // Revert asks first, and the view is restored only when the dialog reports
	                // true.
	                RateUs.showRevertDialog(WarpActivity.this, new RateUs.OnRevertAll()
	                {
	                    @Override
	                    public void onRevertResult(boolean result)
	                    {
	                        if (result) warpView.restore();
	                    }
	                });
	            }
	        });
		
		// The view drives these buttons: each change it reports sets undo and redo to VISIBLE or
		// INVISIBLE, so hidden buttons keep their place in the layout.
		warpView.setOnUndoRedoActiveChangesListener(new WarpView.OnUndoRedoActiveChangesListener() {
			
			@Override
			public void onActiveChange(boolean undoActive, boolean redoActive) {
				btnUndo.setVisibility(undoActive ? View.VISIBLE : View.INVISIBLE);
				btnRedo.setVisibility(redoActive ? View.VISIBLE : View.INVISIBLE);
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button and the system back key both open the same cancel dialog instead
				// of closing the screen.
				RateUs.showCancelDialog(WarpActivity.this);
			}
		});

		btnSavePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task per click, since an AsyncTask instance can be executed only once.
				new SaveTask().execute();
			}
		});
	}

	/**
	 * Chooses the source by priority: a "files" string wins over the URI array, and with neither,
	 * the path stored by an earlier URI launch is read back. For example, an intent carrying both
	 * "files" and uris adds just the string and leaves preferences unchanged.
	 */
	private void initData(Intent intent) {
		originalFileNames.clear();
		final Parcelable[] paths = intent.getParcelableArrayExtra(INTENT_PARAM_URIS);
		imgFiles = intent.getStringExtra("files");
		returnToCameraActivity = intent.getBooleanExtra("start_from_camera", false);
        if (imgFiles != null) {
            originalFileNames.add(imgFiles);                        
        } else if (paths != null) {
		    final String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    for (Parcelable path : paths) {
		    	Cursor cursor = null;
		    	Cursor unmanaged = null;
		    	try {
		    		// managedQuery may throw on some content URIs; the plain resolver query is the
		    		// fallback, and its cursor is closed after use.
		    		cursor = managedQuery((Uri) path, filePathColumn, null, null, null);
		    	}
		    	catch (Exception x) {
		    		cursor = unmanaged = getContentResolver().query((Uri) path, filePathColumn, null, null, null);
		    	}
		        if (cursor != null && cursor.moveToFirst()) {
		        	try {
			            // When the DATA column is missing, getColumnIndexOrThrow throws
			            // IllegalArgumentException and Utils.getFilePathFromURI resolves the path
			            // instead.
			            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			            originalFileNames.add(cursor.getString(column_index));
		        	}
		        	catch (IllegalArgumentException x) {
		        		String filePath = Utils.getFilePathFromURI(this, Uri.parse(path.toString()));
		        		originalFileNames.add(filePath);		        		
		        	}
		        } else {
		            // A null cursor means the URI is not a content URI, so its own path part is
		            // used as the file path, as it is when the cursor has no row.
		            originalFileNames.add(((Uri) path).getPath());
		        }
		        // Only a cursor from the plain resolver query is closed here; a managedQuery
		        // cursor is left to the activity.
		        if (unmanaged != null) unmanaged.close();
		    }
		    // Stores the first resolved path, so a later intent with neither extra can reopen the
		    // same image.
		    SharedPreferences sPrefs = getSharedPreferences("Warp", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = sPrefs.edit();
		    editor.putString("originalFileNames", originalFileNames.get(0));
		    // commit writes synchronously and returns only after the value is stored.
		    editor.commit();
		} else {
			SharedPreferences sPrefs = getSharedPreferences("Warp", Context.MODE_PRIVATE);
			originalFileNames.add(sPrefs.getString("originalFileNames", ""));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstStart) {
			createAndConfigurePreview(originalFileNames.get(0));
			firstStart = false;
		}
	}

	@Override
	public void onBackPressed() {
		RateUs.showCancelDialog(this);
	}
	
    /**
     * True when resources turn ads off; otherwise true only for the full version or when the
     * "remove_ads" setting is on. Example: show_ads true, a package name without "full" and
     * remove_ads false give false.
     */
    public boolean isAdsHidden()
    {
        boolean showAds = getResources().getBoolean(R.bool.show_ads);
        if (!showAds)
        {
            return true;
        }
        else
        {
            return isFullVersion() || SettingsHelper.getBoolean(this, "remove_ads", false);
        }
    }
    
    @Override
	protected boolean isFullVersion() {
		return getPackageName().contains("full");
	}

	/**
	 * Full display height from the deprecated Display getter, not the view's own height.
	 */
	public int getProcImageViewHeight() {
		@SuppressWarnings("deprecation")
		int height = getWindowManager().getDefaultDisplay().getHeight();
		return height;
	}

	public int getProcImageViewWidth() {
		@SuppressWarnings("deprecation")
		int width = getWindowManager().getDefaultDisplay().getWidth();
		return width;
	}
	
	/**
	 * Reads the EXIF orientation tag and converts it to degrees with Utils.exifToDegrees, keeping
	 * 0 when reading EXIF throws IOException. It then loads the file through
	 * Utils.getThumbnailFromPath at 1024 by 1024, rotates the result by those degrees and hands it
	 * to the view. Any other exception is printed and passed to ExceptionHandler, and the view
	 * gets no new bitmap.
	 */
	private void createAndConfigurePreview(String pictureSrc) {
		try {
			if (mBitmap != null && !mBitmap.isRecycled() ) {
				mBitmap.recycle();
			}
			int imageViewWidth = warpView.getWidth();
			int imageViewHeight = warpView.getHeight();
			if (imageViewWidth <= 0) {
				getProcImageViewWidth();
			}
			if (imageViewHeight <= 0) {
				getProcImageViewHeight();
			}
			
			int exifOrientation = 0;
			try {
				ExifInterface exif = new ExifInterface(pictureSrc);
				int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				exifOrientation = Utils.exifToDegrees(orient);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (exifOrientation == 90 || exifOrientation == 270) {
				mBitmap = Utils.getThumbnailFromPath(pictureSrc, 1024, 1024);
			} else {
				mBitmap = Utils.getThumbnailFromPath(pictureSrc, 1024, 1024);

			}
			
			mBitmap = Utils.rotateBitmap2(mBitmap, exifOrientation);

			warpView.setWarpBitmap(mBitmap);	
		}
		catch (Exception x) {
			x.printStackTrace();
			new ExceptionHandler(x, "CreateAndConfigurePreviewError");
		}
	}
	
	/**
	 * Shows the progress bar and overlay image while a save runs; unlockScreen hides both again.
	 */
	private void lockScreen() {
		bar.setVisibility(View.VISIBLE);
		imgLockScreen.setVisibility(View.VISIBLE);
	}
	
	private void unlockScreen() {
		bar.setVisibility(View.INVISIBLE);
		imgLockScreen.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
        // Disposal runs after super.onDestroy, and any Throwable from it is ignored so teardown is
        // not interrupted.
        super.onDestroy();

		try {
			warpView.disposeBitmaps();
		} catch (Throwable x) {
		}
	}

	/**
	 * outputPath is fixed when the task object is created on the UI thread, so onPostExecute
	 * passes on the same path that doInBackground wrote.
	 */
	public class SaveTask extends AsyncTask<Void, Integer, Void> {
		String outputPath = Utils.getFullFileName(self(), 
				WarpActivity.this.getApplicationContext().getString(R.string.photoFolder), "jpg");
		/**
		 * Becomes true only after the JPEG stream is closed; a failure at any earlier step leaves
		 * it false and onPostExecute shows the failure toast.
		 */
		boolean saved = false;
		
		protected void onPreExecute() {
			WarpActivity.this.lockScreen();
		}

		/**
		 * Runs off the UI thread. The source is loaded and rotated the same way as in
		 * createAndConfigurePreview, the view redraws its warp onto that copy, and the view's warp
		 * bitmap is written as a JPEG at quality 100.
		 */
		protected Void doInBackground(Void... unused) {
			String originalFileName = WarpActivity.this.originalFileNames.get(0);
			try {
				
				OutputStream fOut;
				BitmapFactory.decodeFile(originalFileName);
				Bitmap replacement;
				
				int exifOrientation = 0;
				try {
					ExifInterface exif = new ExifInterface(originalFileName);
					int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					exifOrientation = Utils.exifToDegrees(orient);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (exifOrientation == 90 || exifOrientation == 270) {
					replacement = Utils.getThumbnailFromPath(originalFileName, 1024, 1024);
				} else {
					replacement = Utils.getThumbnailFromPath(originalFileName, 1024, 1024);

				}		
				
				replacement = Utils.rotateBitmap2(replacement, exifOrientation);
				
				// apply the warp to the reloaded image before writing it out
				warpView.recalcAndDraw(replacement);
				
				// The stream is closed in finally, so it is released even when compress or flush
				// throws; the IOException still reaches the outer catch.
				fOut = new FileOutputStream(outputPath);
				try {
					warpView.getWarpBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				saved = true;
				// View bitmaps are disposed only after the file is written, and the reloaded copy
				// is recycled after that.
				warpView.disposeBitmaps();
				
				if (replacement != null && !replacement.isRecycled()) {
					replacement.recycle();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * If writing failed, the editor stays open and says so. Otherwise the next screen gets the
		 * path, both as a URI array and as the "files" string.
		 */
		protected void onPostExecute(Void unused) {
			WarpActivity.this.unlockScreen();
			if (!saved) {
				Toast.makeText(self(), R.string.save_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(self(), ChooseProcessingActivity.class);
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			imageUris.add(Uri.parse(outputPath));
			intent.putExtra(INTENT_PARAM_URIS, imageUris.toArray(new Uri[] { }));
			intent.putExtra("files", outputPath);
			// Along with the path, the next screen gets the "start_warp_activity" flag set to
			// true.
			intent.putExtra("start_warp_activity", true);
			WarpActivity.this.startActivity(intent);
			WarpActivity.this.finish();
		}

		@Override
		protected void onCancelled() {
			// Cancelling also hides the lock overlay and progress bar, which onPostExecute would
			// otherwise have hidden.
			WarpActivity.this.unlockScreen();
			super.onCancelled();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionUtils receives whether the request code is 100, the grant results, and two
		// actions. One starts the camera and turns any Throwable from it into the camera_failed
		// toast; the other shows a fixed denial toast.
		PermissionUtils.onRequestPermissionsResult(
				requestCode == 100,
				grantResults,
				new Runnable() {
					@Override
					public void run() {
						try {
							AndroidCamera.startCamera(WarpActivity.this);
						} catch (Throwable x) {
							Toast.makeText(WarpActivity.this, R.string.camera_failed, Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WarpActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Passes null to ChooseProcessingActivity.setSavedEffects, then restarts this activity with
	 * the camera's image file as "files" and start_from_camera true, and finishes this instance.
	 */
	protected void startProcessingActivity() {
		Intent intent = new Intent(
				getApplicationContext(), WarpActivity.class);
		ChooseProcessingActivity.setSavedEffects(this, null);
		intent.putExtra("files", AndroidCamera.getImageFileName(this));
		intent.putExtra("start_from_camera", true);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 200 opens the captured photo; every other result goes
		// to the superclass.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			startProcessingActivity();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private Context self() {
		return this;
	}
	
	/**
	 * Sleeps one second off the UI thread, then invalidates the view on the UI thread if it is
	 * still bound.
	 */
	public class WaitTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (warpView != null)
				warpView.invalidate();
		}
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.activity_warp;
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_warp;
	}

	@Override
	protected int getRootLayout() {
		return R.layout.activity_warp;
	}

}
