/*
 * Shows a downloaded PDF course with page tracking and a back bar that fades in on touch. onCreate
 * builds an ElnCoursePlayerImpl whose download callbacks open the document on success and finish
 * the activity on failure or cancel. It then waits on a running download, starts a download, or
 * opens the existing file, and EventBus download events drive the same outcome later. showDocument
 * reopens at the saved page, starts learning and, unless the course is already learned, updates
 * the learn status after 10 seconds. onDestroy saves the current page.
 */
package com.tellenia.eln.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.wxj.R;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.event.ElnSendDownLoadHtmlEvent;
import com.tellenia.eln.event.impl.ElnCoursePlayerImpl;
import com.tellenia.eln.utils.ElnOtherutil;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ElnCoursePdfPlayerActivity extends ElnBasePlayActivity implements OnPageChangeListener {

	PDFView pdfView;
	Timer timer;
	int page = 0;
	private LinearLayout backBtn;
	private RelativeLayout backContainer;
	private TextView pageIndex;
	ElnCoursePlayerImpl event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eln_activity_pdfview);
		setISVidioOrAudio(false);
		// 先设置不可见，文档加载后再恢复可见
		setVisible(false);

		backBtn = (LinearLayout) findViewById(R.id.item_pdf_back);
		backContainer = (RelativeLayout) findViewById(R.id.item_pdf_backcontainer);
		// The back bar starts fully transparent; dispatchTouchEvent fades it in.
		backContainer.setAlpha(0);
		pageIndex = (TextView) findViewById(R.id.item_pdf_pageidex);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				event.checkLearnFinish();
			}
		});

		pdfView = (PDFView) findViewById(R.id.pdfview);
		try {
			// 准备
			event = new ElnCoursePlayerImpl(this,getIntent()){
				public void onDownloadSuccess() {
					super.onDownloadSuccess();
					showDocument(courseFileRoot+filename);
				};
				public void onDownloadFailed() {
					super.onDownloadFailed();
					runOnUiThread(new Runnable() {		
						@Override
						public void run() {
							ElnOtherutil.showToast(ElnCoursePdfPlayerActivity.this, "加载PDF失败！", 800);
							ElnCoursePdfPlayerActivity.this.finish();
						}
					});
					ElnCoursePdfPlayerActivity.this.finish();
				};
				public void onDownloadCancel() {
					super.onDownloadCancel();
					ElnCoursePdfPlayerActivity.this.finish();
				};
				public void onDestoryActivity() {
					ElnCoursePdfPlayerActivity.this.finish();
				};
			};
			event.noLearnTip = "您尚未学习课程超过10秒，未学完将无法获得学分喔~";
			// There are three cases. A download already in progress only shows the loading dialog
			// and waits for notifyDownload. A missing file starts a download. An existing file
			// opens at once.
			if(event.checkDownloading()){
				event.loading("课程正在下载，请稍后...");
			}else if (!event.checkExsit(event.filename)) {
				event.downLoad(event.fileUrl,event.filename);
			}else {
				// 直接执行
				showDocument(event.courseFileRoot+event.filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The course id feeds the base class's study log.
		setCourseId(event.courseId);
		// Subscribes notifyDownload by method name for ElnSendDownLoadHtmlEvent; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this, "notifyDownload", ElnSendDownLoadHtmlEvent.class);
	}

	public void notifyDownload(ElnSendDownLoadHtmlEvent event){
		// Downloading and Zip keep the loading dialog up. Any other status closes it, with Failed
		// showing a toast and Success opening the document.
		ElnCourseBean.Status status = ElnCourseBean.Status.match(event.getState());
		if(status == ElnCourseBean.Status.Downloading || status == ElnCourseBean.Status.Zip){
			this.event.loading("课程正在下载，请稍后...");
		}else{
			this.event.dismissLoading();
			if(status == ElnCourseBean.Status.Failed){
				ElnOtherutil.showToast(this, "下载课程失败" + getString(R.string.network_abnormal), 800);
			}
			if(status == ElnCourseBean.Status.Success){
				showDocument(this.event.courseFileRoot+this.event.filename);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(event!=null){
			// Saves the last page reported by onPageChanged, which getLastLearnProgress returns on
			// the next open.
			event.saveLearnProgress(page);
		}
		if (timer != null) timer.cancel();
		event.dismissLoading();
		event.httpCancel();
		EventBus.getDefault().unregister(this);
	}
	protected void showDocument(String path) {
		try {
			// Only paths ending in ".pdf" are accepted, and the check is case-sensitive. For
			// example, "x.PDF" shows the toast and finishes.
			if (!path.endsWith(".pdf")) {
				Toast.makeText(this, "无法打开课程，课程文档只支持pdf", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(this, "文档文件不存在！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// 关键代码，恢复可见
					setVisible(true);
	
					// Setting the field to the saved page means a destroy before any page change
					// saves that same page again.
					page = event.getLastLearnProgress();
					//开始学习	
					event.learning();
					pdfView
					.fromFile(file)
					.swipeVertical(true)
					.defaultPage(page)
					.onPageChange(this)
					.load();
	
					// The timer is created only for courses not yet learned. After 10 seconds it
					// posts updateLearnStatus to the UI thread and cancels itself.
					if(event.course.getLearningState() != ElnCourseBean.LearningStatus.Learned.key){
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
	
									@Override
									public void run() {
										event.updateLearnStatus();
										timer.cancel();
									}
								});
							}
						}, 1000 * 10);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		this.page = page;
		// Shows the values PDFView passes; page 3 of 10 displays "3/10".
		pageIndex.setText(page + "/" + pageCount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.event!=null){
				this.event.checkLearnFinish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Five-second countdown whose ticks do nothing. When it finishes, it fades the bar out over
	 * 400 ms and then sets it GONE.
	 */
	private CountDownTimer disMissTimer = new CountDownTimer(5000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					backContainer.animate().alpha(0).
					setDuration(400).setListener(new AnimatorListenerAdapter() {
						public void onAnimationEnd(Animator animation) {
							backContainer.setVisibility(View.GONE);
						};
					});
				}
			});
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch shows the bar, fades it in, and restarts the countdown, so the bar hides
		// five seconds after the last touch. Clearing the listener stops an earlier fade-out's end
		// handler from hiding it again.
		backContainer.setVisibility(View.VISIBLE);
		backContainer.animate().alpha(1f).setDuration(400).setListener(null);;
		disMissTimer.cancel();
		disMissTimer.start();
		// The touch still goes on to normal dispatch.
		return super.dispatchTouchEvent(ev);
	}
}
