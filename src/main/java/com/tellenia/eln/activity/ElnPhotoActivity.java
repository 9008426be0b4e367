/*
 * Shows one or more images in a full-screen swipe pager with a position label, and saves the image
 * on screen to a local folder. onCreate splits the FilePaht extra into the path array, finds the
 * page named by the index extra and builds one fragment per path, while the page listener keeps
 * the label and the current position in step. The save button runs AsynSaveImg, which reads that
 * position, writes the file off the main thread and uses the Handler to show and hide a progress
 * dialog around the work.
 */
package com.tellenia.eln.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.ServiceStopTool;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.dialog.ElnPromptManagerDialog;
import com.tellenia.eln.fragment.ElnImageDetailFragment;
import com.tellenia.eln.selectmorepicture.ElnBase64s;
import com.tellenia.eln.utils.ElnOtherutil;

import java.io.File;

import uk.co.senab.photoview.sample.HackyViewPager;

public class ElnPhotoActivity extends FragmentActivity implements View.OnClickListener {

    private String TAG = ElnPhotoActivity.class.getSimpleName();
    /**
     * Holds the views, the path array and the selected position that the listener, the adapter and
     * the save task share.
     */
    private PhotoActivityHolder holder;
    public ImagePagerAdapter mAdapter;
    /**
     * Message 0 opens the saving progress dialog and 1 closes it; AsynSaveImg sends them from
     * onPreExecute and onPostExecute.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //弹出progressDialog
                    ElnPromptManagerDialog.startProgressDialog(holder.mContext, "保存图片中...");
                    break;
                case 1:
                    ElnPromptManagerDialog.stopProgressDialog();
                    break;
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "start:onCreate");
        setContentView(R.layout.eln_activity_img);
        holder = new PhotoActivityHolder();
        // When this check fails nothing is set up: a restored instance ends the whole process and
        // a fresh one just finishes.
        if (ElnApplication.userBean==null||!TextUtils.isEmpty(ElnApplication.userBean.getUserId())) {
            holder.mContext = this;
            holder.backBtn = (LinearLayout) findViewById(R.id.item_pdf_back);
            holder.backContainer = (RelativeLayout) findViewById(R.id.item_pdf_backcontainer);
            holder.pageIndex = (TextView) findViewById(R.id.item_pdf_pageidex);
            holder.save_img = (TextView) findViewById(R.id.save_img);
            holder.backBtn.setOnClickListener(this);
            holder.save_img.setOnClickListener(this);
            Intent intent = getIntent();
            String filePahts = intent.getStringExtra("FilePaht");
            String urlPath = intent.getStringExtra("index");
            // The FilePaht extra must be present; several paths are joined by &&, so
            // a.jpg&&b.jpg&&c.jpg gives three pages while a single path gives one.
            if (filePahts.contains("&&")) {
                holder.filePath = filePahts.split("&&");
            } else {
                holder.filePath = new String[]{filePahts};
            }
            int index = 0;
            // The start page is the first path equal to the index extra; in the example above an
            // index of b.jpg gives 1, and an unmatched value keeps page 0.
            for (int i = 0; i < holder.filePath.length; i++) {
                if (holder.filePath[i].equals(urlPath)) {
                    index = i;
                    break;
                }
            }
            holder.pageSize = 0;
            // The label starts at 1/n, and a start page other than 0 is corrected by
            // onPageSelected when setCurrentItem moves there, giving 2/3 in the example.
            holder.pageIndex.setText("1" + "/" + holder.filePath.length);
            mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
                    holder.filePath.length);

            holder.pager = (HackyViewPager) findViewById(R.id.viewpager);
            holder.pager.setAdapter(mAdapter);
            holder.pager.setPageMargin((int) getResources()
                    .getDimension(R.dimen.image_detail_pager_margin));
            // Two pages on each side of the visible one are kept alive, so short swipes do not
            // rebuild their fragments.
            holder.pager.setOffscreenPageLimit(2);

            holder.pager.setOnPageChangeListener(pageChangeListener);

            if (index != -1) {
                holder.pager.setCurrentItem(index);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogUtil.d(TAG, "stop:onCreate");
        }else{
            if (savedInstanceState!=null) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }else{
                this.finish();
            }
            

        }
        

    }

    @Override
    protected void onDestroy() {
        // The application-wide bitmap cache is closed as this screen goes away, before the
        // superclass teardown.
        ElnApplication.bitmapUtils.closeCache();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_pdf_back:
                this.finish();
                break;

            case R.id.save_img:
                //保存图片
                new AsynSaveImg().execute();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceStopTool.getInstance(this).onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceStopTool.getInstance(this).onPause(this);
    }

    /**
     * 页面滑动事件监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            holder.pageIndex.setText((position + 1) + "/" + holder.filePath.length);
            // pageSize keeps the selected position, which is the index the save task reads from
            // filePath.
            holder.pageSize = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * The page count is fixed at construction to filePath's length, and each page gets a new
     * detail fragment for its path when requested.
     */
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
            return ElnImageDetailFragment.newInstance(holder.filePath[position]);
        }

    }

    class AsynSaveImg extends AsyncTask<String, Void, Boolean> {
        /**
         * Set by doInBackground and read by onPostExecute to build the saved file's full path for
         * the media scan.
         */
        String fileAfter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.sendEmptyMessage(0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            ImagePagerAdapter adapter = (ImagePagerAdapter) holder.pager.getAdapter();
            String fileUrl = holder.filePath[holder.pageSize];
            // Data-URI strings are decoded directly: the PNG prefix is removed, the rest becomes a
            // bitmap, and it is written under a name made from the current time in milliseconds
            // plus .png.
            if (fileUrl.contains("base64") || fileUrl.contains("BASE64")) {
                Bitmap bitmap = ElnBase64s.stringtoBitmap(fileUrl
                        .replace("data:image/png;base64,", ""));
                fileAfter = System.currentTimeMillis() + ".png";
                result = ElnOtherutil.saveBitmap(bitmap, fileAfter, ElnOtherutil.SAVEPATH);

            } else {
                // Other paths are saved only if the bitmap cache already holds a file for them;
                // otherwise the task reports failure.
                File file = ElnApplication.bitmapUtils.
                        getBitmapFileFromDiskCache(fileUrl);
                if (file == null) {
                    return false;
                }
                // The saved name is the text after the last slash, so a path ending /img/a.jpg
                // becomes a.jpg in SAVEPATH, and a copy result of 1 counts as success.
                fileAfter = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                int code = ElnOtherutil.CopySdcardFile(file.toString(),
                        ElnOtherutil.SAVEPATH + fileAfter, false);
                result = code == 1 ? true : false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            handler.sendEmptyMessage(1);
            if (result) {
                ElnOtherutil.showToast(holder.mContext, "保存图片成功", 800);
                // Scanning the new file makes it visible to gallery apps through the media store.
                MediaScannerConnection.scanFile(
                        ElnPhotoActivity.this,
                        new String[]{ElnOtherutil.SAVEPATH + fileAfter},
                        null, null);
            } else {
                ElnOtherutil.showToast(holder.mContext, "保存图片失败", 800);
            }
        }
    }
}
