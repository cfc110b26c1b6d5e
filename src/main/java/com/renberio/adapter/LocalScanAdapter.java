package com.renberio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renberio.bean.ScanImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of decoded images. picList is static so that the pager (ImagePagerActivity2) pages over
 * the images the last scan added.
 */
public class LocalScanAdapter extends BaseAdapter {
	public static List<ScanImage> picList = new ArrayList<ScanImage>();
	private Context context;

	/** A new adapter starts a new scan, so the list is emptied. */
	public LocalScanAdapter(Context context) {
		this.context = context;
		picList.clear();
	}

	public void addPhoto(ScanImage image) {
		picList.add(image);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public ScanImage getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(picList.get(position).getBitmap());
		return image;
	}
}
