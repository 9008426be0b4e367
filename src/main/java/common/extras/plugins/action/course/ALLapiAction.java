/*
 * Builds one JSON object for the web layer that holds the current user and the server endpoint
 * URLs the pages call. exec stores the Cordova interface and calls allApiAction. allApiAction
 * fills an ApiModel from the logged-in user in ElnApplication and the constants in ElnUrl,
 * serializes it with Gson and returns the string through callbackContext.success. If any exception
 * is thrown while building or serializing, a network-error message from Otherutil goes to
 * callbackContext.error instead. Nothing is cached, so each call rebuilds the object on the
 * calling thread.
 */
package common.extras.plugins.action.course;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tellenia.eln.ElnApplication;
import com.tellenia.eln.utils.ElnUrl;
import com.tellenia.eln.utils.Otherutil;

import common.extras.plugins.IPluginAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ALLapiAction implements IPluginAction {
	/**
	 * Assigned on every exec call. The error path in allApiAction reads it to get the activity for
	 * the error text, so it must be set before allApiAction runs.
	 */
	CordovaInterface cordova;
	
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext,
			CordovaInterface cordova, CordovaPlugin plugin) throws Exception {
		this.cordova = cordova;
		String callBackId = callbackContext.getCallbackId();
		
		allApiAction(callbackContext, callBackId);
	}
	
	private void allApiAction(final CallbackContext callbackContext,final String callBackId){
		try{
			
			ApiModel model = new ApiModel();
			// With no logged-in user, both userInfo fields stay null. Gson leaves null fields out
			// by default, so the output then holds an empty object, like
			// {"userInfo":{},"apiList":{...}}.
			if(ElnApplication.userBean!=null){
				model.userInfo.userId = ElnApplication.userBean.getUserId();
				model.userInfo.username = ElnApplication.userBean.getUserName();
			}
			
			//课程和课程问答
			model.apiList.loginApi = ElnUrl.URL_LOGINACTION;
			// Each line copies one ElnUrl constant into the ApiList field whose name becomes the
			// JSON key the pages look up. A new endpoint needs both a field in ApiList and an
			// assignment here, or its key never appears in the output.
			model.apiList.courseListApi = ElnUrl.URL_COURSE_LIST;
			model.apiList.courseDetailApi = ElnUrl.URL_COURSE_DETAIL;
			model.apiList.courseEvaluateApi = ElnUrl.URL_COURSE_EVALUATE;
			model.apiList.courseEvaluateAddApi = ElnUrl.URL_COURSE_EVALUATE_WRITE;
			model.apiList.courseEvaluateQueryApi = ElnUrl.URL_COURSE_EVALUATE_QUARY;
			model.apiList.questionListApi = ElnUrl.URL_COURSE_QUESTION_lIST;
			model.apiList.questionDetailApi = ElnUrl.URL_COURSE_QUESTION_DETAIL;
			model.apiList.answerListApi =ElnUrl.URL_COURSE_ANSWER_List;
			model.apiList.answerDetailApi = ElnUrl.URL_COURSE_ANSWER_DETAIL;
			model.apiList.answerCommentApi = ElnUrl.URL_COURSE_ANSWER_COMMENT;
			model.apiList.addQuestionApi = ElnUrl.URL_COURSE_ADD_QUESTION;
			model.apiList.deleteQuestionApi = ElnUrl.URL_COURSE_DELETE_QUESTION;
			model.apiList.addAnswerApi = ElnUrl.URL_COURSE_ADD_ANSWER;
			model.apiList.deleteAnswerApi = ElnUrl.URL_COURSE_DELETE_ANSWER;
			model.apiList.addAnswerCommentApi = ElnUrl.URL_COURSE_ADD_ANSWER_COMMENT;
			model.apiList.updateAnswerLikeStateApi = ElnUrl.URL_COURSE_UPDATE_ANSWER_LIKE_STATEA;
			model.apiList.updateQuestionFollowStateApi= ElnUrl.URL_COURSE_UPDATE_QUESTION_FOLLOW_STATE;
			model.apiList.qryTopQuestionApi= ElnUrl.URL_COURSE_QRY_TOP_QUESTIONA;
			model.apiList.qryPersonaSpaceApi= ElnUrl.URL_COURSE_QRY_PERSONA_SPACE;
			model.apiList.qryQuestionApi= ElnUrl.URL_COURSE_QRY_QUESTION;
			model.apiList.qryAnswerApi= ElnUrl.URL_COURSE_QRY_ANSWER;
			model.apiList.uploadQuestionPicApi= ElnUrl.URL_COURSE_UPLOAD_QUESTION_PIC;
			model.apiList.uploadAnswerPicApi= ElnUrl.URL_COURSE_UPLOAD_ANSWER_PIC;
			model.apiList.queryUserTrackedApi= ElnUrl.URL_COURSE_QUERY_USER_TRAC_KED;
			model.apiList.showAdvertisementImgApi= ElnUrl.URL_COURSE_SHOW_ADVERTISEMENT_IMG;
			model.apiList.deleteAnswerCommentApi= ElnUrl.URL_COURSE_DELETE_ANSWER_COMMENT;
			model.apiList.queryNoticeListApi= ElnUrl.URL_COURSE_QUERY_NOTICE_LIST;
			model.apiList.queryUserUnreadCntApi= ElnUrl.URL_COURSE_QUERY_USER_UNREAD_CNT;
			model.apiList.updateUserUnreadCntApi= ElnUrl.URL_COURSE_UPDATE_USER_UNREAD_CNT;
			
			model.apiList.queryAnswerNoticeListApi= ElnUrl.URL_COURSE_QUERY_ANSWER_NOTICE_LISTA;
			model.apiList.queryAnswerCommentNoticeListApi= ElnUrl.URL_COURSE_QUERY_ANSWER_COMMENT_NOTICE_LIST;
			model.apiList.checkContainSensitiveWordApi= ElnUrl.URL_COURSE_CHECK_CONTAIN_SENSITIVE_WORD;
			model.apiList.queryLikeAnswerNoticeListApi= ElnUrl.URL_COURSE_QUERY_LIKE_ANSWER_NOTICE_LIST;
			
			//首页/公告/发现
			model.apiList.queryIndexListApi= ElnUrl.URL_QUERY_INDEX_LIST;
			model.apiList.queryAnnouncementListApi= ElnUrl.URL_QUERY_ANNOUNCEMENT_LIST;
			model.apiList.queryAnnouncementDetailApi= ElnUrl.URL_QUERY_ANNOUNCEMENT_DETAIL;
			model.apiList.addRemarkApi= ElnUrl.URL_ADDREMARK;
			model.apiList.queryRemarkListApi= ElnUrl.URL_QUERY_REMARK_LIST;
			model.apiList.toggleSupportApi= ElnUrl.URL_TOGGLE_SUPPORT;
			model.apiList.searchApi= ElnUrl.URL_SEARCH;
			model.apiList.queryHotKeywordsApi= ElnUrl.URL_QUERY_HOT_KEYWORDS;
			
			//反馈/排行榜/明细
			model.apiList.addFeedbackApi= ElnUrl.ADD_FEEDBACK;
			model.apiList.queryFeedbackListApi = ElnUrl.QUERY_FEEDBACK_LIST;
			model.apiList.queryFeedbackDetailApi=ElnUrl.QUERY_FEEDBACK_DETAIL;
			model.apiList.queryUserRankingApi=ElnUrl.QUERY_USER_RANKING;
			model.apiList.qryUserExpListApi=ElnUrl.QRY_USEREXP_LIST;
			model.apiList.qryUserStudyScoreListApi=ElnUrl.QRY_USER_STUDY_SCORE_LIST;
			
			//个人中心
			model.apiList.getPwdPolicyApi = ElnUrl.GET_PWDPOLICY_API;
			model.apiList.sendIdentifyingCodeApi = ElnUrl.SEND_IDENTIFYING_CODE_API;
			model.apiList.modifyLoginPasswordApi  = ElnUrl.MODIFY_LOGIN_PASSWORD_API;
			
			//首页判断
			model.apiList.checkAuthorityApi=ElnUrl.CHECK_AUTHORITY;
			model.apiList.checkShareAuthorityApi=ElnUrl.CHECK_SHARE_AUTHORITY;
			
			//回收站
			model.apiList.queryDeleteListApi=ElnUrl.QUERY_DELETE_LIST;
			model.apiList.queryDeleteCountApi=ElnUrl.QUERY_DELETE_COUNT;
			
			// Gson uses the Java field names as keys, giving for example
			// {"userInfo":{"userId":"u1","username":"user1"},"apiList":{"loginApi":"...","courseListApi":"..."}}.
			// Renaming a field in ApiModel, UserInfo or ApiList changes the key the JavaScript
			// side reads.
			String allApi = new Gson().toJson(model);
			callbackContext.success(allApi);
			// Runs after the reply is sent, so a logging failure cannot stop the result from being
			// delivered.
			LogUtil.d("ALLapiAction", "allApi = " + allApi);
		}catch (Exception e){
			JsonObject job = new JsonObject();
			job.addProperty("success", false);
			job.addProperty("message", "");
			// Every exception gets the same reply: the network-abnormal text built from the
			// activity stored in the cordova field.
			callbackContext.error(Otherutil.getNetWorkAbnormal(cordova.getActivity()));
		}
	
	}
	
	/**
	 * A data holder shaped to match the JSON the pages expect. Both members are created when the
	 * model is constructed, so allApiAction can assign their fields without null checks.
	 */
	public class ApiModel{
		
		UserInfo userInfo = new UserInfo();
		ApiList apiList = new ApiList();
		
		/**
		 * Serialized under the key userInfo. Its fields are filled only when
		 * ElnApplication.userBean is not null.
		 */
		class UserInfo{
			public String userId;
			public String username;
		}
		
		/**
		 * Holds one String per endpoint. A field left unassigned in allApiAction stays null, and
		 * Gson then omits its key.
		 */
		class ApiList {
			public String loginApi; // 登录
			public String courseListApi; // 课程列表
			public String courseDetailApi; // 课程详情
			public String courseEvaluateApi; // 课程评价
			public String courseEvaluateAddApi; // 增加课程评价
			public String courseEvaluateQueryApi; // 查询课程评价
			public String questionListApi; // 问题列表
			public String questionDetailApi; // 问题详情
			public String answerListApi; // 回复列表
			public String answerDetailApi; // 回复详情
			public String answerCommentApi; // 回复评论列表
			public String addQuestionApi; // 增加问题
			public String deleteQuestionApi; // 删除问题
			public String addAnswerApi; // 增加回复
			public String deleteAnswerApi; // 删除回复
			public String addAnswerCommentApi; // 增加回复评论
			public String updateAnswerLikeStateApi; // 更新回答的点赞
			public String updateQuestionFollowStateApi; // 更新问题的关注
			public String qryTopQuestionApi; // 查询热门问题
			public String qryPersonaSpaceApi; // 查询个人空间
			public String qryQuestionApi; // 查询问题
			public String qryAnswerApi; // 查询个人Answer
			public String uploadQuestionPicApi; // 上传问题图片
			public String uploadAnswerPicApi; // 上传Answer图片
			public String queryUserTrackedApi; // 查询用户收藏
			public String showAdvertisementImgApi; //查询广告
			public String deleteAnswerCommentApi;//删除回复的评论
			public String queryNoticeListApi;//查询通知列表
			public String queryUserUnreadCntApi;//查询用户总的未读数
			public String updateUserUnreadCntApi;//更新用户的未读数
			public String queryAnswerNoticeListApi;//查询用户的未读评论通知
			public String queryAnswerCommentNoticeListApi;//查询用户的未读评论回复通知
			public String checkContainSensitiveWordApi;//检查是否含有敏感词
			public String queryLikeAnswerNoticeListApi;//查询用户被赞回复通知
			
			public String queryIndexListApi;//查询首页列表
			public String queryAnnouncementListApi;//公告列表
			public String queryAnnouncementDetailApi;//查询公告详情
			public String addRemarkApi;//新增备注
			public String queryRemarkListApi;//查询备注列表
			public String toggleSupportApi;//切换支持状态
			public String searchApi;//搜索
			public String queryHotKeywordsApi;//查询热点关键字
			
			public String addFeedbackApi;//用户添加反馈
			public String  queryFeedbackListApi;//查询反馈列表
			public String queryFeedbackDetailApi;//查询反馈详情
			public String queryUserRankingApi;//查询用户排行榜
			public String qryUserExpListApi;//查询用户经验值明细列表
			public String qryUserStudyScoreListApi;//查询用户积分明细列表
			
			public String getPwdPolicyApi;//获取密码规则
			public String sendIdentifyingCodeApi;//发送验证码接口
			public String  modifyLoginPasswordApi;//修改登录密码
			
			//首页判断
			public String checkAuthorityApi;
			public String checkShareAuthorityApi;
			
			//回收站
			public String queryDeleteListApi;//查询回收夹列表接口
			public String queryDeleteCountApi;//查询回收夹文档数量接口
			
		}
	}

}
