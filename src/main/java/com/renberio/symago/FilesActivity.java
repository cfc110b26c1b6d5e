/*
 * Shows how many photos and videos are stored and opens a browser for one kind when its tile is
 * tapped. The static weathersdcard flag chooses the source. When it is false, counts come from the
 * phone's snapshot and record folders and taps open LocalScanImageActivity. When it is true and
 * mWifiID is 3, a LookSdStatus thread started in onResume reports the card state to the handler,
 * which stores it in sdflag, and the click listeners check it before opening ScanSDcard. When
 * mWifiID is 1, the activity registers as LogicWiFi's listener, requests the card summary and
 * shows the counts from CallbackSdCarBasicInFo.
 */
package com.renberio.symago;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.utils.ToastUtils;
import com.renberio.symanetwork.LookSdStatus;
import com.renberio.symasdcard.ScanSDcard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class FilesActivity extends BaseActivity implements LogicWiFi.LogicWiFiInterface{
	private static final int WAIT = 0;
	private Button backButton;
	/**
	 * Screen size read from MainActivity when the activity is constructed; every position and size
	 * below is a fraction of these.
	 */
	private int X = MainActivity.width, Y = MainActivity.height;
	private RelativeLayout layout;
	private ImageView photoImage;
	private ImageView videoImage;
	private String picpath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	private TextView textphoto;
	private TextView textvideo;
	/**
	 * Chooses between phone storage and the aircraft's card; read in onResume and in both click
	 * listeners.
	 */
	public static boolean weathersdcard = false;
	Integer photoCount;
	Integer videoCount;
	/**
	 * One Intent is reused for every launch, so extras set by an earlier tap stay on it.
	 */
	Intent intent = new Intent();
	private List<String> photolist = new ArrayList<String>();
	private List<String> videolist = new ArrayList<String>();
	private LookSdStatus sdthread ;
  	/**
  	 * Last card state from the handler (1 to 5), or WAIT while a request is pending.
  	 */
  	private int sdflag ;
   	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	public final static String ISLOCALPHOTO = "isPhoto";
	private boolean isSupport = false ;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1 : 
			{
				sdflag = 1 ; 
				Toast.makeText(FilesActivity.this, "please connect wifi of the plane", Toast.LENGTH_SHORT).show();
			}
			break;
			case 2 : 
			{
				sdflag = 2 ;
				textphoto.setText("0");
				textvideo.setText("0");
				Toast.makeText(FilesActivity.this, "there is no file !", Toast.LENGTH_SHORT).show();
			}
			break;
			case 3 :
			{
				sdflag = 3 ;
				Toast.makeText(FilesActivity.this, "Network request error !", Toast.LENGTH_SHORT).show();
			}
			break;
			case 4 :
			{
				sdflag = 4 ;
				// Code 4 carries a Bundle with the counts under "photo" and "record".
				Bundle bundle = (Bundle)msg.obj ;
				int photosize = bundle.getInt("photo");
				int recordsize = bundle.getInt("record");
				textphoto.setText(""+photosize);
				textvideo.setText(""+recordsize);
			}
			break;
			case 5 : 
			{
				sdflag = 5 ;
				Toast.makeText(FilesActivity.this, "please insert sdcard !", Toast.LENGTH_SHORT).show();
			}
			break;
			default : break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);
		layout.setBackgroundResource(R.drawable.filesbg);
		setContentView(layout);
		EventBus.getDefault().register(this);
		// Starts in WAIT so a tap before the first status arrives shows the wait message.
		sdflag = WAIT ;
		photoImage = new ImageView(this);
		RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// For a height of 1080, each tile is 287 high and 391 wide with a top margin of 396, so
		// the tiles sit centred vertically (396 above, 397 below). The photo tile ends near 45% of
		// the width and the video tile starts at 55%, leaving a gap around the centre.
		photoParams.setMargins((int) (X * 0.45 - Y * 0.266 * 1.326),
				(int) (Y * 0.734 / 2.0), 0, 0);
		photoParams.width = (int) (Y * 0.266 * 1.3626);
		photoParams.height = (int) (Y * 0.266);
		photoImage.setLayoutParams(photoParams);

		videoImage = new ImageView(this);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoParams.setMargins((int) (X * 0.55), (int) (Y * 0.734 / 2.0), 0, 0);
		videoParams.width = (int) (Y * 0.266 * 1.3626);
		videoParams.height = (int) (Y * 0.266);
		videoImage.setLayoutParams(videoParams);

		photoImage.setBackgroundResource(R.drawable.filesphoto_bg);
		videoImage.setBackgroundResource(R.drawable.filesrecord_bg);

		textphoto = new TextView(this);
		RelativeLayout.LayoutParams photoTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Count labels start 54% of the way down their tile; the text size is 16% of the tile
		// height and each label is twice that wide.
		photoTextParams.setMargins(
				(int) (X * 0.45 - Y * 0.266 * 1.326 * 0.322),
				(int) (Y * 0.734 / 2.0 + Y * 0.266 * 0.54), 0, 0);
		photoTextParams.width = (int) (Y * 0.266 * 0.16 * 2.0);
		textphoto.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.266 * 0.16));
		textphoto.setGravity(Gravity.CENTER);
		textphoto.setTextColor(getResources().getColor(R.color.white));
		textphoto.setLayoutParams(photoTextParams);

		textvideo = new TextView(this);
		RelativeLayout.LayoutParams videoTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		videoTextParams.setMargins(
				(int) (X * 0.55 + Y * 0.266 * 1.326 * 0.678),
				(int) (Y * 0.734 / 2.0 + Y * 0.266 * 0.54), 0, 0);
		videoTextParams.width = (int) (Y * 0.266 * 0.16 * 2.0);
		textvideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Y * 0.266 * 0.16));
		textvideo.setGravity(Gravity.CENTER);
		textvideo.setTextColor(getResources().getColor(R.color.white));
		textvideo.setLayoutParams(videoTextParams);

		backButton = new Button(this);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The back button's right edge sits at 93.5% of the width, and its width is 1.626 times
		// its 0.07·Y height.
		backParams.setMargins((int) (X * 0.935 - Y * 0.07 * 1.626),
				(int) (Y * 0.13), 0, 0);
		backParams.width = (int) (Y * 0.07 * 1.626);
		backParams.height = (int) (Y * 0.07);
		backButton.setBackgroundResource(R.drawable.fileback_bg);
		backButton.setLayoutParams(backParams);

		layout.addView(photoImage);
		layout.addView(videoImage);
		layout.addView(textphoto);
		layout.addView(textvideo);
		layout.addView(backButton);

		photoImage.setOnClickListener(new PhotoListener());
		videoImage.setOnClickListener(new VideoListener());
		backButton.setOnClickListener(new BackListener());
		}

	class BackListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			FilesActivity.this.finish();
			overridePendingTransition(R.anim.slide_in_up,
					R.anim.slide_out_down);
		}}
	/**
	 * Differs from PhotoListener only in the flag passed on and in also opening the card browser
	 * when sdflag is -1.
	 */
	class VideoListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			if (!weathersdcard) {// no sd card
				nextLocalPage(false);
			}else{
				if (WelcomeActivity.mWifiID == 3) {
					if(4 == sdflag || -1 == sdflag){
						nextPage(false);
						// Reset so the next tap waits for a fresh status; onResume starts a new
						// LookSdStatus when the screen comes back.
						sdflag = WAIT ;
					}else if(sdflag == WAIT){
						ToastUtils.showToast(FilesActivity.this,
								"please wait a moment ,requesting network...");
					}else if(1 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"please connect Syma Drone.");
					}else if(2 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"there is no file!.");
					}else if(3 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"network error !");
					}else if(5 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"please inser SD card !");
					}
				}else if (WelcomeActivity.mWifiID == 1) {
					intent.putExtra("photTag", false);
					intent.setClass(FilesActivity.this, NewLibSdCardActivity.class);
					FilesActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_down,
							R.anim.slide_out_top);
				}
			}
			
		}
	}
	class PhotoListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			if (!weathersdcard) {// no sd card
				nextLocalPage(true);
			}else{
				if (WelcomeActivity.mWifiID == 3) {
					if(4 == sdflag){
						nextPage(true);
						sdflag = WAIT ;
					}else if(sdflag == WAIT){
						ToastUtils.showToast(FilesActivity.this,
								"please wait a moment ,requesting network...");
					}else if(1 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"please connect Syma Drone.");
					}else if(2 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"there is no file!.");
					}else if(3 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"network error !");
					}else if(5 == sdflag){
						ToastUtils.showToast(FilesActivity.this,
								"please inser SD card !");
					}
				}else if (WelcomeActivity.mWifiID == 1) {
					intent.putExtra("photTag", true);
					intent.setClass(FilesActivity.this, NewLibSdCardActivity.class);
					FilesActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.slide_in_down,
							R.anim.slide_out_top);
				}
			}
			
		}
	}
	/**
	 * Counts videos in the record folder that have an image with the same name, so clip1.mp4 with
	 * clip1.jpg counts once. Both paths lose their last four characters, the extension with its
	 * dot, before they are compared. The count is worked out on a background thread and then
	 * published.
	 */
	class VideoTextTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... arg0) {
			videoCount = 0;
			File file = new File(videopath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String filename = files[i].getName();
						if (filename.endsWith(".mov")
								|| filename.endsWith(".mp4")
								|| filename.endsWith(".avi")) {
							String filePath = files[i].getAbsolutePath();
							videolist.add(filePath);
						}
						if (filename.endsWith(".jpg")
								|| filename.endsWith(".png")) {
							String filePath = files[i].getAbsolutePath();
							photolist.add(filePath);
						}
					}
				}
				for (String itemv : videolist) {
					String itemvname = itemv.substring(0, itemv.length() - 4);
					for (String itemp : photolist) {
						String itempname = itemp.substring(0, itemp.length() - 4);
						if (itemvname.equals(itempname)) {
							videoCount++;
							break;
						}
					}
				}
			}
			publishProgress(videoCount);
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			textvideo.setText("" + videoCount);
			// The lists are cleared on the UI thread after publishing, so a repeated run starts
			// empty.
			videolist.clear();
			photolist.clear();
		}
	}
/**
 * Counts .jpg and .png files directly in the snapshot folder, creating the folder first if absent,
 * and shows the total in the photo label.
 */
class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			photoCount = 0;
			File file = new File(picpath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String filename = files[i].getName();
						if (filename.endsWith(".jpg")
								|| filename.endsWith(".png")) {
							photoCount++;
						}
					}
				}
			}
			publishProgress(photoCount);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			textphoto.setText("" + photoCount);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets go of LogicWiFi's replies, which onResume took, unless a later screen has them now.
		if (mLogicWiFi.Interface == this) mLogicWiFi.Interface = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (!weathersdcard) {// no sd card
			// Counts come from the FileManageSys helpers each time the screen resumes, so files
			// added or deleted elsewhere show on return.
			int videoSize = FileManageSys.getPhone_Videos(videopath).size();
			int photoSize = FileManageSys.getPhone_Photos(picpath).size();
			Log.e("File","videoSize "+videoSize+"  photoSize "+photoSize);
			textvideo.setText(" " + videoSize);
	        textphoto.setText(" " + photoSize);
		}else{
			if (WelcomeActivity.mWifiID == 3) {
				sdthread = new LookSdStatus(handler , this);
		 		sdthread.start();
			}else if (WelcomeActivity.mWifiID == 1) {
				// Registered before checking the connection so card replies arrive here.
				mLogicWiFi.Interface = this ;
				// Card requests are sent only when connected, and with protocol 3 only if this
				// phone holds control privilege; lower protocols need no privilege.
				if(mLogicWiFi.IsConnect() == 1 && ((mLogicWiFi.Protocol() == 3 &&mLogicWiFi.IsCtrlPrivilege()) || mLogicWiFi.Protocol() < 3)){
					isSupport  =  mLogicWiFi.BoardIsSupportSdCar();
					if(!isSupport){
						Toast.makeText(FilesActivity.this,"Not support SdCard", Toast.LENGTH_SHORT).show();
					}else{
						// The answer arrives asynchronously in CallbackSdCarBasicInFo.
						mLogicWiFi.GetSdCarBasicInfo();
					}
				}
			}
		}
		
	
	}
	/**
	 * This callback and the other empty ones are required by the interface and do nothing here.
	 */
	@Override
	public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo SCSInFo) {
		
	}
	@Override
	public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo InFo) {
		// Replaces the counts with the picture and recording totals reported by the board.
		textphoto.setText(""+ InFo.PicCount);
		textvideo.setText(""+ InFo.RecCount);
	}
	@Override
	public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState ScdlStatus) {
		
	}
	@Override
	public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo FileNodeArray) {
		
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
	/**
	 * Opens the phone-storage viewer; ISLOCALPHOTO tells it to show photos (true) or videos
	 * (false).
	 */
	private void nextLocalPage(boolean showPhoto) {
		intent.setClass(FilesActivity.this, LocalScanImageActivity.class);
		intent.putExtra(ISLOCALPHOTO, showPhoto);
		this.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
	}
	
	/**
	 * Opens the card browser, with "scan_photo" choosing photos or videos.
	 */
	private void nextPage(boolean scan_photo) {
		intent.setClass(FilesActivity.this, ScanSDcard.class);
		intent.putExtra("scan_photo", scan_photo);
		this.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_top);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same slide-down exit animation as the back button.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
	
}
