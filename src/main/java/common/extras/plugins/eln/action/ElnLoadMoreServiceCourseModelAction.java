/*
 * Fetches one page of courses from the server for a given list type, stores them in the local
 * database, then reads the same page back from the database and returns it to the page as JSON.
 * exec only hops onto the UI thread. loadMoreServiceCourseModel checks connectivity, builds the
 * POST body from the arguments (list type, optional category, page number) and sends it through
 * xUtils. The response callback does the save-and-requery. Server rejection, parse errors and HTTP
 * errors are all reported through success with an empty string.
 */
package common.extras.plugins.eln.action;

import android.text.TextUtils;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.bean.ElnCourseBean;
import com.tellenia.eln.utils.ElnCheckNetworkUtil;
import com.tellenia.eln.utils.ElnConnectRequsetCallBack;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUpLoadLogUtil;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.db.ElnDBCourseUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import common.extras.plugins.eln.CoursePlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElnLoadMoreServiceCourseModelAction implements ElnIPluginAction {
    public static final String TAG = CoursePlugin.class.getSimpleName();

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin plugin) throws Exception {
        LogUtil.i(TAG, "loadMoreServiceCourseModel > args = " + args);
        // A JSONException from reading the arguments is only printed here, so in that case the
        // page gets no callback.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadMoreServiceCourseModel(args, callbackContext, cordova);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void loadMoreServiceCourseModel(final JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova) throws JSONException {
        LogUtil.i(TAG, "loadMoreServiceCourseModel > args = " + args);
        // Without a network the page still gets a success callback, carrying the message built by
        // getNoNetWork, and no request is sent.
        if (!ElnCheckNetworkUtil.checkNetWork(cordova.getActivity())) {
            callbackContext.success(ElnOtherutil.getNoNetWork(cordova.getActivity()));
        } else {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            // args[0] is the list type ("0" to "3"), args[1] an optional category id and args[2] a
            // one-based page number; classify is final so the response callback can branch on it.
            final String classify = args.getString(0);
            params.addBodyParameter("userId", ElnApplication.userBean.getUserId());
            params.addBodyParameter("classify", classify);
            String page = args.getString(2);//当前第几页
            // Converts the one-based page to a zero-based index for the local query: page "3"
            // gives 2 and an offset of 40 below. An empty or non-numeric page falls back to 0, the
            // first 20 rows.
            int currentPage = 0;
            if (!TextUtils.isEmpty(page)) {
                try {
                    currentPage = Integer.valueOf(page) - 1;
                } catch (NumberFormatException e) {
                    currentPage = 0;
                }
            }
            final int finalCPage = currentPage;
            // The server receives the page string exactly as sent, not the converted index.
            params.addBodyParameter("currPageNum", page);
            params.addBodyParameter("pageSize", "20");
            params.addBodyParameter("imei", ElnApplication.ANDROID_IMIE);
            // The category is only sent when the page passed a real value, neither empty nor the
            // literal "null".
            if (!TextUtils.isEmpty(args.getString(1)) && !args.getString(1).equals("null")) {
                params.addBodyParameter("categoryId", args.getString(1));
            }

            http.send(HttpRequest.HttpMethod.POST, ElnUrl.URL_COURSE_LIST, params,
                    new ElnConnectRequsetCallBack(cordova.getActivity(), new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 上传记录日志

                            ElnUpLoadLogUtil.getInstance().RecordRegisterTime(cordova.getActivity());

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseInfo.result);
                                // The body must be a JSON object with success true and a
                                // returnObject.courses array; a false or missing flag returns an
                                // empty string.
                                if (jsonObject != null && jsonObject.optBoolean("success", false)) {
                                    JSONObject returnObject = jsonObject.getJSONObject("returnObject");
                                    List<ElnCourseBean> courseList = new ArrayList<>();
                                    JSONArray jarray = returnObject.getJSONArray("courses");
                                    Gson gson = new Gson();
                                    courseList = gson.fromJson(jarray.toString(), new TypeToken<List<ElnCourseBean>>() {
                                    }.getType());
                                    // Each list type saves the fetched courses with its own save
                                    // method. It then replaces the list with the requested page
                                    // read back from the database (offset finalCPage * 20, limit
                                    // 20), so the page sees local rows rather than the raw server
                                    // list.
                                    if ("0".equals(classify)) {
                                        ElnDBCourseUtil.get().saveAll(courseList);
                                        courseList.clear();
                                        courseList.addAll(ElnDBCourseUtil.get().queryAll(args.getString(1), finalCPage * 20, 20));
                                    }
                                    if ("1".equals(classify)) {
                                        ElnDBCourseUtil.get().saveNoLearnList(courseList);
                                        courseList.clear();
                                        courseList.addAll(ElnDBCourseUtil.get().queryNoLearnedList(args.getString(1),
                                                finalCPage * 20, 20));
                                    }
                                    if ("2".equals(classify)) {
                                        ElnDBCourseUtil.get().saveLearnedList(courseList);
                                        courseList.clear();
                                        courseList.addAll(ElnDBCourseUtil.get().queryLearnedList(args.getString(1),
                                                finalCPage * 20, 20));

                                    }
                                    if ("3".equals(classify)) {
                                        ElnDBCourseUtil.get().saveFavoriteList(courseList);
                                        courseList.clear();
                                        courseList.addAll(ElnDBCourseUtil.get().queryCollectList(args.getString(1),
                                                finalCPage * 20, 20));
                                    }

                                    // With a list type outside "0" to "3" nothing is saved, and
                                    // the courses parsed from the server are returned as they
                                    // came.
                                    if (null != courseList) {
                                        String json = new Gson().toJson(ElnDBCourseUtil.get().getCallBackResult(courseList));
                                        callbackContext.success(json);
                                        LogUtil.i(TAG, "print to UpdateServerCourse Json --->" + json);
                                        return;
                                    }
                                } else {
                                    callbackContext.success("");
                                    return;
                                }

                            } catch (Exception e) {
                                // Any parse or database error, including a missing returnObject or
                                // courses key, is answered with an empty string.
                                callbackContext.success("");
                            }

                            // Only reached after the catch above, because both other paths return
                            // early.
                            LogUtil.i(TAG, "loadMoreServiceCourseModel ,onSuccess > content = " + String.valueOf(jsonObject));

                        }


                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Network and HTTP failures also go through success with an empty
                            // string, so the page sees them the same way as a rejected server
                            // reply.
                            callbackContext.success("");
                        }

                    }));

        }
    }
}
