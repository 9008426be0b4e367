/*
 * Shows the picture albums as a grid and opens the chosen album's pictures in
 * ElnImageGridActivity. When ElnApplication.userBean exists but its user id is empty, the activity
 * leaves at once. Otherwise it registers with ElnImageFile and loads the album list in a
 * background task behind a progress dialog. It builds the grid once loading ends. initView needs
 * the dataList that initData fills, so it runs only from onPostExecute. Leaving through cancel or
 * back unregisters the activity from ElnImageFile, and onDestroy clears the adapter's cache and
 * calls the helper's setInstanceToNo.
 */
package com.tellenia.eln.selectmorepicture;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 这个是用于进行图片浏览时的主界面Activity
 */
public class ElnTestPicActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_IMAGE_Name = "imagelist_name";
	private TextView cnacel = null;
	private String TAG = ElnTestPicActivity.class.getSimpleName();
	
	
	List<ElnImageBucket> dataList;
	GridView gridView;
	ElnImageBucketAdapter adapter;
	ElnAlbumHelper helper;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "start:onCreate");
		setContentView(R.layout.eln_activity_image_bucket);
		// A restored instance with no user id ends the whole process; a fresh instance only
		// finishes.
		if(ElnApplication.userBean!=null&&TextUtils.isEmpty(ElnApplication.userBean.getUserId())){
			if (savedInstanceState != null) {
				Process.killProcess(Process.myPid());
			}else{
				finish();
			}
		}else{
			ElnImageFile.addActivity(this);
			// init runs on the main thread before the task starts, so the helper is prepared
			// before doInBackground reads from it.
			helper = ElnAlbumHelper.getHelper();
			helper.init(getApplicationContext());
			
			AsyncTask<Void, Void, Boolean> async = new AsyncTask<Void, Void, Boolean>() {


				@Override
				protected void onPreExecute() {
					ElnPromptManagerDialog.startProgressDialog(ElnTestPicActivity.this, "加载图片中。。。");
					// Back presses on the dialog go to onKeyListener, which closes the dialog
					// while the load keeps running.
					ElnPromptManagerDialog.progressDialog.setOnKeyListener(onKeyListener);
				}
				
				@Override
				protected Boolean doInBackground(Void... params) {
					// Runs off the main thread, so it must not touch views; the grid is built
					// later in onPostExecute.
					initData();
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					initView();
					ElnPromptManagerDialog.stopProgressDialog();
				}
			};
			async.execute();
			LogUtil.i(TAG, "end:onCreate");
		}
	}

	private void initData() {
		LogUtil.i(TAG, "start:initData");
		dataList = helper.getImagesBucketList(false);
		LogUtil.i(TAG, "end:initData");
	}

	private void initView() {
		LogUtil.i(TAG, "start:initView");
		cnacel = (TextView) super.findViewById(R.id.cancel);
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ElnImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ElnTestPicActivity.this, ElnImageGridActivity.class);
				ElnImageBucket mImageBucket = dataList.get(position);
				// The list is sent as a Serializable extra, which needs its items to be
				// Serializable; ElnImageItem is.
				intent.putExtra(ElnTestPicActivity.EXTRA_IMAGE_LIST, (Serializable) mImageBucket.imageList);
				intent.putExtra(ElnTestPicActivity.EXTRA_IMAGE_Name, mImageBucket.bucketName);
				startActivity(intent);
			}
		});
		
		cnacel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finishThisActivity();
			}
		});
		LogUtil.i(TAG, "end:initView");
	}

	private void finishThisActivity(){
		ElnImageFile.clearOneAcitvity(this);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter!=null){
			// adapter is still null if the activity is destroyed before the grid was built.
			adapter.clearCache();
		}
		ElnAlbumHelper.getHelper().setInstanceToNo();
		System.gc();
	}



	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first. The branch then either closes a
		// progress dialog that is still showing or unregisters from ElnImageFile.
		super.onBackPressed();
		if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
			ElnPromptManagerDialog.stopProgressDialog();
		}else{
			finishThisActivity();
		}
	}
	
	
	
	private OnKeyListener onKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			LogUtil.i(TAG, "start:OnKeyListener-->>onKey()");
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!ElnTestPicActivity.this.isFinishing()) {
					if (ElnPromptManagerDialog.progressDialog != null && ElnPromptManagerDialog.progressDialog.isShowing()) {
						ElnPromptManagerDialog.stopProgressDialog();
					}
				}
			}
			LogUtil.i(TAG, "end:OnKeyListener-->>onKey()");
			// Returning false leaves the key to the dialog's default handling as well.
			return false;
		}
	};
}
