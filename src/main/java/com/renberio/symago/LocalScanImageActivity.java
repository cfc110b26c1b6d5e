/*
 * Shows a grid of locally stored snapshot photos or recorded videos, chosen by the "isPhoto"
 * intent extra, and lets the user open, select and delete them. onCreate loads the paths from
 * FileManageSys into a FilesAdapter, and the listeners then work in two modes toggled by the
 * select button: in normal mode a tap opens a viewer or player, while in select mode taps collect
 * paths in selectFiles and mirror them into the adapter. Delete asks for confirmation and then
 * removes the selected files from the adapter and from disk. Layout sizes scale from the screen
 * size held in MainActivity.
 */
package com.renberio.symago;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renberio.adapter.FilesAdapter;
import com.renberio.adapter.LocalScanAdapter;
import com.renberio.bean.ScanImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalScanImageActivity extends BaseActivity {

	private Button fileback, delete, select;
	private ImageView photoicon;
	private GridView grid;
	public static String viding;
	FilesAdapter mFilesAdapter;

	/**
	 * Read from MainActivity's static width and height when the activity object is built, so those
	 * must already be set; every size in initLayout scales from these two values.
	 */
	private int X = MainActivity.width, Y = MainActivity.height;
	private boolean isSelect = false;
	private List<ScanImage> photolist = new ArrayList<ScanImage>();
	private List<String> videolist = new ArrayList<String>();
	private List<String> videolisttrue = new ArrayList<String>();
	private List<String> count = new ArrayList<String>();
	String path = "";
	Intent intent = new Intent();
	private List<String> filesPath;
	private List<String> selectFiles;
	private boolean isLocalPhoto = false;
	private ScanImage loadimg;
	private LocalScanAdapter saImageItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filesphoto);
		fileback = (Button) findViewById(R.id.back);
		delete = (Button) findViewById(R.id.delete);
		select = (Button) findViewById(R.id.select);
		photoicon = (ImageView) findViewById(R.id.photoicon);
		grid = (GridView) findViewById(R.id.photo_files_grid_view);

		// Must run after the findViewById calls because it sets layout params on those views; the
		// icon it sets is replaced just below according to the mode.
		initLayout();

		selectFiles = new ArrayList<String>();
		// Defaults to true, so an intent without the extra shows photos.
		isLocalPhoto = this.getIntent().getBooleanExtra("isPhoto", true);
		if (isLocalPhoto) {
			photoicon.setBackgroundResource(R.drawable.photoicon);
			filesPath = FileManageSys
					.getPhone_Photos(FileManageSys.get_snapshot_path());
		} else {
			photoicon.setBackgroundResource(R.drawable.recordicon);
			filesPath = FileManageSys
					.getPhone_Videos(FileManageSys.get_record_path());
		}

		fileback.setOnClickListener(new BackListener());
		delete.setOnClickListener(new DeleteListener());
		select.setOnClickListener(new SelectListener());
		mFilesAdapter = new FilesAdapter(LocalScanImageActivity.this,
				filesPath);
		grid.setAdapter(mFilesAdapter);

		// The toast only informs; the empty adapter stays attached and the grid is simply blank.
		if (filesPath.size() == 0) {
			if (isLocalPhoto)
				Toast.makeText(LocalScanImageActivity.this, "No Photo",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(LocalScanImageActivity.this, "No Video",
						Toast.LENGTH_SHORT).show();
		}

		grid.setOnItemClickListener(new MyItemClick());
	}

	// Sizes and positions the header icon, buttons and grid relative to the screen size
	private void initLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example with X=1920, Y=1080: left margin 124, top 118; width uses integer Y/10=108,
		// times 1.4 gives 151, and height is 108.
		params.setMargins((int) (X * 0.065), (int) (Y * 0.11), 0, 0);

		params.width = (int) (Y / 10 * 1.4);
		params.height = Y / 10;

		photoicon.setBackgroundResource(R.drawable.recordicon);
		photoicon.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Buttons are right-aligned to 93.5% of the width and are 7% of Y tall, with back 1.626
		// times as wide as tall; for X=1920, Y=1080 that is 75 tall, 122 wide, left margin
		// 1795.2-122.9=1672.
		params1.setMargins(
				(int) (X * 0.935 - Y * 0.07 * 1.626),
				(int) (Y * 0.13), 0, 0);

		params1.width = (int) (Y * 0.07 * 1.626);
		params1.height = (int) (Y * 0.07);

		fileback.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Delete sits left of back with a gap of one button height and is 2.3287 times as wide as
		// tall; for Y=1080 the margin is 1672.3-75.6-176.1, giving 1420.
		params2.setMargins(
				(int) (X * 0.935 - Y * 0.07 * 1.626 - Y * 0.07 - Y * 0.07 * 2.3287),
				(int) (Y * 0.13), 0, 0);

		params2.width = (int) (Y * 0.07 * 2.3287);
		params2.height = (int) (Y * 0.07);

		delete.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Select repeats the same gap and width one step further left; for the same screen
		// 1420.6-75.6-176.1 gives a margin of 1168.
		params3.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626 - Y * 0.07
				- Y * 0.07 * 2.3287 - Y * 0.07 - Y * 0.07 * 2.3287),
				(int) (Y * 0.13), 0, 0);

		params3.width = (int) (Y * 0.07 * 2.3287);
		params3.height = (int) (Y * 0.07);

		select.setLayoutParams(params3);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The grid takes 65% of the height and the full width less 6.5% on each side; its top sits
		// 1.5 button heights below the button row's top, 253 for Y=1080.
		params4.height = (int) (Y * 0.65);
		params4.width = (int) (X - X * 0.065 * 2.0);
		params4.setMargins((int) (X * 0.065), (int) (Y * 0.13 + Y * 0.07 * 1.5),
				0, 0);

		// Spacing is 2% of the height, 21 pixels for Y=1080.
		grid.setHorizontalSpacing((int) (Y * 0.6 / 30));
		grid.setVerticalSpacing((int) (Y * 0.6 / 30));

		grid.setLayoutParams(params4);

	}

	class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			finish();
			// Called after finish so the closing slide animation replaces the default transition.
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
		}

	}

	class SelectListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Entering select mode only changes the button look; leaving it clears both
			// selectFiles and the adapter's marks so no highlight carries over.
			isSelect = !isSelect;
			if (isSelect)
				select.setBackgroundResource(R.drawable.selectpress);
			else {
				select.setAlpha(1.0f);
				selectFiles.clear();
				mFilesAdapter.setAllDelete();
				select.setBackgroundResource(R.drawable.selectoff);
				delete.setBackgroundResource(R.drawable.deleteoff);
			}
		}

	}

	class DeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			
			  // Outside select mode the button does nothing.
			  if (isSelect) { delete.setBackgroundResource(R.drawable.delete_bg);
			  
			  if (selectFiles.isEmpty())
			  
			  { if (isLocalPhoto) Toast.makeText(LocalScanImageActivity.this,
			  "Select Photo", Toast.LENGTH_SHORT).show(); else
			  Toast.makeText(LocalScanImageActivity.this, "Select Video",
			  Toast.LENGTH_SHORT).show(); }
			  
			  else {
			  
			  // Both helper methods return the same builder, so the one built by the second call
			  // carries both buttons when created and shown.
			  AlertDialog.Builder builder = new
			  AlertDialog.Builder(LocalScanImageActivity.this).setTitle("Tips");
			  
			  setPositiveButton(builder); setNegativeButton(builder).create().show();
			  
			  }
			 
			}
		}
		

	}

	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder) {

		return builder.setPositiveButton("delete",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The adapter drops the selected entries before the files themselves are
						// deleted.
						mFilesAdapter.delFile(selectFiles);// 刷新adapter
						for (int i = 0; i < selectFiles.size(); i++) {
							// A video's thumbnail shares its name with a .jpg extension
							if (selectFiles.get(i).endsWith(".mp4")) {
								// Example: "/rec/a.mp4" becomes "/rec/a.jpg", which is removed
								// first when it exists.
								String thulm = selectFiles.get(i).replace(
										".mp4", ".jpg");
								File file1 = new File(thulm);
								if (file1.exists())
									file1.delete();
							}
							
							File file = new File(selectFiles.get(i));
							// A path that no longer exists is skipped; the delete result is not
							// checked.
							if (file.exists())
								file.delete();
						}
						// After deleting, select mode ends and both buttons return to their off
						// look.
						selectFiles.clear();
						if (isSelect) {
							isSelect = false;
							select.setAlpha(1.0f);
						}
						select.setBackgroundResource(R.drawable.selectoff);
						delete.setBackgroundResource(R.drawable.deleteoff);
					}
				});
	}

	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {
		return builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	private class MyItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			path = mFilesAdapter.getItem(position);
			for (int i = 0; i < selectFiles.size(); i++) {
				
			}
			// In normal mode photos open in ImagesPagerActivity with their grid position and path,
			// and videos open in PlayerActivity with just the path.
			if (isSelect == false) {
				if (isLocalPhoto) {
					intent.setClass(LocalScanImageActivity.this,
							ImagesPagerActivity.class);
					intent.putExtra("image_index", position);
					intent.putExtra("filename", path);
					intent.putExtra("modechose", false);
				} else {
					intent.setClass(LocalScanImageActivity.this,
							PlayerActivity.class);
					intent.putExtra("video path", path);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_down,
						R.anim.slide_out_top);
			} else {
				// A second tap on a selected item unselects it; selectFiles and the adapter are
				// changed together so they stay in step.
				if (selectFiles.contains(path)) {
					selectFiles.remove(path);
					mFilesAdapter.deleteFile(path);

				} else {
					mFilesAdapter.addFile(path);
					selectFiles.add(path);
				}
			}
		}

	}

	/**
	 * Asks the media scanner to rescan one file; the completion callback does nothing.
	 */
	private void updateGallery(String filename) {
		MediaScannerConnection.scanFile(this, new String[] { filename }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	/**
	 * Lists the directory named by path in the background, creating it if missing, and sorts it
	 * newest first. It collects video paths and decodes jpg and png images into ScanImage objects.
	 * In photo mode each decoded image is published; in video mode only the image whose name
	 * matches a video is published. The result is true when anything was published.
	 */
	class AsyncLoadedVideo extends AsyncTask<Object, ScanImage, Boolean> {

		protected Boolean doInBackground(Object... params) {
			boolean result = false;
			
			
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			
			// Newest files first
			Arrays.sort(files, new Comparator<File>() {

				@Override
				public int compare(File f1, File f2) {
					// Returns only the sign of the long difference, so large timestamp gaps cannot
					// overflow an int; a positive diff puts f2 first, giving newest first.
					long diff = f2.lastModified() - f1.lastModified();
					if (diff > 0)
						return 1;
					else if (diff == 0)
						return 0;
					else
						return -1;
				}

			});

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String filename = files[i].getName();
					if (filename.endsWith(".mov") || filename.endsWith(".mp4")
							|| filename.endsWith(".avi")) {

						String filePath = files[i].getAbsolutePath();
						
						videolist.add(filePath);

						
					} else if (filename.endsWith(".jpg")
							|| filename.endsWith(".png")) {

						String filePath = files[i].getAbsolutePath();

						BitmapFactory.Options op = new BitmapFactory.Options();
						// Decodes at half width and height, a quarter of the pixels; files that
						// fail to decode return null and are skipped.
						op.inSampleSize = 2;
 						Bitmap bmp = BitmapFactory.decodeFile(filePath,
								op);
						if (bmp != null) {
							ScanImage loadImage = new ScanImage(filePath, bmp);
							photolist.add(loadImage);

							if (isLocalPhoto) {
								publishProgress(loadImage);
								result = true;
							}
						}
					}
				}
			}

			// Only videos that have a matching thumbnail image are shown
			if (isLocalPhoto == false) {
				for (String itemv : videolist) {
					
					// Drops the four-character extension, so "/rec/a.mp4" and "/rec/a.jpg" both
					// become "/rec/a" and match.
					String itemvname = itemv.substring(0,
							itemv.length() - 4);
					
					for (ScanImage itemp : photolist) {
						
						String itempname = itemp.getFileName().substring(
								0, itemp.getFileName().length() - 4);
						

						if (itemvname.equals(itempname)) {
							
							videolisttrue.add(itemv);
							publishProgress(itemp);
							result = true;
							// Each video publishes at most one thumbnail, the first match in
							// newest-first order.
							break;
						}

					}

				}
			}
			return result;
			
			
		}

		public void onProgressUpdate(ScanImage... value) {
			
			for (ScanImage loadp : value)
				saImageItems.addPhoto(loadp);
		}

		protected void onPostExecute(Boolean result) {
			// False means nothing was published, so the user is told the list is empty.
			if (result == false) {
				if (isLocalPhoto)
					Toast.makeText(LocalScanImageActivity.this, "No Photo",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(LocalScanImageActivity.this, "No Video",
							Toast.LENGTH_SHORT).show();

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same closing animation as the back button.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);

	}

}
