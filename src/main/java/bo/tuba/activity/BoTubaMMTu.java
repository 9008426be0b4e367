/*
 * Shows two image lists on one screen, each filled from its own server command and kept in its own
 * pager page, and switches between them by swiping or by tapping the header labels. onCreate
 * builds both pull-to-refresh lists inside a ViewPager, then doRefresh sends an asynchronous
 * request tagged with the current listType. The response is parsed into the shared imgDataTmp
 * buffer, and a handler message carrying that tag copies the rows into imgDataAvMm or imgData.
 * Page changes and label taps update listType and imgDataUrl and fetch only when the target list
 * is empty, while a sliding label marks the active page.
 */
package bo.tuba.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bo.boframework.util.System.BoLog;
import bo.boframework.util.System.BoMoveBgTools;
import bo.boframework.util.System.BoPhoneTools;
import bo.boframework.util.System.BoSkin;
import bo.boframework.util.http.BoHttpAsynchronismConnection;
import bo.boframework.util.http.BoHttpListener;
import bo.boframework.util.http.BoJsonTools;
import bo.boframework.util.image.BoAsyncImage;
import bo.boframework.view.BoPullToRefreshListView;
import bo.tuba.data.BoTubaPublicData;
import bo.tuba.data.BoTubaURL;
import bo.tuba.data.adapter.BoTubaImginfoAdapter;
import bo.tuba.data.adapter.BoTubaPagerAdapter;

import com.jalvidor.wxj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BoTubaMMTu extends BoTubaTabClientActivity {

	public static final String TAG = BoTubaMMTu.class.getSimpleName();
	
	/**
	 * The two list identifiers; listType always holds one of them, and it travels as msg.arg1 in
	 * each result message.
	 */
	public int LIST_CLEANMM = 0x110;
	public int LIST_AVMM = 0x111;

	private ViewPager vfMain;
	private TextView cleanMM,slidebar,avMM;
	private BoTubaPagerAdapter pagerAdapter;

	BoAsyncImage asyncImageLoader;
	private BoTubaImginfoAdapter adapter;
	private BoTubaImginfoAdapter avAdapter;
	protected List<Map<String,Object>> imgDataAvMm;

	private List<View> mListViews;

	public BoPullToRefreshListView avListView;

	private int avgWidth,  avgHeight;
	private int startX = 0;
	/**
	 * Starts on the AV list (pager page 0), so the first doRefresh from onCreate asks for
	 * cmd=avmmtulist.
	 */
	private int listType=LIST_AVMM;

	@Override
	public void onCreate(Bundle savedInstanceState) {  
		BoPhoneTools.setFullSCreen(this);
		boskin = new BoSkin(this);
		setContentView(boskin.idLayout("botuba_imgtab_mm"));
		super.onCreate(savedInstanceState);
		tv_title.setText(getResources().getString(R.color.yellow));
		tv_title.setGravity(Gravity.CENTER);//标题居中
		initValue();
		initView();
		initHandler();
		doRefresh();
		initListViewOnItemChick();
		initListViewOnItemChick(avListView, imgDataAvMm);
		this.avListView.setRefreshable(false);//不允许重新拉动
		this.listView.setRefreshable(false);//不允许重新拉动
	}
	
	
	

	/**
	 * Runs once, from the handler after the first successful load; measuring here instead of in
	 * onCreate matters because getWidth and getHeight return 0 before layout has run.
	 */
	private void initSlidebarView() {
		avgWidth=findViewById(R.style.radioButton).getWidth();
		avgHeight=findViewById(R.style.radioButton).getHeight();
		cleanMM = (TextView) findViewById(R.style.IphoneWaitingDialog);//导航条
		cleanMM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label of the already active list does nothing.
				if(BoTubaMMTu.this.listType!=LIST_CLEANMM){
					vfMain.setCurrentItem(1);
					listType=LIST_CLEANMM;
					// listType is set on the line above first, because doRefresh picks its URL
					// from listType; rows already loaded are kept and not refetched.
					if (imgData.size() <= 0)
						doRefresh();
					adapter.setData(imgData);
					adapter.notifyDataSetChanged();
					imgDataUrl = new StringBuilder().append(BoTubaURL.getUrl("/model/botuba.php")).append("?cmd=mmtulist").toString();
				}
			}
		});
		avMM = (TextView) findViewById(R.style.PopupAnimation);//导航条
		avMM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BoTubaMMTu.this.listType!=LIST_AVMM){
					vfMain.setCurrentItem(0);
					listType=LIST_AVMM;
					if (imgDataAvMm .size() <= 0)
						doRefresh();
					avAdapter.setData(imgDataAvMm);
					avAdapter.notifyDataSetChanged();
					imgDataUrl = new StringBuilder().append(BoTubaURL.getUrl("/model/botuba.php")).append("?cmd=avmmtulist").toString();
				}
			}
		});
		// A label one tab wide, added over the header, that slides between x = 0 and x = avgWidth
		// to mark the active page.
		slidebar = new TextView(this);
		slidebar.setLayoutParams(new ViewGroup.LayoutParams(avgWidth, avgHeight));
		slidebar.setBackgroundResource(R.drawable.list_item_bg_selector);
		slidebar.setTextColor(Color.WHITE);
		slidebar.setText(R.color.dialog_title);
		slidebar.setGravity(Gravity.CENTER);
		rlTitleSelect.addView(slidebar);
	}

	private void initValue() {
		this.pagerAdapter = new BoTubaPagerAdapter();
		
		imgData = new ArrayList<Map<String,Object>>();
		imgDataTmp= new ArrayList<Map<String,Object>>();
		imgDataAvMm= new ArrayList<Map<String,Object>>();
		mListViews = new ArrayList<View>();
	
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// what 0 means rows are ready, with arg1 naming their list; 1 is a network
				// failure; 2 reloads the list for the current listType.
				switch (msg.what) {
				case 0:
					// The rows go to the list that listType named when the request was sent.
					if(msg.arg1==LIST_AVMM){
						// Contents are replaced in place, so the list object given to the adapter
						// in initAdapter stays the one it shows.
						imgDataAvMm.clear();
						imgDataAvMm.addAll(imgDataTmp);
						avAdapter.notifyDataSetChanged(); 
						BoTubaMMTu.this.avListView.setSelection(0);
					}else{
						imgData.clear();
						imgData.addAll(imgDataTmp);
						adapter.notifyDataSetChanged(); 
						BoTubaMMTu.this.listView.setSelection(0);
					}
					// Both lists end their refresh state whichever one was loaded.
					stopPdialog();
					listView.onRefreshComplete();
					avListView.onRefreshComplete();
					// Only the first successful load creates the sliding label; later loads skip
					// this.
					if (slidebar == null)
						initSlidebarView();
					break;
				case 1:
					// Only listView ends its refresh state here; avListView is left as it was.
					showNetErrorDlg();
					listView.onRefreshComplete();
					break;
				case 2:
					doRefresh();
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * Builds one list with a footer whose clickable view opens BoTubaMoreSort; the URL is chosen
	 * from listType at click time, not when the list is built.
	 */
	private BoPullToRefreshListView initListView(BoTubaImginfoAdapter adapter,List<Map<String,Object>> imgData) {
		BoPullToRefreshListView lv = new BoPullToRefreshListView(this);
		lv.setCacheColorHint(0);
		lv.setSelector(R.drawable.img_help2);
		lv.setDividerHeight(0);
		lv.addFooterView(View.inflate(BoTubaMMTu.this,R.layout.eln_activity_prewview, null));
		initAdapter(lv, adapter,imgData);
		lv.findViewById(R.style.form_mainlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(BoTubaMMTu.this.getParent(),BoTubaMoreSort.class);
				Bundle b = new Bundle();
				b.putString(BoTubaMoreSort.TITLE,getString(boskin.idString("botuba_mmtutitle")));
				if(listType==LIST_CLEANMM)
					b.putString(BoTubaMoreSort.URL,"/model/botuba.php?cmd=mmtulist&ordertype="+orderType);
				else if(listType==LIST_AVMM)
					b.putString(BoTubaMoreSort.URL,"/model/botuba.php?cmd=avmmtulist&ordertype="+orderType);
				b.putString("type", "img");
				in.putExtras(b);
				BoTubaMMTu.this.doStartActivity(BoTubaMMTu.this.getParent(), in, false,-11);
			}
		});
		return lv;
	}

	private void initView() {
		vfMain = (ViewPager) findViewById(R.style.Style_Dialog_Button);
		
		asyncImageLoader = new BoAsyncImage(this);
		
		avAdapter = new BoTubaImginfoAdapter(this, asyncImageLoader);
		// Adding order fixes the pages: avListView is page 0 and listView page 1, matching the
		// positions tested in onPageScrolled and passed to setCurrentItem. Both adapters share one
		// image loader.
		avListView = initListView(avAdapter,imgDataAvMm);
		mListViews.add(avListView);
		
		adapter = new BoTubaImginfoAdapter(this, asyncImageLoader);
		listView = initListView(adapter,imgData);
		mListViews.add(listView);
		
		vfMain.setAdapter(pagerAdapter);
		pagerAdapter.setData(mListViews);
		vfMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			// Starts at -1 so the very first scroll callback, for position 0, still runs
			// setAvMMTuList.
			private int record = -1;
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				// react only once per newly reached page
				if(record!=position){
					record=position;
					if(position==1){
						settCleanMMTuList();
					}else if(position==0){
						setAvMMTuList();
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * startX keeps the label's current offset so the next move starts from there. Example with
	 * avgWidth 240: the label moves 0 to 240 and startX becomes 240; setAvMMTuList later moves it
	 * 240 to 0.
	 */
	private void settCleanMMTuList() {
		if (slidebar != null) {
			BoMoveBgTools.moveFrontBg(slidebar, startX, avgWidth, 0, 0);
			startX = avgWidth;
			slidebar.setText(R.color.blue);
		}
		this.listType =  LIST_CLEANMM;
		imgDataUrl = new StringBuilder().append(BoTubaURL.getUrl("/model/botuba.php")).append("?cmd=mmtulist").toString();
		// Fetches only when this list has no rows yet.
		if (imgData.size() <= 0)
			doRefresh();
	}

	private void setAvMMTuList() {
		if (slidebar != null) {
			BoMoveBgTools.moveFrontBg(slidebar, startX, 0, 0, 0);
			startX = 0;
			slidebar.setText(R.color.dialog_title);
		}
		this.listType =  LIST_AVMM;
		imgDataUrl = new StringBuilder().append(BoTubaURL.getUrl("/model/botuba.php")).append("?cmd=avmmtulist").toString();
		if (imgDataAvMm.size() <= 0){
			doRefresh();
		}
	}
	
	

	/**
	 * 绑定包装器
	 * @param listview
	 * @param adapter
	 * @param imgData
	 */
	private void initAdapter(BoPullToRefreshListView listview,BoTubaImginfoAdapter adapter,List<Map<String,Object>> imgData) {
		// The adapter keeps the passed list; the handler later fills that same object.
		listview.setAdapter(adapter);
		adapter.setData(imgData);
	}

	/**
	 * 加入数据到列表
	 */
	private void addToList(String id, String name, String groud,
			String info, String iconurl, String date,
			String pollup, String polldown) {
		// Rows go to imgDataTmp, not to a shown list; the handler copies them over when message 0
		// arrives.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("botuba_img_id", id);
		map.put("tvname", name);
		map.put("tvground", groud);
		map.put("tvinfo", info);
		map.put("tvicon", iconurl);
		map.put("botuba_img_date", date);
		map.put("botuba_pollup", pollup);
		map.put("botuba_polldown", polldown);
		imgDataTmp.add(map);
	}


	@Override
	public void doRefresh() {
		startPdialog();
		BoHttpAsynchronismConnection httpcon = new BoHttpAsynchronismConnection();
		// The URL is rebuilt from listType, so it does not depend on what earlier code left in
		// imgDataUrl.
		if(listType==LIST_CLEANMM)
			imgDataUrl = new StringBuilder().append(BoTubaURL.getUrl("/model/botuba.php")).append("?cmd=mmtulist").toString();
		else if(listType==LIST_AVMM)
			imgDataUrl = new StringBuilder().append(BoTubaURL.getUrl("/model/botuba.php")).append("?cmd=avmmtulist").toString();
		// listType is captured at send time and returned as arg1, so the rows land in the list
		// that was requested even if the user switches pages before the response arrives.
		final int reqType = listType;
		httpcon.setUrl(imgDataUrl);

		// page and orderType are sent as decimal strings.
		httpcon.addParmas("page", new StringBuilder().append(page).toString());
		httpcon.addParmas("pageSize",new StringBuilder().append(BoTubaPublicData.pageSize).toString());
		httpcon.addParmas("date", BoPhoneTools.getDateNow());
		httpcon.addParmas("userName", "demo_user");
		httpcon.addParmas("ordertype", new StringBuilder().append(orderType).toString());
		httpcon.doConnent(this, 110, new BoHttpListener() {

			@Override
			public void complete(String result) {
				// List changes are posted through handler rather than applied in this callback.
				BoLog.e(TAG, result);
				try {
					// On a null or empty result no message is sent, and both lists keep their
					// rows.
					if (result != null && !result.equals("")) {
						// Expects an object whose "array" member, turned back into a string,
						// parses as a JSON array of row objects.
						JSONArray jsonarray = BoJsonTools
								.doJSONArray(BoJsonTools
										.doString(BoJsonTools
												.doJSONObject(result)
												.get("array")));
						// Cleared first so the buffer holds only this response's rows.
						imgDataTmp.clear();
						for (int i = 0; i < jsonarray.size(); i++) {
							JSONObject jsontmp = BoJsonTools
									.doJSONObject(jsonarray.get(i).toString());
							BoLog.e(TAG, BoJsonTools.doString(jsontmp
									.get("botuba_img_name")));
							addToList(BoJsonTools.doString(jsontmp
									.get("botuba_img_id")), BoJsonTools
									.doString(jsontmp.get("botuba_img_name")),
									BoJsonTools.doString(jsontmp
											.get("botuba_img_group")),
									BoJsonTools.doString(jsontmp
											.get("botuba_img_info")),
									new StringBuilder().append(BoTubaURL.getHost())
									.append(BoJsonTools.doString(jsontmp
											.get("botuba_img_url"))).toString(), BoJsonTools
									.doString(jsontmp
											.get("botuba_img_date")),
									BoJsonTools
											.doString(jsontmp
													.get("botuba_pollup")),
									BoJsonTools
											.doString(jsontmp
													.get("botuba_polldown")));
						}
						// Message 0 with arg1 = reqType tells the handler which list to fill.
						handler.obtainMessage(0, reqType, 0).sendToTarget();
						
					}
				} catch (Exception e) {
					// A parse failure only prints the stack trace; no message reaches the handler.
					e.printStackTrace();
				}

			}

			@Override
			public void abort(int errorcode) {
				// A failed connection sends message 1, which shows the network error dialog.
				BoLog.e(TAG, "网络连接有问题");
				// 发送当前网络错误消息
				handler.sendEmptyMessage(1);
			}

		});

	}

}
