/*
 * Wraps an ElnFullScreenVideoView in a player layout and drives it. It handles play and pause
 * buttons and a progress bar that is refreshed once per second. The top and bottom control bars
 * hide themselves after a delay. Touch gestures on the video area seek horizontally, or change
 * brightness (left half) and music volume (right half) vertically. playVideo posts messages to a
 * main-thread Handler to show the loading spinner and set the path, then registers the prepared,
 * completion and error listeners that start the per-second Timer. State changes reported by the
 * inner view's PlayPauseListener switch icons and the cover image and are forwarded to an optional
 * outside listener. The hosting Activity is expected to call onPause and destroy or onDestroy, and
 * the context must be an Activity because the constructor casts it.
 */
package com.tellenia.eln.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.tellenia.eln.utils.ElnDensityUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class ElnMyVideoView extends RelativeLayout implements View.OnClickListener{
	
	//5秒不操作则view消失
	private static final int HIDE_TIME=5000;

	private ElnFullScreenVideoView mVideo;
	private LinearLayout layout_back;
	private TextView mDiscussBtn;
	private ImageView mHelpBtn;//讨论、求助
	private TextView mPlayTime;//当前播放时间
	private TextView mDurationTime;//总时长
	private ImageView mPlay;
	private SeekBar mSeekBar;
	/**
	 * Created in onPrepared to post message 1 every second from a background thread; it is
	 * cancelled and nulled on completion, destroy and onDestroy.
	 */
	private Timer timer;
	//顶部 底部 主播放按钮区域
	private View mTopView,mBottomView;
	private ProgressBar progressBar;
	private ImageView btn_centre;
	View mSeekView,mVolumnSeekView,mLightSeekView;//seek 时的view
	TextView mSeekTime1,mSeekTime2,mSeekTitle;
	ElnVerticalSeekBar mVolumnSeekBar,mLightSeekBar;
	public ImageView rootView;//播放默认图片
	private RelativeLayout video_videolayout;//视频布局 用于touch
	private View view_help1,view_help2;
	
	private OnBackClickListener onBackClickListener;
	/**
	 * Optional outside listener; every call to it is guarded by a null check, so leaving it unset
	 * is allowed.
	 */
	ElnFullScreenVideoView.PlayPauseListener listener;
	
	
	private AudioManager mAudioManager;//声音控制
	
	/**
	 * Holds the last playback position in milliseconds seen by the per-second tick, and is reset
	 * to 0 after completion.
	 */
	private int playingProgress=0;//当前播放进度
	
	private String playerUrl;//视频地址
	
	/**
	 * When nonzero, onPrepared seeks to this position in milliseconds right after starting
	 * playback.
	 */
	private int playTime;//视频初始位置
	
	/**
	 * Gates swipe seeking; it starts false, so horizontal swipes change nothing until
	 * setSeekable(true) is called.
	 */
	boolean seekable;//是否允许seek

	/**
	 * Set by the inner view's onPause and cleared on play, stop, completion and error; onClick
	 * uses it to resume with start() instead of reloading through playVideo.
	 */
	private boolean isPause;//是否是暂停状态 用于和停止区分开来 影响点击播放状态操作
	
	
	/**
	 * Screen size in pixels used to scale swipe distances, so a swipe across the full width maps
	 * to the whole duration.
	 */
	private float width,height;//全屏 竖屏 常用变量
	private int threshold;//触发滑动的最小值 也就是最小识别移动距离
	/**
	 * Brightness on the 15 to 255 scale used by light(); each applied swipe step starts from it
	 * and overwrites it.
	 */
	private int orginalLight;//当前亮度
	
	
	public ElnMyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children here, which is what
		// lets the findViewById calls below find them.
		inflater.inflate(R.layout.eln_layout_video, this);
		mSeekView= findViewById(R.id.video_seekview_layout);
		mSeekTime1= (TextView) findViewById(R.id.video_seekview_time1);
		mSeekTime2= (TextView) findViewById(R.id.video_seekview_time2);
		mSeekTitle= (TextView) findViewById(R.id.video_seekview_title);
		mVolumnSeekView=findViewById(R.id.video_volumnSeekView);
		mLightSeekView=findViewById(R.id.video_lightSeekView);
		mVolumnSeekBar=(ElnVerticalSeekBar) findViewById(R.id.video_volumnSeekBar);
		mLightSeekBar=(ElnVerticalSeekBar) findViewById(R.id.video_lightSeekBar);
		
		video_videolayout=(RelativeLayout) findViewById(R.id.video_videolayout);
		
		mVideo = (ElnFullScreenVideoView) findViewById(R.id.video_videoview);
		layout_back=(LinearLayout) findViewById(R.id.video_back);
		mDiscussBtn= (TextView) findViewById(R.id.video_btn_discuss);
		mHelpBtn= (ImageView)findViewById(R.id.video_btn_help);
		mPlayTime= (TextView) findViewById(R.id.video_play_time);
		mDurationTime= (TextView) findViewById(R.id.video_total_time);
		mPlay= (ImageView) findViewById(R.id.video_play_btn);
		mSeekBar= (SeekBar) findViewById(R.id.video_seekbar);
		mTopView= findViewById(R.id.video_top_layout);
		mBottomView= findViewById(R.id.video_bottom_layout);
		progressBar= (ProgressBar) findViewById(R.id.video_progressbar);
		btn_centre= (ImageView) findViewById(R.id.video_btn_centerplay);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
        rootView=(ImageView) findViewById(R.id.video_rootview);
        
        mSeekView.setVisibility(View.GONE);
        layout_back.setOnClickListener(this);
        
        width=ElnDensityUtil.getWidthInPx(context);
        height=ElnDensityUtil.getHeightInPx(context);
       //这里测试阈值是 15dp  根据自己想要灵敏的情况去设置
        threshold=ElnDensityUtil.dip2px(context, 15f);

		// Throws ClassCastException unless the view is created with an Activity context.
		orginalLight= ElnLightnessController.getLightness((Activity)context);

        
        mPlay.setOnClickListener(this);
        mHelpBtn.setOnClickListener(this);
        btn_centre.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        
        mVolumnSeekView.setVisibility(View.GONE);
        mLightSeekView.setVisibility(View.GONE);
        
        //设置播放状态处理
        mVideo.setPlayPauseListener(new ElnFullScreenVideoView.PlayPauseListener() {
						
			@Override
			public void onStop() {
				((Activity)getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						rootView.setVisibility(View.VISIBLE);
						mVideo.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						mPlay.setImageResource(R.drawable.player_start_icon);
						btn_centre.setVisibility(View.VISIBLE);
						isPause=false;
						if(listener!=null)listener.onStop();
					}
				});
			}
			
			@Override
			public void onPlay() {
				isPause=false;
				rootView.setVisibility(View.GONE);
				mVideo.setVisibility(View.VISIBLE);
				btn_centre.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				mPlay.setImageResource(R.drawable.player_stop_icon);
				if(listener!=null)listener.onPlay();
			}
			
			@Override
			public void onPause() {
				// Marks a resumable pause, so the next play click calls start() instead of
				// reloading the video.
				isPause=true;
				rootView.setVisibility(View.GONE);
				mVideo.setVisibility(View.VISIBLE);
				btn_centre.setVisibility(View.VISIBLE);
				mPlay.setImageResource(R.drawable.player_start_icon);
				if(listener!=null)listener.onPause();
			}

			@Override
			public void onProgress(int progress) {
				progressBar.setVisibility(View.GONE);
				mPlay.setImageResource(R.drawable.player_start_icon);
				btn_centre.setVisibility(View.VISIBLE);
				if(listener!=null)listener.onProgress(progress);
			}

			@Override
			public void onError(int what, int extra) {
				if(listener!=null)listener.onError(what, extra);
			}

			@Override
			public void onReady() {
				if(listener!=null)listener.onReady();				
			}

			// Resets the views like onStop, but does not notify the outside listener; the
			// completion listener in playVideo calls its onComplete after a one-second delay.
			@Override
			public void onComplete() {
				rootView.setVisibility(View.VISIBLE);
				mVideo.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				mPlay.setImageResource(R.drawable.player_start_icon);
				btn_centre.setVisibility(View.VISIBLE);
				isPause=false;
			}
		});
        
        rootView.setVisibility(View.VISIBLE);
	
	}
	
	private void backward(float delataX){
		if(seekable){
			int current=mVideo.getCurrentPosition();
			int backwardTime=(int) (delataX/width*mVideo.getDuration());
			int currentTime=current-backwardTime;
			mVideo.seekTo(currentTime);
			mSeekBar.setProgress(currentTime*100/mVideo.getDuration());
			mPlayTime.setText(formatTime(currentTime));
			mSeekTime1.setText(formatTime(currentTime));
		}
	}
	/**
	 * Computes the target position of a swipe without seeking; onTouch keeps the result in
	 * current, and the seek happens on lift. For example, with width 1080, duration 600000 and a
	 * 54 px step, the move is 54/1080*600000 = 30000 ms. The result is clamped to 0..duration, and
	 * the bar shows it as a percentage, here 30000*100/600000 = 5. When seeking is disabled it
	 * returns 0.
	 */
	private int forwardOrBack(float delataX,boolean isForwardOrBack,int current){
		int currentTime=0;
		if(seekable){
			// The seek overlay appears only while the video is playing.
			if(mVideo.isPlaying())mSeekView.setVisibility(View.VISIBLE);
			if(isForwardOrBack){
				int forwardTimeOrBacktime=(int) (delataX/width*mVideo.getDuration());
				currentTime=Math.min(current+forwardTimeOrBacktime, mVideo.getDuration());
			}else{
				int forwardTimeOrBacktime=(int) (delataX/width*mVideo.getDuration());
				currentTime=Math.max((current-forwardTimeOrBacktime)<0?0:(current-forwardTimeOrBacktime), 0);
			}
			mSeekBar.setProgress(currentTime*100/mVideo.getDuration());
			mPlayTime.setText(formatTime(currentTime));
			mSeekTime1.setText(formatTime(currentTime));
		}
		return currentTime;
	}
	
	private void forward(float delataX){
		if(seekable){
			if(mVideo.isPlaying())mSeekView.setVisibility(View.VISIBLE);
			int current=mVideo.getCurrentPosition();
			int forwardTime=(int) (delataX/width*mVideo.getDuration());
			int currentTime=current+forwardTime;
			mVideo.seekTo(currentTime);
			mSeekBar.setProgress(currentTime*100/mVideo.getDuration());
			mPlayTime.setText(formatTime(currentTime));
			mSeekTime1.setText(formatTime(currentTime));
		}

	}
	/**
	 * The factor 3 means a swipe over a third of the screen height covers the whole volume range.
	 * For example, with height 1920, a max of 15 and a 128 px step, the change is 128/1920*15*3 =
	 * 3 steps, clamped to 0..max. The overlay shows the result as a percentage, so 9 of 15 appears
	 * as 60.
	 */
	private void volumeControl(float delatY,boolean upOrDown){
		int max=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current= mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volume;
		int transformatVolume;
		if(upOrDown){
			//方向向上 音量增加
			int up=(int) (delatY/height*max*3);
			volume=Math.min(current+up, max);
		}else{
			int down=(int) (delatY/height*max*3);
			//方向向下 音量减小
			volume=Math.max(current-down, 0);
		}
		// Flags 0 change the volume without showing the system volume UI or playing a sound.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); 
		 transformatVolume=volume*100/max;
		System.out.println("音量控制 "+transformatVolume+"%");
		mVolumnSeekView.setVisibility(View.VISIBLE);
		mVolumnSeekBar.setProgress(transformatVolume);
		// Cancelling before starting restarts the one-second countdown, so the overlay hides one
		// second after the last change.
		volumnCountDownTimer.cancel();
		volumnCountDownTimer.start();
		
	}

	/**
	 * Single one-second countdown whose only job is to hide the volume overlay when it finishes.
	 */
	CountDownTimer volumnCountDownTimer=new CountDownTimer(1000, 1000){

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			mVolumnSeekView.setVisibility(View.GONE);
		}
		
	};
	CountDownTimer lightSeekCountDown=new CountDownTimer(1000, 1000){

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			mLightSeekView.setVisibility(View.GONE);
		}
		
	};
	 /**
	  * Uses the same three-times scaling on the 255 range. For example, from 100 with height 1920,
	  * a 64 px upward step adds 64/1920*765 = 25, giving 125, and the bar (max 240) shows 125-15 =
	  * 110. A result outside 15..255 is dropped rather than clamped, so a large step near either
	  * end changes nothing.
	  */
	 private void light(float delatY,boolean isUp){
		 int transformatLight;
		 int max=255;
		 int min=15;
		 mLightSeekBar.setMax(max-min);
		 int nowlight=orginalLight;
		 if(isUp){
			 //方向向上 亮度增加
			 int up=(int) (delatY/height*255*3);
			 transformatLight=nowlight+up;
			
		 }else{
			 int down=(int) (delatY/height*255*3);
			 //方向向下 亮度减小
			 transformatLight=nowlight-down;
		 }
		 if(transformatLight>=min&&transformatLight<=max){
			 System.out.println("transformatLight "+transformatLight);
			 ElnLightnessController.setLightness((Activity) getContext(), transformatLight);
			 orginalLight=transformatLight;
			 mLightSeekView.setVisibility(View.VISIBLE);
			 mLightSeekBar.setProgress(orginalLight-min);
			 lightSeekCountDown.cancel();
			 lightSeekCountDown.start();
		 }
	 }
	/**
	 * 停止播放 
	 * 释放资源
	 */
	public void destroy(){
		// stopVideo runs first so the outside listener sees onStop before the timer and pending
		// messages are cleared.
		stopVideo();
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		mHandler.removeMessages(0);
	    // A null token removes every pending callback and message, including hideRunnable and
	    // queued ticks.
	    mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 供外部获取当前播放进度
	 * @return
	 */
	public int getPlayingProgress(){
		return playingProgress;
	};
	
	/**
	 * point 0 供外部调用的 停止播放
	 */
	public void stopVideo(){
		// The listener is told to stop even when nothing is playing.
		if(listener!=null)listener.onStop();
		if(mVideo.isPlaying())mVideo.stopPlayback();
	}
	/**
	 * point 0 供外部调用的 重新开始播放
	 */
	public void restart(){
		if(!mVideo.isPlaying())mVideo.start();
	}
	/**
	 * point 0 供外部调用的 播放已设置地址的视频
	 */
	public void playVideo(){
		// Reuses the address stored by the last playVideo(String) or setPlayerUrl call.
		playVideo(playerUrl);
	}
	/**
	 * point 1 供外部调用的 播放视频
	 * @param videoUrl
	 */
	@SuppressLint("NewApi")
	public void playVideo(String videoUrl){
		// Message 3 (spinner and stop icon) comes from a short-lived thread and message 4 (stop
		// and set path) from this thread; the Handler runs both on the main thread.
		playerUrl=videoUrl;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(3);
			}
		}).start();
		
		//设置videoview
		Message msg=new Message();
		msg.what=4;
		msg.obj=videoUrl;
		mHandler.sendMessage(msg);
	    //设置播放加载
		 mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			 boolean fullyBuffered=false;
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(listener!=null)listener.onReady();				
				
				dismissProgressDialog();
                btn_centre.setVisibility(View.GONE);
                
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						System.out.println("BufferingUpdateListener :"+percent);
						// Once a buffering update reports 100, the secondary progress is no longer
						// changed for this video.
						if(!fullyBuffered)mSeekBar.setSecondaryProgress(percent);
						if(!fullyBuffered&&percent==100)fullyBuffered=true;
					}
				});
            	
        		mVideo.start();
                rootView.setVisibility(View.GONE);
                mVideo.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                if(playTime!=0){
                	mVideo.seekTo(playTime);
                }
                // Restarts the auto-hide delay so the bars disappear HIDE_TIME after playback
                // begins.
                mHandler.removeCallbacks(hideRunnable);
                mHandler.postDelayed(hideRunnable, HIDE_TIME);
                mDurationTime.setText(formatTime(mVideo.getDuration()));
                mSeekTime2.setText(formatTime(mVideo.getDuration()));
                // Cancelling the previous timer keeps a single tick source; the new one fires
                // immediately and then every 1000 ms.
                if(timer!=null)timer.cancel();
                timer = new Timer();
     		    timer.schedule(new TimerTask() {
     		    	
     				@Override
     				public void run() {  
     		    		mHandler.sendEmptyMessage(1);
     				}
     			}, 0, 1000);
            }
          });
         //播放完成
         mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlay.setImageResource(R.drawable.player_start_icon);
				// Waits one second before resetting the time label, seek bar and timer and before
				// notifying the outside listener.
				new CountDownTimer(1000, 1000){

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						if(timer!=null){
							timer.cancel();
							timer=null;
						}
						mPlayTime.setText("00:00");
						mSeekBar.setProgress(0);
						mHandler.removeMessages(0);
						mHandler.removeCallbacksAndMessages("");
						btn_centre.setVisibility(View.VISIBLE);
						playingProgress=0;
						if(listener!=null)listener.onComplete();
					}
					
				}.start();
			}
		});
         // The swipe and tap gestures are attached here, so they only work after the first
         // playVideo call.
         video_videolayout.setOnTouchListener(mTouchListener);
         mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if(listener!=null)listener.onError(what, extra);
				rootView.setVisibility(View.VISIBLE);
				mVideo.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				mPlay.setImageResource(R.drawable.player_start_icon);
				btn_centre.setVisibility(View.VISIBLE);
				isPause=false;
				// Returning false means MediaPlayer also invokes the OnCompletionListener after
				// this error.
				return false;
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
        		if(mVideo.getCurrentPosition()>0){
        			mPlayTime.setText(formatTime(mVideo.getCurrentPosition()));
        			mSeekTime1.setText(formatTime(mVideo.getCurrentPosition()));
        			// Converts the position into a percentage, for example 90000 ms of 600000
        			// gives 15.
        			int progress =(int)( mVideo.getCurrentPosition()*100/mVideo.getDuration());
        			playingProgress=mVideo.getCurrentPosition();
        			mSeekBar.setProgress(progress);
        			// Within the last 100 ms the labels and bar are already shown as reset.
        			if(mVideo.getCurrentPosition()>(mVideo.getDuration()-100)){
        				mPlayTime.setText("00:00");
        				mSeekTime1.setText("00:00");
        				mSeekBar.setProgress(0);
        			}
        		}else{
        			mPlayTime.setText("00:00");
        			mSeekTime1.setText("00:00");
        			mSeekBar.setProgress(0);
        		}
				break;
            case 2:
            	showOrHide();
            	 break;
            case 3:
            	btn_centre.setVisibility(View.GONE);
            	mPlay.setImageResource(R.drawable.player_stop_icon);
            	showProgressDialog();
            	break;
            case 4:
            	rootView.setVisibility(View.VISIBLE);
            	if(mVideo.isPlaying()){
	            	mVideo.stopPlayback();
            	}
            	mVideo.setVideoPath((String) msg.obj);
                mVideo.requestFocus();
            	break;
			default:
				break;
			}
			
		}
	};
	private Runnable hideRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Toggles the bars, so it hides them when the bottom bar is visible and shows them
			// otherwise.
			showOrHide();
		}
	};
	
	private boolean isClick=true;//是点击还是滑动 true点击
	/**
	 * Target position for a horizontal swipe; it starts at the real position on ACTION_DOWN and is
	 * advanced by forwardOrBack on each move.
	 */
	private int current=0;//快进当前位置
	/**
	 * Point of the last handled move; it is reset on lift and stays unchanged on moves that are
	 * too small to count.
	 */
	private float mLastMotionX,mLastMotionY;
    private float deltaX_Up=0;//避免手指离开屏幕时deltaX有可能为0  此时抬手事件发生这就导致 当前事件不能快进
    private int startX,startY;//用于计算当前是否移动 可否识别为滑动事件
    
    private boolean isAdjustAudio=false;//true 调节音量或亮度 false 快进快退
	private  OnTouchListener mTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
            float deltaX;
            float deltaY;
            float absDeltaX;//滑动的x轴绝对值
            float absDeltaY;
			System.out.println(" x = " + x + "  y = " + y);
			switch (event.getAction()) {
			    //按下记录初始位置
				case MotionEvent.ACTION_DOWN:
					isAdjustAudio=false;
					// A swipe seeks relative to the position at touch-down, not the position at
					// each move.
					current=mVideo.getCurrentPosition();
					mLastMotionX= x;
					mLastMotionY=y;
					startX=(int) x;
					startY=(int) y;
					break;
				case MotionEvent.ACTION_UP:
					//调节音量阶段抬手不调整进度
					if(!isAdjustAudio){
						if(deltaX_Up!=0)if(Math.abs(current)>3000&&seekable)mVideo.seekTo(current>5000?current-5000:current);
						current=0;
						deltaX_Up=0;//重置为0 防止点击动作沿用上一次滑动的值
					}

					mSeekView.setVisibility(View.GONE);
					//判断当前是否是识别为点击事件 这里阈值限定的是15dp
					if((Math.abs(x-startX)>threshold)||(Math.abs(y-startY)>threshold))isClick=false;
				    mLastMotionX= 0;
					mLastMotionY=0;
					startX=0;
					// A tap toggles the control bars; isClick is then set back to true for the
					// next gesture.
					if(isClick)showOrHide();
				    isClick=true;
					break;
		

				case MotionEvent.ACTION_MOVE:
					// Deltas are measured from the last handled move, so each step is small and
					// the adjustments add up.
					deltaX =(x-mLastMotionX );
					deltaX_Up=deltaX;//用于记录最后一次 有效的滑动地址
					deltaY =(y-mLastMotionY );
					
					   absDeltaX = Math.abs(deltaX);
					   absDeltaY = Math.abs(deltaY);
					// 当在调节音量或亮度时     isAdjustAudio    true
					// 当在快进或者快退时       isAdjustAudio    false
					if(absDeltaX>threshold&&absDeltaY>threshold){
						//同时在滑动x和y轴上 判断偏向哪个方向
						   if(absDeltaX<absDeltaY){
							   isAdjustAudio=true;
						   }else{
							   isAdjustAudio=false;
						   }
					}else if(absDeltaX<threshold&&absDeltaY>threshold){
						//在有效滑动范围内 只操作y轴 置为调节音量
						isAdjustAudio=true;
						
					}else if(absDeltaX>threshold&&absDeltaY<threshold){
						//在有效滑动范围内 只操作x轴 置为滑动
						isAdjustAudio=false;
					}else{
						//未达到有效滑动距离 不处理
						break;
					}
					 //判断当前是快进 还是音量
					if(isAdjustAudio){
						// Splits the screen at half of width: left-half vertical swipes set
						// brightness, right-half ones set volume; downward (deltaY > 0) lowers
						// either one.
						if(x<width/2f){//左边屏幕上下滑动   亮度控制
							//设置亮度
							if(deltaY>0){
								light(absDeltaY,false);
							}else if(deltaY<0){
								light(absDeltaY,true);
							}
						}else{
							//右边屏幕上下滑动 音量控制
							if(deltaY>0){
								volumeControl(absDeltaY,false);
							}else if(deltaY<0){
								volumeControl(absDeltaY,true);
							}
						}
					}else{
						//在有效滑动范围内 只操作x轴 置为滑动
						if(deltaX>0){
							current=forwardOrBack(absDeltaX,true,current);
						}else if(deltaX<0){
							current=forwardOrBack(absDeltaX,false,current);
						}
					}
					
					mLastMotionX=x;
					mLastMotionY=y;
					
					break;
				default:
					break;
			}
			// Consuming every event is what keeps the following ACTION_MOVE and ACTION_UP events
			// coming to this listener.
			return true;

		}

	};

	private void showOrHide() {
		// The bottom bar's visibility stands for the state of both bars.
		if (mBottomView.getVisibility() == View.VISIBLE) {
			// 向上退出
			mTopView.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.option_leave_from_top);
			anim.setAnimationListener(new AnimationImp() {
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					// The bars become GONE only when the exit animation ends, so during the
					// animation they still count as visible.
					mTopView.setVisibility(View.GONE);
				}
			});
			mTopView.startAnimation(anim);
			// 向下退出
			mBottomView.clearAnimation();
			Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.option_leave_from_bottom);
			anim1.setAnimationListener(new AnimationImp() {
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}
			});
			mBottomView.startAnimation(anim1);
		} else {
			// 向上进入
			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.option_entry_from_top);
			mTopView.startAnimation(anim);
			// 向下进入
			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(anim1);
		
			// Showing the bars schedules their automatic hide after HIDE_TIME.
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}
	
	/**
	 * Empty AnimationListener, so the anonymous listeners above only need to override
	 * onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Refreshes the sizes used to scale swipes; an orientation other than landscape or
		// portrait leaves them unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {		
			height=ElnDensityUtil.getWidthInPx(getContext());
			width=ElnDensityUtil.getHeightInPx(getContext());
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){			
			width=ElnDensityUtil.getWidthInPx(getContext());
			height=ElnDensityUtil.getHeightInPx(getContext());
		}
		
		super.onConfigurationChanged(newConfig);
	}  
	
	public void onPause(){
		// After a brightness swipe, orginalLight holds the last value light() applied, so this
		// reapplies that value before pausing.
		ElnLightnessController.setLightness((Activity) getContext(), orginalLight);
		mVideo.pause();
	}
	
	/**
	 * Unlike destroy, this clears the timer and messages and notifies the listener without
	 * stopping playback.
	 */
	public void onDestroy(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		mHandler.removeMessages(0);
	    mHandler.removeCallbacksAndMessages(null);
	    if(listener!=null)listener.onStop();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time){
		 DateFormat formatter = new SimpleDateFormat("mm:ss"); 
		 formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	        return formatter.format(new Date(time)); 
	}
	
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// After a drag ends, the bars hide HIDE_TIME later; onStartTrackingTouch cancels the
			// pending hide while the thumb is held.
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(hideRunnable);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// fromUser is ignored, so the listener also receives the per-second progress updates
			// made by the tick.
			if(listener!=null)listener.onProgress(progress);
		}
	};

	/**
	 * 显示加载进度
	 */
	private void showProgressDialog() {
		// Posted through the Handler so the spinner changes on the main thread even when called
		// elsewhere.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 隐藏加载进度
	 */
	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_play_btn:
			case R.id.video_btn_centerplay:
				// The bottom play button and the center button share this logic: pause if playing,
				// resume if paused, otherwise reload from playerUrl.
				if (mVideo.isPlaying()) {
					mVideo.pause();
				} else {
					if(isPause()){
						mVideo.start();
					}else{
						playVideo();
					}
				}
				break;
			case R.id.video_back:
				if(onBackClickListener!=null){
					onBackClickListener.onClick(v);
				}else{
					// Without a back listener, the host Activity is finished.
					if(getContext()instanceof Activity)((Activity)getContext()).finish();
				}
				break;
			case R.id.video_btn_help:
				// Shows the first help overlay; tapping it swaps to the second, and tapping the
				// second hides it.
				view_help1=findViewById(R.id.video_helpview1);
				view_help1.setVisibility(View.VISIBLE);
				view_help1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						view_help1.setVisibility(View.GONE);
						view_help2=findViewById(R.id.video_helpview2);
						view_help2.setVisibility(View.VISIBLE);
						
						view_help2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								view_help2.setVisibility(View.GONE);
							}
						});
					}
				});
				break;
		}
	}
	
	public void setPlayerUrl(String playerUrl) {
		this.playerUrl = playerUrl;
	}
	
	/**
	 * 设置播放监听
	 * @param listener
	 */
	public void setPlayPauseListener(ElnFullScreenVideoView.PlayPauseListener listener) {
		this.listener = listener;
	}
	/**
	 * 当前是否 是播放状态
	 * @return
	 */
	public boolean isPlaying(){
		return mVideo.isPlaying();
	}
	/**
	 * 当前是否 是暂停状态 与结束状态不同
	 * @return
	 */
	public boolean isPause(){
		return isPause;
	}
	/**
	 * 设置完返回按钮点击事件 若未设置。退出当前界面
	 * @param onBackClickListener
	 */
	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}
	
	public void setSeekable(boolean seekable) {
		this.seekable = seekable;
	}
	
	/**
	 * 获取讨论按钮
	 * @return
	 */
	public View getDiscussView(){
		return mDiscussBtn;
	}
	
	public void seekTo(int progress){
		// Takes a position in milliseconds and passes it straight to the inner view, without the
		// seekable check.
		mVideo.seekTo(progress);
	}
	
	public  interface OnBackClickListener{
		public void onClick(View v);
	}
	
	/**
	 * 获取内部的视频控件
	 * @return
	 */
	public ElnFullScreenVideoView getRealVideoView(){
		return mVideo;
	}
	
	public void setSeekTitle(String title) {
		// Sets the title text of the overlay shown during swipe seeking.
		mSeekTitle.setText(title);
	}
}
