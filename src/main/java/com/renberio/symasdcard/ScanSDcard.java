/*
 * Shows the drone's SD-card files in a grid and copies one at a time to the phone. onCreate builds
 * the file list once from the stored scan result; the adapter reads that list and the loading
 * field to draw each cell. download marks the file as loading, starts DownloadThread with this
 * screen's handler, and starts a watcher thread that joins it. The handler, on the main thread,
 * takes the thread's and the watcher's messages, clears loading on an end, and redraws the grid
 * after every message.
 */
package com.renberio.symasdcard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberio.bean.ScanImage;
import com.renberio.symago.BaseActivity;
import com.renberio.symago.MyApplication;
import com.renberio.symago.R;
import com.renberio.symanetwork.DownloadThread;

import java.util.ArrayList;
import java.util.List;

/**
 * The drone's SD card (camera board): the photos (extra scan_photo true) or the videos that
 * LookSdStatus left in MyApplication.minfoPhoto / minfoVideo, with their pictures fetched from the
 * camera. A tap copies one file into the phone's SD album with DownloadThread, one at a time.
 */
public class ScanSDcard extends BaseActivity {

	/**
	 * Message code the watcher thread posts to the same handler that receives DownloadThread's
	 * messages.
	 */
	private static final int NO_ANSWER = 100;
	private List<ScanImage> files = new ArrayList<ScanImage>();
	private SdAdapter adapter;
	/** The file being copied; null when none is. */
	private ScanImage loading;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Nothing to change here: the redraw below shows the new percentage from the file's
			// load progress.
			case DownloadThread.REFRESH_DOWNLOAD:
				break;
			case DownloadThread.THREAD_FINISHED:
				// arg1 0 means success; clearing loading lets the next tap start a download.
				loading = null;
				Toast.makeText(ScanSDcard.this, msg.arg1 == 0 ? "Download finished" : "Download failed",
						Toast.LENGTH_SHORT).show();
				break;
			case NO_ANSWER:
				loading = null;
				Toast.makeText(ScanSDcard.this, "The drone does not answer", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message, so each progress tick redraws the state text of the loading
			// cell.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scansdcard);
		boolean scanPhoto = getIntent().getBooleanExtra("scan_photo", true);
		// With no stored scan result the list stays empty. Video items take the cover's card path
		// as their photo path, so the grid shows the cover.
		if (scanPhoto && MyApplication.minfoPhoto != null && MyApplication.minfoPhoto.list != null) {
			for (SdPhotoInfo.Photo p : MyApplication.minfoPhoto.list)
				files.add(new ScanImage(p.name, p.path, null));
		} else if (!scanPhoto && MyApplication.minfoVideo != null && MyApplication.minfoVideo.list != null) {
			for (SdVideoInfo.Video v : MyApplication.minfoVideo.list)
				files.add(new ScanImage(v.name, v.thumb, v.path));
		}
		((ImageView) findViewById(R.id.sd_icon)).setImageResource(scanPhoto ? R.drawable.photoicon : R.drawable.recordicon);
		((Button) findViewById(R.id.sd_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			}
		});
		GridView grid = (GridView) findViewById(R.id.sd_grid);
		adapter = new SdAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				download(files.get(position));
			}
		});
	}

	private void download(final ScanImage file) {
		// A tap while a copy runs only shows a toast; the running copy is not touched.
		if (loading != null) {
			Toast.makeText(this, "Please wait, a download is running", Toast.LENGTH_SHORT).show();
			return;
		}
		loading = file;
		// Reset so that a failure left from an earlier attempt does not stop the watcher's check
		// below.
		file.setLoadmode(0);
		file.setLoadProgress(0);
		adapter.notifyDataSetChanged();
		final DownloadThread thread = new DownloadThread(file, handler);
		thread.start();
		// DownloadThread reports nothing when the camera cannot be reached or the transfer breaks
		// off: no failure reported and not every byte read then means no answer.
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits on its own thread, so the main thread is not blocked during the copy.
					thread.join();
				} catch (InterruptedException e) {
					return;
				}
				// Reports only when DownloadThread has not already marked a failure (1) and the
				// percent is below 1. E.g. a transfer that stops halfway leaves percent 0.5 and
				// mode 0, so the file is marked failed and NO_ANSWER is posted.
				if (file.getLoadmode() != 1 && !(thread.getPercent() >= 1)) {
					file.setLoadmode(1);
					handler.sendEmptyMessage(NO_ANSWER);
				}
			}
		}.start();
	}

	private class SdAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public ScanImage getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout item = (LinearLayout) convertView;
			// A cell is built only when there is no recycled one; later code reads child 0 as the
			// picture and child 1 as the text.
			if (item == null) {
				item = new LinearLayout(ScanSDcard.this);
				item.setOrientation(LinearLayout.VERTICAL);
				ImageView image = new ImageView(ScanSDcard.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDisplayMetrics().heightPixels / 5));
				TextView text = new TextView(ScanSDcard.this);
				text.setTextColor(0xffffffff);
				item.addView(text);
			}
			ScanImage file = files.get(position);
			// Compared by identity with loading: the running file shows its percent, others show
			// mode 3 as downloaded, 1 as failed, and anything else as nothing.
			String state = file == loading ? "  " + file.getLoadProgress() + "%"
					: file.getLoadmode() == 3 ? "  downloaded" : file.getLoadmode() == 1 ? "  failed" : "";
			((TextView) item.getChildAt(1)).setText(file.getFileName() + state);
			// The picture is fetched once per file shown, not on every progress refresh.
			String url = "http://" + System.getProperty("camera.host", "192.168.1.1") + "/get_record.cgi?path="
					+ file.getPhotoPath() + "&user=admin&pwd=";
			// The tag holds the URL last loaded into this cell, so a recycled cell that now shows
			// another file loads the new picture, while a redraw of the same file does not.
			if (!url.equals(item.getTag())) {
				item.setTag(url);
				ImageLoader.getInstance().displayImage(url, (ImageView) item.getChildAt(0), MyApplication.defaultOptions);
			}
			return item;
		}
	}
}
