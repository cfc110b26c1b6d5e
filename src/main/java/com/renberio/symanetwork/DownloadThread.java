/*
 * Copies one photo or video from the camera's storage to the phone over HTTP and reports progress
 * to a Handler. run checks the file name, builds the camera URL and, for a video, first saves a
 * JPG cover. download opens the request. getFiles either rejects responses under 1024 bytes or
 * starts a Timer that turns the bytes written by read into a percentage every 100 ms. Results go
 * out as REFRESH_DOWNLOAD and THREAD_FINISHED messages, with arg1 0 for success and -1 for
 * failure, and the load mode and progress are written into the ScanImage.
 */
package com.renberio.symanetwork;

import android.os.Handler;
import android.os.Message;

import com.renberio.bean.ScanImage;
import com.renberio.symago.FileManageSys;
import com.renberio.symago.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadThread extends Thread{
	private Handler mHandler;
	public static final int THREAD_BEGIN = 1;
	public static final int REFRESH_DOWNLOAD = 2;
	public static final int THREAD_FINISHED = 3;
	private boolean isStarted  = false;
	/**
	 * Written by the download thread and read by the timer thread, hence volatile.
	 */
	private volatile int sumSize = 0;
	private int mDownStatus;
	/**
	 * Content length from the response header, or -1 when the length is unknown.
	 */
	private int fileSize;
	private String copypicpath = FileManageSys.get_sdsnapshot_path();		//sd卡上的远程相册图片路径
	private String copyvideopath = FileManageSys.get_sdrecord_path();	//sd卡上的远程相册视频路径
	private ScanImage currentfile;

	public DownloadThread(ScanImage currentfile, Handler mHandler) {
		this.mHandler = mHandler;
		this.currentfile = currentfile;
		sumSize = 0;
		isStarted = false;
	}
	@Override
	public void run() {
		isStarted = true;
		try {
		// Names with a directory part are rejected before any path is built from them, so files
		// are only written inside the two target folders.
		if(!isPlainName(currentfile.getFileName()))
			{
			currentfile.setLoadmode(1);
			Message msg = new Message();
			msg.arg1 = -1;
			msg.what = THREAD_FINISHED;
			mHandler.sendMessage(msg);
			return;
			}
		if(currentfile.getVideoPath() != null)
			{
			 // When mWifiID is not 3, nothing is fetched and no message is sent.
			 if (WelcomeActivity.mWifiID == 3) {
				 String sdpicurl = currentfile.getPhotoPath();
				 String coverpath = "http://" + System.getProperty("camera.host", "192.168.1.1") + ":80/get_record.cgi?path=" + sdpicurl + "&user=admin&pwd=";
				 //目标路径
				 String sdpicname = currentfile.getFileName().substring(0,currentfile.getFileName().indexOf(".")) + ".jpg";
				 String sdpicpath = copyvideopath + sdpicname;
				 downloadpic(coverpath, sdpicpath);
				
				 String sdurl = currentfile.getVideoPath();
				 String targeturl = copyvideopath + currentfile.getFileName();
				 String path = "http://" + System.getProperty("camera.host", "192.168.1.1") + ":80/get_record.cgi?path=" + sdurl + "&user=admin&pwd=";
				 boolean success = download(path, targeturl);
				 // A cover without its video is deleted, so the folder does not keep a lone
				 // picture.
				 if(!success){
					 File videocover = new File(sdpicpath);
					 if(videocover.exists()){
						 videocover.delete();
					 }
				 }
			 }
			}else {
				if (WelcomeActivity.mWifiID == 3) {
					String sdurl = currentfile.getPhotoPath();
					String targeturl = copypicpath + currentfile.getFileName();
					String path = "http://" + System.getProperty("camera.host", "192.168.1.1") + ":80/get_record.cgi?path=" + sdurl + "&user=admin&pwd=";
					download(path, targeturl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//根据返回下载结果来判断将要进行的操作
	private boolean getFiles(HttpURLConnection conn, String targeturl) throws IOException {
		boolean result;
		// This also catches an unknown length of -1, for which no percentage could be computed.
		if(fileSize < 1024)
		{
			currentfile.setLoadmode(1);
			Message msg = new Message();
			msg.arg1 = -1;
			msg.what = THREAD_FINISHED;
			mHandler.sendMessage(msg);
			result = false;
		}else {
			Timer timer = new Timer();
			// The timer starts at once and repeats every 100 ms. Example: 51200 of 204800 bytes
			// gives 0.25, which is progress 25.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					double completeRate = getPercent();
					mDownStatus = (int) (completeRate * 100);
					// Success is reported only here, so it can arrive up to 100 ms after read has
					// finished and getFiles has returned true.
					if (mDownStatus >= 100) {
						timer.cancel();
						currentfile.setLoadmode(3);
						Message msg = new Message();
						msg.arg1 = 0;
						msg.what = THREAD_FINISHED;
						mHandler.sendMessage(msg);
					} else {
						currentfile.setLoadProgress(mDownStatus);
						Message msg = new Message();
						msg.what = REFRESH_DOWNLOAD;
						mHandler.sendMessage(msg);
					}
				}
			}, 0, 100);
			try {
				read(conn.getInputStream(),targeturl);
			} catch (IOException e) {
				// A transfer that breaks off never reaches 100%, so the timer is stopped here.
				timer.cancel();
				throw e;
			}
			result = true;
		}
		return result;
	}

	//下载文件
	private boolean download(String path, String targeturl) {
		boolean downsuccess = false;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			fileSize = conn.getContentLength();
			System.out.println("fileSize = " + fileSize);
			conn.setConnectTimeout(5000);
			// A non-200 status or an IOException returns false without any Handler message.
			if (conn.getResponseCode() == 200) {
				//根据返回下载结果来判断将要进行的操作
				downsuccess = getFiles(conn, targeturl);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return downsuccess;
	}

	//下载缩略图。直接用流的形式写入。
	private void downloadpic(String path, String targeturl)
	{
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() == 200) {

				InputStream inStream = conn.getInputStream();
				// In "rw" mode writing starts at offset 0, and an existing longer file is not
				// shortened.
				RandomAccessFile picFile = new RandomAccessFile(targeturl, "rw");
				byte[] buffer = new byte[1024];
				int len = 0;
				try {
					while ((len = inStream.read(buffer)) != -1) {
						picFile.write(buffer, 0, len);
					}
				} finally {
					inStream.close();
					picFile.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//从输入流中读取数据并写到文件中
	private byte[] read(InputStream inStream, String targeturl) throws IOException {
		RandomAccessFile picFile = new RandomAccessFile(targeturl, "rw");
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// sumSize is what the timer polls. The return value is always null and is ignored.
			while ((len = inStream.read(buffer)) != -1) {
				picFile.write(buffer, 0, len);
				sumSize += len;
			}
		} finally {
			inStream.close();
			picFile.close();
		}
		return null;
	}
	public double getPercent() {
		// Before a download fileSize is 0, so this gives NaN.
		return sumSize * 1.0 / fileSize;
	}

	//文件名不能包含目录部分
	private static boolean isPlainName(String name) {
		// Example: "DCIM/a.jpg" has the file name "a.jpg", so it is rejected, as are null, "." and
		// "..".
		return name != null && name.equals(new File(name).getName())
				&& !".".equals(name) && !"..".equals(name);
	}

	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Lets another Handler receive the messages that follow.
	 */
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

}
