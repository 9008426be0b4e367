/*
 * A pager page that downloads one image URL into the current user's cache folder and shows it in a
 * zoomable view. The URL comes from setAsset, or from saved state under "asset" when the fragment
 * is recreated. While the download runs, progress appears as a percentage. On failure the progress
 * text shows an error message. Each onCreateView starts a fresh download.
 */
package com.davemorrissey.labs.subscaleview.sample.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvidor.wxj.R;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class ViewPagerFragment extends Fragment {

    private static final String BUNDLE_ASSET = "asset";
    /**
     * This stays null until setAsset or a restore sets it; with null, the page shows no image.
     */
    private String assetURL;

    /**
     * Sets the address of the image this fragment shows.
     */
    public void setAsset(String assetURL) {
        this.assetURL = assetURL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_pager_page, container, false);
        final LinearLayout layout_progress = (LinearLayout) rootView.findViewById(R.id.item_prewview_layoutprogress);
        final TextView tv_progress = (TextView) rootView.findViewById(R.id.item_prewview_dialog_tip);
        // Saved state is read only when no URL was set directly, so setAsset takes priority over
        // it.
        if (savedInstanceState != null && assetURL == null && savedInstanceState.containsKey(BUNDLE_ASSET)) {
            assetURL = savedInstanceState.getString(BUNDLE_ASSET);
        }

        if (assetURL != null) {
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView)rootView.findViewById(R.id.imageView);
            // The file name is the text after the last '/'; for example, ".../img/a.png" gives
            // "a.png", and a URL with no '/' is used whole because -1 + 1 is 0.
            HttpUtils httpUtils = new HttpUtils();
            // The download target is a file named after the image, in the user's cache folder.
            String cacheUrl = ElnUrl.CACHE_FILE_PATH + ElnApplication.userBean.getUserId() + "/cache/"
                    + assetURL.substring(assetURL.lastIndexOf('/') + 1);
            httpUtils.download(assetURL, cacheUrl, true, false, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                    layout_progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    tv_progress.setText("加载失败");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // For example, 300 of 1200 bytes gives 0.25 × 100, which is 25 percent.
                    int percentage = (int) (((double) current / (double) total) * 100);
                    tv_progress.setText("正在加载 " + percentage + "%");
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    layout_progress.setVisibility(View.GONE);
                    // The image is loaded from the path of the file the download returned.
                    imageView.setImage(ImageSource.uri(responseInfo.result.getAbsolutePath()));
                }
            });
            // The view is set from the downloaded file once the download above succeeds.
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View rootView = getView();
        // The URL is saved only while the page has a view; otherwise nothing is stored.
        if (rootView != null) {
            outState.putString(BUNDLE_ASSET, assetURL);
        }
    }

}
