/*
 * Shows the shared scanned-file list held statically by LocalScanAdapter as a full-screen pager,
 * opened at the index passed in the intent. Each page is a freshly inflated zoomable photo view;
 * tapping it slides the title and bottom bars out, or back in. The page-change listener keeps the
 * "n / total" indicator, the title, currentposition and videoabspath in step with the visible
 * page. Those fields feed the video-play click and the share button, which builds an ACTION_SEND
 * chooser typed by file extension.
 */
package com.renberio.symago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberio.adapter.LocalScanAdapter;
import com.renberio.bean.ScanImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerActivity2 extends Activity {
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String VIDEO_OR_PHOTO = "modechose";
	public static final String FILENAME = "filename";
	private HackyViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private List<ScanImage> scanImageList = new ArrayList<ScanImage>();
	private View mTopView, mBottomView; // 标题栏和底部栏的view
	private HackyHolder holder;
	private View hackyview = null;
	private LayoutInflater inflater;
	private TextView indicator;
	private TextView mtv;
	private ImageView hackdelete;
	private boolean firstScrolled;

	private ImageView phototitle,videotitle,sharedimg;
	private String videoabspath;
	private int currentposition;
	private boolean modechose; // false 是图片模式，true 是视频模式

	private List<ShareItem> mListData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		Log.e(ImageLoader.TAG, "------------------------>进入viewpager");

		mPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.mindicator);
		mtv = (TextView) findViewById(R.id.mtitleTv);
		hackdelete = (ImageView) findViewById(R.id.hackdelete);
		mTopView = findViewById(R.id.hackytitle);
		mBottomView = findViewById(R.id.hackybottom);
		findHackyView();


		//获取到当前文件list
		scanImageList = LocalScanAdapter.picList; //静态的

		firstScrolled = true;
		mAdapter = new ImagePagerAdapter(scanImageList);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(pageChangListener);
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager.setCurrentItem(pagerPosition);


		// The intent must carry FILENAME; the title is the text after its last '/'.
		String filename = getIntent().getStringExtra(FILENAME);
		mtv.setText(filename.substring(filename.lastIndexOf("/") + 1));

		// A missing extra defaults to true, the video choice. Only the share button reads this
		// flag.
		modechose = getIntent().getBooleanExtra(VIDEO_OR_PHOTO, true); // true
																		// 为视频
																		// false
																		// 为照片



	}

	private ViewPager.OnPageChangeListener pageChangListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Only the first scroll callback after layout fills the indicator and path for the
			// opening page. After that, onPageSelected owns them. The flag stops later ticks,
			// whose arg0 is the leftmost visible page during a swipe, from overwriting them.
			if (firstScrolled) {
				firstScrolled = false;
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				currentposition = arg0;
				indicator.setText(text);
				videoabspath = scanImageList.get(arg0).getFileName();
				System.out.println("onPageScrolled() = " + arg0);
			}

		}

		@Override
		public void onPageSelected(int arg0) {
			// The indicator is formatted from a resource with a 1-based page and the count: index
			// 2 of 5 items passes 3 and 5.
			CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1,
					mPager.getAdapter().getCount());
			currentposition = arg0;
			indicator.setText(text);
			videoabspath = scanImageList.get(arg0).getFileName();
			String photopath = scanImageList.get(arg0).getFileName();
			if (photopath != null) {
				String filename = photopath.substring(photopath.lastIndexOf("/") + 1);
				if (filename != null) {
					mtv.setText(filename);
				}
			}
			if (videoabspath != null) {
				// holder is whichever page findHackyView built last, meaning the page the adapter
				// instantiated most recently; the listener attaches to its icon.
				holder.image2.setOnClickListener(videoClickListener);
			}
			System.out.println("onPageSelected() = " + arg0);
		}
	};

	/**
	 * 视频播放响应事件
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ImagePagerActivity2.this, PlayerActivity.class);
			// The path travels under the key "video path", which the player must read with the
			// same string.
			intent.putExtra("video path", videoabspath);
			startActivity(intent);
		}
	};

	public void onHackyClick(View v) {
		switch (v.getId()) {
		case R.id.hackyback:
			finish();
			// overridePendingTransition has to follow finish directly so that it replaces the
			// closing animation.
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
			break;
		case R.id.systemshared:
			String sharedpath;
			// In video mode the share uses the path tracked by the page listener; otherwise it
			// uses the list entry at the current position.
			if (modechose) {
				sharedpath = videoabspath;
			} else {
				sharedpath = scanImageList.get(currentposition).getFileName();
			}
			// The subject, text and chooser title are all null, so only the file is shared.
			shareMsg(this, null, null, null, sharedpath);
			break;
		}
	}

	/*
	 * private content send service function
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle,
			String msgText, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The extension is the text after the last '.'. Matching is case-sensitive except for mp4:
		// "MP4" and "mp4" match but "JPG" does not. An unmatched extension leaves the type unset,
		// and a missing file attaches no stream.
		String lastname = filePath.substring(filePath.lastIndexOf(".") + 1);
		File file = new File(filePath);
		if (file != null && file.exists() && file.isFile()) {
			if ("jpg".equals(lastname) || "png".equals(lastname) || "bmp".equals(lastname)) {
				intent.setType("image/*");
			} else if ("mov".equals(lastname) || "MP4".equalsIgnoreCase(lastname) || "3gp".equals(lastname)) {
				intent.setType("video/*");
			}
			Uri u = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}

	/*
	 * 初始化hack的view
	 */
	private void findHackyView() {
		// Each call inflates a new page and replaces holder and hackyview. This way every page
		// gets its own view, since one view cannot sit in two parents.
		holder = new HackyHolder();
		inflater = LayoutInflater.from(ImagePagerActivity2.this);
		hackyview = inflater.inflate(R.layout.image_detail_hackypagerview, null);
		holder.image1 = (PhotoView) hackyview.findViewById(R.id.photoview);
		holder.image2 = (ImageView) hackyview.findViewById(R.id.hackyvideoicon);
		hackyview.setTag(holder);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		public List<ScanImage> fileList = new ArrayList<ScanImage>();

		public ImagePagerAdapter(List<ScanImage> scanImageList) {
			fileList = scanImageList;
		}

		@Override
		public int getCount() {
			// A null list shows no pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			findHackyView();
			ScanImage file = fileList.get(position);
			Uri uri = Uri.parse(file.getFileName());
			// The stored file name is parsed as a URI. The play icon is hidden on every page.
			holder.image1.setImageURI(uri);
			holder.image2.setVisibility(View.GONE);

			holder.image1.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					showOrHide();
				}
			});

			System.out.println("viewadapter: instantiateItem(" + position + ")");
			container.addView(hackyview);
			// The returned view also serves as the page key: isViewFromObject matches it by
			// identity and destroyItem removes it.
			return hackyview;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			System.out.println("viewadapter: destroyItem(" + position + ")");
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class HackyHolder {
		public ImageView image2;
		public PhotoView image1;
	}

	/*
	 * 点击显示或是隐藏
	 */
	private void showOrHide() {
		// The top bar's visibility decides the direction for both bars. clearAnimation cancels any
		// half-finished slide, so rapid taps start fresh.
		if (mTopView.getVisibility() == View.VISIBLE) { // 顶部view当前可见，消失
			// 执行退出的动画
			mTopView.clearAnimation();
			Animation topAni = AnimationUtils
					.loadAnimation(ImagePagerActivity2.this, R.anim.option_leave_from_top);
			topAni.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					// The bar is hidden only when the leave animation ends, so it stays visible
					// while sliding out.
					mTopView.setVisibility(View.GONE);
				}
			});
			mTopView.startAnimation(topAni);

			mBottomView.clearAnimation();
			Animation bottomAni = AnimationUtils.loadAnimation(ImagePagerActivity2.this,
					R.anim.option_leave_from_bottom);
			bottomAni.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}
			});
			mBottomView.startAnimation(bottomAni);
		} else { // 顶部view当前不可见 ，进入
					// 执行进入的动画
			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation topAni = AnimationUtils.loadAnimation(ImagePagerActivity2.this,
					R.anim.option_entry_from_top);
			mTopView.startAnimation(topAni);

			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation bottomAni = AnimationUtils.loadAnimation(ImagePagerActivity2.this,
					R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(bottomAni);
		}
	}

	/**
	 * An empty listener, so the anonymous subclasses above need to override only onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	private class ShareItem {
		String title;
		String activityName;
		String packageName;

		public ShareItem(String title, String activityName, String packageName) {
			this.title = title;
			this.activityName = activityName;
			this.packageName = packageName;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("按下了back键   onBackPressed()");
		// Called after super.onBackPressed finishes the activity, giving the same exit slide as
		// the back button in onHackyClick.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
	}
}
