/*
 * Lists and copies files from the LogicWiFi board's SD card through the library's singleton
 * callbacks. onResume makes this screen the receiver of the library's replies, checks that the
 * board is connected and has a card, and asks for the file list. The list reply fills the adapter,
 * a tap asks for a copy, and download-state replies show progress until a final state clears the
 * downloading flag. Only the list and download callbacks act; the rest are empty.
 */
package com.renberio.symago;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.utils.ToastUtils;

/**
 * Lists the LogicWiFi board's SD-card photos (extra "photTag" true) or videos, and copies a tapped
 * one into the SD album folder, showing its progress.
 */
public class NewLibSdCardActivity extends BaseActivity implements LogicWiFi.LogicWiFiInterface {
	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	private boolean photTag;
	private TextView stateText;
	private ArrayAdapter<String> adapter;
	/** One download runs at a time. */
	private boolean downloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlib_sdcard);
		// A missing extra defaults to true, so the screen then lists photos.
		photTag = getIntent().getBooleanExtra("photTag", true);
		((TextView) findViewById(R.id.sd_title)).setText(photTag ? "SD card photos" : "SD card videos");
		stateText = (TextView) findViewById(R.id.sd_state);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.sd_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the flag is set; it is cleared only in
				// CallbackSdCarDlState once a final state arrives.
				if (!downloading) {
					downloading = true;
					String name = adapter.getItem(position);
					// The target is the album folder plus the card's file name, so the phone copy
					// keeps the name shown in the list.
					mLogicWiFi.DownloadSdCarFile(name, (photTag ? FileManageSys.get_sdsnapshot_path() : FileManageSys.get_sdrecord_path()) + name);
				}
			}
		});
		findViewById(R.id.sd_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, as FilesActivity takes the replies while it is in front.
		mLogicWiFi.Interface = this;
		// The list is requested only when the board reports 1 and a card is present; otherwise a
		// toast is shown and the list keeps what it showed before.
		if (mLogicWiFi.IsConnect() != 1) {
			ToastUtils.showToast(this, "please connect wifi of the plane");
		} else if (!mLogicWiFi.SdOnLine()) {
			ToastUtils.showToast(this, "please insert sdcard !");
		} else {
			// 0 asks for the photo list, 1 for the video list.
			mLogicWiFi.GetSdCarFileList(photTag ? 0 : 1);
		}
	}

	@Override
	public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {
		// Cleared first, so the reply that each resume triggers replaces the list instead of
		// adding duplicate names.
		adapter.clear();
		adapter.addAll(FileNodeArray.FileName);
		if (FileNodeArray.FileName.length == 0) {
			ToastUtils.showToast(this, "there is no file !");
		}
	}

	@Override
	public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {
		// State 0 is a progress report and leaves the flag set; any other state ends the download,
		// 1 meaning success and anything else failure.
		if (ScdlStatus.State == 0) {
			stateText.setText(ScdlStatus.FileName + "  " + ScdlStatus.Percent + "%");
			return;
		}
		stateText.setText("");
		ToastUtils.showToast(this, ScdlStatus.FileName + (ScdlStatus.State == 1 ? " downloaded" : " download failed"));
		downloading = false;
	}

	@Override
	public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {
	}

	@Override
	public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
	}

	@Override
	public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo bInFo) {
	}

	@Override
	public void CallbackConnectState(int status) {
	}

	@Override
	public void CallbackParameters(LogicWiFi.lgRecvInFo[] RecvInFoArray) {
	}

	@Override
	public void CallbackStream(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
	}

	@Override
	public void CallbackCapturePhoto(String path) {
	}

	@Override
	public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo InFo, byte[] Data) {
	}

	@Override
	public void CallbackRecYuv(byte[] Data, int w, int h) {
	}

	@Override
	public void CallbackUpgrade(int Percent, int statie) {
	}
}
