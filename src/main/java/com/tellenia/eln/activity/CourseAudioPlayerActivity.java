/*
 * Plays a course's audio file and tracks how far the learner has got. onCreate wires the views, a
 * toast-on-network-loss receiver, a CoursePlayerImpl that holds the course's learning state, and
 * an AudioPlayer whose status callbacks drive the play button, progress bar, time labels and
 * learnProgress. Playback starts on a background thread, from the downloaded file if it exists or
 * else from the remote URL, and then seeks to a saved position. Lifecycle callbacks keep
 * tempPlayProgress current so playback can resume at the same spot, and onDestroy saves
 * learnProgress and stops the player. Drags on the screen change the volume (vertical, right half)
 * or seek (horizontal).
 */
package com.tellenia.eln.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.event.impl.CoursePlayerImpl;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.DensityUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.widget.AudioPlayer;
import com.tellenia.eln.widget.NetReceiver;
import com.tellenia.eln.widget.VerticalSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 对应课程类型是音频文件的播放页面
 */
public class CourseAudioPlayerActivity extends BasePlayActivity{
	private static final String TAG = CourseAudioPlayerActivity.class.getSimpleName();
    /**
     * Overlay shown during a horizontal drag seek: mSeekTime1 holds the current time, mSeekTime2
     * the total and mSeekTitle the course title.
     */
    TextView mSeekTime1;
    TextView mSeekTime2;
    TextView mSeekTitle;
    View mSeekView;
	
	private LinearLayout btn_back;
	/** 请求讨论区的按钮 */
	private TextView btn_discuss;
	private ImageView btn_help;
	/** 音频的当前时间 */
	private TextView tv_current;
	/** 音频的总时间 */
	private TextView tv_total;
	/** 音频的播放按钮 */
	private ImageView image_play;
	private TextView textView;
	/** 播放进度控制滑动条 */
	private SeekBar seekbar;
	/**
	 * Shows the music volume as 0–100 inside mVolumnSeekView, which volumnCountDownTimer hides
	 * again.
	 */
	private VerticalSeekBar mVolumnSeekBar;
    private AudioManager mAudioManager;
    
	/** 指导1 */
    private View view_help1;
    private View view_help2;
    private View mVolumnSeekView;
    
    /**
     * Shared learning-state handler; its dialog callbacks pause the player while a dialog is shown
     * and resume it on dismiss.
     */
    CoursePlayerImpl event;
    /**
     * Last position from player.getCurrentPosition(); reset to 0 on stop or completion and saved
     * by onDestroy.
     */
    private int learnProgress = 0;
    /**
     * True only when the course was already Learned at creation; forwardOrBack does nothing while
     * it is false.
     */
    boolean seekAble = false;
    /**
     * Either the local file path or the remote URL, chosen in onCreate and reused by onRestart.
     */
    private String strVideoURL = "";
	
	private ProgressBar pb_loading;
	
	/**
	 * Screen size in px, used to scale drag distances into seek time and volume steps.
	 */
	private float width;
	private float height;
	
	/**
	 * Point of the last handled move, so each ACTION_MOVE measures the drag since then;
	 * startX/startY keep the ACTION_DOWN point.
	 */
	private float mLastMotionX;
    private float mLastMotionY;
    private int startX;
    private int startY;
    /**
     * Drag distance (15dp in px) below which a move is ignored.
     */
    private int threshold;
	
	AudioPlayer player;
	
	/**
	 * Registered for connectivity changes in onCreate and unregistered in onDestroy.
	 */
	NetReceiver receiver= new NetReceiver()
	{

		@Override
		public void onNetworkFalied() {
			Otherutil.showToast(CourseAudioPlayerActivity.this, R.string.network_no, 800);
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Restores the position that onSaveInstanceState wrote under "time", so the background
	    // start below seeks there.
	    if (savedInstanceState != null) {
			System.out.println(" CourseAudioPlayer_onCreate_onSaveInstanceState ");
			tempPlayProgress = savedInstanceState.getInt("time");
		}
	    setContentView(R.layout.activity_audio_play);
	    setISVidioOrAudio(true);
	    
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(receiver, intentFilter);
	    
	    // Pauses playback while the handler's dialog is showing and resumes it only if it was
	    // paused, so a stopped player stays stopped.
	    event = new CoursePlayerImpl(this,getIntent()){
			@Override
			public void onDialogDismiss() {
				super.onDialogDismiss();
				if(player.isPause()){
					player.start();
				}
			}

			@Override
			public void onDialogShow() {
				super.onDialogShow();
				if(player.isPlaying()){
					player.pause();
				}
			}
		};
		setCourseId(event.courseId);
	    event.noLearnTip = "您尚未学完课程的超过80%，未学完将无法获得学分喔~";
	    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		btn_discuss = (TextView) findViewById(R.id.audio_discuss);
		btn_help = (ImageView) findViewById(R.id.audio_btn_help);
		tv_current = (TextView) findViewById(R.id.audio_play_time);
		tv_total = (TextView) findViewById(R.id.audio_total_time);
		image_play = (ImageView) findViewById(R.id.audio_startButton);
		textView = (TextView) findViewById(R.id.audio_textView);
		seekbar = (SeekBar) findViewById(R.id.audio_seekBar);
		// The progress bar only displays progress; seeking is done by dragging on the screen.
		seekbar.setEnabled(false);
		
		mVolumnSeekBar = (VerticalSeekBar) findViewById(R.id.audio_volumnSeekBar);
		mVolumnSeekView = findViewById(R.id.audio_volumnSeekView);
		
		mSeekView = findViewById(R.id.audio_seekview_layout);
		mSeekTime1 = (TextView) findViewById(R.id.audio_seekview_time1);
		mSeekTime2 = (TextView) findViewById(R.id.audio_seekview_time2);
		mSeekTitle = (TextView) findViewById(R.id.audio_seekview_title);
		mSeekTitle.setText(event.course.getTitle());
		// Hidden until a vertical drag changes the volume.
		mVolumnSeekView.setVisibility(View.GONE);
		
		width = DensityUtil.getWidthInPx(this);
	    height = DensityUtil.getHeightInPx(this);
	    
	    threshold = DensityUtil.dip2px(this, 15);
		
		pb_loading = (ProgressBar) findViewById(R.id.audio_loading);
		// The player is created once and shared by all callbacks and lifecycle methods.
		if (player == null) {
			player = new AudioPlayer();
		}
		// Help is a two-step walkthrough: a tap on the first overlay hides it and shows the
		// second, and a tap on the second hides it.
		btn_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				view_help1 = findViewById(R.id.audio_helpview1);
				view_help1.setVisibility(View.VISIBLE);
				view_help1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						view_help1.setVisibility(View.GONE);
						view_help2 = findViewById(R.id.audio_helpview2);
						view_help2.setVisibility(View.VISIBLE);
						view_help2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								view_help2.setVisibility(View.GONE);
							}
						});
					}
				});
			}
		});
		btn_back=(LinearLayout) findViewById(R.id.audio_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving goes through event.checkLearnFinish, the same as the hardware back key.
				event.checkLearnFinish();
			}
		});
		// A "news_bulletin" launch hides the discussion button and the status text.
		if (getIntent().getBooleanExtra("news_bulletin", false)) {
			btn_discuss.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}
		btn_discuss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rebuilds the handler with the same pause/resume callbacks if it is missing, so
				// courseId is available for the URL.
				if(event == null)
				{
					event = new CoursePlayerImpl(CourseAudioPlayerActivity.this,getIntent()){
						@Override
						public void onDialogDismiss() {
							super.onDialogDismiss();
							if(player.isPause()){
								player.start();
							}
						}

						@Override
						public void onDialogShow() {
							super.onDialogShow();
							if(player.isPlaying()){
								player.pause();
							}
						}
					};
				}
				// Local web app route for the course's Q&A page; for example, courseId 42 gives
				// "<SDCARD_APP_PATH>index.html#/qa/issue?sourceId=42".
				String subUrl = new StringBuilder(String.valueOf(ElnUrl.SDCARD_APP_PATH)).append("index.html#/qa/issue?sourceId=").append(event.courseId).toString();
				Intent i =new Intent(CourseAudioPlayerActivity.this,CourseWebViewActivity.class);
				i.putExtra("subStringUrl", subUrl);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CourseAudioPlayerActivity.this.startActivity(i);
			}
		});
		image_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Toggles: a playing player is paused, and any other state calls start().
				if (player != null && player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
			}
		});
		// Only onReady wraps its view updates in runOnUiThread; the other callbacks update views
		// directly.
		player.setOnPlayStatusListener(new AudioPlayer.OnPlayStatusListener() {
			CountDownTimer timer;
			public void onReady() {
				LogUtil.d(TAG,"音频的播放状态: onReady");
				runOnUiThread(new Runnable() {
					public void run() {
						pb_loading.setVisibility(View.VISIBLE);
						textView.setText("正在准备..");
						image_play.setImageResource(R.drawable.player_start_icon);
						tv_current.setText(player.formatTime(0));
						mSeekTime1.setText(player.formatTime(0));
					}
				});
				onReadyWithVindoOrAudio();
			}

			public void onStop() {
				LogUtil.d(TAG, "音频的播放状态: onStop");
				pb_loading.setVisibility(View.GONE);
				seekbar.setProgress(0);
				textView.setText("已停止");
				image_play.setImageResource(R.drawable.player_start_icon);
				tv_current.setText(player.formatTime(0));
				mSeekTime1.setText(player.formatTime(0));
				learnProgress = 0;
			}

			public void onPlaying(int progress) {
				LogUtil.d(TAG, "音频的播放状态: onPlaying---->>" + progress + "%");
				// progress is a percentage; callbacks above 100 are ignored.
				if (progress <= 100) {
					pb_loading.setVisibility(View.GONE);
					seekbar.setProgress(progress);
					textView.setText("正在播放:"+event.course.getTitle());
					image_play.setImageResource(R.drawable.player_stop_icon);
					// From 80% on, every callback reports the learning status again.
					if (progress >= 80) {
						event.updateLearnStatus();
					}
					tv_total.setText(player.formatTime(player.getDuration()));
					mSeekTime2.setText(player.formatTime(player.getDuration()));
					tv_current.setText(player.formatTime(player.getCurrentPosition()));
					mSeekTime1.setText(player.formatTime(player.getCurrentPosition()));
					learnProgress = player.getCurrentPosition();	//当前播放进度
					// At 100% the UI shows finished, then resets the bar and time to zero.
					if(progress == 100){
						textView.setText("已完成");
						seekbar.setProgress(100);
						tv_current.setText(player.formatTime(player.getDuration()));
						image_play.setImageResource(R.drawable.player_start_icon);
						if(timer != null){
							timer.cancel();
						}
						// Total time 500 ms with a 1000 ms interval, so onFinish runs once after
						// about half a second; any earlier pending reset is cancelled first.
						timer = new CountDownTimer(500, 1000) {
							public void onTick(long millisUntilFinished) {}

							public void onFinish() {
								seekbar.setProgress(0);
								tv_current.setText(player.formatTime(0));
								mSeekTime1.setText(player.formatTime(0));
							}
						}.start();
					}
					onPlayingWithVindoOrAudio();
				}
			}

			public void onCompletion() {
				LogUtil.d(TAG, "音频的播放状态: onCompletion");
				pb_loading.setVisibility(View.GONE);
				textView.setText("已完成");
				image_play.setImageResource(R.drawable.player_start_icon);
				learnProgress = 0;
				// Completion runs the learn-finish check only when the course has no evaluation
				// yet.
				if(!event.hasEvaluate()){
					event.checkLearnFinish();
				}
				OnPauseWithVindoOrAudio();
			}

			// Buffering percentage is shown as the bar's secondary progress.
			public void onBuffer(int progress) {
				LogUtil.d(TAG, "音频的播放状态: onBuffer---->>" + progress + "%");
				pb_loading.setVisibility(View.GONE);
				seekbar.setSecondaryProgress(progress);
			}

			public void onPause() {
				LogUtil.d(TAG, "音频的播放状态: onPause");
				pb_loading.setVisibility(View.GONE);
				textView.setText("已暂停");
				image_play.setImageResource(R.drawable.player_start_icon);
				OnPauseWithVindoOrAudio();
			}
		});
		
		// Without a file URL nothing is played and only a toast is shown.
		if(TextUtils.isEmpty(event.fileUrl)){
			Otherutil.showToast(this, "下载地址非法，无法播放", 800);
		}else{
				if (event.checkLearnStatus() == CourseBean.LearningStatus.Learned) {
					seekAble = true;
				} else {
					seekAble = false;
				}
				event.learning();
				// A downloaded copy under the course file root takes precedence over streaming.
				if (event.checkExsit(event.filename)) {
					//音频已经下载，播放本地文件
					strVideoURL =  CourseService.get().getCourseFileRoot(this) + event.filename; 
				} else {
					strVideoURL = event.fileUrl;
				}
				learnProgress = event.getLastLearnProgress();
			    // Starts and seeks off the UI thread. A saved instance position wins; otherwise
			    // the last learned position is used, but only for courses not yet Learned, so
			    // learned courses start from the beginning.
			    new Thread(new Runnable() {
				public void run() {
					try {
						player.start(strVideoURL);
						if(tempPlayProgress != 0){
							player.seekTo(tempPlayProgress);
						} else if (learnProgress != 0) {
							if(event.checkLearnStatus() != CourseBean.LearningStatus.Learned){
								player.seekTo(learnProgress);
								runOnUiThread(new Runnable() {
									public void run() {
									}
								});
							}
						}
					} catch (Exception e) {
					    // Any failure is reported to analytics and the UI is set back to the
					    // stopped state.
					    MobclickAgent.reportError(CourseAudioPlayerActivity.this, e);
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								pb_loading.setVisibility(View.GONE);
								seekbar.setProgress(0);
								textView.setText("已停止");
								image_play.setImageResource(R.drawable.player_start_icon);
								tv_current.setText(player.formatTime(0));
								mSeekTime1.setText(player.formatTime(0));
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Position captured by onPause or onSaveInstanceState; 0 means there is nothing to resume.
	 */
	int tempPlayProgress = 0;

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("---------CourseAudioPlayer_onPause---------");
		// Captures the position whether the player is playing or already paused; only a playing
		// player is paused.
		if (player.isPlaying()) {
			tempPlayProgress = player.getCurrentPosition();
			player.pause();
		} else if (player.isPause()) {
			tempPlayProgress = player.getCurrentPosition();
		}
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (tempPlayProgress != 0) {
			new Thread(new Runnable() {
				public void run() {
					player.start(strVideoURL);
					player.seekTo(tempPlayProgress);
				}
			});
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("---------CourseAudioPlayer_onStop---------");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println(" CourseAudioPlayer_onDestroy ");
		// Saves where the learner stopped; after completion or stop this is 0.
		event.saveLearnProgress(learnProgress);

		player.stop();
		
		this.unregisterReceiver(receiver);
	}
	
	/**
	 * Example: 75000 ms gives "01:15", and 3725000 ms (1 h 2 min 5 s) gives "02:05".
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		// "mm:ss" wraps past an hour; the time is formatted in UTC, so the device time zone does
		// not shift the minutes shown.
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}
	
	/**
	 * Seeks by a share of the duration equal to the drag's share of the screen width. Example:
	 * width 1080, duration 300000, a 54 px drag moves 54/1080*300000 = 15000 forward, capped at
	 * the duration, or back, floored at 0. Returns the new position, or 0 when not seekAble or not
	 * playing.
	 */
	private int forwardOrBack(float delataX,boolean isForwardOrBack){
		int currentTime = 0;
		if(seekAble && player.isPlaying()){
			int forwardTimeOrBacktime = 0;
			mSeekView.setVisibility(View.VISIBLE);
			int current = player.getCurrentPosition();
			if(isForwardOrBack){//快进
				forwardTimeOrBacktime = (int)(delataX / width * player.getDuration());
				currentTime = Math.min(current + forwardTimeOrBacktime, player.getDuration());
			}else{
				forwardTimeOrBacktime = (int)(delataX / width * player.getDuration());
				currentTime = Math.max(current - forwardTimeOrBacktime < 0 ? 0 : current - forwardTimeOrBacktime, 0);
			}
			player.seekTo(currentTime);
			// Bar progress is a percentage: 150000*100/300000 gives 50.
			seekbar.setProgress(currentTime * 100 / player.getDuration());
			tv_current.setText(formatTime(currentTime));
			mSeekTime1.setText(formatTime(currentTime));
		}
		return currentTime;
	}
	
    
    /**
     * Changes the music volume by drag/height*max*3 steps. Example: height 1920, max 15 and a 64
     * px drag give 64/1920*15*3 = 1.5, so 1 step, clamped to 0..max.
     */
    private void volume(float delatY,boolean isUp){
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量  
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值  
        int volume = 0;
        if(isUp){
            int up = (int)(delatY / height * max * 3);
        	volume = Math.min(current + up, max);
        }else{
            int down = (int)(delatY / height * max * 3);
        	volume = Math.max(current - down, 0);
        }
        // Flags 0: the volume is set without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        
        // Example: volume 8 of max 15 gives 8*100/15 = 53.
        int tranformatVolurme = volume * 100 / max;
        System.out.println("transformatVolume = "+tranformatVolurme);
        
        mVolumnSeekView.setVisibility(View.VISIBLE);
        mVolumnSeekBar.setProgress(tranformatVolurme);
        
        // Restarting the timer on each change keeps the overlay up until 1 s after the last one.
        volumnCountDownTimer.cancel();
        volumnCountDownTimer.start();
        
    }
    
	CountDownTimer volumnCountDownTimer = new CountDownTimer(1000, 1000) {
		public void onTick(long millisUntilFinished) {}

		public void onFinish() {
			mVolumnSeekView.setVisibility(View.GONE);
		}
	};
    
	/**
	 * The back key runs the learn-finish check and is not passed to super.onKeyDown; other keys
	 * are.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(event!=null)
			{
				event.checkLearnFinish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Every activity touch goes through mTouchListener, with the root view as its target.
	    return mTouchListener.onTouch(findViewById(R.id.audio_root), event);
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();
            // Prints each touch point to standard output.
            System.out.println(" x = "+x + "  y = "+y);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    startX = (int)x;
                    startY = (int)y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger hides the seek overlay and clears the stored anchor
                    // point.
                    mSeekView.setVisibility(View.GONE);
                    if(Math.abs(x - startX) > threshold){
                        
                    }else if(Math.abs(y - startY) > threshold){
                        
                    }
                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    startX = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - mLastMotionX;  
                    float deltaY = y - mLastMotionY;  
                    float absDeltaX = Math.abs(deltaX);  
                    float absDeltaY = Math.abs(deltaY);  
                    boolean control = false;
                    
                    // Decides the axis: vertical (control = true) when only Y passes the threshold
                    // or both pass and Y is larger; horizontal when only X passes or both pass and
                    // X is not smaller; otherwise the move is ignored.
                    if (absDeltaX > threshold && absDeltaY > threshold) {  
                        if(absDeltaX < absDeltaY)   
                            control = true;  
                        else  
                            control = false;
                    } else if (absDeltaX < threshold && absDeltaY > threshold) {  
                        control = true;  
                    } else if (absDeltaX > threshold && absDeltaY < threshold) {  
                        control = false;
                    } else {
                        // 移动距离不足，不处理
                        break;
                    }
                    
                    // Volume is changed only for drags on the right half of the screen (x >=
                    // width/2).
                    if (control) {  
                        //控制音量
                        if(x < width/2){
                            
                        }else{
                            // Screen Y grows downward, so a positive deltaY lowers the volume.
                            if(deltaY > 0){//下降音量，deltaY 正数
                                volume(absDeltaY,false);
                            }else if(deltaY < 0){//上升音量，deltaY 负数
                                volume(absDeltaY,true);
                            }
                        }
                    } else {  
                        //快进退
                        if(deltaX > 0){//快进,deltaX 正数
                            forwardOrBack(absDeltaX,true);
                        }else if(deltaX < 0){//快退，deltaX 负数
                            forwardOrBack(absDeltaX,false);
                        }
                    } 
                        
                    // The anchor moves only after a handled move, so small moves add up until one
                    // passes the threshold.
                    mLastMotionX = x;
                    mLastMotionY = y;
                break;
            }
            // Always consumes the event so the whole gesture keeps arriving.
            return true;
        }
    };
	
    /** 从其他界面返回到当前界面，需要更新进度展示等 */
	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println(" CourseAudioPlayer_onRestart ");
		// Restarts playback from strVideoURL on a background thread and seeks to the captured
		// position if there is one.
		new Thread(new Runnable() {
			public void run() {
				player.start(strVideoURL);
				if(tempPlayProgress != 0){
					player.seekTo(tempPlayProgress);
				}
			}
		}).start();
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	System.out.println(" CourseAudioPlayer_onRestoreInstanceState ");
    	// Reads the "time" value and seeks the existing player to it.
    	tempPlayProgress = savedInstanceState.getInt("time");
	    player.seekTo(tempPlayProgress);
    	super.onRestoreInstanceState(savedInstanceState);

    }

    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	System.out.println(" CourseAudioPlayer_onSaveInstanceState ");
    	// A fresh position is read only while playing; otherwise the value captured by onPause is
    	// saved.
    	if(player.isPlaying()){
    		tempPlayProgress = player.getCurrentPosition();
    		outState.putInt("time", tempPlayProgress);        		
    	}else{
    		outState.putInt("time", tempPlayProgress);        		
    	}
    	
    	super.onSaveInstanceState(outState);
    }
}
