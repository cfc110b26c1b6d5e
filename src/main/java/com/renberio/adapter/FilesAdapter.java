package com.renberio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberio.symago.MyApplication;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the phone's photos or videos, one path per cell. A photo shows itself, a video its
 * same-named .jpg cover. Selected cells get a coloured frame.
 */
public class FilesAdapter extends BaseAdapter {
	private Context context;
	private List<String> files;
	private Set<String> selected = new HashSet<String>();

	public FilesAdapter(Context context, List<String> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public String getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(6, 6, 6, 6);
			// Cells are 4:3, as wide as the grid's columns.
			int height = ((GridView) parent).getColumnWidth() * 3 / 4;
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		String path = files.get(position);
		if (!path.endsWith(".jpg") && !path.endsWith(".png")) {
			String cover = path.substring(0, path.length() - 4);
			path = new File(cover + ".jpg").exists() ? cover + ".jpg" : cover + ".png";
		}
		ImageLoader.getInstance().displayImage("file://" + path, image, MyApplication.defaultOptions);
		image.setBackgroundColor(selected.contains(files.get(position)) ? Color.rgb(0x29, 0xb6, 0xf6) : Color.TRANSPARENT);
		return image;
	}

	/** Marks a path as selected. */
	public void addFile(String path) {
		selected.add(path);
		notifyDataSetChanged();
	}

	/** Unmarks a path. */
	public void deleteFile(String path) {
		selected.remove(path);
		notifyDataSetChanged();
	}

	/** Unmarks every path. */
	public void setAllDelete() {
		selected.clear();
		notifyDataSetChanged();
	}

	/** Drops the given paths from the grid (the caller deletes the files). */
	public void delFile(List<String> paths) {
		files.removeAll(paths);
		selected.removeAll(paths);
		notifyDataSetChanged();
	}
}
