/*
 * Fetches one page of courses for a list type from the server, saves them to the matching local
 * table, then reads the same page back from the database and returns that to the page as JSON. The
 * work starts on the UI thread. With no network the page gets a no-network payload through
 * success. Server errors, bad responses and parse failures all answer with an empty-string
 * success, so the page must judge the result by its content.
 */
package common.extras.plugins.action.course;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.CourseBean;
import com.tellenia.eln.service.CourseService;
import com.tellenia.eln.service.UpLoadLogService;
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

import common.extras.plugins.CoursePlugin;
import common.extras.plugins.IPluginAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询服务器数据列表
 */
public class LoadMoreServiceCourseModelAction implements IPluginAction {
    /**
     * Uses the CoursePlugin name, so these logs share that plugin's tag.
     */
    public static final String TAG = CoursePlugin.class.getSimpleName();

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        LogUtil.i(TAG, "loadMoreServiceCourseModel > args = " + args);
        // A JSONException from missing arguments is only printed, and the page's callback is not
        // answered.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadMoreServiceCourseModel(args,callbackContext,cordova);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * args[0] is the list type "0" to "3", args[1] the category id or empty or "null", and args[2]
     * the page number starting at 1.
     */
    private void loadMoreServiceCourseModel(final JSONArray args, final CallbackContext callbackContext,final CordovaInterface cordova) throws JSONException {
            LogUtil.i(TAG, "loadMoreServiceCourseModel > args = " + args);
            if (!CheckNetworkUtil.checkNetWork(cordova.getActivity())) {
                callbackContext.success(Otherutil.getNoNetWork(cordova.getActivity()));
            } else {
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();// 参数
                final String classify = args.getString(0);//课程分类
                params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
                params.addBodyParameter("classify", classify);
                final int intPage;
                String page = args.getString(2);//接受页码
                // An empty page gives local offset 0, while the server still receives the empty
                // string as currPageNum.
                if(TextUtils.isEmpty(page)){
                    intPage = 0;
                }else{
                    // Converted to a 0-based index for local paging, e.g. page "3" gives intPage
                    // 2, so the offset is 40. A non-numeric page counts as the first page.
                    int pageIndex;
                    try {
                        pageIndex = Integer.valueOf(page)-1;
                    } catch (NumberFormatException e) {
                        pageIndex = 0;
                    }
                    intPage = pageIndex;
                }
                // The server gets the raw page text; only the local database query uses intPage.
                params.addBodyParameter("currPageNum", page);//页码
                params.addBodyParameter("pageSize", "20");//每页数量
                params.addBodyParameter("imei", JPushInterface.getRegistrationID(cordova.getActivity()));

                // The category is sent only when it is neither empty nor the text "null".
                if(!TextUtils.isEmpty(args.getString(1)) && !args.getString(1).equals("null")){
                    params.addBodyParameter("categoryId", args.getString(1));//课程分类id
                }
                http.send(
                        HttpRequest.HttpMethod.POST,
                        ElnUrl.URL_COURSE_LIST,
                        params,
                        new ConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                UpLoadLogService.getInstance().RecordRegisterTime(cordova.getActivity());
                                JSONObject object = null;
                                try {
                                    object = new JSONObject(responseInfo.result);
                                    // A missing success flag counts as false.
                                    if (object != null && object.optBoolean("success", false )) {
                                        JSONObject subJsobj = object.getJSONObject("returnObject");
                                        List<CourseBean> addCourses = new ArrayList<CourseBean>();
                                        Gson gson = new Gson();
                                        // The server's courses array is turned into CourseBean
                                        // objects before being saved.
                                        addCourses = gson.fromJson(subJsobj.getJSONArray("courses")
                                                .toString(), new TypeToken<List<CourseBean>>() {
                                        }.getType());
                                        // Each type saves into its own table and then replaces the
                                        // list with the local page. For example, page "2" gives
                                        // intPage 1, which reads 20 rows from offset 20.
                                        if ("0".equals(classify)) {
                                            CourseService.get().saveAll(addCourses);
                                            addCourses.clear();
                                            addCourses.addAll(CourseService.get().queryAll(args.getString(1),intPage*20,20));
                                        }
                                        if ("1".equals(classify)) {
                                            CourseService.get().saveNoLearnList(addCourses);
                                            addCourses.clear();
                                            addCourses.addAll( CourseService.get().queryNoLearnedList(args.getString(1), intPage * 20, 20) );
                                        }
                                        if ("2".equals(classify)) {
                                            CourseService.get().saveLearnedList(addCourses);
                                            addCourses.clear();
                                            addCourses.addAll( CourseService.get().queryLearnedList(args.getString(1), intPage*20, 20) );
                                        }
                                        if ("3".equals(classify)) {
                                            CourseService.get().saveFavoriteList(addCourses);
                                            addCourses.clear();
                                            addCourses.addAll(CourseService.get().queryCollectList(args.getString(1), intPage * 20, 20));
                                        }
                                        // When classify is none of "0" to "3", nothing is saved
                                        // and the courses parsed from the server are returned as
                                        // they are.
                                        if(addCourses!=null){
                                            String json = new  Gson().toJson(CourseService.get().getCallBackResult(addCourses));
                                            callbackContext.success(json);
                                            LogUtil.i(TAG, "print to UpdateServerCourse Json --->" + json);
                                            return ;
                                        }

                                    } else {
                                        callbackContext.success("");
                                        return;
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing, saving or querying answers the
                                    // page with an empty string.
                                    callbackContext.success("");
                                }
                                // Reached only when neither earlier return ran.
                                LogUtil.i(TAG, "loadMoreServiceCourseModel ,onSuccess > content = " + object);
                            }
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A failed request also answers with an empty string, never with
                                // an error.
                                callbackContext.success("");
                            }

                        }));
            }
        }

}
