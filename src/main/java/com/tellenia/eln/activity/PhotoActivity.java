/*
 * Shows a full-screen, swipeable pager of images and lets the user save the one on screen to local
 * storage. The paths come in the "FilePaht" extra as one "&&"-joined string, and the pager opens
 * on the entry equal to the "index" extra. The page listener stores the selected position in
 * holder.pageSize, and the background save task reads it to choose the URL. That task copies the
 * image's file from the shared bitmap disk cache into Otherutil.SAVEPATH, while the handler shows
 * and hides a progress dialog around it through messages 0 and 1.
 */
package com.tellenia.eln.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.ViewPagerFixed;
import com.tellenia.eln.dialog.PromptManagerDialog;
import com.tellenia.eln.fragment.ImageDetailFragment;
import com.tellenia.eln.utils.Otherutil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 图片查看器
 */
public class PhotoActivity extends FragmentActivity implements View.OnClickListener{
	private String TAG=PhotoActivity.class.getSimpleName();
	private PhotoActivityHolder holder;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "start:onCreate");
		setContentView(R.layout.activity_img);
		holder=new PhotoActivityHolder();
		// When a user bean exists but carries no user id, nothing is built: a restored instance
		// kills the whole process, a fresh launch only finishes, and the return skips the rest of
		// setup.
		if(ElnApplication.userBean!=null&&TextUtils.isEmpty(ElnApplication.userBean.getUserId())){
			if(savedInstanceState!=null){
				android.os.Process.killProcess(android.os.Process.myPid());
			}else{
				finish();
			}
			return;
		}
		holder.mContext=this;
		holder.backBtn=(LinearLayout)findViewById(R.id.item_pdf_back);
		holder.backContainer=(RelativeLayout)findViewById(R.id.item_pdf_backcontainer);
		holder.pageIndex=(TextView)findViewById(R.id.item_pdf_pageidex);
		holder.save_img=(TextView) findViewById(R.id.save_img);
		holder.backBtn.setOnClickListener(this);
		holder.save_img.setOnClickListener(this);
		Intent intent=getIntent();
		String filePahts=intent.getStringExtra("FilePaht");
		String urlPath=intent.getStringExtra("index");
		int currentIndex=0;
		// The "FilePaht" extra must be present, since contains on a null string throws;
		// "a.jpg&&b.jpg" yields two entries, and a string without "&&" becomes a one-element
		// array.
		if(filePahts.contains("&&")){
			holder.filePath= filePahts.split("&&");
		}else{
			holder.filePath = new String[]{filePahts};
		}
		// Matching is by exact string equality; with no match, currentIndex stays 0 and the first
		// image opens.
		for(int i=0;i<holder.filePath.length;i++){
			if(holder.filePath[i].equals(urlPath)){
				currentIndex = i;
				break;
			}
		}
		
		// Despite its name, pageSize holds the selected page position, and the save task uses it
		// as an index into filePath.
		holder.pageSize=0;
		holder.pageIndex.setText("1"+"/"+holder.filePath.length);
		mAdapter=new ImagePagerAdapter(getSupportFragmentManager(), holder.filePath.length);
		holder.pager=(ViewPagerFixed) findViewById(R.id.viewpager);
		holder.pager.setAdapter(mAdapter);
		holder.pager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// Keeps up to two pages on each side of the current one alive, so nearby images are not
		// rebuilt on every swipe.
		holder.pager.setOffscreenPageLimit(2);
		holder.pager.setOnPageChangeListener(pageChangeListener);
		if (currentIndex != -1) {
			holder.pager.setCurrentItem(currentIndex);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LogUtil.d(TAG, "stop:onCreate");
	}
 

	@Override
	protected void onDestroy() {
		// Closes the application-wide bitmap cache when this screen is destroyed.
		ElnApplication.bitmapUtils.closeCache();
		super.onDestroy();
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class AsynSaveImg extends AsyncTask<String, Void, Boolean>{
		String fileAfter;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			handler.sendEmptyMessage(0);
		}
		@Override
		protected Boolean doInBackground(String... params) {
			ImagePagerAdapter imagePagerAdapter=(ImagePagerAdapter) holder.pager.getAdapter();
			// Saves the image at the last position reported by onPageSelected.
			String fileUrl=holder.filePath[holder.pageSize];
			File bitmapFile= ElnApplication.bitmapUtils.getBitmapFileFromDiskCache(fileUrl);
			// An image not yet in the disk cache cannot be copied, so this reports failure and the
			// failure toast is shown.
			if(bitmapFile==null){
				return false;
			}
			fileAfter = fileUrl.substring(fileUrl.lastIndexOf("/")+1);
			int result= Otherutil.CopySdcardFile(bitmapFile.toString(), Otherutil.SAVEPATH+fileAfter,false);
			// Only a return code of 1 from the copy counts as success.
			return result==1;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			handler.sendEmptyMessage(1);
			if(result){ //保存图片成功
				Otherutil.showToast(holder.mContext, "保存图片成功", 800);
				// Asks the media scanner to index the new file so other apps can see it.
				MediaScannerConnection.scanFile(PhotoActivity.this, new String[]{ Otherutil.SAVEPATH+fileAfter },null, null);
			}else{ //保存图片失败
				Otherutil.showToast(holder.mContext, "保存图片失败", 800);
			}
		}
		
	}
	
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}
		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Builds one detail fragment per path on demand; the state adapter may destroy
			// fragments and recreate them through this method.
			return ImageDetailFragment.newInstance(holder.filePath[position]);
		}
	}
	
	public ImagePagerAdapter mAdapter;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_pdf_back:
			finish();
			break;
		case R.id.save_img://保存到本地
			new AsynSaveImg().execute();
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity; message
	 * 0 opens the progress dialog and 1 closes it.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PromptManagerDialog.startProgressDialog(holder.mContext, "保存图片中...");
				break;
			case 1:
				PromptManagerDialog.stopProgressDialog();
				break;
			default:
				break;
			}
		};
	};
	
	//=====当滑动一页的时候。给ViewHolder中的pagerIndex赋值
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Positions are zero-based but shown one-based, e.g. position 2 of five images shows
			// "3/5".
			holder.pageIndex.setText((position+1)+"/"+holder.filePath.length);
			holder.pageSize=position;
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
}
