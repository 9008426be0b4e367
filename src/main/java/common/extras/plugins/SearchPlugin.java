/*
 * Backs course search for the web layer: it keeps past search keywords in local storage through
 * CourseService, returns them as a JSON string array, and clears them on request. It also fetches
 * a page of search results from the server, stores it locally and replies from the local store,
 * and picks up to five random hot-course titles. execute dispatches by action name; the two
 * network actions reply later from xUtils HttpUtils callbacks, and every reply, including
 * failures, goes through success() with a payload the caller must inspect. The constructor reads
 * ElnApplication.userBean, so a user must be set before the plugin is created.
 */
package common.extras.plugins;

import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.jalvidor.wxj.R;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBeanSearch;
import com.tellenia.eln.bean.SearchBean;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.utils.CheckNetworkUtil;
import com.tellenia.eln.utils.ConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlugin extends CordovaPlugin{
	private static final String TAG = SearchPlugin.class.getSimpleName();
	 /**
	  * Static field, so every new plugin instance overwrites it for all readers; e.g. user id "42"
	  * gives "42get_search".
	  */
	 public static String GET_SEARCH = "";
	 public SearchPlugin(){
		 GET_SEARCH = ElnApplication.userBean.getUserId() + "get_search";
	 }
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {	
		LogUtil.d(TAG, "execute--> action: "+action +" args:"+args);
		// An unknown action hits default and still returns true without any reply.
		switch(action){
		  case "querySearchKeyHistory": 
			    querySearchKeyHistory(args, callbackContext);
			    break;
		  case "addSearchKey": 
			    addSearchKey(args, callbackContext);
			    break;
		  case "clearSearchKeyHistory": 
			    clearSearchKeyHistory(args, callbackContext);
			    break;
		  case "loadSearchCourseList": //查询课程
		  	 // Offline, the no-network message is sent as success and execute returns false, the
		  	 // only path where it does so.
		  	 if(CheckNetworkUtil.checkNetWork(cordova.getActivity())){
			        loadSearchCourseList(args, callbackContext);
		       }else{
		    	   callbackContext.success(Otherutil.getNoNetWork(cordova.getActivity()));
			        return false;
			}
		  	break;
		  // randomHotCourse performs its own network check and shows a toast instead of replying.
		  case "randomHotCourse": //获取热门课程
			        randomHotCourse(args, callbackContext);
			        break;	  
		  default:
			  break;
		}
		return true;
	}
	private void querySearchKeyHistory(JSONArray args, CallbackContext callbackContext){
		List<SearchBean> list = CourseService.get().getSearchAll();
	  
		// Builds a JSON array of strings by hand; e.g. keys java and android give
		// ["java","android"], and an empty history gives [].
		StringBuilder builder = new StringBuilder();
		  builder.append("[");
		  for (int i = 0; i < list.size(); i++) {
			  builder.append("\"");
				builder.append(list.get(i).getSearchKey());
				builder.append("\"");
				if (i != list.size() - 1) {
					builder.append(",");
				}
			}
		  builder.append("]");		  
		  
		callbackContext.success(builder.toString());			
	}
	private void addSearchKey(JSONArray args, CallbackContext callbackContext){
		try {
			// With no arguments nothing is stored and no reply is sent.
			if(args.length() > 0 ){
				SearchBean bean = new SearchBean();			
				// The keyword is stored with the current time in milliseconds, and the reply
				// echoes the keyword back.
				bean.setCrateTime(System.currentTimeMillis());
				bean.setSearchKey(args.getString(0));
				CourseService.get().addSearch(bean);
				callbackContext.success(args.getString(0)); 			
		    }
		} catch (JSONException e) {
			callbackContext.success();
			e.printStackTrace();
		}			  
	}
	private void clearSearchKeyHistory(JSONArray args, CallbackContext callbackContext){
	   CourseService.get().dropSearchBean();
	   callbackContext.success();
	}
	private void loadSearchCourseList(JSONArray args, CallbackContext callbackContext) throws JSONException{
		// All three arguments are required; a missing one makes getString throw JSONException,
		// which propagates out of execute.
		String currentNum = args.getString(0); // 当前页编号
		String pageSize = args.getString(1); // 每页显示数量
	    String keyword = args.getString(2);  //课程标题
		
		// Any empty argument is answered with an empty success and no request is sent.
		if (TextUtils.isEmpty(currentNum) || TextUtils.isEmpty(pageSize) ||TextUtils.isEmpty(keyword)) {
			callbackContext.success();	
		    return;
		}
		
		HttpUtils http = new HttpUtils();
		String url=null;
		try {
			// Only the keyword is URL-encoded (e.g. "c++" becomes "c%2B%2B"); page number and size
			// go in as given, and the imei parameter carries the JPush registration id.
			url = ElnUrl.URL_SEARCH + "?userId="+ElnApplication.userBean.getUserId()+"&"+"type=0"+
					"&currPageNum="+currentNum+"&pageSize="+pageSize+"&keyword="+URLEncoder.encode(keyword, "UTF-8")+
					"&"+"imei"+"="+JPushInterface.getRegistrationID(cordova.getActivity());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		http.send(HttpRequest.HttpMethod.GET, url, new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {
    		// This flag is shared by the delayed timeout runnable and the result callbacks:
    		// whichever runs first clears it, so the timeout message is sent only if neither
    		// success nor failure arrives within 20 seconds.
    		boolean isTimeOut = true;
    		@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			       isTimeOut = false;
				   String result = responseInfo.result;							
				   LogUtil.d(TAG, "getShowDate()-->result: " + result);							
					// An empty body is answered with an empty string.
					if (TextUtils.isEmpty(result)) {
						callbackContext.success("");
						return;
					}							
					Gson gson = new Gson();
					try {
						JSONObject jsobj = new JSONObject(result);
						// optString turns a boolean true into "true", so both a boolean and a
						// string "true" pass this check.
						if (!"true".equals(jsobj.optString("success"))) {
							callbackContext.success("");
						} else {
							// Gson needs the TypeToken to keep the element type of the generic
							// list when it parses returnObject.courses.
							List<CourseBeanSearch> list = gson.fromJson(jsobj.getJSONObject("returnObject")
											.getJSONArray("courses").toString(),
											new TypeToken<List<CourseBeanSearch>>() {
											}.getType());						
							// The parsed page is saved first, and the reply below is built from
							// queryAllSearch, i.e. from everything CourseService holds after the
							// save, not only this page.
							CourseService.get().saveCourseBeanSearchSAll(list);							
							list.clear();
							if(list != null){						
								  String json = new com.google.gson.Gson().toJson(CourseService.get().getCallBackResult(CourseService.get().queryAllSearch()));
							      callbackContext.success(json);
							      LogUtil.i(TAG, "print to UpdateServerCourse Json --->"+json); 
							}          
						}
     				}catch (Exception e) {
						// Any parse failure, such as a missing returnObject or courses entry, is
						// answered with an empty success.
						callbackContext.success();
				    }			
			}
			@Override
			public void onStart() {
				 // The Handler posts to the looper of the thread running onStart, and the check
				 // runs 20000 ms later.
				 new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isTimeOut) {
							isTimeOut =false;
							callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), R.string.network_abnormal));
						}
					}
				}, 20000);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				isTimeOut =false;
						// For 404 and 502 only an 800 ms toast is shown and the callback gets no
						// reply; other failures get a failure message.
						if(error.getExceptionCode()==404||error.getExceptionCode()==502){
						      Otherutil.showToast(cordova.getActivity(),R.string.network_upgrade,800);	
					    }else{
						     LogUtil.d(TAG, "stop:get()-->onFailure()-->content-->"+msg);
					         callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), "解析数据失败"));
					     }							
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {						
			}	
		}));
	}
	private void randomHotCourse(JSONArray args, CallbackContext callbackContext){
		// Offline, only a toast is shown and the callback gets no reply.
		if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
			Otherutil.showToast(cordova.getActivity(), R.string.network_no,800);
			return;
		}	
		RequestParams params = new RequestParams();
		// Unlike the search request, this one is a POST with userId and imei as body parameters.
		params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
		params.addBodyParameter("imei", JPushInterface.getRegistrationID(cordova.getActivity()));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_ALL_COURSE_BY_USER_ID, params, new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				LogUtil.d(TAG, "onLoading-->total:" + total + "  current:" + current + " isUploading:" + isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.d(TAG, "onSuccess:  " + responseInfo.result);
				String result = responseInfo.result;
				try {
					JSONObject object = new JSONObject(result);
					if ("true".equals(object.optString("success"))) {
						JSONArray jsonArray = object.optJSONArray("returnObject");
						int size = jsonArray.length();
						if (size > 0) {
							// With more than five courses, five distinct random indexes are drawn
							// by discarding repeats; e.g. size 8 draws values 0..7 until five
							// differ. The loop always ends because size > 5 guarantees enough
							// distinct indexes.
							if (size > 5) {
								// 数据重复判断
								List<Integer> list = new ArrayList<Integer>();
								while (list.size() < 5) {
									int start = (int) (Math.random() * size);
									if (!list.contains(start)) {
										list.add(start);
									}
								}
								StringBuilder builder = new StringBuilder();
								builder.append("[");
								for (int i = 0; i < list.size(); i++) {
									builder.append("\"");
									builder.append(jsonArray.getJSONObject(list.get(i)).optString("title"));
									builder.append("\"");
									if (i != list.size() - 1) {
										builder.append(",");
									}
								}
								builder.append("]");
								callbackContext.success(builder.toString());
							} else {
								// With one to five courses, every title is returned in server
								// order.
								StringBuilder builder = new StringBuilder();
								builder.append("[");
								for (int i = 0; i < size; i++) {
									builder.append("\"");
									builder.append(jsonArray.getJSONObject(i).optString("title"));
									builder.append("\"");
									if (i != size - 1) {
										builder.append(",");
									}
								}
								builder.append("]");
								callbackContext.success(builder.toString());
							}
						} else {
							// An empty course list shows a toast and sends no reply.
							Otherutil.showToast(cordova.getActivity(), "没有热门课程搜索", 800);
						}
					} else {
						callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), "解析数据失败"));
					}
				} catch (JSONException e) {
					callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), "解析数据失败"));
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.d(TAG, "onFailure" + error.getExceptionCode() + ":" + msg);
				// Same split as the search request: 404 and 502 only toast, other failures reply
				// with the network-abnormal message.
				if (error.getExceptionCode() == 404 || error.getExceptionCode() == 502) {
					Otherutil.showToast(cordova.getActivity(), R.string.network_upgrade, 800);
				} else {
					callbackContext.success(Otherutil.getFailureMsg(cordova.getActivity(), R.string.network_abnormal));			
				}
			}

		}));
	}	
}
