/*
 * Supplies an Android list or gallery view with ad images that seem to repeat without end.
 * getCount reports Integer.MAX_VALUE, and getView maps each position back onto the real bean list
 * with a modulo. Each bound row loads its image through the bitmap utility held by ElnApplication.
 * Each row also gets a click listener: when the network check passes and the bean's link switch is
 * "1", it opens the bean's link URL with an ACTION_VIEW intent.
 */
package com.tellenia.eln.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.tellenia.eln.bean.ElnShowAdBean;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnOtherutil;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class ElnImageAdapter extends BaseAdapter {
	private static final String TAG = ElnImageAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ElnShowAdBean> list;

	public ElnImageAdapter(Context context,List<ElnShowAdBean> list) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public int getCount() {

		// Lets the view keep scrolling far past the real list; getView wraps these large positions
		// onto the list.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Does no wrapping itself, so callers must pass an index already inside the list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// position可能超出原始图片数量，直接获取会越界，先对position取余
		// 如原始图片的长度为5， 则1对应1， 2对应2， 3对应3 ，4对应4，5对应0；
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only when no recycled row is offered; the ViewHolder kept in the tag saves
			// the two findViewById lookups when a row is reused.
			convertView = mInflater.inflate(R.layout.eln_image_item, null);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			holder.image = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty list returns the row unbound, which also keeps the modulo below from
		// dividing by zero.
		if(this.list != null && this.list.size() > 0){
			ElnShowAdBean bean;
			// For example, with 3 beans, position 8 maps to 8 % 3 = 2.
			if(position >= this.list.size() ){
				bean = (ElnShowAdBean) getItem(position%this.list.size());
			}else{
				bean = (ElnShowAdBean) getItem(position);
			}
			// This setting is made on the shared ElnApplication.bitmapUtils instance before each
			// display, so it also holds for any other code using that instance.
			ElnApplication.bitmapUtils.configDefaultShowOriginal(false);
			ElnApplication.bitmapUtils.display(holder.image, bean.getImageUrl(), new DefaultBitmapLoadCallBack());
			String isJump = bean.getLinkSwitch();
			boolean canJump = ("1".equals(isJump) ? true : false);//1弹出html连接 0不弹出
			// The listener captures the final position and resolves the bean again at click time,
			// so it reads the list as it is when tapped.
			holder.linear.setOnClickListener(new View.OnClickListener() {// 添加图片点击事件
										@Override
										public void onClick(View v) {
											LogUtil.d("ImageAdapter", "onClick");
											ElnShowAdBean beans;
											if(position >= list.size() ){
												beans = (ElnShowAdBean) getItem(position%list.size());
											}else{
												beans = (ElnShowAdBean) getItem(position);
											}
											Log.e("跳转页面参数", "当前页面： "+(position >= list.size()?(position%list.size()):position)+" 总页数："+list.size());
											String isJump = beans.getLinkSwitch();
											Log.e("跳转开关参数>>>>>>>", ""+isJump);
											// With no network, a toast is shown and no link is
											// opened, whatever the switch says.
											if (!ElnCheckNetworkUtil.checkNetWork(mContext)) {
												ElnOtherutil.showToast(mContext, R.string.network_no, 800);
											} else {
												if ("1".equals(isJump)) {
													String url = beans.getLinkUrl();
													// An empty or null link opens nothing.
													if((url==null) || TextUtils.isEmpty(url) ){
														return;
													}
													Uri uri = Uri.parse(url);
													// ACTION_VIEW leaves it to the system to pick an app
													// that handles the parsed URI.
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													mContext.startActivity(intent);
												} else {
													Log.e("imageAdapter>>>>>>>","不跳转!!!!");
												}
											}

										}});
		}
		return convertView;
	}

	/**
	 * Holds the two views found once per inflated row, so reused rows skip the lookups.
	 */
	class ViewHolder {
		ImageView image = null;
		LinearLayout linear = null;
	}

}
