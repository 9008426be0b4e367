/*
 * Builds the slide-out left menu for the logged-in user from the shared ElnApplication.userBean
 * and sends each menu tap to a reminder list, a local web page, the avatar changer or logout. The
 * avatar lives in one cache file, CACHE_FILE_PATH + userId + ".png", which initView, downPhoto,
 * the handler and setPath all share. Changing it runs in steps: popup, then camera or gallery,
 * then crop, then save, then upload, with the select field telling onActivityResult which step a
 * result belongs to. Network callbacks and EventBus score events reach the views by posting
 * message codes 17, 18 and 19 to the handler.
 */
package com.tellenia.eln.fragment;

import android.annotation.SuppressLint;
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

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.ElnJumpActivity;
import com.tellenia.eln.activity.ElnLRRemindListActivity;
import com.tellenia.eln.activity.ElnWebViewActivity;
import com.tellenia.eln.breakdownld.xutilsdownload.ElnDownLoadCourse;
import com.tellenia.eln.dialog.ElnBaseDialog;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.event.ElnTotalScoreEvent;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnScheduleAlarmManager;
import com.tellenia.eln.utils.ElnSharePreferenceUtils;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.widget.ElnCircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the left menu; it is its own click listener, and onClick sorts taps by view id.
 */
@SuppressLint("InflateParams")
public class ElnLeftFragment extends Fragment implements View.OnClickListener {

	/**
	 * Tag used for every LogUtil call in this class.
	 */
	private final static String TAG = ElnLeftFragment.class.getSimpleName();
	// 标识从相册选图
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 用于获取剪切后的图片的请求码
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * The values 1, 2 and 3 are written into select to mark the current photo step; 3 is also the
	 * request code for the crop activity.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	static final int RESULT_PHOTO = 0x110;
	/**
	 * Request code for the gallery pick; onActivityResult never reads requestCode and branches on
	 * select instead.
	 */
	static final int RESULT_SYSIMG = 0x111;
	/**
	 * Request code for the camera capture; like the others it only labels the request, since the
	 * result is routed by select.
	 */
	private static final int TAKE_PICTURE = 0x123; // 拍照 

	/**
	 * Taken from the inflater in onCreateView and used for intents, toasts and broadcasts;
	 * showPopWindow casts it to Activity, so it must be an Activity context.
	 */
	private Context context;

	private ElnCircleImageView cv_headIcon;
	private ElnCircleImageView cv_camera;
	private ProgressBar progressBar;
	private TextView tv_userName;
	private ImageView imag_sex;
	private TextView tv_unit;
	private TextView tv_integration;
	private TextView tv_cardNum;
	private TextView tv_company;
	private TextView tv_grade;
	private RadioButton radioButton_learn;
	private RadioButton radioButton_ranking;
	private RadioButton radioButton_notice;
	private RadioButton radioButton_setup;
	private RadioButton radioButton_feedback;
	private RadioButton radioButton_exit;
	// 标识用户退出是否成功
	public static final String LOG_OUT = "log_out";

	/**
	 * Starts at -1, so a result arriving before any photo choice matches no branch in
	 * onActivityResult.
	 */
	int select = -1;

	/**
	 * Callback handed in through hideMenu(HideMenu).
	 */
	HideMenu hideMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before initView, because the click and network code that initView sets up uses
		// context.
		context = inflater.getContext();

		// Inflated with a null parent, so the root's layout_ attributes are not resolved against
		// container; the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.eln_slide_left, null);
		// Subscribes totoalScoreRefresh by name for ElnTotalScoreEvent, so that method must keep
		// this exact name and parameter type; onDestroyView undoes this, and a recreated view
		// registers again.
		EventBus.getDefault().register(this, "totoalScoreRefresh",
				ElnTotalScoreEvent.class);
		// initView reads ElnApplication.userBean throughout, so userBean must already be set when
		// the view is created.
		initView(rootView);
		return rootView;
	}

	// 初始化控件
	private void initView(View view) {
		cv_headIcon = (ElnCircleImageView) view.findViewById(R.id.icon_head);
		cv_headIcon.setOnClickListener(this);
		// Same cache file that downPhoto writes, that handler case 17 decodes and that setPath
		// returns after an upload.
		final File imgFile = new File(ElnUrl.CACHE_FILE_PATH
				+ ElnApplication.userBean.getUserId() + ".png");
		// A cached file is shown at once, and the remote copy is then checked in the background;
		// without a cached file the layout's default image stays until a download finishes.
		if (imgFile.exists()) {
			Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.toString());
			cv_headIcon.setImageBitmap(imageBitmap);
			if (TextUtils.isEmpty(ElnApplication.userBean.getPhotoUrl())) {
				// 无远程头像地址，保留本地头像
			} else {
				// Fetches the remote file size off the UI thread; onPostExecute runs back on the
				// UI thread and may start downPhoto.
				new AsyncTask<Long, Integer, Long>() {
					long fileSize = 0L;

					@Override
					protected Long doInBackground(Long... params) {
						// Stays 0 if getFileSize throws, so a failed lookup against a non-empty
						// local file counts as a mismatch and still triggers a download.
						long fileS = 0;
						try {
							fileS = ElnOtherutil
									.getFileSize(ElnApplication.userBean
											.getPhotoUrl());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return fileS;
					}

					protected void onPostExecute(Long result) {
						fileSize = result;
						// Compares by byte count only; for example, a remote size of 5120 against
						// a local 4096 starts downPhoto, while equal sizes keep the cached image.
						if (fileSize != imgFile.length()) {
							downPhoto();
						} else {
							if (TextUtils.isEmpty(ElnApplication.userBean
									.getPhotoUrl())) {
							}
						}

					}
				}.execute();
			}
		} else {
			// With no remote URL and no cached file nothing is fetched.
			if (!TextUtils.isEmpty(ElnApplication.userBean.getPhotoUrl())) {
				downPhoto();
			}
		}

		cv_camera = (ElnCircleImageView) view.findViewById(R.id.icon_camera);
		cv_camera.setOnClickListener(this);

		progressBar = (ProgressBar) view.findViewById(R.id.slidebar_progressbar);

		tv_userName = (TextView) view.findViewById(R.id.slidebar_name_textview);
		tv_userName.setText(ElnApplication.userBean.getUserName());
		imag_sex = (ImageView) view.findViewById(R.id.sex_imageview);
		LogUtil.i(TAG, "sex = " + ElnApplication.userBean.getSex());
		// Compared on the literal, so a null or any other value such as "woman" hides the icon
		// instead of throwing.
		if ("WOMAN".equals(ElnApplication.userBean.getSex())) {
			imag_sex.setImageResource(R.drawable.gender_woman);
		} else if ("MAN".equals(ElnApplication.userBean.getSex())) {
			imag_sex.setImageResource(R.drawable.gender_man);
		} else {
			imag_sex.setVisibility(View.GONE);
		}
		
		tv_unit = (TextView) view.findViewById(R.id.unit_textview);
		// A null credit or exp shows as an empty label; setIntegral shows "0" instead when the
		// server value is empty.
		tv_unit.setText(ElnApplication.userBean.getTotalCredit() == null ? ""
				: ElnApplication.userBean.getTotalCredit());
		tv_unit.setOnClickListener(this);
		tv_integration = (TextView) view.findViewById(R.id.integration_textview);
		tv_integration.setText(ElnApplication.userBean.getTotalExp() == null ? ""
				: ElnApplication.userBean.getTotalExp());
		tv_integration.setOnClickListener(this);
		tv_cardNum = (TextView) view.findViewById(R.id.card_num_textview);
		tv_cardNum.setText(ElnApplication.userBean.getUserNo());
		tv_company = (TextView) view.findViewById(R.id.company_text_textview);
		tv_company.setText(ElnApplication.userBean.getOrganizeName());
		tv_grade = (TextView) view.findViewById(R.id.grade_text_textview);
		tv_grade.setText(ElnApplication.userBean.getPostName());

		// All six menu buttons share this fragment's onClick, which tells them apart by view id.
		radioButton_learn = (RadioButton) view
				.findViewById(R.id.radioButton_learn);
		radioButton_learn.setOnClickListener(this);
		radioButton_ranking = (RadioButton) view
				.findViewById(R.id.radioButton_ranking);
		radioButton_ranking.setOnClickListener(this);
		radioButton_notice = (RadioButton) view
				.findViewById(R.id.radioButton_notice);
		radioButton_notice.setOnClickListener(this);
		radioButton_setup = (RadioButton) view
				.findViewById(R.id.radioButton_setup);
		radioButton_setup.setOnClickListener(this);
		radioButton_feedback = (RadioButton) view
				.findViewById(R.id.radioButton_feedback);
		radioButton_feedback.setOnClickListener(this);
		radioButton_exit = (RadioButton) view
				.findViewById(R.id.radioButton_exit);
		radioButton_exit.setOnClickListener(this);
	}

	/**
	 * 下载头像
	 */
	private void downPhoto() {
		// With no network this silently does nothing; the caller gets no message.
		if (ElnCheckNetworkUtil.checkNetWork(getActivity())) {

			File filePath = new File(ElnUrl.CACHE_FILE_PATH
					+ ElnApplication.userBean.getUserId() + ".png");
			LogUtil.d(TAG, "downPhoto()-->下载的地址： "
					+ ElnApplication.userBean.getPhotoUrl() + "    保存的地址： "
					+ filePath.toString());
			// The old file is removed first, so the download writes a fresh file rather than
			// adding to the old bytes.
			if (filePath.exists()) {
				filePath.delete();
			}
			final HttpUtils http = new HttpUtils();
			// Limits this HttpUtils instance to one request thread.
			http.configRequestThreadPoolSize(1);

			String url = ElnUrl.CACHE_FILE_PATH
					+ ElnApplication.userBean.getUserId() + ".png";

			// xUtils download arguments: source URL, target path, resume true, auto-rename false,
			// so the file keeps the exact name the other readers expect.
			http.download(ElnApplication.userBean.getPhotoUrl(), url, true,
					false, new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							LogUtil.d(TAG, "downPhoto()-->onSuccess()-->responseInfo:   "
									+ String.valueOf(responseInfo.result));
							// Code 17 sends the avatar redraw to the handler, which runs on the
							// thread that created this fragment.
							handler.sendEmptyMessage(17);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.d(TAG, "downPhoto()-->onFailure()-->error:   "
									 + error + "   msg:  "
									 + msg);
							// Code 18 only shows a toast; the cached file was already deleted
							// above, so the next initView will try to download again.
							handler.sendEmptyMessage(18);
						}

					});
		}
	}
	
	@Override
	public void onClick(View view) {
		// One Intent is shared by every branch; only the branches that start an activity use it.
		Intent intent = new Intent();
		switch (view.getId()) {
		// Each branch first records a usage event through StatService, with an event id and a
		// label.
		case R.id.radioButton_learn:// 打开学习提醒
			StatService.onEvent(getActivity(), "openStudyRemind", "打开学习提醒");

			intent.setClass(context, ElnLRRemindListActivity.class);
			startActivity(intent);
			break;
		// The avatar and the camera badge both open the same photo-source popup.
		case R.id.icon_head: // 用户头像
		case R.id.icon_camera: // 照相机
			StatService.onEvent(getActivity(), "changeProfileIcon", "更换头像");

			showPopWindow(view);
			break;
		case R.id.unit_textview: // 学分
			StatService.onEvent(getActivity(), "checkCreditScore", "查看学分");

			// The web pages are local files under SDCARD_APP_PATH; the part after '#' picks the
			// in-page route, passed under the extra key subStringUrl.
			intent.setClass(context, ElnWebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH
					+ "index.html#/user/credit");
			startActivity(intent);
			break;
		case R.id.integration_textview: // 积分
			StatService.onEvent(getActivity(), "checkExpScore", "查看积分");

			intent.setClass(context, ElnWebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH
					+ "index.html#/user/integral");
			startActivity(intent);

			break;
		case R.id.radioButton_ranking: // 排行榜
			StatService.onEvent(getActivity(), "checkRanking", "查看排行榜");

			intent.setClass(context, ElnWebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH
					+ "index.html#/user/ranking");
			startActivity(intent);
			break;
		case R.id.radioButton_notice: // 消息公告
			StatService.onEvent(getActivity(), "checkMessageNotice", "查看消息公告");

			intent.setClass(context, ElnWebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH
					+ "index.html#/information/main");
			startActivity(intent);
			break;
		case R.id.radioButton_setup: // 设置
			StatService.onEvent(getActivity(), "openGeneralSetting", "打开通用设置");

			intent.setClass(context, ElnWebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH
					+ "index.html#/user/general");
			startActivity(intent);
			break;
		case R.id.radioButton_feedback: // 反馈
			StatService.onEvent(getActivity(), "openFeedback", "打开用户反馈");

			intent.setClass(context, ElnWebViewActivity.class);
			intent.putExtra("subStringUrl", ElnUrl.SDCARD_APP_PATH
					+ "index.html#/user/feedback");
			startActivity(intent);
			break;
		case R.id.radioButton_exit:// 退出
			StatService.onEvent(getActivity(), "clickLoginOut", "点击退出登录");
			// Logout is a server POST, so the confirm dialog only appears when a network is
			// present.
			if (ElnCheckNetworkUtil.checkNetWork(context)) {

				// Only the positive button runs exitLoging; cancel just closes the dialog.
				ElnBaseDialog dialog = ElnBaseDialog.getDialog(context, "提示",
						"确定退出此次登录", "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								exitLoging();
							}

						}, "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// 提示对话框
				dialog.show();
			} else {
				ElnOtherutil.showToast(context, "网络不可用，请检查网络设置!", 800);
			}
			break;
		}
	}

	private void exitLoging() {
		// Posts userId to URL_LOGINOUT; ElnConnectRequsetCallBack wraps the callback below.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		http.send(
				HttpRequest.HttpMethod.POST,
				ElnUrl.URL_LOGINOUT,
				params,
				new ElnConnectRequsetCallBack(getActivity(),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject object = new JSONObject(
											responseInfo.result);
									// Logout counts as done only when the JSON body has success
									// set to true; a missing or non-boolean field reads as false
									// through optBoolean.
									if (object != null
											&& object.optBoolean("success")) {
										// 备份下载信息
										if (ElnDownLoadCourse.getInstance()
												.getDownloadManager() != null) {
											try {
												ElnDownLoadCourse.getInstance()
														.getDownloadManager()
														.backupDownloadInfoList();
											} catch (DbException e) {
												e.printStackTrace();
											}
										}

										Intent i = new Intent();
										i.setClass(context,ElnJumpActivity.class);
										String url = "file:///"
												+ ElnUrl.SDCARD_APP_PATH
												+ "index.html";
										i.putExtra("url", url);
										context.startActivity(i);
										
										// Runs after startActivity and while getActivity() is
										// still attached; the cleanup after it clears the log
										// uploader, marks the app logged out, removes every
										// scheduled reminder and stores LOG_OUT = true.
										getActivity().finish();
										ElnUpLoadLogUtil.getInstance().setNull();
										Application.setLogout();
										// 注销时移除所有定时提醒
										ElnScheduleAlarmManager.removeAllAlarm(context);
										ElnSharePreferenceUtils.setPrefBoolean(getActivity(), LOG_OUT, true);
									} else {
										ElnOtherutil.showToast(context,"登出失败", 800);
									}

								} catch (Exception e) {
									// Any parse or cleanup exception is reported the same way as a
									// refused logout.
									e.printStackTrace();
									ElnOtherutil.showToast(context, "登出失败",
											800);
								}
								// The progress dialog is a static on ElnPromptManagerDialog, so it
								// is closed here whatever the outcome of the success callback.
								if (ElnPromptManagerDialog.progressDialog != null
										&& ElnPromptManagerDialog.progressDialog
												.isShowing()) {
									ElnPromptManagerDialog
											.stopProgressDialog();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// HTTP 404 and 502 show the network_upgrade message; other codes
								// show "登出失败".
								if (error.getExceptionCode() == 404
										|| error.getExceptionCode() == 502) {
									ElnOtherutil
											.showToast(
													getActivity(),
													R.string.network_upgrade,
													800);
								} else {
									ElnOtherutil.showToast(context, "登出失败",800);
									if (ElnPromptManagerDialog.progressDialog != null
											&& ElnPromptManagerDialog.progressDialog
													.isShowing()) {
										ElnPromptManagerDialog
												.stopProgressDialog();
									}
								}
							}
						}));
	}

	/**
	 * 每完成一次总分变化的通知
	 */
	public void totoalScoreRefresh(ElnTotalScoreEvent event){
		// May run on whatever thread posted the event, so the values travel as message 19 and the
		// TextViews are only touched inside the handler.
		Message msg = new Message();
		msg.obj = event;
		msg.what = 19;
		handler.sendMessage(msg);
	}

	/**
	 * Built when the fragment is constructed, so it is bound to that thread's looper and
	 * handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17: // 下载图片成功
				// Decodes the newly downloaded cache file; decodeFile returns null for an
				// unreadable file, and then the current image is left as is.
				File imgFile = new File(ElnUrl.CACHE_FILE_PATH
						+ ElnApplication.userBean.getUserId() + ".png");
				Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile
						.toString());
				if (imageBitmap != null) {
					cv_headIcon.setImageBitmap(imageBitmap);
				}
				// The "com.tellenia.eln.flushjpg" broadcast tells other screens the avatar file
				// changed so they can reload it.
				Intent i = new Intent();
				i.setAction("com.tellenia.eln.flushjpg");
				context.sendBroadcast(i);
				break;
			case 18: // 下载图片失败
				Toast.makeText(context, "用户头像下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 19: //设置积分回调
				// The event carries the new credit and exp strings, shown without any null or
				// empty handling.
				ElnTotalScoreEvent event = (ElnTotalScoreEvent) msg.obj;
				tv_unit.setText(event.getTotalCredit());
				tv_integration.setText(event.getTotalExp());
				break;
			}
		}
	};

	/**
	 * On a back-key press it closes the shared progress dialog unless the activity is finishing;
	 * returning false lets the key keep its normal effect.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");

			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!getActivity().isFinishing()) {
					if (ElnPromptManagerDialog.progressDialog != null
							&& ElnPromptManagerDialog.progressDialog.isShowing()) {
						ElnPromptManagerDialog.stopProgressDialog();
					}
				}
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			return false;
		}
	};

	// 用户头像 选择对话框
	private void showPopWindow(View v) {
		// The display width makes the popup span the full screen, with height wrapped to its
		// content; the true flag makes it focusable when shown.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		View popupWview = ((Activity) context).getLayoutInflater().inflate(
				R.layout.eln_activity_photo, null);
		final PopupWindow alert = new PopupWindow(popupWview,
				display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Shown before its buttons are wired; the listeners still apply because they are set on
		// the same view objects.
		alert.showAtLocation(v, Gravity.RIGHT, 0, 0);
		LinearLayout linearLayou_photo = (LinearLayout) popupWview
				.findViewById(R.id.linearLayout_photo);
		Button button_photo = (Button) popupWview
				.findViewById(R.id.photo_button);
		Button button_sys = (Button) popupWview.findViewById(R.id.sys_button);
		ImageView img_close = (ImageView) popupWview
				.findViewById(R.id.ic_close);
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
				// Inserts an empty MediaStore row to get a content Uri for the camera to write
				// into; photoUri keeps it because onActivityResult reads the picture from that
				// Uri, not from the returned Intent.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				Uri uri = getActivity().getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				photoUri = uri;
				// select must be set before the result comes back, since onActivityResult branches
				// on it.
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
				// Gallery pick over external images; the result's data Uri is the chosen image.
				Intent getImage = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(getImage, RESULT_SYSIMG);
				select = PHOTO_REQUEST_GALLERY;
				alert.dismiss();
			}

		});

		alert.setAnimationStyle(R.style.PopupAnimation);
		alert.update();
		alert.setFocusable(false);
		// Closes the popup on any key-down, or on the back key with any action; returning false
		// does not consume the event.
		linearLayou_photo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					alert.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Set by the camera button and read back in the camera branch of onActivityResult.
	 */
	private Uri photoUri;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no network every result is dropped, including a finished crop, and only network_no
		// is shown.
		if (!ElnCheckNetworkUtil.checkNetWork(context)) {
			ElnOtherutil.showToast(getActivity(), R.string.network_no, 800);
		} else {
			// A cancelled result fails every RESULT_OK test and leaves select unchanged.
			if (resultCode == Activity.RESULT_OK
					&& select == PHOTO_REQUEST_TAKEPHOTO) {
				LogUtil.i(TAG, "start:onActivityResult-->TAKE_PICTURE");
				Uri selectedImage = photoUri;
				// Looks up the file path for photoUri through the DATA column; cursor.moveToFirst
				// assumes the query returns a row.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				// The full-size camera file goes to a 150 by 150 square crop.
				startPhotoZoom(Uri.fromFile(new File(picturePath)), 150); // 开启剪切
				LogUtil.i(TAG, "end:onActivityResult-->TAKE_PICTURE");
			}
			else if (resultCode == Activity.RESULT_OK && select == PHOTO_REQUEST_GALLERY) {
				// A null Intent from the picker means no image was chosen, so the user is asked to
				// pick again.
				if (data != null) {
					Uri selectedImage = data.getData();
					startPhotoZoom(selectedImage, 150); // 开启剪切
				} else {
					ElnOtherutil.showToast(getActivity(), "选图失败，请重选", 800);
				}
			}
			else if (resultCode == Activity.RESULT_OK && select == PHOTO_REQUEST_CUT) {
				// The crop result carries the cropped bitmap in its extras.
				if (data != null) {
					setPicToView(data);
				}
			}
		}
	}

	/**
	 * Asks a crop activity for a square crop at size by size pixels, 150 by 150 from both callers,
	 * returned inline as the "data" extra that setPicToView reads.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		// Set before launching, so the crop result goes to the PHOTO_REQUEST_CUT branch.
		select = PHOTO_REQUEST_CUT;
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Takes the cropped bitmap, writes it to the cache through setPath and uploads that file; with
	 * no extras nothing happens.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			// If the bitmap is null or saving fails, setPath returns "" and upToImg receives an
			// empty path.
			upToImg(setPath(photo));
		}
	}

	/**
	 * Stores the callback; any earlier one is replaced.
	 */
	public void hideMenu(HideMenu hideMenu) {
		this.hideMenu = hideMenu;
	}

	/**
	 * Single-method callback that the host provides through hideMenu.
	 */
	public interface HideMenu {
		public void callBackMenu();
	}

	String path;

	// 修改用户头像
	public void upToImg(String path) {
		// Checks the network, then sends a multipart POST with userId, imei and the file as an
		// image/jpeg stream named after the file.
		if (!ElnCheckNetworkUtil.checkNetWork(getActivity())) {
			ElnOtherutil.showToast(getActivity(), R.string.network_no, 800);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
			params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
			File file = new File(path);
			try {
				// If the file cannot be opened the exception is only printed and the request is
				// still sent without uploadFile.
				params.addBodyParameter("uploadFile", new FileInputStream(file),
						file.length(), file.getName(), "image/jpeg");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_UPLOAD_USER_ICON,
					params, new ElnConnectRequsetCallBack(getActivity(),
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									LogUtil.d(TAG, "start");
									// The progress bar shown here is hidden again on every
									// success, rejection and failure path below.
									progressBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									LogUtil.d(TAG, "onLoading-->" + "total:"
											+ total + "  " + "current:"
											+ current + " " + "isUploading:"
											+ isUploading);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtil.d(TAG, "onSuccess:  "
											+ responseInfo.result);
									// 打印上传成功的日志

									try {
										JSONObject jsonObject = new JSONObject(
												responseInfo.result);
										// On success the same local file is decoded into the
										// avatar and the flushjpg broadcast tells other screens to
										// reload it.
										if (jsonObject.optBoolean("success")) {
											Bitmap imageBitmap = BitmapFactory
													.decodeFile(path);
											cv_headIcon
													.setImageBitmap(imageBitmap);
											progressBar.setVisibility(View.GONE);

											Intent i = new Intent();
											i.setAction("com.tellenia.eln.flushjpg");
											context.sendBroadcast(i);
											
											// returnObject is read as a string reward; for
											// example, "5" shows "上传头像成功，奖励5个积分", while an empty
											// value or "0" shows nothing.
											String integral = jsonObject.optString("returnObject");

											if(!TextUtils.isEmpty(integral) && !"0".equals(integral)){
												ElnOtherutil.showToast(context,"上传头像成功，奖励" + integral + "个积分",800);
											}
										} else {
											progressBar.setVisibility(View.GONE);
											ElnOtherutil.showToast(context, "上传头像失败",
													800);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										progressBar.setVisibility(View.GONE);
										ElnOtherutil.showToast(context, "上传头像失败",
												800);
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtil.d(TAG,
											"onFailure" + error.getExceptionCode()
													+ ":" + msg);
									progressBar.setVisibility(View.GONE);
									// As in logout, 404 and 502 show network_upgrade and other
									// failures show "上传头像失败".
									if (error.getExceptionCode() == 404
											|| error.getExceptionCode() == 502) {
										ElnOtherutil
												.showToast(
														getActivity(),
														R.string.network_upgrade,
														800);
									} else {
										ElnOtherutil.showToast(context, "上传头像失败",
												800);
									}
								}
							}));
		}
	}

	/**
	 * Saves the bitmap through ElnOtherutil.saveBitmap with the user id as the name and returns
	 * CACHE_FILE_PATH + userId + ".png", the file initView and the handler read; returns "" for a
	 * null bitmap or when saving throws.
	 */
	public String setPath(Bitmap bm) {
		if (bm != null) {
			try {
				ElnOtherutil.saveBitmap(
						ElnUrl.CACHE_FILE_PATH, bm, ""
								+ ElnApplication.userBean.getUserId());
				return ElnUrl.CACHE_FILE_PATH
						+ ElnApplication.userBean.getUserId() + ".png";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Pulls the current credit and exp from the server with a GET whose userId and imei are joined
	 * straight into the query string without encoding.
	 */
	public void setIntegral() {
		if (!ElnCheckNetworkUtil.checkNetWork(getActivity())) {
			ElnOtherutil.showToast(getActivity(), R.string.network_no, 800);
		} else {
			HttpUtils http = new HttpUtils();

			http.send(
					HttpRequest.HttpMethod.GET,
					ElnUrl.URL_COURSE_REFRESH_USER_VAL + "?userId="
							+ ElnApplication.userBean.getUserId() + "&"
							+ "imei" + "=" + ElnApplication.ANDROID_IMIE,
					new ElnConnectRequsetCallBack(getActivity(),
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {

								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									LogUtil.d(TAG, "getShowDate()-->result: "
											+ result);
									try {
										JSONObject object = new JSONObject(result);
										// Compared as a string; optString turns a JSON boolean
										// true into "true", so both true and "true" are accepted.
										if ("true".equals(object
												.optString("success"))) {
											// getJSONObject throws when returnObject is missing or
											// not an object; the catch below then leaves both
											// labels unchanged.
											JSONObject subJsobj = object
													.getJSONObject("returnObject");
											String totalExp = subJsobj
													.optString("totalExp");
											String totalCredit = subJsobj
													.optString("totalCredit");
											// Empty server values show as "0".
											tv_unit.setText(
													TextUtils
															.isEmpty(totalCredit) ? "0"
															: totalCredit);
											tv_integration.setText(TextUtils
													.isEmpty(totalExp) ? "0"
													: totalExp);
										} else {
											// A refused request is only logged; a null
											// getActivity() means the fragment was detached by the
											// time the reply arrived.
											if (getActivity() != null) {
												LogUtil.e(TAG, "获取数据失败");
											} else {
												LogUtil.e(TAG, "父类activity实例为空");
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// Failures are ignored, so the labels keep whatever they showed
								// before.
								@Override
								public void onFailure(HttpException error,
										String msg) {

								}

							}));
		}
	}

	@Override
	public void onDestroyView() {
		// Ends the subscription made in onCreateView before the view goes away, so no score event
		// reaches the destroyed TextViews through this fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
