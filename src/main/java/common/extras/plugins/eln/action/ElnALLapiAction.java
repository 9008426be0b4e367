/*
 * Builds one JSON object that tells the web page the server domain, the signed-in user's id and
 * name, and the URL of every backend endpoint. The endpoint URLs are copied from ElnUrl constants
 * into ApiModel. Gson turns the model into text, and the text is delivered through the callback on
 * the UI thread. Gson names each JSON key after its Java field, so the field names in ApiModel are
 * the keys the page reads. Any exception while building the model sends an error message to the
 * page instead.
 */
package common.extras.plugins.eln.action;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnOtherutil;
import com.tellenia.eln.utils.ElnUrl;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/*
 * 描    述：获得所有api
 */
public class ElnALLapiAction implements ElnIPluginAction {
	/**
	 * Set by exec before allApiAction runs. allApiAction and both of its runnables read it, so the
	 * order matters.
	 */
	CordovaInterface cordova;

	@Override
	public void exec(JSONArray args, final CallbackContext callbackContext, final CordovaInterface cordova, final CordovaPlugin webView) throws Exception {
		this.cordova = cordova;
		final String callBackId = callbackContext.getCallbackId();
		allApiAction(callbackContext, callBackId);
	}

	/**
	 * The model is built and serialized on the thread that called exec. Only the delivery to the
	 * callback is moved to the UI thread.
	 */
	private void allApiAction(final CallbackContext callbackContext, String callBackId) {
		try {
			//            初始化数据
			ApiModel model = new ApiModel();
			model.domain = ElnUrl.ELN_URL;

			// With no signed-in user, both userInfo fields stay null. Gson leaves out null fields
			// by default, so the page then sees "userInfo":{}.
			if (ElnApplication.userBean != null) {
				model.userInfo.userId = ElnApplication.userBean.getUserId();
				model.userInfo.username = ElnApplication.userBean.getUserName();
			}

			// Each assignment becomes one key under "apiList", for example "loginApi" holding the
			// value of URL_LOGINACTION. A field left unassigned is null and is dropped from the
			// JSON.
			model.apiList.loginApi = ElnUrl.URL_LOGINACTION;
			model.apiList.courseListApi = ElnUrl.URL_COURSE_LIST;
			model.apiList.courseDetailApi = ElnUrl.URL_COURSE_DETAIL;
			model.apiList.courseEvaluateApi = ElnUrl.URL_COURSE_EVALUATE;
			model.apiList.courseEvaluateAddApi = ElnUrl.URL_COURSE_EVALUATE_WRITE;
			model.apiList.courseEvaluateQueryApi = ElnUrl.URL_COURSE_EVALUATE_QUARY;

			model.apiList.questionListApi = ElnUrl.URL_COURSE_QUESTION_lIST;
			model.apiList.questionDetailApi = ElnUrl.URL_COURSE_QUESTION_DETAIL;
			model.apiList.answerListApi = ElnUrl.URL_COURSE_ANSWER_List;
			model.apiList.answerDetailApi = ElnUrl.URL_COURSE_ANSWER_DETAIL;
			model.apiList.answerCommentApi = ElnUrl.URL_COURSE_ANSWER_COMMENT;
			model.apiList.addQuestionApi = ElnUrl.URL_COURSE_ADD_QUESTION;
			model.apiList.deleteQuestionApi = ElnUrl.URL_COURSE_DELETE_QUESTION;
			model.apiList.addAnswerApi = ElnUrl.URL_COURSE_ADD_ANSWER;
			model.apiList.deleteAnswerApi = ElnUrl.URL_COURSE_DELETE_ANSWER;
			model.apiList.addAnswerCommentApi = ElnUrl.URL_COURSE_ADD_ANSWER_COMMENT;
			model.apiList.updateAnswerLikeStateApi = ElnUrl.URL_COURSE_UPDATE_ANSWER_LIKE_STATEA;
			model.apiList.updateQuestionFollowStateApi = ElnUrl.URL_COURSE_UPDATE_QUESTION_FOLLOW_STATE;
			model.apiList.qryTopQuestionApi = ElnUrl.URL_COURSE_QRY_TOP_QUESTIONA;
			model.apiList.qryPersonaSpaceApi = ElnUrl.URL_COURSE_QRY_PERSONA_SPACE;
			model.apiList.qryQuestionApi = ElnUrl.URL_COURSE_QRY_QUESTION;
			model.apiList.qryAnswerApi = ElnUrl.URL_COURSE_QRY_ANSWER;
			model.apiList.uploadQuestionPicApi = ElnUrl.URL_COURSE_UPLOAD_QUESTION_PIC;
			model.apiList.uploadAnswerPicApi = ElnUrl.URL_COURSE_UPLOAD_ANSWER_PIC;
			model.apiList.queryUserTrackedApi = ElnUrl.URL_COURSE_QUERY_USER_TRAC_KED;
			model.apiList.showAdvertisementImgApi = ElnUrl.URL_COURSE_SHOW_ADVERTISEMENT_IMG;
			model.apiList.deleteAnswerCommentApi = ElnUrl.URL_COURSE_DELETE_ANSWER_COMMENT;
			model.apiList.queryNoticeListApi = ElnUrl.URL_COURSE_QUERY_NOTICE_LIST;
			model.apiList.queryUserUnreadCntApi = ElnUrl.URL_COURSE_QUERY_USER_UNREAD_CNT;
			model.apiList.updateUserUnreadCntApi = ElnUrl.URL_COURSE_UPDATE_USER_UNREAD_CNT;
			model.apiList.queryAnswerNoticeListApi = ElnUrl.URL_COURSE_QUERY_ANSWER_NOTICE_LISTA;
			model.apiList.queryAnswerCommentNoticeListApi = ElnUrl.URL_COURSE_QUERY_ANSWER_COMMENT_NOTICE_LIST;
			model.apiList.checkContainSensitiveWordApi = ElnUrl.URL_COURSE_CHECK_CONTAIN_SENSITIVE_WORD;
			model.apiList.queryLikeAnswerNoticeListApi = ElnUrl.URL_COURSE_QUERY_LIKE_ANSWER_NOTICE_LIST;
			model.apiList.queryIndexListApi = ElnUrl.URL_QUERY_INDEX_LIST;
			model.apiList.queryAnnouncementListApi = ElnUrl.URL_QUERY_ANNOUNCEMENT_LIST;
			model.apiList.queryAnnouncementDetailApi = ElnUrl.URL_QUERY_ANNOUNCEMENT_DETAIL;
			model.apiList.addRemarkApi = ElnUrl.URL_ADDREMARK;
			model.apiList.queryRemarkListApi = ElnUrl.URL_QUERY_REMARK_LIST;
			model.apiList.toggleSupportApi = ElnUrl.URL_TOGGLE_SUPPORT;
			model.apiList.searchApi = ElnUrl.URL_SEARCH;
			model.apiList.queryHotKeywordsApi = ElnUrl.URL_QUERY_HOT_KEYWORDS;
			model.apiList.addFeedbackApi = ElnUrl.ADD_FEEDBACK;
			model.apiList.queryFeedbackListApi = ElnUrl.QUERY_FEEDBACK_LIST;
			model.apiList.queryFeedbackDetailApi = ElnUrl.QUERY_FEEDBACK_DETAIL;
			model.apiList.queryUserRankingApi = ElnUrl.QUERY_USER_RANKING;
			model.apiList.qryUserExpListApi = ElnUrl.QRY_USEREXP_LIST;
			model.apiList.qryUserStudyScoreListApi = ElnUrl.QRY_USER_STUDY_SCORE_LIST;
			model.apiList.getPwdPolicyApi = ElnUrl.GET_PWDPOLICY_API;
			model.apiList.sendIdentifyingCodeApi = ElnUrl.SEND_IDENTIFYING_CODE_API;
			model.apiList.modifyLoginPasswordApi = ElnUrl.MODIFY_LOGIN_PASSWORD_API;
			model.apiList.checkAuthorityApi = ElnUrl.CHECK_AUTHORITY;
			model.apiList.checkShareAuthorityApi = ElnUrl.CHECK_SHARE_AUTHORITY;
			model.apiList.queryDeleteListApi = ElnUrl.QUERY_DELETE_LIST;
			model.apiList.queryDeleteCountApi = ElnUrl.QUERY_DELETE_COUNT;
			model.apiList.queryCourseHotKeywordsApi = ElnUrl.Query_Course_Hot_Keywords;
			model.apiList.isHadShareAuthorityApi = ElnUrl.IS_HAD_SHARE_AUTHORITY;
			model.apiList.queryQuestionStatisticsApi = ElnUrl.QUERY_QUESTION_STATISTICS;
			model.apiList.queryAnswerByQuestionIdApi = ElnUrl.QUERY_ANSWER_BY_QUESTION_ID;
			model.apiList.queryQuestionnaireDetailApi = ElnUrl.QUERY_QUESTIONNAIRE_DETAIL;
			model.apiList.addQuestionAnswerApi = ElnUrl.ADD_QUESTION_ANSWER;
			model.apiList.queryQuestionnaireListApi = ElnUrl.QUERY_QUESTIONNAIRE_LIST;
			Gson gson = new Gson();
			// The result has the shape {"domain":...,"userInfo":{...},"apiList":{...}}. It is
			// final so the runnable below can capture it.
			final String result = gson.toJson(model);
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callbackContext.success(result);
				}
			});

			// The log line can run before the UI thread delivers the result, because delivery is
			// only queued.
			LogUtil.d("ALLapiAction", "allApi = " + result);
		} catch (Exception e) {
			JsonObject o = new JsonObject();
			o.addProperty("success", false);
			o.addProperty("message", "");
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The page receives whatever string ElnOtherutil.getNetWorkAbnormal returns
					// for the activity, not the details of the exception.
					callbackContext.error(ElnOtherutil.getNetWorkAbnormal(cordova.getActivity()));
				}
			});
		}
	}

	/**
	 * Plain holder shaped for Gson output. Renaming or removing a field changes or removes a key
	 * that the page's script looks up.
	 */
	public class ApiModel {
		String domain;
		/**
		 * Both nested objects are created with the model, so allApiAction can assign into them
		 * without null checks.
		 */
		UserInfo userInfo = new UserInfo();
		ApiList apiList = new ApiList();

		/**
		 * Holds the two user values that allApiAction copies from ElnApplication.userBean when one
		 * exists.
		 */
		class UserInfo {
			public String username;
			public String userId;
		}

		/**
		 * One String per endpoint, all filled in allApiAction. A new field needs a matching
		 * assignment there to show up in the JSON.
		 */
		class ApiList {
			//            登录
			public String loginApi;
			//              课程列表
			public String courseListApi;
			//              课程详情
			public String courseDetailApi;
			//              课程评价列表
			public String courseEvaluateApi;
			//              提交评价
			public String courseEvaluateAddApi;
			//              提交评价查询结果
			public String courseEvaluateQueryApi;
			//            问题列表
			public String questionListApi;
			//            问题详情
			public String questionDetailApi;
			//            解答列表
			public String answerListApi;
			//              结解答详情
			public String answerDetailApi;
			//              结解答评论
			public String answerCommentApi;
			//              发布问题
			public String addQuestionApi;
			//              删除问题
			public String deleteQuestionApi;
			//              发布回答
			public String addAnswerApi;
			//              删除回答
			public String deleteAnswerApi;
			//              发布回答评论
			public String addAnswerCommentApi;
			//              点赞解答/取消点赞
			public String updateAnswerLikeStateApi;
			//              关注问题/取消关注
			public String updateQuestionFollowStateApi;
			//              置顶问题
			public String qryTopQuestionApi;
			//              获取个人空间信息
			public String qryPersonaSpaceApi;
			//              获取问题列表
			public String qryQuestionApi;
			//              获取回答列表
			public String qryAnswerApi;
			//              上传问题图片
			public String uploadQuestionPicApi;
			//              上传回答图片
			public String uploadAnswerPicApi;
			//              查询用户关注问题和我的回答
			public String queryUserTrackedApi;
			//              发现页滑动图片
			public String showAdvertisementImgApi;
			//             删除解答评论
			public String deleteAnswerCommentApi;
			//              查询用户消息列表
			public String queryNoticeListApi;
			//              未读消息查询接口
			public String queryUserUnreadCntApi;
			//              重置未读消息接口
			public String updateUserUnreadCntApi;
			//              查询问题回复列表
			public String queryAnswerNoticeListApi;
			//              查询回复评论列表
			public String queryAnswerCommentNoticeListApi;
			//              检测是否包含敏感词
			public String checkContainSensitiveWordApi;
			//              查询点赞消息列表
			public String queryLikeAnswerNoticeListApi;
			//首页信息
			public String queryIndexListApi;
			//            公告列表
			public String queryAnnouncementListApi;
			//              公告详情
			public String queryAnnouncementDetailApi;
			//              发表评论
			public String addRemarkApi;
			//              获取评论列表
			public String queryRemarkListApi;
			//              赞
			public String toggleSupportApi;
			//             搜索
			public String searchApi;
			//            热词搜索
			public String queryHotKeywordsApi;
			//              提交意见反馈
			public String addFeedbackApi;
			//              查询意见反馈列表
			public String queryFeedbackListApi;
			//              查询意见反馈详情
			public String queryFeedbackDetailApi;
			//              查询积分排行榜
			public String queryUserRankingApi;
			//              查询会员等级
			public String qryUserExpListApi;
			//              查询电子课程历史列表
			public String qryUserStudyScoreListApi;
			//              获取重置密码策略
			public String getPwdPolicyApi;
			//              发送验证码
			public String sendIdentifyingCodeApi;
			//              修改登录密码
			public String modifyLoginPasswordApi;
			//              判断主题及课程是否有权限访问
			public String checkAuthorityApi;
			//             判断分享课程是否有权限访问
			public String checkShareAuthorityApi;
			//              查询回收站问题列表／回答列表
			public String queryDeleteListApi;
			//              查询回收站问题数量／回答数量
			public String queryDeleteCountApi;
			//               查询课程这是搜索 热词
			public String queryCourseHotKeywordsApi;
			//判断程课是否被分享分类
			public String isHadShareAuthorityApi;
			//查询用户对问题的统计信息接口（是否关注/采纳/置顶/点赞解答）
			public String queryQuestionStatisticsApi;
			//根据问题Id查询所有回答
			public String queryAnswerByQuestionIdApi;
			//查询问卷详情
			public String queryQuestionnaireDetailApi;
			//添加问卷答案
			public String addQuestionAnswerApi;
			//查询问卷列表
			public String queryQuestionnaireListApi;
		}
	}
}
