package com.renberio.symago;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The app's media folders under external storage (each path ends in "/") and the listing of the
 * phone's photos and videos.
 */
public class FileManageSys {

	/** Date part of photo and video file names, to the millisecond, e.g. 20240501134509123. */
	public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);

	private static String root() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/FPVDrone/";
	}

	public static String get_snapshot_path() {
		return root() + "Photo/";
	}

	public static String get_record_path() {
		return root() + "Video/";
	}

	/** SD album: photos copied from the drone's card. */
	public static String get_sdsnapshot_path() {
		return root() + "SdPhoto/";
	}

	/** SD album: videos (with their covers) copied from the drone's card. */
	public static String get_sdrecord_path() {
		return root() + "SdVideo/";
	}

	public static String getJhSdPhotoPath() {
		return root() + "JhSdPhoto/";
	}

	public static String getJhSdRecordPath() {
		return root() + "JhSdVideo/";
	}

	/** The .jpg and .png files of a folder, newest first. */
	public static List<String> getPhone_Photos(String path) {
		List<String> list = new ArrayList<String>();
		for (File f : listNewestFirst(path)) {
			String name = f.getName();
			if (name.endsWith(".jpg") || name.endsWith(".png"))
				list.add(f.getAbsolutePath());
		}
		return list;
	}

	/**
	 * The videos of a folder, newest first, that have a cover beside them: "a.mp4" counts only
	 * with "a.jpg" or "a.png".
	 */
	public static List<String> getPhone_Videos(String path) {
		List<String> list = new ArrayList<String>();
		for (File f : listNewestFirst(path)) {
			String filePath = f.getAbsolutePath();
			if (filePath.endsWith(".mov") || filePath.endsWith(".mp4") || filePath.endsWith(".avi")) {
				String base = filePath.substring(0, filePath.length() - 4);
				if (new File(base + ".jpg").exists() || new File(base + ".png").exists())
					list.add(filePath);
			}
		}
		return list;
	}

	private static List<File> listNewestFirst(String path) {
		File[] files = new File(path).listFiles();
		List<File> list = new ArrayList<File>();
		if (files == null)
			return list;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		for (File f : files) {
			if (f.isFile())
				list.add(f);
		}
		return list;
	}
}
