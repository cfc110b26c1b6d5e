/*
 * Shows a swipeable full-screen viewer over the image files that FileManageSys lists for the
 * snapshot path. It also shows a title bar with the current file name, a position indicator, and
 * delete and share buttons. onCreate loads the path list into scanImageList and gives that same
 * list to ImagePagerAdapter. The page-change listener keeps currentposition, the indicator and the
 * title in step with the shown page, and the delete and share handlers act on scanImageList at
 * currentposition. Static helpers turn file paths into MediaStore content URIs, inserting a row
 * when none matches, and open a share chooser.
 */
package com.renberio.symago;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesPagerActivity extends Activity {

    private ViewPager mPager;
    private ImagePagerAdapter mAdapter;

    private TextView indicator;

    /**
     * Paths shown by the pager. The adapter holds this same list object, so removals made by the
     * delete handler are what a rebuilt adapter sees.
     */
    private List<String> scanImageList = new ArrayList<>();

    private RelativeLayout mTopView;
    private View mBottomView;
    private TextView mtv ;
    private ImageView hackdelete;
    /**
     * Page view most recently inflated by findHackyView, paired with holder; both are overwritten
     * each time the adapter builds a page, so they refer only to the latest page.
     */
    private View hackyview = null;

    private LayoutInflater inflater;
    private HackyHolder holder;
    /**
     * Index into scanImageList of the page on screen, written only by the page-change listener and
     * read by delete and share.
     */
    private int currentposition;

    private boolean modechose;
    private String videoabspath;
    /**
     * One-shot flag: when set, the next onPageScrolled fills in indicator, title and
     * currentposition. Showing page 0 of a fresh adapter does not change the selected item, so
     * onPageSelected alone would leave them stale.
     */
    private boolean firstScrolled;
    /**
     * Intent extra keys: start index, a boolean mode flag and the path whose name goes in the
     * title.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String VIDEO_OR_PHOTO = "modechose";
    public static final String FILENAME = "filename";
    String filename = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        mPager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.mindicator);

        mtv = (TextView) findViewById(R.id.mtitleTv);
        hackdelete = (ImageView) findViewById(R.id.hackdelete);
        mTopView =  (RelativeLayout) findViewById(R.id.hackytitle);
        mBottomView = findViewById(R.id.hackybottom);
        findHackyView();

        scanImageList = FileManageSys.getPhone_Photos(FileManageSys.get_snapshot_path());

        firstScrolled = true;
        mAdapter = new ImagePagerAdapter(scanImageList);

        // Defaults to page 0 when the extra is absent; a non-zero start fires onPageSelected,
        // which sets currentposition.
        int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(pageChangListener);

        mPager.setCurrentItem(pagerPosition);
        // The indicator is set here directly; for example, start index 2 of 5 files passes 3 and 5
        // to the format string.
        CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        filename = getIntent().getStringExtra(FILENAME);
        // Keeps only the text after the last '/', so "/a/b/c.jpg" gives "c.jpg"; with no '/',
        // lastIndexOf gives -1 and the whole string is kept.
        mtv.setText(filename.substring(filename.lastIndexOf("/") + 1));
        modechose = getIntent().getBooleanExtra(VIDEO_OR_PHOTO,true);

        hackdelete.setOnClickListener(new DelectListener());
        findViewById(R.id.systemshared).setOnClickListener(new ShareClick());

        int width = MainActivity.width;
        int height = MainActivity.height;

        // sizes are derived from the screen height, keeping the delete button's aspect ratio
        int bntH = (int)(height * 0.07);
        // With a screen height of 1920, bntH is 134, the top bar is 288 tall and the delete button
        // is 312 wide.
        mTopView.getLayoutParams().height = ((int) (height * 0.15));
        hackdelete.getLayoutParams().width = (int)(bntH * 2.328767123287671);
        hackdelete.getLayoutParams().height = bntH;

        double blWIDTH = height * 0.12 * 0.8677685950413223;

    }

    /**
     * Asks for confirmation before deleting; the deletion runs through deletelistener, attached to
     * the button labelled "Yes", while "No" has no listener and only closes the dialog.
     */
    class DelectListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builderdel = new AlertDialog.Builder(ImagesPagerActivity.this);
            builderdel.setTitle("Are you sure to delete this picture?");
            builderdel.setNegativeButton("Yes", deletelistener);
            builderdel.setPositiveButton("No", null);
            builderdel.create().show();
        }
    }

    /**
     * Looks the path up in the internal video store first, then the external one; if neither gives
     * a URI, it returns without showing a chooser.
     */
    public static void ShareVideos(Context Cntx,String path,String titel){
        if(Cntx == null || path==null) return;
        Uri uri =   getVideoContentUri(Cntx,path,MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if(uri == null){ uri =   getVideoContentUri(Cntx,path,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);}
        if(uri != null){
            Intent imageIntent = new Intent(Intent.ACTION_SEND);
            imageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            imageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageIntent.setType("video/*");
            imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            Cntx.startActivity(Intent.createChooser(imageIntent,titel));
        }
    }
    /**
     * Returns MeidaUri with the matching row's _ID appended when a row has DATA equal to the
     * file's absolute path. Otherwise it inserts a row holding that path and returns the insert
     * result. Null or empty arguments, or a missing file, give null before the resolver is
     * queried.
     */
    private static Uri getVideoContentUri(Context Cntx,String Path  ,Uri MeidaUri) {

        if(Cntx == null || Path==null || Path.equals("")||MeidaUri == null)  return null;
        File videofile = new File(Path);
        if(!videofile.exists())return null;
        String filePath = videofile.getAbsolutePath();
        Cursor cursor = Cntx.getContentResolver().query(MeidaUri,new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",new String[]{filePath}, null );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MeidaUri, "" + id);

        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            return Cntx.getContentResolver().insert(MeidaUri, values);
        }
    }

    public static void ShareImages(Context Cntx,ArrayList<String> paths,String titel){
        Intent share_intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for(String pth:paths){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Uri mUri=    getImageContentUri(Cntx,pth,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if(mUri==null){ mUri=    getImageContentUri(Cntx,pth,MediaStore.Images.Media.INTERNAL_CONTENT_URI);}
                if(mUri!=null){imageUris.add(mUri);}
            }else {
                imageUris.add(Uri.fromFile(new File(pth)));
            }
        }
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
        share_intent.setType("image/*");//设置分享内容的类型
        // Read and write grants let the receiving app open the content URIs.
        share_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        share_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        //添加分享列表标题
        Cntx.startActivity(Intent.createChooser(share_intent,titel));
    }

    /**
     * Same lookup-or-insert as getVideoContentUri, but against the image store's columns.
     */
    private static Uri getImageContentUri(Context Cntx,String Path  ,Uri MeidaUri) {

        if(Cntx == null || Path==null || Path.equals("")) return null;
        File imagefile = new File(Path);
        if(!imagefile.exists())return null;
        String filePath = imagefile.getAbsolutePath();
        Cursor cursor = Cntx.getContentResolver().query(MeidaUri,new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",new String[]{filePath}, null );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MeidaUri, "" + id);

        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return Cntx.getContentResolver().insert(MeidaUri, values);
        }
    }

    /**
     * Replaces the view's params with new RelativeLayout params of the given size, offset x and y
     * from the parent's top-left, so the parent is expected to be a RelativeLayout.
     */
    private void setLayout(int x, int y,int width ,int hight,View view){
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width, hight);
        lp.setMargins(x, y, 0, 0);
        view.setLayoutParams(lp);
    }

    /**
     * Public with a single View argument, the form a layout's android:onClick attribute calls;
     * only the back id is handled, closing the viewer.
     */
    public void onHackyClick(View v) {
        switch (v.getId()) {
            case R.id.hackyback:
                finish();
                break;
        }

    }

    /**
     * Deletes the file shown, then removes its entry. Setting a new adapter resets the pager to
     * page 0. If the first item was deleted, or only one remains, page 0 is already right, so
     * firstScrolled is re-armed to refresh indicator and title. Otherwise the pager jumps to the
     * same index, which now holds the next file: deleting index 3 of 6 shows the former index 4.
     */
    private DialogInterface.OnClickListener deletelistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String scanimg = scanImageList.get(currentposition);
            if (scanimg != null) {
                File filep = new File(scanimg);
                if (filep.exists())
                    filep.delete();
            }
            // The entry is removed even when the file was missing or delete() returned false.
            scanImageList.remove(currentposition);
            if (scanImageList.size() == 0)
                finish();
            else {
                mAdapter = new ImagePagerAdapter(scanImageList);
                mPager.setAdapter(mAdapter);
                if (currentposition == 0 || scanImageList.size() == 1) {
                    firstScrolled = true;
                    mPager.setOnPageChangeListener(pageChangListener);
                } else {
                    mPager.setCurrentItem(currentposition);
                }

            }

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Inflates a new, unattached page and tags it with a fresh holder; a view can have only one
     * parent, so each pager page needs its own.
     */
    private void findHackyView() {
        holder = new HackyHolder();
        inflater = LayoutInflater.from(this);
        hackyview = inflater.inflate(R.layout.image_detail_hackypagerview, null);
        holder.image1 = (ImageView) hackyview.findViewById(R.id.photoview);
        holder.image2 = (ImageView) hackyview.findViewById(R.id.hackyvideoicon);
        hackyview.setTag(holder);
    }
    private class HackyHolder {

        public ImageView image1;

        public ImageView image2;
    }

    /**
     * Shares only the current file, using its name after the last '/' as the chooser title.
     */
    private class ShareClick implements View.OnClickListener  {

        @Override
        public void onClick(View v) {
            ArrayList<String >path=new ArrayList<>();
            path.add(scanImageList.get(currentposition));
            String title =scanImageList.get(currentposition).substring(scanImageList.get(currentposition).lastIndexOf("/") + 1) ;
            ShareImages(ImagesPagerActivity.this,path,title);

        }
    }
    /**
     * Toggles both bars based on the top bar's visibility. On exit, GONE is set only in
     * onAnimationEnd so the slide-out stays visible. On entry, VISIBLE is set before starting so
     * the slide-in is drawn. clearAnimation first stops any slide still running.
     */
    private void showOrHide() {
        if (mTopView.getVisibility() == View.VISIBLE) {
            /** hack exit */
            mTopView.clearAnimation();
            Animation exit = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            exit.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mTopView.setVisibility(View.GONE);
                }
            });
            mTopView.startAnimation(exit);

            mBottomView.clearAnimation();
            Animation exit2 = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            exit2.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mBottomView.setVisibility(View.GONE);
                }
            });
            mBottomView.startAnimation(exit2);

        } else {
            /** hack entry */
            mTopView.setVisibility(View.VISIBLE);
            mTopView.clearAnimation();
            Animation entry = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            mTopView.startAnimation(entry);
            mBottomView.setVisibility(View.VISIBLE);
            mBottomView.clearAnimation();
            Animation entry2 = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            mBottomView.startAnimation(entry2);
        }
    }
    /**
     * Empty listener so the anonymous subclasses in showOrHide need override only onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }
    private ViewPager.OnPageChangeListener pageChangListener = new ViewPager.OnPageChangeListener() {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Runs once per arming: the first scroll callback after an adapter is set records the
            // position and refreshes indicator and title.
            if (firstScrolled) {
                firstScrolled = false;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                currentposition = position;
                indicator.setText(text);
                mtv.setText(scanImageList.get(position).substring(scanImageList.get(position).lastIndexOf("/") + 1));

            }

        }

        // Every page change updates currentposition before anything else reads it, then indicator
        // and title.
        @Override
        public void onPageSelected(int position) {
            CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager
                    .getAdapter().getCount());
            currentposition = position;
            indicator.setText(text);
            videoabspath = scanImageList.get(position);
            String photopath = scanImageList.get(position);
            if (photopath != null) {
                String filename = photopath.substring(photopath.lastIndexOf("/") + 1);
                if(filename !=null){
                    mtv.setText(filename);
                }

            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds one page per path; the list is the same object passed in, not a copy.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public List<String> fileImageList = new ArrayList<>();

        public ImagePagerAdapter(List<String> scanImageList) {
            fileImageList = scanImageList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fileImageList == null ? 0 : fileImageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            // Creates a fresh page view through the shared holder fields, which the lines below
            // read before the next call replaces them.
            findHackyView();
            String image = fileImageList.get(position);
            // The path string is parsed as is; a plain path yields a URI without a scheme.
            final Uri uri = Uri.parse(image);

                holder.image1.setImageURI(uri);

            ((PhotoView) holder.image1).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    showOrHide();
                }
            });

            container.addView(hackyview);
            return hackyview;
        }

        @Override
        public void destroyItem (ViewGroup container,int position, Object object){
            // The key passed in is the page view itself, so it is removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject (View view, Object object){
            // instantiateItem returns the view as its own key, so identity comparison matches a
            // page to its key.
            return view == object;
        }
    }

}
