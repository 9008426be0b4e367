/*
 * Shows two pages of uploaded images in a ViewPager, with people on page 0 and things on page 1,
 * and a sliding marker over the two title tabs that shows which page is active. listType selects
 * the active page. doRefresh uses it to build the request URL, parses the JSON reply into
 * imgDataTmp, and posts message 0 carrying the requested type. The handler then copies imgDataTmp
 * into the list for that type and refreshes its adapter. onCreate must build the lists and
 * adapters before the handler and the first request, because the reply callback writes to all of
 * them.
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
import android.widget.Button;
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

/**
 * 文博知识图吧－原创图
 */
public class BoTubaOriginalTu extends BoTubaTabClientActivity
{
	public static final String TAG = BoTubaOriginalTu.class.getSimpleName();

	/**
	 * Both codes are nonzero (0x110 is 272, 0x111 is 273), so the handler can read a message arg1
	 * of 0 as "no type recorded".
	 */
	public int LIST_THING = 0x110;
	public int LIST_PEOPLE = 0x111;

	/**
	 * Starts on people so that it matches page 0, which the pager shows first.
	 */
	private int listType = LIST_PEOPLE;
	private BoTubaPagerAdapter pagerAdapter;
	
	private BoTubaImginfoAdapter adapter;
	private BoTubaImginfoAdapter avAdapter;
	private TextView tvThing, tvPeople,slidebar;
	private ViewPager vfMain;
	private Button btnUpload;
	private List<View> mListViews;
	public BoPullToRefreshListView avListView;
	protected List<Map<String, Object>> imgDataAvMm; 
	BoAsyncImage asyncImageLoader;
	
	/**
	 * Left edge where the marker sits now: 0 under the people tab, avgWidth under the thing tab;
	 * the next move animates from here.
	 */
	private int startX ; 
	private int avgWidth ,avgHeight ;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so the inherited setup finds its views in it.
		BoPhoneTools.setFullSCreen(this);
		boskin = new  BoSkin(this);
		this.setContentView(boskin.idLayout("botuba_imgtab_original"));
		super.onCreate(savedInstanceState); //至与左右Tab按钮初始了
		tv_title.setText(getResources().getString(R.color.yellow));
		tv_title.setGravity(Gravity.CENTER);
		
		// initValue must run before initView, which hands these lists to the adapters; initHandler
		// must run before any reply arrives from doRefresh.
		initValue();
		initView();
		initHandler();
		doRefresh();
		initListViewOnItemChick();
		initListViewOnItemChick(avListView, imgDataAvMm);
		avListView.setRefreshable(false);
		listView.setRefreshable(false);
	}
	
	/**
	 * Runs only from the handler after the first successful load, not in onCreate, because views
	 * that have not been laid out yet report a width and height of 0.
	 */
	private void initSlidebarView() 
	{
		// 取得标签按钮的宽高，作为滑块的大小
		avgWidth = findViewById(R.style.radioButton).getWidth();
		avgHeight = findViewById(R.style.radioButton).getHeight();
		tvThing = (TextView) findViewById(R.style.mProgress_circle);
		// Changing the page here also fires the pager listener, which runs setThingTuList for the
		// new position.
		tvThing.setOnClickListener(	new View.OnClickListener()
									{
										public void onClick(View v)
										{
											if (listType != LIST_THING)
											{
												vfMain.setCurrentItem(1);
												listType = BoTubaOriginalTu.this.LIST_THING;
												if (imgData.size() <= 0)
												{
													doRefresh();
												}
												adapter.setData(imgData);
												adapter.notifyDataSetChanged();
												imgDataUrl = BoTubaURL.getUrl("/model/botuba.php") + "?cmd=mmtulist";
											}
										}
									});
		tvPeople = (TextView) findViewById(R.style.Theme_Light_FullScreenDialogAct);
		tvPeople.setOnClickListener(new View.OnClickListener()
									{
										public void onClick(View v)
										{
											if (listType != LIST_PEOPLE)
											{
												vfMain.setCurrentItem(0);
												listType = BoTubaOriginalTu.this.LIST_PEOPLE;
												if (imgDataAvMm.size() <= 0)
												{
													doRefresh();
												}
												avAdapter.setData(imgDataAvMm);
												avAdapter.notifyDataSetChanged();
												imgDataUrl = BoTubaURL.getUrl("/model/botuba.php") + "?cmd=avmmtulist";
											}
										}
									});
		// The marker is one tab button wide and tall, so moving it by avgWidth puts it exactly
		// under the other tab.
		slidebar = new TextView(this);
		ViewGroup.LayoutParams rp = new ViewGroup.LayoutParams(avgWidth, avgHeight);
		slidebar.setLayoutParams(rp);
		slidebar.setBackgroundResource(R.drawable.list_item_bg_selector);
		slidebar.setTextColor(Color.WHITE);
		slidebar.setText(R.color.grey);
		slidebar.setGravity(Gravity.CENTER);
		rlTitleSelect.addView(slidebar);
	}

	private void initValue()
	{
		pagerAdapter = new BoTubaPagerAdapter();

		imgData = new ArrayList<Map<String, Object>>();
		imgDataTmp = new ArrayList<Map<String, Object>>();

		imgDataAvMm = new ArrayList<Map<String, Object>>();
		mListViews = new ArrayList<View>();
	}

	private void initHandler()
	{
		// Handles message 0 (a reply was parsed), 1 (the request was aborted) and 2 (request a
		// reload).
		handler = new Handler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0:
						// Which list gets imgDataTmp is decided by the list type recorded when the
						// request was sent, so switching tabs while a request is in flight keeps
						// the result in the list that asked for it.
						int reqType = msg.arg1 != 0 ? msg.arg1 : BoTubaOriginalTu.this.listType;
						if (reqType == BoTubaOriginalTu.this.LIST_PEOPLE) // 人物
						{
							imgDataAvMm.clear();
							imgDataAvMm.addAll(imgDataTmp);
							avAdapter.notifyDataSetChanged();
							avListView.setSelection(0);
						}
						else
						// 文物
						{
							imgData.clear();
							imgData.addAll(imgDataTmp);
							adapter.notifyDataSetChanged();
							listView.setSelection(0);
						}
						// Both lists end their refresh state, whichever one received the data.
						stopPdialog();
						listView.onRefreshComplete();
						
						avListView.onRefreshComplete();
						if (slidebar == null){
							initSlidebarView();
						}
						break;
					case 1:
						showNetErrorDlg();
						listView.onRefreshComplete();
						
						break;
					case 2:
						doRefresh();
						break;
				}
			}
		};
	}
	
	/**
	 * The parameters shadow the fields of the same names, so each call binds its own adapter and
	 * data list. The footer holds the lay_more_sort view, which is why findViewById finds it after
	 * addFooterView.
	 */
	private BoPullToRefreshListView initListView(final BoTubaImginfoAdapter adapter,final List<Map<String,Object>> imgData)
	{		
		BoPullToRefreshListView rListView = new BoPullToRefreshListView(this);
		rListView.setCacheColorHint(0);
		rListView.setSelector(R.drawable.img_help2);
		rListView.setDividerHeight(0);

		View footView = View.inflate(this, R.layout.eln_activity_prewview, null);
		rListView.addFooterView(footView);
		
		initAdapter(rListView,adapter, imgData);
		
		View layMoreSort = rListView.findViewById(R.id.lay_more_sort);
		layMoreSort.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent in = new Intent(getParent(), BoTubaMoreSort.class);
				Bundle b = new Bundle();
				b.putString(BoTubaMoreSort.TITLE,getString(boskin.idString("botuba_mmtutitle")));
				// The target URL is read from listType when the user clicks, not when the list is
				// built, so it follows the page showing at that moment; orderType is appended as
				// given.
				if (listType == LIST_THING)
				{
					b.putString(BoTubaMoreSort.URL, "/model/botuba.php?cmd=thingtulist&ordertype=" + orderType);
				}
				else if (listType == LIST_PEOPLE)
				{
					b.putString(BoTubaMoreSort.URL, "/model/botuba.php?cmd=peopletulist&ordertype=" + orderType);
				}
				b.putString("type", "img");
				in.putExtras(b);
				doStartActivity(getParent(), in, false, -11);
			}
		});

		return rListView;
	}

	private void initView()
	{
		// avListView is added first, so it becomes page 0 (people) and listView becomes page 1
		// (thing); the pager listener and the tab clicks depend on this order.
		vfMain = (ViewPager) findViewById(R.style.Style_Dialog_Button);
		
		// A single image loader is shared by both adapters.
		asyncImageLoader = new BoAsyncImage(this);
		
		avAdapter = new BoTubaImginfoAdapter(this,asyncImageLoader);
		avListView = initListView(avAdapter,imgDataAvMm);
		mListViews.add(avListView);
		
		adapter = new BoTubaImginfoAdapter(this,asyncImageLoader);
		listView =  initListView(adapter,imgData);
		mListViews.add(listView);

		vfMain.setAdapter(pagerAdapter);
		pagerAdapter.setData(mListViews);
		
		vfMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// onPageScrolled fires many times during a drag. record lets a page switch run only
			// once per new position. Its start value of -1 makes the first callback, at position
			// 0, run setPeopleTuList.
			private int record= -1;
			
			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				if (record != position)
				{
					record = position;
					if (position == 1)
					{
						setThingTuList();
					}else if(position == 0){
						setPeopleTuList();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		
		btnUpload = (Button) findViewById(R.style.BaseDialog);
		btnUpload.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getParent(), BoTubaUploadManger.class);
				BoTubaOriginalTu.this.doStartActivity(intent, -11);
			}

		});
		
		// initView runs after the title is set in onCreate, so this text replaces that one.
		tv_title.setText("原创图片");

	}
	
	/**
	 * Example: with avgWidth 120, the marker slides from 0 to 120 and startX becomes 120. It moves
	 * only once the marker exists; before that, only startX is recorded.
	 */
	private void setThingTuList()
	{
		if (slidebar != null)
		{
			BoMoveBgTools.moveFrontBg(slidebar, startX, avgWidth, 0, 0);
			slidebar.setText(R.color.darkgrey);
		}
		startX = avgWidth;

		listType = LIST_THING;
		imgDataUrl = BoTubaURL.getUrl("/model/botuba.php") + "?cmd=mmtulist";
		// A list that already holds rows is shown from memory, so going back to a loaded page
		// sends no request.
		if (imgData.size() <= 0)
		{
			doRefresh();
		}
	}
	
	/**
	 * Mirror of setThingTuList: the marker slides back to x 0 and the people list loads only if it
	 * is empty.
	 */
	private void setPeopleTuList()
	{
		if (slidebar != null)
		{
			BoMoveBgTools.moveFrontBg(slidebar, startX, 0, 0, 0);
			slidebar.setText(R.color.grey);
		}
		startX = 0;

		listType = LIST_PEOPLE;
		imgDataUrl = BoTubaURL.getUrl("/model/botuba.php") + "?cmd=avmmtulist";
		if (imgDataAvMm.size() <= 0)
		{
			doRefresh();
		}
	}
	
	private void initAdapter(BoPullToRefreshListView listView,BoTubaImginfoAdapter adapter,List<Map<String,Object>> imgData)
	{		
		listView.setAdapter(adapter);
		adapter.setData(imgData);
	}
	
	/**
	 * Each parsed item becomes one map and is added to imgDataTmp, the staging list the handler
	 * copies into the list for the requested type.
	 */
	private void addToList(String id, String name, String groud, String info, String iconurl, String date, String botuba_pollup, String botuba_polldown)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("botuba_img_id", id);
		map.put("tvname", name);
		map.put("tvground", groud);
		map.put("tvinfo", info);
		map.put("tvicon", iconurl);
		map.put("botuba_img_date", date);
		map.put("botuba_pollup", botuba_pollup);
		map.put("botuba_polldown", botuba_polldown);
		imgDataTmp.add(map);
	}

	@Override
	public void doRefresh()
	{
		startPdialog();
		BoHttpAsynchronismConnection httpcon = new BoHttpAsynchronismConnection();
		// The type is captured before the request goes out, so a tab switch before the reply
		// arrives cannot change which list the reply fills.
		final int reqType = listType;
		// The URL is rebuilt here from listType, replacing any imgDataUrl set elsewhere. If
		// listType matches neither code, the previous URL is reused.
		if (listType == LIST_THING)
		{
			imgDataUrl = BoTubaURL.getUrl("/model/botuba.php") + "?cmd=thingtulist";
		}
		else if (listType == LIST_PEOPLE)
		{

			imgDataUrl = BoTubaURL.getUrl("/model/botuba.php") + "?cmd=peopletulist";
		}
		httpcon.setUrl(imgDataUrl);
		httpcon.addParmas("page", page + "");
		httpcon.addParmas("pageSize", BoTubaPublicData.pageSize + "");
		httpcon.addParmas("date", BoPhoneTools.getDateNow());
		httpcon.addParmas("userName", "sample_user");
		httpcon.addParmas("ordertype", orderType+"");

		httpcon.doConnent(this, 110, new BoHttpListener()
		{
			@Override
			public void complete(String result)
			{
				BoLog.e(TAG, result);
				try
				{
					// A null or empty reply posts no message, so neither list changes.
					if (result != null && !result.isEmpty())
					{
						JSONObject obj = BoJsonTools.doJSONObject(result);
						// The items are read from the "array" field, which holds JSON text and is
						// parsed a second time.
						JSONArray jsonarray = BoJsonTools.doJSONArray(BoJsonTools.doString(obj.get("array")));
						// The staging list is cleared before each parse, so a reply replaces the
						// earlier rows instead of being added to them.
						imgDataTmp.clear();
						for (int i = 0; i < jsonarray.size(); i++)
						{
							JSONObject jsontmp = BoJsonTools.doJSONObject(jsonarray.get(i).toString());
							 BoLog.e(TAG,BoJsonTools.doString(jsontmp.get("botuba_img_name")));
							addToList(BoJsonTools.doString(jsontmp.get("botuba_img_id")),
										BoJsonTools.doString(jsontmp.get("botuba_img_name")),
										BoJsonTools.doString(jsontmp.get("botuba_img_group")),
										BoJsonTools.doString(jsontmp.get("botuba_img_info")),
										BoTubaURL.getHost() + BoJsonTools.doString(jsontmp.get("botuba_img_url")),
										BoJsonTools.doString(jsontmp.get("botuba_img_date")),
										BoJsonTools.doString(jsontmp.get("botuba_pollup")),
										BoJsonTools.doString(jsontmp.get("botuba_polldown")));
						}
						// arg1 carries the captured type, 272 or 273, for the handler to choose
						// the target list.
						handler.sendMessage(handler.obtainMessage(0, reqType, 0));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void abort(int errorcode)
			{
				BoLog.e(TAG, "网络连接有问题");
				// Message 1 makes the handler show the network error dialog.
				handler.sendEmptyMessage(1);
			}
		});
	}

	
}
