/*
 * Checks the camera's storage on a background thread and reports the outcome to a Handler. On the
 * drone Wi-Fi it requests the photo and video lists as JSON, parses both with Gson, stores them in
 * MyApplication and sends one of the status codes below. On any other network it sends DISCONENCT.
 */
package com.renberio.symanetwork;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.renberio.symago.MyApplication;
import com.renberio.symago.WifiStateReceiver;
import com.renberio.symasdcard.ScanSDcard;
import com.renberio.symasdcard.SdPhotoInfo;
import com.renberio.symasdcard.SdVideoInfo;

public class LookSdStatus extends Thread {

	private Handler mHandler;
	private ScanSDcard review;
	public SdPhotoInfo infoPhoto;
	public SdVideoInfo infoVideo;
	Context context;
	public static final int DISCONENCT = 1;
	public static final int NOFILE = 2;
	public static final int ERRORCODE = 3;
	public static final int CORRECT = 4;
	public static final int FULL = -1;
	public static final int ISONLINE = 5;


	public LookSdStatus(Handler mHandler,Context context){
		this.mHandler = mHandler;
		review = MyApplication.getScanSDcard();
		this.context = context;
	}
	@Override
	public void run() {
		try {
			if (WifiStateReceiver.isDroneWifi(context)) {
				getSdcarStatus();
			}else {
				mHandler.sendEmptyMessage(DISCONENCT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSdcarStatus(){
		// Both requests are made one after the other before either reply is checked.
		String pathPhoto = GetHtml.inputHtml("http://" + System.getProperty("camera.host", "192.168.1.1") + "/search_snapshot.cgi?user=admin&pwd=&json=1");
		String pathVideo = GetHtml.inputHtml("http://" + System.getProperty("camera.host", "192.168.1.1") + "/search_record.cgi?user=admin&pwd=&json=1");

		// Only the CORRECT branch uses this message; the others send empty messages.
		Message msg = Message.obtain();
		// A failed photo request gives ISONLINE and a failed video request ERRORCODE. Only the photo
		// reply is checked for "File not found."; the video reply is parsed whatever it holds.
		if(pathPhoto == null){
			mHandler.sendEmptyMessage(ISONLINE);
		}else if("File not found.".equals(pathPhoto)){
			mHandler.sendEmptyMessage(NOFILE);
		}else if(pathVideo == null){
			mHandler.sendEmptyMessage(ERRORCODE);
		}else {
			Gson gson = new Gson();
			infoPhoto = gson.fromJson(pathPhoto,SdPhotoInfo.class);
			infoVideo = gson.fromJson(pathVideo,SdVideoInfo.class);

			// Both branches end with the same two fields set to the new lists.
			if (MyApplication.minfoPhoto != null && MyApplication.minfoVideo != null) {
				MyApplication.minfoPhoto = null;
				MyApplication.minfoVideo = null;
				MyApplication.minfoPhoto = infoPhoto;
				MyApplication.minfoVideo = infoVideo;
			} else {
				MyApplication.minfoPhoto = infoPhoto;
				MyApplication.minfoVideo = infoVideo;
			}
			// A photo result of -1 (FULL) or lower is reported as ERRORCODE.
			if(infoPhoto.result <= FULL){
				mHandler.sendEmptyMessage(ERRORCODE);
			}else {
				// The two result values travel in a Bundle in msg.obj under the keys "photo" and
				// "record".
				Bundle b  =new Bundle();
				b.putInt("photo", infoPhoto.result);
				b.putInt("record", infoVideo.result);
				msg.what = CORRECT;
				msg.obj = b;
				mHandler.sendMessage(msg);
			}
		}
	}

}
