/*
 * Shows the course categories as a selectable list in a side menu and keeps its highlight in step
 * with the course page. onAttach stores a fresh list and adapter in static fields. onCreateView
 * binds them, registers getCourseId on the EventBus, and fetches the categories over HTTP, putting
 * an "all" entry with a null id first. Tapping a row highlights it, calls the host's RightHideMenu
 * and posts an updateCategory ElnSendResultHtmlEvent. An id reported back from the page arrives in
 * getCourseId and becomes a row selection through handle.
 */
package com.tellenia.eln.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseType;
import com.tellenia.eln.event.ElnGetCourseIdEvent;
import com.tellenia.eln.event.ElnSendResultHtmlEvent;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElnRightFragment extends Fragment {
	private Context context;
	private ListView listView;
	private final String TAG = ElnRightFragment.class.getSimpleName(); 
	private RightHideMenu hideMenu;
	 
	private static MyListAdapter listAdapter;
	private static List<ElnCourseType> list;
	/**
	 * Message 16 carries a row index in arg1. Taking it modulo the list size keeps it in range, so
	 * 5 on a 4-row list selects row 1, and an empty list selects 0.
	 */
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    if(msg.what==16){
		        int index =msg.arg1;
		        LogUtil.i(TAG, "testtest  index = " + index);
		        listAdapter.setSelection(list.size() > 0 ? index%list.size() : 0);
		        listAdapter.notifyDataSetInvalidated();
		    }
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The static list and adapter are replaced on every attach, so code in all instances reads
		// those of the most recently attached fragment.
		list=new ArrayList<ElnCourseType>();
		listAdapter=new MyListAdapter(activity, list);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		if (savedInstanceState != null) {
			Log.e("RightFragment", "!!!!!!!!!!!!!!!! RightFragment 也重启了！！ ");
		}
		View view = inflater.inflate(R.layout.eln_slide_right, null);
		listView = (ListView) view.findViewById(R.id.listView);
		//注册EventBus
		EventBus.getDefault().register(this, "getCourseId",
				ElnGetCourseIdEvent.class);
		// Click handling and the category download are both set up only when the adapter from
		// onAttach exists.
		if (listAdapter!= null) {
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				   
                    // A row can be tapped only when the list has entries, so the later list.get
                    // with the same modulo stays in range.
                    int braodListSize = list.size();
                    int selectPosition = 0;
				    if(braodListSize>0){
				        selectPosition=position%braodListSize;
                    }
				    listAdapter.setSelection(selectPosition);
					listAdapter.notifyDataSetInvalidated();
					
					LogUtil.i(TAG,  "resultid = " + list.get(position%list.size()).getCategoryId());
					// hideMenu must have been supplied through hideMenu() before the first tap.
					hideMenu.callBackMenu();
					// Tapping the first "all" row posts a null category id.
					EventBus.getDefault().post(new ElnSendResultHtmlEvent(list.get(position%list.size()).getCategoryId(),"updateCategory"));
				}
			});
			downloadCourseType();
		}

		return view;
	}
	
	//EventBus 触发这个方法
	public void getCourseId(ElnGetCourseIdEvent event) {
		LogUtil.i(TAG,  "testtest getCourseId()  = " + event.getCourseId());
		try {
			String typeid = event.getCourseId();
			int index = 0;
			// If the id is not found, index stays 0, the "all" row. An exception, such as a null
			// id reaching equals, also selects 0 in the catch.
			for (int i = 0; i < list.size(); i++) {
				if (typeid.equals(list.get(i).getCategoryId())) {
					index = i;
					break;
				}
			}
			// Posting through handle applies the selection on the thread the fragment was created
			// on, not on the caller's thread.
			handle.obtainMessage(16,index,0).sendToTarget();;
		} catch (Exception e) {
			handle.obtainMessage(16,0,0).sendToTarget();
			e.printStackTrace();
		}

	}

	class MyListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<ElnCourseType> list;
		/**
		 * Row index drawn with the selected color. The default 0 highlights the "all" row.
		 */
		private int select = 0;
		public MyListAdapter(Context context,List<ElnCourseType> list) {
			this.list=list;
			inflater=LayoutInflater.from(context);
		}
		public void setSelection (int position){
			this.select =position;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public ElnCourseType getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder  holder;
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.eln_item_right, null);
				holder.type = (TextView) convertView.findViewById(R.id.textview_type);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.type.setText(list.get(position).getCategoryName());
			if(select == position){
				convertView.setBackgroundColor(getResources().getColor(R.color.listItemSelect));
			}else {
				convertView.setBackgroundColor(getResources().getColor(R.color.listItemNoSelect));
			}
			
			return convertView;
		}
		class ViewHolder{
			private TextView type ;
			private ImageView image;
		}
	
	}
	/**
	 * 下载课程分类的列表
	 */
	private void downloadCourseType(){
		HttpUtils http=new HttpUtils();
		// Sends the device identifier as the imei query parameter and wraps the callback in
		// ElnConnectRequsetCallBack.
		http.send(HttpRequest.HttpMethod.GET, ElnUrl.URL_COURSE_CATEGORY+"?"+"imei"+"="+ElnApplication.ANDROID_IMIE, new ElnConnectRequsetCallBack(getActivity(),new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject  jsOB;
						jsOB = new JSONObject(responseInfo.result);
                        LogUtil.d("tester", "分类返回的结果: "+jsOB.toString());
						// A missing or false success flag, a parse error and a network failure
						// each show the same toast with 800 as its duration.
						if(jsOB!=null && jsOB.optBoolean("success")){//返回成功了
							JSONArray categoryArray=jsOB.getJSONArray("returnObject");
							Gson gson=new Gson();
							// The list is cleared before it is refilled so a repeated fetch does
							// not duplicate rows. If parsing throws after this point, the list is
							// left empty.
							list.clear();
							List<ElnCourseType> categories=gson.fromJson(categoryArray.toString(), new TypeToken<List<ElnCourseType>>(){}.getType());
							ElnCourseType allCategories=new ElnCourseType(null, "全部");
							list.add(allCategories);
							list.addAll(categories);
							listAdapter.notifyDataSetChanged();
						}else {
							ElnOtherutil.showToast(context, "获取分类信息失败", 800);
						}
				} catch (Exception e) {
					e.printStackTrace();
					ElnOtherutil.showToast(context, "获取分类信息失败", 800);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				 ElnOtherutil.showToast(context, "获取分类信息失败", 800);
			}
		}));
	}
	
	
	
	public interface RightHideMenu{
		public void callBackMenu();
	}
	public void hideMenu(RightHideMenu hideMenu) {
		this.hideMenu = hideMenu;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so creating the view again registers once.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also unregistered in onDestroyView; unregistering again only logs a warning.
		EventBus.getDefault().unregister(this);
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
