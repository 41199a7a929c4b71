/*
 * Shows all images of one map spot as a full-screen, swipeable gallery with a row of indicator
 * dots. The map id and spot id come in through the intent extras that startActivity writes.
 * onCreate finishes the activity when either id or either lookup is missing. Otherwise initViews
 * must run before initData, because initData hands the adapter built in initViews to the pager.
 * The URI array, the dot array and the view array all have the image count as their length, and
 * the adapter and the page listener index them by page position modulo that count. Paging wraps
 * around because the pager starts deep inside an effectively endless range of pages.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.brimevex.alh.R;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.util.DisplayManager;

import java.util.List;

public class ImageShow2Activity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Writes the two ids under the same extra keys that onCreate reads back; if either is null,
     * the new screen closes itself at once.
     */
    public static void startActivity(Activity activity, String mapId, String spotid) {
        Intent it = new Intent(activity, ImageShow2Activity.class)
                .putExtra("my_map_id", mapId)
                .putExtra("spot_id", spotid);
        activity.startActivity(it);
    }
    
    private String[] mImages;
    /**
     * Pages create their own views, so this array's length serves as the image count for the
     * modulo mapping.
     */
    private ImageView[] mImageViews; 
    /**
     * Holds one indicator dot per image, in the same order as mImages.
     */
    private ImageView[] tips;
    
    private MyAdapter mMyAdapter; 
    
    private ViewPager viewPager;
    
    private MyMapExt mMyMap;
    private MyMapExt.beauty_spots mSpot;
    
    /**
     * All pages share these options: the bitmap is cached in memory only, drawn unscaled and
     * without EXIF rotation.
     */
    private static final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()  
            .cacheInMemory(true)  
            .cacheOnDisk(false)  
            .displayer(new SimpleBitmapDisplayer()) 
            .imageScaleType(ImageScaleType.NONE) 
            .considerExifParams(false)//是否考虑图片EXIF参数（旋转角度） 
            .build();  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imageshow2);
        
        Intent intent = this.getIntent();
        String mapid = intent.getStringExtra("my_map_id");
        String id = intent.getStringExtra("spot_id");
        // A missing extra or a failed lookup leaves mSpot null, and the activity then ends before
        // any view is touched.
        if (mapid != null && id != null) {
            mMyMap = MyMap.getMyMapExt(mapid);
            if (mMyMap != null) {
                mSpot = mMyMap.findSpot(id);
            }
        }
        if (mSpot == null) {
            this.finish();
        } else {
            initViews();
            initData();
        }
    }
    
    
    private void initViews() {
        mMyAdapter = new MyAdapter();
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        this.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageShow2Activity.this.finish();
            }
        });
    }
    
    private void initData() {
        ViewGroup group = (ViewGroup)findViewById(R.id.viewGroup);
        // Clears the dots and pages of an earlier call so they are not added twice.
        group.removeAllViewsInLayout();
        viewPager.removeAllViewsInLayout();
    
        List<String> images = mSpot.getImages();
        final int size = images.size();
        mImages = new String[size];
        tips = new ImageView[size];
        mImageViews = new ImageView[size];
        // The 3 dip dot size is converted to pixels here; each dot below also gets 2 dip side
        // margins and a 20 dip bottom margin.
        final int iconSize = DisplayManager.dipToPixel(3);
        for(int i = 0; i < size; i++) {    
            String fileUri = "file://" + mSpot.composeImagePath(images.get(i));
            mImages[i] = fileUri;
            
            // 创建点
            ImageView imageView = new ImageView(this);   
            imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));  
            tips[i] = imageView;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = DisplayManager.dipToPixel(2);
            lp.rightMargin = DisplayManager.dipToPixel(2);
            lp.bottomMargin = DisplayManager.dipToPixel(20);
            group.addView(imageView, lp);             
        
            //显示控件
            mImageViews[i] = new ImageView(this);
        }
         
        // The first dot is lit to match the start page: with 4 images the pager starts at 400, and
        // 400 % 4 = 0.
        setImageBackground(0);
        
        viewPager.setAdapter(mMyAdapter);
        // Starting at count × 100 leaves at least 100 full cycles to swipe back through, and
        // because it is a multiple of the count the first image shows first.
        viewPager.setCurrentItem(mImageViews.length * 100);
        mMyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Maps the endless page index to a dot; with no image no page is ever selected.
        setImageBackground(arg0  % mImageViews.length);
    }
    
    /** 
     * 设置默认选中高亮 
     * @param selectItems 
     */  
    private void setImageBackground(int selectItems){  
        // Exactly one dot gets the focused background; an index outside 0..length-1 leaves every
        // dot unfocused.
        for(int i = 0; i < tips.length; i++){  
            if(i == selectItems){  
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);  
            }else{  
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);  
            }  
        }  
    }  
    
    public class MyAdapter extends PagerAdapter {  
        @Override  
        public int getCount() {  
            // An effectively endless count; together with the mid-range start page, paging never
            // reaches an end in normal use. A spot without images has no page.
            return mImageViews.length == 0 ? 0 : Integer.MAX_VALUE;  
        }  

        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            // A page's key object is the ImageView that instantiateItem returned, so an identity
            // check is enough.
            return arg0 == arg1;  
        }  

        @Override  
        public void destroyItem(View container, int position, Object object) {  
            // Clearing the page's drawable drops the bitmap reference once it leaves the pager.
            ImageView v = (ImageView) object;
            ((ViewPager) container).removeView(v);  
            v.setImageDrawable(null);
        }  

        @Override  
        public Object instantiateItem(View container, int position) {  
            // Each page gets its own view, because the pages beside it can show the same image;
            // the image is loaded again on every instantiation.
            ImageView v = new ImageView(ImageShow2Activity.this);
            ((ViewPager) container).addView(v, 0);
            
            // For example, page 403 with 4 images shows image 3.
            int pos =  position % mImageViews.length;
            ImageLoader.getInstance().displayImage(mImages[pos], v, displayImageOptions);
            
            return v;  
        }  
    }
}
