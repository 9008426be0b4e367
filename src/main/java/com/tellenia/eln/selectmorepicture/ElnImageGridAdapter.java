/*
 * Feeds a grid of picture thumbnails and lets the user pick pictures up to a shared limit. Each
 * cell loads its thumbnail through ElnBitmapCache. The cell keeps its image path as the view tag,
 * so the shared callback can ignore bitmaps that arrive after the cell was reused. Tapping a cell
 * updates three things together: the item's isSelected flag, the local selectTotal count and the
 * path in map. The tap then reports the new count through TextCallback. If a new pick would go
 * past nine, it sends message 0 to the handler instead.
 */
package com.tellenia.eln.selectmorepicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.tellenia.eln.selectmorepicture.ElnBitmapCache.ImageCallback;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElnImageGridAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();
	Activity act;
	List<ElnImageItem> dataList;
	ElnBitmapCache cache;
	/**
	 * Selected paths, each stored as both key and value; the click handler keeps this in step with
	 * isSelected.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Counts picks made in this adapter only; it is added to ElnBimp.max for the limit check.
	 */
	private int selectTotal = 0;
	private Handler mHandler;
	
	public ElnImageGridAdapter(Activity act, List<ElnImageItem> list,Handler mHandler){
		this.act = act;
		dataList = list;
		cache = new ElnBitmapCache();
		this.mHandler = mHandler;
	}
	
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * 清空缓存
	 */
	public void clearCache(){
		// Recycles the cached full and thumbnail bitmaps of every item whose soft reference still
		// holds one. The entries stay in the map, but recycled bitmaps can no longer be drawn.
		HashMap<String, SoftReference<Bitmap>> imageCache = cache.getImageCache();
		for (ElnImageItem imageItem : dataList) {
			String url = imageItem.imagePath;
			String thumb = imageItem.thumbnailPath;
			if(imageCache.containsKey(url)){
				SoftReference<Bitmap> softReference = imageCache.get(url);
				Bitmap bmp = softReference.get();
				if(bmp!=null&&!bmp.isRecycled()){
					bmp.recycle();
				}
			}
			if(imageCache.containsKey(thumb)){
				SoftReference<Bitmap> softReference = imageCache.get(thumb);
				Bitmap bmp = softReference.get();
				if(bmp!=null&&!bmp.isRecycled()){
					bmp.recycle();
				}
			}
		}
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	public void setTextCallback(TextCallback listener) {  
		  textcallback = listener;  
    }   
	  
	private TextCallback textcallback = null;   
	  
	
	public interface TextCallback {  
		  public void onListen(int count);  
	}  
	  
	

	@SuppressLint("ResourceAsColor")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Holder pattern: each inflated cell looks up its views once, and recycled cells reach
		// them again through the tag.
		if(convertView==null){
			holder = new Holder();
			convertView = View.inflate(act, R.layout.eln_item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected =  (ImageView) convertView.findViewById(R.id.isselected);
			holder.text =  (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final ElnImageItem item = dataList.get(position);
		// Set before the load starts so the callback can check that the bitmap still belongs to
		// this cell.
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
		
		holder.selected.setImageResource(R.drawable.icon_data_select);
		// 根据是否选择，改变ImageView的显示样式
		if (item.isSelected) {
			holder.selected.setVisibility(View.VISIBLE);
			holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
		}else{
			holder.selected.setVisibility(View.GONE);
			holder.text.setBackgroundColor(0x00000000 );
		}
		
		
		holder.iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String path = dataList.get(position).imagePath;
            	// The limit counts ElnBimp.max plus local picks. Example: with max 3 and
            	// selectTotal 5 the sum is 8, so a tap still toggles. After that pick the sum is
            	// 9, and only taps that deselect change anything.
            	if((ElnBimp.max+selectTotal)<9){
    				item.isSelected = !item.isSelected;
    				
    				if (item.isSelected) {
    					holder.selected.setVisibility(View.VISIBLE);
    					holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
    					selectTotal++;
    					if (textcallback != null)   
    						textcallback.onListen(selectTotal);  
    					map.put(path, path);
    				}else if(item.isSelected == false){
    					holder.selected.setVisibility(View.GONE);
    					holder.text.setBackgroundColor(0x00000000 );
    					selectTotal--;
    					if (textcallback != null)   
    						textcallback.onListen(selectTotal);  
    					map.remove(path);
    				}
            	}else if((ElnBimp.max+selectTotal)>=9){
            		
            		// At the limit a selected item can still be cleared, which brings the sum back
            		// under nine.
            		if( item.isSelected){
            			item.isSelected = !item.isSelected;
        				holder.selected.setVisibility(View.GONE);
        				holder.text.setBackgroundColor(0x00000000 );
        				selectTotal--;
        				if (textcallback != null)   
    						textcallback.onListen(selectTotal);  
        				map.remove(path);
            		}else{
            			// Message 0 carries no data and tells the handler passed to the
            			// constructor that the limit was hit.
            			Message msg = Message.obtain(mHandler, 0);
						msg.sendToTarget();
            		}
            		
            	}
            	
            } });
		return convertView;
	}
	
	class Holder{
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}
	
	/**
	 * Shared by all cells. The first extra parameter is compared with the view's tag. A mismatch
	 * means the cell now shows another item, so the bitmap is logged and dropped.
	 */
	ImageCallback callback = new ImageCallback() {

		@Override
		public void imageLoad(ImageView iv, Bitmap bitmap, Object... params) {
			if (iv != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(iv.getTag())) {
					iv.setImageBitmap(bitmap);
				} else {
					LogUtil.e(TAG, "callback, bmp not match");
				}
			} else {
				LogUtil.e(TAG, "callback, bmp null");
			}
		}
	};
}
