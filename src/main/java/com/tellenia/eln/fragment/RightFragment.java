/*
 * Shows course categories as a side-menu list, loaded from the server with a "全部" row added at the
 * top. Tapping a row highlights it, closes the menu through the RightHideMenu callback and posts a
 * SendResultHtmlEvent carrying that row's category id. A GetCourseIdEvent from elsewhere moves the
 * highlight to the row with the same id, passing the row index through a Handler message. onAttach
 * must build the list and adapter before onCreateView uses them, and hideMenu must be given a
 * listener before any row is tapped.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.bean.CourseType;
import com.tellenia.eln.event.GetCourseIdEvent;
import com.tellenia.eln.event.SendResultHtmlEvent;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对分类条目的ListView控件进行控制
 *
 */
public class RightFragment extends Fragment {

	private final String TAG = RightFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares this list and adapter, and each onAttach replaces both with
	 * new ones.
	 */
	private static List<CourseType> list;
	private ListView listView;
	private RightHideMenu hideMenu;
	private static MyListAdapter listAdapter;
	private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		list = new ArrayList<CourseType>();
		listAdapter = new MyListAdapter(activity, list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = inflater.getContext();
		
		if (savedInstanceState != null) { //not the first time create
			Log.e("RightFragment", "!!!!!!!!!!!!!!!! RightFragment 也重启了！！ ");
			
        }
		
		// The adapter was built in onAttach, so this check passes on each view creation and the
		// categories are downloaded again every time the view is rebuilt.
		View view = inflater.inflate(R.layout.slide_right, null);
		listView = (ListView) view.findViewById(R.id.listView);
		// Delivers GetCourseIdEvent to getCourseId by method name; renaming that method breaks
		// delivery. It is unregistered in onDestroyView, so each new view registers once.
		EventBus.getDefault().register(this, "getCourseId",
				GetCourseIdEvent.class);

		if (listAdapter != null) {
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position is always below list.size() here, so the modulo leaves it
					// unchanged: row 2 of 4 gives 2.
					listAdapter.setSelection(position % list.size());
					listAdapter.notifyDataSetInvalidated();
					LogUtil.i(TAG, "resultid = " + list.get(position % list.size()).getCategoryId());
					hideMenu.callBackMenu();
					// For the "全部" row the posted category id is null.
					EventBus.getDefault().post(
							new SendResultHtmlEvent(list.get(position % list.size()).getCategoryId(), "updateCategory"));
				}
			});

			this.downloadCourseType();
		}
		return view;
	}

	/**
	 * Does a linear search for the row whose category id equals the event's id and falls back to
	 * row 0 when none matches or when the search throws, for example on a null id. The index goes
	 * to the Handler as arg1 of message 16 rather than being applied here.
	 */
	public void getCourseId(GetCourseIdEvent type) {
		LogUtil.i(TAG, "testtest getCourseId()  = " + type.getCourseId());
		try {
			String typeid = type.getCourseId();
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if (typeid.equals(list.get(i).getCategoryId())) {
					index = i;
					break;
				}
			}
			handle.obtainMessage(16, index, 0).sendToTarget();
		} catch (Exception e) {
			MobclickAgent.reportError(context,e);
			handle.obtainMessage(16, 0, 0).sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the fragment, and the
	 * adapter is only touched there. Only message 16 is handled.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 16) {
				int index = msg.arg1;
				LogUtil.i(TAG, "testtest  index = " + index);
				// With an empty list the selection falls back to row 0, the "全部" entry.
				listAdapter.setSelection(list.isEmpty() ? 0 : index % list.size());
				listAdapter.notifyDataSetInvalidated();
			}
		};
	};

	private void downloadCourseType() {
		HttpUtils http = new HttpUtils();

		StringBuffer url=new StringBuffer();
		// The server is queried with the JPush registration id sent as the "imei" parameter.
		url.append(ElnUrl.URL_COURSE_CATEGORY).append("?").append("imei").append("=").append(JPushInterface.getRegistrationID(this.getAssocActivity()));
		
		http.send(HttpRequest.HttpMethod.GET,url.toString(),
				new ConnectRequsetCallBack(this.getAssocActivity(),new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsobj = new JSONObject(
									responseInfo.result);
							LogUtil.d("elnDebug", "分类返回的结果: "+jsobj.toString());
							// A reply counts as valid only when "success" is true, and its rows
							// come from the "returnObject" array.
							if (jsobj != null && jsobj.optBoolean("success")) {
								JSONArray jsarrs = jsobj
										.getJSONArray("returnObject");
								Gson gson = new Gson();
								// The old rows are cleared before parsing, so if parsing throws
								// the list stays empty and only the error toast appears.
								list.clear();
								List<CourseType> tmpList = new ArrayList<CourseType>();
								Type listType = new TypeToken<List<CourseType>>() {
								}.getType();
								tmpList = gson.fromJson(jsarrs.toString(),
										listType);
								// The synthetic "全部" row has a null id and is always row 0. Three
								// server categories give four rows.
								CourseType ct = new CourseType(null,"全部");
								list.add(ct);
								list.addAll(tmpList);
								listAdapter.notifyDataSetChanged();
							} else {
								Otherutil.showToast(context,
										"获取分类信息失败", 800);
							}
						} catch (Exception e) {
							MobclickAgent.reportError(context,e);
							e.printStackTrace();
							Otherutil.showToast(context, "获取分类信息失败",
									800);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Otherutil.showToast(context, "获取分类信息失败", 800);

					}
				}));

	}

	/**
	 * Stores the callback that onItemClick uses to close the menu.
	 */
	public void hideMenu(RightHideMenu hideMenu) {
		this.hideMenu = hideMenu;
	}

	/**
	 * 对内面ListView条目的点击事件回调操作
	 * 
	 */
	public interface RightHideMenu {
		void callBackMenu();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * ListView适配器
	 * 
	 */
	class MyListAdapter extends BaseAdapter {
		/**
		 * Holds the same list object the fragment fills, so notifyDataSetChanged is enough to show
		 * new rows.
		 */
		private LayoutInflater inflater;
		private List<CourseType> list;
		/**
		 * Index of the highlighted row. It starts at 0, the "全部" row.
		 */
		private int select = 0;

		public MyListAdapter(Context context, List<CourseType> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public void setSelection(int position) {
			select = position;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CourseType getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are reused. The holder keeps the looked-up child views in the row's tag so
			// findViewById runs only when a new row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_right, null);
				holder.type = (TextView) convertView.findViewById(R.id.textview_type);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.type.setText(list.get(position).getCategoryName());
			// Every row's background is set on each bind, so a reused row never keeps the
			// highlight of the row it showed before.
			if (select == position) {
				convertView.setBackgroundColor(getResources().getColor(
						R. color.listItemSelect));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.listItemNoSelect));
			}
			return convertView;
		}

		class ViewHolder {
			private TextView type;
			private ImageView image;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page timing for both analytics services starts here and is closed in onPause under
		// the same TAG.
		MobclickAgent.onPageStart(TAG);
		StatService.onPageStart(this.getAssocActivity(), TAG);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		StatService.onPageEnd(this.getAssocActivity(), TAG);
	}
}
