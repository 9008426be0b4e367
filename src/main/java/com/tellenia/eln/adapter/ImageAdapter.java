/*
 * Shows a list of ad banners as a seemingly endless sequence: it reports Integer.MAX_VALUE
 * positions and folds each position back onto the list with a modulo. Each row is inflated once
 * from image_item and then reused through a ViewHolder kept in the view's tag. Binding a row loads
 * the ad image through the application-wide bitmap loader and attaches a click listener to the row
 * container. On click the listener checks connectivity first, then, when the ad's link switch is
 * "1", opens DetailerrorActivity with the link URL as the "pathURL" extra.
 */
package com.tellenia.eln.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.activity.DetailerrorActivity;
import com.tellenia.eln.bean.ShowAdBean;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private static final String TAG = ImageAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    private Context mContext;
    private List<ShowAdBean> list;

    public ImageAdapter(Context context, List<ShowAdBean> list) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The hosting view sees an almost unbounded number of positions; getView maps each one
        // back into the list, so the ads repeat in order.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so callers must pass an index already reduced below
        // list.size(), as getView and the click listener do.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw, unreduced position, so with 3 ads positions 1 and 4 show the same ad
        // but have different ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so the two view lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.image_item, null);

            holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            holder.image = (ImageView) convertView.findViewById(R.id.imgView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a null or empty list nothing is bound, and the row is returned with whatever image
        // and click listener it already had.
        if (list != null && list.size() > 0) {
            ShowAdBean bean;
            // Wraps large positions onto the list; for example, with 3 ads position 7 becomes 7 %
            // 3 = 1, the second ad.
            if (position >= list.size()) {
                bean = (ShowAdBean) getItem(position % (list.size()));

            } else {
                bean = (ShowAdBean) getItem(position);
            }

            ElnApplication.bitmapUtils.display(holder.image, bean.getImageUrl(), new DefaultBitmapLoadCallBack());

            final String isJump = bean.getLinkSwitch();
            // "linkSwitch": 1，0不跳转，1 跳转。
            if ("1".equals(isJump)) {
            }
            // Setting a listener on each bind replaces the one left by an earlier bind of a
            // recycled row; the listener captures this call's position.
            holder.linear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "onClick");
                    ShowAdBean beans;
                    // The ad is looked up again at click time with the same modulo rule, so the
                    // click reads whatever the list holds at that index now.
                    if (position >= list.size()) {
                        beans = (ShowAdBean) getItem(position % (list.size()));

                    } else {
                        beans = (ShowAdBean) getItem(position);
                    }

                    Log.e("跳转页面参数", "当前页面： " + (position >= list.size() ? position % (list.size()) : position) + " 总页数："
                            + list.size());

                    String isJump = beans.getLinkSwitch();
                    // "linkSwitch": 1，0不跳转，1 跳转。
                    Log.e("跳转开关参数>>>>>>>", "" + isJump);
                    // With no network only a toast is shown, and nothing opens even when the link
                    // switch is "1".
                    if (!CheckNetworkUtil.checkNetWork(mContext)) {
                        Otherutil.showToast(mContext, R.string.network_no, 800);
                    } else if ("1".equals(isJump)) {
                        Log.e("imageAdapter>>>>>>>", "跳转!!!!");
                        Intent intent = new Intent(mContext, DetailerrorActivity.class);
                        String url = beans.getLinkUrl();

                        // A null or empty link is replaced by "0", so the "pathURL" extra always
                        // holds a non-empty string.
                        if (TextUtils.isEmpty(url)) {
                            url = "0";
                        }
                        intent.putExtra("pathURL", url);
                        mContext.startActivity(intent);
                    } else {
                        Log.e("imageAdapter>>>>>>>", "不跳转!!!!");
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Caches the image and container views found in a row so later binds skip findViewById.
     */
    class ViewHolder {
        ImageView image = null;
        LinearLayout linear = null;
    }

}
