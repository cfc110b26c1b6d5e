package com.renberio.bean;

import android.graphics.Bitmap;

/**
 * One file shown in a list: its name (a full path for the phone's files, a plain name for the
 * drone's) and its bitmap; for the drone's files also the card paths of the photo (a video's
 * cover) and the video, and the download state.
 */
public class ScanImage {
	private String fileName;
	private Bitmap bitmap;
	private String photoPath;
	private String videoPath;
	/** Download state: 1 failed, 3 done, as DownloadThread sets it. */
	private int loadmode;
	private int loadProgress;

	public ScanImage(String fileName, Bitmap bitmap) {
		this.fileName = fileName;
		this.bitmap = bitmap;
	}

	/** A file on the drone's card; videoPath is null for a photo. */
	public ScanImage(String fileName, String photoPath, String videoPath) {
		this.fileName = fileName;
		this.photoPath = photoPath;
		this.videoPath = videoPath;
	}

	public String getFileName() {
		return fileName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public int getLoadmode() {
		return loadmode;
	}

	public void setLoadmode(int loadmode) {
		this.loadmode = loadmode;
	}

	public int getLoadProgress() {
		return loadProgress;
	}

	public void setLoadProgress(int loadProgress) {
		this.loadProgress = loadProgress;
	}
}
