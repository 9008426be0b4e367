/*
 * Shows the device's image albums in a grid and opens ImageGridActivity for the tapped album. When
 * a user bean exists but its id is empty, onCreate leaves at once. Otherwise it registers with
 * ImageFile, initialises AlbumHelper and loads the album list on a background thread under a
 * progress dialog. The views and adapter are built only in onPostExecute, so dataList is filled
 * before the grid and click handler read it. Cancel and back both end through finishThisActivity,
 * which unregisters from ImageFile, and onDestroy clears the adapter cache and resets the shared
 * helper.
 */
package com.tellenia.eln.selectmorepicture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.dialog.PromptManagerDialog;

import java.io.Serializable;
import java.util.List;

public class TestPicActivity extends Activity {
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	List<ImageBucket> dataList;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_IMAGE_Name = "imagelist_name";
	private TextView cnacel = null;

	private String TAG = TestPicActivity.class.getSimpleName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "start:onCreate");

		setContentView(R.layout.activity_image_bucket);
		if (ElnApplication.userBean != null
				&& TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {

			// A non-null savedInstanceState means the activity is being recreated; in that case
			// the whole process is killed rather than just this screen finished.
			if (savedInstanceState != null) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				finish();
			}
		} else {
			ImageFile.addActivity(this);
			helper = AlbumHelper.getHelper();
			helper.init(getApplicationContext());
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					PromptManagerDialog.startProgressDialog(TestPicActivity.this,
							"加载图片中。。。");
					// The key listener lets the back key dismiss the dialog while loading runs.
					PromptManagerDialog.progressDialog
							.setOnKeyListener(onKeyListener);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs off the UI thread, so it touches no views; view setup waits for
					// onPostExecute.
					initData();
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					initView();
					PromptManagerDialog.stopProgressDialog();
				}
			}.execute();

			LogUtil.i(TAG, "end:onCreate");
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		LogUtil.i(TAG, "start:initData");
		dataList = helper.getImagesBucketList(false);
		LogUtil.i(TAG, "end:initData");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		LogUtil.i(TAG, "start:initView");
		cnacel = (TextView) super.findViewById(R.id.cancel);

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(TestPicActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TestPicActivity.this,
						ImageGridActivity.class);
				ImageBucket imageBucket = dataList.get(position);
				// The cast throws ClassCastException at runtime unless the list object is itself
				// Serializable.
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) imageBucket.imageList);
				intent.putExtra(EXTRA_IMAGE_Name, imageBucket.bucketName);
				startActivity(intent);
			}
		});
		cnacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		LogUtil.i(TAG, "end:initView");
	}

	private void finishThisActivity() {
		ImageFile.clearOneAcitvity(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is still null when onCreate left early or the activity closes before the
		// background load completes.
		if (adapter != null) {
			adapter.clearCache();
		}
		AlbumHelper.getHelper().setInstanceToNo();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the branch then either closes a
		// still-showing progress dialog or unregisters from ImageFile.
		super.onBackPressed();
		if (PromptManagerDialog.progressDialog != null
				&& PromptManagerDialog.progressDialog.isShowing()) {
			PromptManagerDialog.stopProgressDialog();
		} else {
			finishThisActivity();
		}

	}

	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!isFinishing() && PromptManagerDialog.progressDialog != null
						&& PromptManagerDialog.progressDialog.isShowing()) {
					PromptManagerDialog.stopProgressDialog();
				}
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			// Returning false leaves the event unconsumed, so the dialog's own back-key handling
			// still runs after it is stopped here.
			return false;
		}

	};

}
