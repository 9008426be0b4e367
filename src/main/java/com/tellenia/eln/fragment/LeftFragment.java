/*
 * Builds the personal-center side panel: onCreateView inflates the layout, subscribes to score
 * events and fills text and icon views from the shared user bean in ElnApplication. Avatar
 * handling runs in two directions: a cached PNG named after the user ID is shown at once and
 * downloaded again when it is missing or when its length differs from the remote photo size, while
 * a new avatar is chosen by camera or gallery, cropped, saved under the same cache name and posted
 * to the server. The select field carries the avatar flow across activity results, and the handler
 * moves download callbacks and event-bus events onto its own thread before any view is touched.
 * Most menu clicks open WebViewActivity on routes of a local index.html, and logout posts to the
 * server before tearing down the session locally.
 */
package com.tellenia.eln.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.JumpActivity;
import com.tellenia.eln.activity.WebViewActivity;
import com.tellenia.eln.breakdownld.xutilsdownload.DownLoadCourse;
import com.tellenia.eln.dialog.BaseDialog;
import com.tellenia.eln.dialog.PromptManagerDialog;
import com.tellenia.eln.event.TotalScoreEvent;
import com.tellenia.eln.service.UpLoadLogService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.tellenia.eln.utils.ScheduleAlarmManager;
import com.tellenia.eln.widget.CircleImageView;
import com.learning.remind.activity.LearningToRemind;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *个人中心类
 *
 */
public class LeftFragment extends Fragment implements View.OnClickListener{
    /**
     * TAG serves both as the log tag and as the page name for the analytics page start and end
     * calls in onResume and onPause.
     */
    private static final String TAG = LeftFragment.class.getSimpleName();
    private Context context;
    private RadioButton radioButton_exit,radioButton_learn,radioButton_ranking,radioButton_notice,radioButton_setup,radioButton_feedback;
    private TextView tv_grade,tv_company,tv_cardNum,tv_unit,tv_integration,tv_userName;
    private CircleImageView cv_headIcon,cv_camera;
    private ProgressBar progressBar;
    private ImageView imag_sex;
    /**
     * Records which step of the avatar flow the next onActivityResult belongs to: -1 before any
     * choice, then PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY or PHOTO_REQUEST_CUT.
     * onActivityResult branches on this value, not on the request code.
     */
    int select = -1;
    /**
     * Request code for the camera intent; because onActivityResult never reads requestCode, this
     * value and RESULT_SYSIMG are only passed to startActivityForResult and select decides the
     * branch.
     */
    private static final int TAKE_PICTURE = 0x123;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * MediaStore row created just before the camera starts; the camera writes the picture there
     * through EXTRA_OUTPUT, and onActivityResult reads the file path back from this URI rather
     * than from the result intent.
     */
    private Uri photoUri;
    HideMenu hideMenu;
    static final int RESULT_PHOTO = 0x110;
    static final int RESULT_SYSIMG = 0x111;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The inflater's context is kept for toasts, dialogs and broadcasts in later callbacks;
		 // showPopWindow casts it to Activity, so it must be an activity context.
		 context = inflater.getContext();
		 View rootView = inflater.inflate(R.layout.slide_left, null);
		 // Subscribes totoalScoreRefresh for TotalScoreEvent; onDestroyView unregisters, so the
		 // subscription lasts as long as the view does.
		 EventBus.getDefault().register(this, "totoalScoreRefresh", TotalScoreEvent.class);
		 initView(rootView);
		return rootView;
	}
	
	/**
	 * Binds each view and fills it from ElnApplication.userBean, which must be non-null here; the
	 * avatar is resolved first so its size check or download is already under way while the rest
	 * of the layout is filled.
	 */
	private void initView(View view){
		cv_headIcon = (CircleImageView) view.findViewById(R.id.icon_head);
	    cv_headIcon.setOnClickListener(this);
	    // The cache name is CACHE_FILE_PATH + userId + ".png", the same name downPhoto downloads
	    // to and setPath writes, so every avatar path in this class points at one file.
	    final File imgFile = new File(ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+".png");
	    if(imgFile.exists()){
	    	Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.toString());
	    	cv_headIcon.setImageBitmap(imageBitmap);
	    	// An existing cached avatar with no photo URL is kept as is and no size check runs.
	    	if(!TextUtils.isEmpty(ElnApplication.userBean.getPhotoUrl())){
	    	// The remote size lookup is network work, so it runs in doInBackground, and the
	    	// comparison runs in onPostExecute on the main thread, where downPhoto can be called.
	    	new AsyncTask<Long, Integer, Long>(){
	    		long fileSize = 0;
	    		@Override
	    		protected Long doInBackground(Long... params) {
	    			try {
	    				// If getFileSize throws, fileSize stays 0 and is still returned, so
	    				// onPostExecute compares 0 with the local length: a 2048-byte cached file
	    				// then counts as different and is downloaded again.
	    				fileSize = Otherutil.getFileSize(ElnApplication.userBean.getPhotoUrl());
	    			} catch (IOException e) {
	    				MobclickAgent.reportError(context, e);
	    				e.printStackTrace();
	    			} catch (Exception e) {
	    				MobclickAgent.reportError(context, e);
	    				e.printStackTrace();
	    			}
	    			return fileSize;
	    		}
	    		
	    		@Override
		    	protected void onPostExecute(Long result) {
	    			fileSize = result;
	    			// A length mismatch is the only staleness test: remote 5120 bytes against
	    			// local 5120 keeps the cached image, while remote 6144 against local 5120
	    			// replaces it.
	    			if(fileSize != imgFile.length()){
	    				downPhoto();
	    			}else{
	    				if(TextUtils.isEmpty(ElnApplication.userBean.getPhotoUrl())){
	    				}
	    			}
	    		}
	    		
	    	}.execute();
	    	}
	    }else{
	    	if(!TextUtils.isEmpty(ElnApplication.userBean.getPhotoUrl())){//防止PhotoUrl为空
	    		// With no cached file, a download starts only when there is a URL to fetch;
	    		// otherwise cv_headIcon is left without a bitmap.
	    		downPhoto();
	    	}
	    }
	    cv_camera = (CircleImageView) view.findViewById(R.id.icon_camera);
	    cv_camera.setOnClickListener(this);
	    progressBar = (ProgressBar)view.findViewById(R.id.slidebar_progressbar);
	    tv_userName =  (TextView) view.findViewById(R.id.slidebar_name_textview);
	    tv_userName.setText(ElnApplication.userBean.getUserName());
	    imag_sex =  (ImageView) view.findViewById(R.id.sex_imageview);
	    LogUtil.i(TAG, "sex = "+ElnApplication.userBean.getSex());
	    // Sex is matched as the exact upper-case strings WOMAN and MAN; any other value, including
	    // null, hides the icon.
	    if("WOMAN".equals(ElnApplication.userBean.getSex())){
	    	imag_sex.setImageResource(R.drawable.gender_woman);
	    }else if("MAN".equals(ElnApplication.userBean.getSex())){
	    	imag_sex.setImageResource(R.drawable.gender_man);
	    }else{
	    	imag_sex.setVisibility(View.GONE);
	    }
	    tv_unit =  (TextView) view.findViewById(R.id.unit_textview);
	    // Null credit and experience totals become empty text; setIntegral and totoalScoreRefresh
	    // later overwrite these two views.
	    tv_unit.setText(ElnApplication.userBean.getTotalCredit()==null?"":ElnApplication.userBean.getTotalCredit());
	    // The credit and experience views are also clickable and open their detail pages in
	    // onClick.
	    tv_unit.setOnClickListener(this);
	    tv_integration =  (TextView) view.findViewById(R.id.integration_textview);
	    tv_integration.setText(ElnApplication.userBean.getTotalExp()==null?"":ElnApplication.userBean.getTotalExp() );
	    tv_integration.setOnClickListener(this);
	    tv_cardNum =  (TextView) view.findViewById(R.id.card_num_textview);
	    tv_cardNum.setText(ElnApplication.userBean.getUserNo());
	    tv_company=  (TextView) view.findViewById(R.id.company_text_textview);
	    tv_company.setText(ElnApplication.userBean.getOrganizeName());
	    tv_grade =  (TextView) view.findViewById(R.id.grade_text_textview);
	    tv_grade.setText(ElnApplication.userBean.getPostName());
	    radioButton_learn = (RadioButton) view.findViewById(R.id.radioButton_learn);
	    radioButton_learn.setOnClickListener(this);
	    radioButton_ranking = (RadioButton) view.findViewById(R.id.radioButton_ranking);
	    radioButton_ranking.setOnClickListener(this);
	    radioButton_notice = (RadioButton) view.findViewById(R.id.radioButton_notice);
	    radioButton_notice.setOnClickListener(this);
	    radioButton_setup = (RadioButton) view.findViewById(R.id.radioButton_setup);
	    radioButton_setup.setOnClickListener(this);
	    radioButton_feedback = (RadioButton) view.findViewById(R.id.radioButton_feedback);
	    radioButton_feedback.setOnClickListener(this);
	    radioButton_exit = (RadioButton) view.findViewById(R.id.radioButton_exit);
	    radioButton_exit.setOnClickListener(this);
	    
	}
	/**
	 * Replaces the cached avatar with the file at the user's photo URL and does nothing without a
	 * network. The old file is deleted first, and the download callbacks post
	 * HANDLER_DOWNPHOTO_SUCCESS or HANDLER_DOWNPHOTO_FALIURE to handler, which decodes the new
	 * file or shows a toast.
	 */
	private void downPhoto() {
		if(CheckNetworkUtil.checkNetWork(getAssocActivity())){
			File filePath = new File(ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+".png");
			LogUtil.d(TAG, "downPhoto()-->下载的地址： "+ElnApplication.userBean.getPhotoUrl()+"    保存的地址： "+filePath.toString());
			if(filePath.exists()){
				filePath.delete();
			}
			HttpUtils http = new HttpUtils();
			// One worker thread for this HttpUtils instance; each downPhoto call builds its own
			// instance.
			http.configRequestThreadPoolSize(1);
			String url = ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+".png";
			// The two flags are xUtils' autoResume (true) and autoRename (false); with autoRename
			// false the target keeps its name, so the download lands exactly at the cache path.
			http.download(ElnApplication.userBean.getPhotoUrl(),url , true,false, new RequestCallBack<File>() {
				
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					LogUtil.d(TAG, "downPhoto()-->onSuccess()-->responseInfo:   "+String.valueOf(responseInfo.result));
		    		handler.sendEmptyMessage(HANDLER_DOWNPHOTO_SUCCESS);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.d(TAG, "downPhoto()-->onFailure()-->error:   "+error+"   msg:  "+msg);
					handler.sendEmptyMessage(HANDLER_DOWNPHOTO_FALIURE);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		// One Intent is built up front and filled in by whichever case starts an activity; the
		// logout and avatar cases leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.radioButton_exit://退出
			StatService.onEvent(getAssocActivity(), "clickLoginOut", "点击退出登录");//百度流量统计
				// Logout depends on the server call, so without a network only a toast is shown
				// and no confirmation dialog opens.
				if(CheckNetworkUtil.checkNetWork(context)){
					BaseDialog dialog = BaseDialog.getDialog(context, "提示", "确定退出此次登录", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						    // exitLoging runs only after the user confirms; the cancel button just
						    // closes the dialog.
						    exitLoging();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); 
						}
					});
					dialog.show(); 
				}else{
					Otherutil.showToast(context, "网络不可用，请检查网络设置!",800);
				}
			break;
		case R.id.radioButton_learn://学习提醒
			StatService.onEvent(getAssocActivity(), "openStudyRemind", "打开学习提醒-个人中心打开");//百度流量统计
			intent.setClass(context, LearningToRemind.class);
			startActivity(intent);
			break;
		// Tapping the avatar or the camera badge opens the same chooser popup.
		case R.id.icon_head:
		case R.id.icon_camera:
			StatService.onEvent(getAssocActivity(), "changeProfileIcon", "更换头像");//百度流量统计
			showPopWindow(v);
			break;
		case R.id.unit_textview://单位学分
			StatService.onEvent(getAssocActivity(), "checkCreditScore", "查看学分");//百度流量统计
			intent.setClass(context, WebViewActivity.class);
			// Each menu page is a hash route of the local index.html under SDCARD_APP_PATH, passed
			// to WebViewActivity as the subStringUrl extra; only the route differs between these
			// cases.
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH+"index.html#/user/credit");
			startActivity(intent);
			break;
		case R.id.integration_textview://积分
			StatService.onEvent(getAssocActivity(), "checkExpScore", "查看积分");//百度流量统计
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH+"index.html#/user/integral");
			startActivity(intent);
			break;
		case R.id.radioButton_ranking://排行榜
			StatService.onEvent(getAssocActivity(), "checkRanking", "查看排行榜-个人中心打开");//百度流量统计
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH+"index.html#/user/ranking");
			startActivity(intent);
			break;
		case R.id.radioButton_notice://消息公告
			StatService.onEvent(getAssocActivity(), "checkMessageNotice", "查看消息公告-个人中心打开");//百度流量统计
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH+"index.html#/information/main");
			startActivity(intent);
			break;
		case R.id.radioButton_setup://设置
			StatService.onEvent(getAssocActivity(), "openGeneralSetting", "打开通用设置");//百度流量统计
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH+"index.html#/user/general");
			startActivity(intent);
			break;
		case R.id.radioButton_feedback://反馈
			StatService.onEvent(getAssocActivity(), "openFeedback", "打开用户反馈");//百度流量统计
			intent.setClass(context, WebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH+"index.html#/user/feedback");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts userId to URL_LOGINOUT and, when the reply's success flag is true, ends the session
	 * locally: it saves download state, opens JumpActivity on the local index.html, finishes the
	 * host activity and clears log upload, login and alarm state. Any other reply or a parse error
	 * shows a logout-failed toast and leaves the session in place.
	 */
	private void exitLoging() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",ElnApplication.userBean.getUserId());
		http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_LOGINOUT, params,
				new ConnectRequsetCallBack(getAssocActivity(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// optBoolean yields false for a missing success field, so such replies
							// are treated as a failed logout.
							if (object==null||!object.optBoolean("success")) {
								Otherutil.showToast(context, "登出失败", 800);
							}else {
								// Backs up the download manager's info list before the session is
								// cleared; a database error is reported, but logout still
								// continues.
								if(DownLoadCourse.getInstance().getDownloadManager()!=null){
								try {
										DownLoadCourse.getInstance().getDownloadManager().backupDownloadInfoList();
									} catch (DbException e) {
										MobclickAgent.reportError(context, e);
										e.printStackTrace();
									}
								}
								Intent i = new Intent();
								i.setClass(context, JumpActivity.class);
								String url = "file:///" + ElnUrl.SDCARD_APP_PATH + "index.html"
				                        ;
								i.putExtra("url", url);
								context.startActivity(i);
					            getAssocActivity().finish();
								UpLoadLogService.getInstance().setNull();
					            Application.setLogout();
					            ScheduleAlarmManager.removeAllAlarm(context);
							}

						} catch (Exception e) {
							MobclickAgent.reportError(context, e);
							Otherutil.showToast(context, "登出失败", 800);
						}
						// The shared progress dialog is closed after the try block, whether logout
						// succeeded or failed.
						if(PromptManagerDialog.progressDialog!=null&&PromptManagerDialog.progressDialog.isShowing()){
							PromptManagerDialog.stopProgressDialog();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Codes 404 and 502 show the network_upgrade string; other codes show the
						// failure toast and close the progress dialog.
						if(error.getExceptionCode() == 404||error.getExceptionCode() == 502){
							Otherutil.showToast(getAssocActivity(), R.string.network_upgrade, 800);
						}else{
							Otherutil.showToast(context, "登出失败", 800);
							if(PromptManagerDialog.progressDialog!=null&&PromptManagerDialog.progressDialog.isShowing()){
								PromptManagerDialog.stopProgressDialog();
							}
						}
					}
				}));
	}
	
	private static final int HANDLER_DOWNPHOTO_SUCCESS = 0X11;//下载头像成功
	private static final int HANDLER_DOWNPHOTO_FALIURE = 0X12;//下载头像失败
	private static final int EVENTBUSS_TOTOALSCORE_REFRESH = 0X13;//积分学分刷新
	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment. All three
	 * message kinds touch views, so download callbacks and bus events come through it instead of
	 * changing views directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DOWNPHOTO_SUCCESS:
				 // Re-reads the file just written by downPhoto; a null decode leaves the current
				 // image in place, while the flushjpg broadcast is sent either way so receivers
				 // can reload the avatar.
				 File imgFile = new File(ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+".png");
			    	Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.toString());
			    	if(imageBitmap!=null){
			    		cv_headIcon.setImageBitmap(imageBitmap);
			    	}
			    	Intent i = new Intent();
			    	i.setAction("com.tellenia.eln.flushjpg");
			    	context.sendBroadcast(i);
					break;
			case HANDLER_DOWNPHOTO_FALIURE:
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(context, "用户头像下载失败", 0).show();
				break;
			case EVENTBUSS_TOTOALSCORE_REFRESH:
				TotalScoreEvent event = (TotalScoreEvent)msg.obj;
				// Event values are shown as given; unlike setIntegral, empty values do not fall
				// back to "0".
				tv_unit.setText(event.getTotalCredit());
			    tv_integration.setText(event.getTotalExp());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 自定义事件Bus监听函数，根据总积分、总学分和课程里面发出的事件来刷新
	 * @param event
	 */
    public void totoalScoreRefresh(TotalScoreEvent event){
    	// Only packages the event for the handler; the views are updated in handleMessage under
    	// EVENTBUSS_TOTOALSCORE_REFRESH.
    	Message msg = new Message();
    	msg.obj = event;
    	msg.what = EVENTBUSS_TOTOALSCORE_REFRESH;
    	handler.sendMessage(msg);
    }
    //拍照的弹出Window
    private void showPopWindow(View v){

		// The popup spans the full display width with wrapped height and is shown with right
		// gravity in the anchor view's window.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		View popupWview = ((Activity)context).getLayoutInflater().inflate(R.layout.activity_photo, null);
		// Created focusable (last argument true) so it can take touch and key input while shown.
		final PopupWindow alert = new PopupWindow(popupWview, display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		alert.showAtLocation(v,Gravity.RIGHT, 0, 0);
		LinearLayout linearLayou_photo = (LinearLayout) popupWview.findViewById(R.id.linearLayout_photo);
			Button button_photo = (Button) popupWview.findViewById(R.id.photo_button);
			Button button_sys = (Button) popupWview.findViewById(R.id.sys_button);
			ImageView img_close = (ImageView) popupWview.findViewById(R.id.ic_close);
			img_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			button_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.i(TAG, "start:photo");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Inserting empty ContentValues creates a new external image row; its URI is
					// the camera's output target and, through photoUri, the source queried in
					// onActivityResult.
					ContentValues values = new ContentValues();
					Uri uri = getAssocActivity().getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					photoUri = uri;
					// select must be set before the result arrives, since onActivityResult chooses
					// its branch from it.
					select = PHOTO_REQUEST_TAKEPHOTO;
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, TAKE_PICTURE);
					alert.dismiss();
					LogUtil.i(TAG, "end:photo");

				}
			});
		button_sys.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getImage, RESULT_SYSIMG);
					// Setting select just after starting the picker is enough: the result is
					// delivered later on the main thread, so select already holds
					// PHOTO_REQUEST_GALLERY by then.
					select = PHOTO_REQUEST_GALLERY;
					alert.dismiss();
				}
		});
		// The animation style is set after showAtLocation and takes effect through the following
		// update() call.
		alert.setAnimationStyle(R.style.PopupAnimation);
		alert.update();
		alert.setFocusable(false);
		// Any key-down event, and any back-key event, dismisses the popup; returning false lets
		// the event continue to other handlers.
		linearLayou_photo.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == event.ACTION_DOWN) {
					alert.dismiss();
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					alert.dismiss();
				}
				return false;
			}
		});

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no network no result is processed, including a crop result, because the flow ends
		// in an upload.
		if(!CheckNetworkUtil.checkNetWork(context)){//拍照上传头像，要判断网络，否则不进行任何处理
			Otherutil.showToast(getAssocActivity(), R.string.network_no, 800);
		}else{
		// These three checks are else-if branches, so the crop branch does not run for the same
		// result after startPhotoZoom changes select to PHOTO_REQUEST_CUT.
		if (resultCode == Activity.RESULT_OK
				&& select == PHOTO_REQUEST_TAKEPHOTO) {
			LogUtil.i(TAG, "start:onActivityResult-->TAKE_PICTURE");
			// Camera result: photoUri is resolved to a file path through the DATA column and that
			// file is sent to the cropper at 150 by 150. Example: taking a photo sets select to 1,
			// this branch calls startPhotoZoom, which sets it to 3, and the crop result then
			// reaches the third branch.
			Uri selectedImage = photoUri;
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getAssocActivity().getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			startPhotoZoom(Uri.fromFile(new File(picturePath)), 150);

			LogUtil.i(TAG, "end:onActivityResult-->TAKE_PICTURE");
		}
		// 从相册中选图
		else if (resultCode == Activity.RESULT_OK
				&& select == PHOTO_REQUEST_GALLERY) {
			// Gallery result: the picked URI arrives in data and goes to the cropper directly; a
			// null intent shows a reselect toast and leaves select at PHOTO_REQUEST_GALLERY.
			if(data!=null){
				Uri selectedImage2 = data.getData();
				startPhotoZoom(selectedImage2, 150);
			}else{
				Otherutil.showToast(getAssocActivity(), "选图失败，请重选", 800);
			}
		}
		else if (resultCode == Activity.RESULT_OK
				&& select == PHOTO_REQUEST_CUT) {
			// Crop result: the cropped bitmap travels in the intent's extras, so a null data
			// intent ends the flow without an upload.
			if(data != null){
			setPicToView(data);
			}
		}
		}
	}
    /**
     * 打开裁剪窗口处理图片资源
     *
     * @param uri 图片来源
     * @param size 裁剪后图片大小
     */

    private void startPhotoZoom(Uri uri, int size) {
        // Requests a square 1:1 crop of size by size pixels, returned inline through return-data
        // instead of as a file; select switches to PHOTO_REQUEST_CUT before the crop starts so its
        // result is routed to setPicToView.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // aspectX aspectY 是宽高的比例
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        select = PHOTO_REQUEST_CUT;
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 保存图片并更新至服务器
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Reads the inline bitmap under the "data" extra, writes it to the cache file through
        // setPath, then uploads from that path; a missing extras bundle ends the flow silently.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            String path = setPath(photo);
            upToImg(path);
        }

    }
 	public interface HideMenu{
 		public void callBackMenu();
 	}
    String path;
    public void hideMenu(HideMenu hideMenu){
		this.hideMenu = hideMenu;
	}
    /**
     * 拍照后更新图片至服务器
     *
     * @param path
     */
    public void upToImg(final String path) {
    	// The network is checked before the request is built so nothing is sent offline. The
    	// multipart body carries userId, the push registration ID as imei, and the file as
    	// uploadFile with type image/jpeg, streamed from path.
    	if(!CheckNetworkUtil.checkNetWork(getAssocActivity())){
    	        Otherutil.showToast(getAssocActivity(), R.string.network_no, 800);
    	      return;
    	}
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		params.addBodyParameter("imei", JPushInterface.getRegistrationID(getAssocActivity()));
        File file = new File(path);
		try {
			params.addBodyParameter("uploadFile", new FileInputStream(file), file.length(), file.getName(), "image/jpeg");
		} catch (FileNotFoundException e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		}
		/**上传头像*/
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_UPLOAD_USER_ICON,params,
        		new ConnectRequsetCallBack(getAssocActivity(), new RequestCallBack<String>() {
            @Override
            public void onStart() {
            	LogUtil.d(TAG, "start");
            	// progressBar is shown on start and hidden again in the success, rejection,
            	// parse-error and failure paths below.
            	progressBar.setVisibility(View.VISIBLE);
            }

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.d(TAG, "onLoading-->total:"+total+"  current:"+current+" isUploading:"+isUploading);
			}

			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "onSuccess:  "+responseInfo.result);
            	JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					if(jsonObject.optBoolean("success")){//返回结果true时，提示上传成功
						// Displays the local file just uploaded, not a copy from the server, then
						// broadcasts the same flushjpg action as a successful download.
						Bitmap imageBitmap = BitmapFactory.decodeFile(path);
		            	cv_headIcon.setImageBitmap(imageBitmap);
		            	progressBar.setVisibility(View.GONE);
		            	Intent i = new Intent();
		            	i.setAction("com.tellenia.eln.flushjpg");
		            	context.sendBroadcast(i);
		            	String integral = jsonObject.optString("returnObject");
		            	// returnObject holds the reward: "5" shows a toast naming 5 points, while
		            	// empty or "0" shows none.
		            	if(!TextUtils.isEmpty(integral)&&!"0".equals(integral)){
		            		Otherutil.showToast(context, "上传头像成功，奖励"+integral+"个积分", 800);
		            	}
					}else{
						progressBar.setVisibility(View.GONE);
						Otherutil.showToast(context, "上传头像失败", 800);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
					Otherutil.showToast(context, "上传头像失败", 800);
				}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            	MobclickAgent.reportError(context, msg);
                LogUtil.d(TAG,"onFailure"+ error.getExceptionCode()+":"+msg);
                progressBar.setVisibility(View.GONE);
                if(error.getExceptionCode() == 404||error.getExceptionCode() == 502){
					Otherutil.showToast(getAssocActivity(), R.string.network_upgrade, 800);
				}else{
					Otherutil.showToast(context, "上传头像失败", 800);
				}
            }
        }));
    }
    /**
     * 将bitmap写入本地图片路径
     *
     * @param bm
     *
     * @return
     */
    public String setPath(Bitmap bm) {
    	// Saves the bitmap through Otherutil.saveBitmap under CACHE_FILE_PATH with the user ID as
    	// name and returns CACHE_FILE_PATH + userId + ".png", the path initView and downPhoto also
    	// use; a null bitmap or an exception while saving returns an empty string.
    	if(bm!=null){
    		try {
				Otherutil.saveBitmap(ElnUrl.CACHE_FILE_PATH, bm, ""+ElnApplication.userBean.getUserId());
				return ElnUrl.CACHE_FILE_PATH+ElnApplication.userBean.getUserId()+".png";
			} catch (Exception e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
			}
    	}
    	return "";
    }
    /**
     * 获取积分学分
     */
    public void setIntegral(){
		// Fetches the current credit and experience totals by GET with userId and imei in the
		// query string and writes them into the two score views; offline it only shows a toast.
		if(!CheckNetworkUtil.checkNetWork(getAssocActivity())){
	        Otherutil.showToast(getAssocActivity(), R.string.network_no, 800);
	        return;
	    }
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, ElnUrl.URL_COURSE_REFRESH_USER_VAL+"?userId="+ElnApplication.userBean.getUserId()+"&"+"imei"+"="+ JPushInterface.getRegistrationID(getAssocActivity()),
				new ConnectRequsetCallBack(getAssocActivity(), new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtil.d(TAG, "getShowDate()-->result: "+result);
				try {
					JSONObject object = new JSONObject(result);
					// Comparing optString with "true" matches both a boolean true and the string
					// "true", since optString turns the value into text.
					if ("true".equals(object.optString("success"))) {
						JSONObject subJsobj = object.getJSONObject("returnObject");
						String totalExp=subJsobj.optString("totalExp");
						String totalCredit = subJsobj.optString("totalCredit");
						// Empty totals are displayed as "0".
						tv_unit.setText(TextUtils.isEmpty(totalCredit)?"0":totalCredit);
						tv_integration.setText(TextUtils.isEmpty(totalExp)?"0":totalExp);
					}else if(getAssocActivity()!=null){
						LogUtil.e(TAG, "获取数据失败");
					}else{
						LogUtil.e(TAG, "父类activity实例为空");
					}
				} catch (JSONException e) {
					MobclickAgent.reportError(context, e);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MobclickAgent.reportError(context, msg);
			}
		}));
   }
    //友盟统计
    @Override
	public void onResume() {
		super.onResume();
		// Page timing uses TAG as the page name, and onPause ends the same page, so the start and
		// end calls stay paired.
		MobclickAgent.onPageStart(TAG);
		StatService.onPageStart(getAssocActivity(), TAG);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		StatService.onPageEnd(getAssocActivity(), TAG);

	}
	@Override
	public void onDestroyView() {
		// Unregistering here matches the register in onCreateView, so bus events stop before the
		// views they update are gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	//监听点击Dialog的返回键
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG,"start:OnKeyListener-->>onKey()");
			// Acts only on back key-down while the host activity is not finishing, closing the
			// shared progress dialog if it is showing; returning false leaves the key to the
			// dialog's own handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if(!getAssocActivity().isFinishing()){

					if (PromptManagerDialog.progressDialog != null && PromptManagerDialog.progressDialog.isShowing()){
						PromptManagerDialog.stopProgressDialog();
					}
				}
			}
			LogUtil.i(TAG,"end:OnKeyListener-->>onKey()");
			return false;

		}
	};
}
