/*
 * Displays one spot of a map, with its title, description and cover image, and plays its
 * narration, while swipes on the picture area move to neighbouring spots. The map and spot ids
 * come from the intent, both in onCreate and, for a reused instance, in onNewIntent; a spot that
 * cannot be found finishes the screen. initData stops any narration and redraws the views for the
 * current mSpot, and tryPlay then starts playback when the spot has a speech file. A single play
 * method starts, pauses or resumes, and the speaker icon follows the speech state. The icon goes
 * back to idle when playback completes, and swipes are ignored while narration is speaking.
 */
package com.brimevex.alh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.brimevex.alh.R;
import com.brimevex.alh.alarm.AlarmService;
import com.brimevex.alh.analytics.AnalyticsUtil;
import com.brimevex.alh.entity.MyMap;
import com.brimevex.alh.entity.MyMapExt;
import com.brimevex.alh.evt.MyMapDataChanged;
import com.brimevex.alh.speech.SpeechMan;
import com.brimevex.alh.speech.SpeechManMp3;
import com.brimevex.alh.util.StorageUtils;
import com.brimevex.alh.view.MyScrollView;
import com.prironia.ewash.view.framework.weight.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SpotShowActivity extends BaseActivity implements SpeechMan.OnPlayCompleteListener{

	private final static String TAG="SpotShowActivity";
	private SpeechMan mSpeechMan;
	private MyMapExt.beauty_spots mSpot;
	private MyMapExt mMyMap;
	private TextView mTitle,mText;
	private ImageView img;
	private MyScrollView mTextScroll;
	private ImageView mSpeaker,mSpeakUp;
	private ConfirmDialog updateDialog;
	private Context mContext;
	public final static String SPOT_ID = "spot_id";
	public final static String PLAY = "play";
	public final static String MY_MAP_ID = "my_map_id";
	private GestureDetector mGestureDetector; 
	private View mPicPreview;
	/**
	 * Cover images are cached in memory only, never on disk, and EXIF orientation is not applied.
	 */
	private static final DisplayImageOptions displayImageOptions 
	= new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(false).displayer(new SimpleBitmapDisplayer())
	.considerExifParams(false)
	.build();
	
	/**
	 * Both ids are needed; onCreate finishes the screen if either is absent.
	 */
	public static void startActivity(Activity activity,String mapId,String spotid){
		Intent i=new Intent(activity,SpotShowActivity.class).putExtra(MY_MAP_ID,mapId).putExtra(SPOT_ID,spotid);
		activity.startActivity(i);
	}
	
	
	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        //滑动
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // A leftward swipe of more than 120 pixels with horizontal speed above 50 moves
            // forward (page 1). A rightward one of the same size moves back (page -1), posted to
            // the preview view's queue.
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 50) {
                if(mScrollL!=null)mScrollL.onFling(1);
            } else if (e1.getX() - e2.getX() < -120 && Math.abs(velocityX) > 50){
            	mPicPreview.post(new Runnable() {
					@Override
					public void run() {
		                if(mScrollL!=null)mScrollL.onFling(-1);
					}
				});
            }

            // Returns true in every case, so the fling always counts as handled.
            return true;
        }

        //单击
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	// A spot without images opens no viewer.
        	if(!mSpot.getImages().isEmpty())viewBySystemImageView(mSpot.getImages().get(0));
            return true;
        }
    };
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_spotshow);
		initTopBar();
		setTopBarRes(0, R.string.activity_mapmain, -1);

		Intent i=getIntent();
		String mapid=i.getStringExtra(MY_MAP_ID);
		String id=i.getStringExtra(SPOT_ID);
		// If either id is missing, mSpot stays null and the activity finishes below.
		if(mapid!=null&&id!=null){
			mMyMap=MyMap.getMyMapExt(mapid);
			if(mMyMap!=null){
				mSpot=mMyMap.findSpot(id);
			}
		}
		
		if(mSpot==null){
			finish();
			return;
		}
		
		AlarmService.tryCancelNotify(this,mSpot.id);
		
		initViews();
		initData();
		
		// The engine is created after initViews and initData, so the first initData call skips
		// stopSpeaking through its null check. The created engine is wrapped by SpeechManMp3, and
		// the listener set here drives onPlayComplete.
		mSpeechMan = SpeechMan.createInstance();
		mSpeechMan = new SpeechManMp3(mSpeechMan);
		mSpeechMan.init(this);
		mSpeechMan.setOnPlayCompleteListener(this);
		// Balanced by unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		tryPlay();
		
	}
	
	/**
	 * Without a speech file the speaker button is hidden and nothing plays; otherwise play starts
	 * narration at once, provided nothing is speaking.
	 */
	private void tryPlay(){
		if(mSpot!=null){
			String path=mSpot.getSpeechFile();
			if(path==null){
				mSpeaker.setVisibility(View.INVISIBLE);
			}else{
				mSpeaker.setVisibility(View.VISIBLE);
				play();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showIntent(intent);
	}
	
	private void showIntent(Intent intent){
		String mapid=intent.getStringExtra(MY_MAP_ID);
		String id=intent.getStringExtra(SPOT_ID);
		if(mapid!=null&&id!=null){
			// If the same map and spot are already shown, the method returns and current playback
			// continues. Any other pair reloads the map and clears mSpot, so a failed lookup
			// finishes the screen. Missing ids skip this block and just redraw and replay the
			// current spot.
			if(!(mMyMap!=null&&mSpot!=null&&
					mMyMap.mapid.equals(mapid)&&mSpot.id.equals(id))){
				mMyMap=MyMap.getMyMapExt(mapid);
				mSpot=null;
				if(mMyMap!=null){
					mSpot=mMyMap.findSpot(id);
				}
			}else{
				return;
			}
		}
		
		if(mSpot==null){
			finish();
			return;
		}
		initData();
		// The icon is reset because initData has just stopped any narration.
		mSpeaker.setImageResource(R.drawable.a_icon_speak);

		tryPlay();
	}
	
	private void initViews(){
		mTitle=(TextView)findViewById(R.id.spot_title);
		mTextScroll=(MyScrollView)findViewById(R.id.spot_text_scroll);
		mText=(TextView)findViewById(R.id.spot_text);
		mSpeaker=(ImageView)findViewById(R.id.spot_t_speaker);
		mSpeaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		mTextScroll.setScrollL(mScrollL);
		
		img=(ImageView)findViewById(R.id.img);
		mPicPreview=findViewById(R.id.pic_preview);
		mSpeakUp=(ImageView)findViewById(R.id.spot_t_up);
		mSpeakUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPicPreview.getVisibility()==View.VISIBLE){
					mPicPreview.setVisibility(View.GONE);
					mSpeakUp.setImageResource(R.drawable.a_icon_speak_down);
				}else{
					mPicPreview.setVisibility(View.VISIBLE);
					mSpeakUp.setImageResource(R.drawable.a_icon_speak_up);
				}
			}
		});
        mGestureDetector = new GestureDetector(this,onGestureListener);
        // Every touch on the preview goes to the gesture detector and is consumed, so this area
        // handles its own taps and flings.
        mPicPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}
	
	
	/**
	 * While speaking, this toggles pause and resume. Otherwise it starts the current spot and logs
	 * the event to analytics. Afterwards the icon shows pause while isSpeaking is true and the
	 * speak icon otherwise.
	 */
	private void play(){
		if(mSpeechMan.isSpeaking()){
			if(mSpeechMan.isPaused()){
				mSpeechMan.resumeSpeaking();
			}else{
				mSpeechMan.pauseSpeaking();
			}
		}else{
			mSpeechMan.startSpeaking(mSpot);
			AnalyticsUtil.speak(this,mSpot);
		}
		
		if(mSpeechMan.isSpeaking()) {
			mSpeaker.setImageResource(R.drawable.a_icon_speech_pause);
		}else{
			mSpeaker.setImageResource(R.drawable.a_icon_speak);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering happens before super. The engine is destroyed only when onCreate got far
		// enough to create it, which an early finish does not.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		if(mSpeechMan!=null)mSpeechMan.destroy();
	}

    public void onEventMainThread(MyMapDataChanged e) {
    }
    
	/**
	 * Stops narration first, so a newly chosen spot never plays over the previous one.
	 */
	private void initData(){
		if(mSpeechMan!=null)mSpeechMan.stopSpeaking();

		setTitleText(mSpot.name);

		mTitle.setText(mSpot.getCombinedName());
		mText.setText(mSpot.description);
		String mapPath = StorageUtils.getMapPath()+ File.separator + mMyMap.mapid;
		String fileUri = "file://" + mapPath + File.separator + mSpot.album_cover;
		ImageLoader.getInstance().displayImage(fileUri, img, displayImageOptions);
	}
	
	//点击打开图片浏览
	private void viewBySystemImageView(final String path) {
		// Opens the image viewer by map id and spot id, not by the given path.
		ImageShow2Activity.startActivity(this,mMyMap.mapid,mSpot.id);
	}
	
	/**
	 * Swipe handler shared with the text scroll view. It acts only when nothing is speaking: it
	 * replaces mSpot with what findNeighbour returns for that step, redraws, resets the icon and
	 * autoplays.
	 */
	private MyScrollView.ScrollL  mScrollL=new MyScrollView.ScrollL() {
		@Override
		public void onFling(int page) {
			if(!mSpeechMan.isSpeaking()){
				mSpot=mMyMap.findNeighbour(mSpot,page);
				initData();
				mSpeaker.setImageResource(R.drawable.a_icon_speak);
				tryPlay();
			}
		}
	};
	
	@Override
	public void onPlayComplete() {
		// Playback has ended, so the speaker shows the start icon again.
		mSpeaker.setImageResource(R.drawable.a_icon_speak);
	}
}
