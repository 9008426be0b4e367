/*
 * Builds every server address as a string from one root, which is read from a system property when
 * the class loads, and fixes the app's local storage paths under external storage. All remote
 * addresses except serviceStopRoot start with ELN_URL. Static fields are built in textual order,
 * so ROOT must stay above every field that concatenates it; otherwise those fields would be built
 * while ROOT is still null. The property is read only once, so changing eln.server later has no
 * effect on any constant.
 */
package com.tellenia.eln.utils;

import android.os.Environment;

/**
 * Server addresses, client keys and local paths of the app.
 * The server root comes from the system property "eln.server" (default: this machine).
 */
public class ElnUrl {

	/** Server root, always ending with "/". */
	private static final String ROOT = root(System.getProperty("eln.server", "http://127.0.0.1:8080/"));

	/**
	 * Appends a slash only when one is missing, so roots given as ".../api" and ".../api/" both
	 * give an ELN_URL ending in "/api/eln/".
	 */
	private static String root(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	/** Logging switch for com.selnotro.chameleon.util.LogUtil (property "eln.debug"). */
	public static boolean debugger = Boolean.parseBoolean(System.getProperty("eln.debug", "false"));

	// ---- roots, keys and texts ----
	public static final String ELN_URL = ROOT + "eln/";
	/**
	 * Unlike the other addresses, this is the bare root without the "eln/" segment.
	 */
	public static final String serviceStopRoot = ROOT;
	public static final String subUrl = ELN_URL + "visit";
	public static final String APPKEY = "wxj-android";
	public static final String SECRET = "wxj-android-client";
	/**
	 * SHARE_CONTNET below embeds this address, so both change together with the root.
	 */
	public static final String APP_DOWNlAOD_URL = ELN_URL + "app/download";
	public static final String SHARE_CONTNET = "手机学习客户端，随时随地学课程，赶快下载吧：" + APP_DOWNlAOD_URL;

	// ---- local paths ----
	public static final String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wxj/";
	/**
	 * Sits inside CACHE_FILE_PATH, which ElnOtherutil.SDPATH also builds on for its photo folder.
	 */
	public static final String SDCARD_APP_PATH = CACHE_FILE_PATH + "app/";

	// ---- H5 bundle and app version ----
	public static final String URL_TOKEN = ELN_URL + "module/token";
	/**
	 * Ends in a slash, so anything appended becomes a further path segment.
	 */
	public static final String URL_MODULES = ELN_URL + "module/list/";
	/**
	 * Also ends in a slash, as URL_MODULES does.
	 */
	public static final String URL_DOWNLOAD_MODULE = ELN_URL + "module/bundle/";
	public static final String URL_UPDATE_VERSION = ELN_URL + "app/version";
	public static final String URL_COURSE_SHOWAD = ELN_URL + "ad/list";

	// ---- session and user ----
	public static final String URL_LOGINACTION = ELN_URL + "login";
	/**
	 * The account path sits directly under ELN_URL, not under "user/" like the user value and icon
	 * addresses below.
	 */
	public static final String QUERY_MLN_ACCOUNT_INFO = ELN_URL + "account/info";
	public static final String URL_LOGINOUT = ELN_URL + "logout";
	/**
	 * A server path; the local connectivity test is ElnCheckNetworkUtil.checkNetWork.
	 */
	public static final String CHECKNET = ELN_URL + "checknet";
	public static final String URL_COURSE_REFRESH_USER_VAL = ELN_URL + "user/values";
	public static final String URL_UPLOAD_USER_ICON = ELN_URL + "user/uploadIcon";
	public static final String BATCH_UPLOAD_OPER_LOGS = ELN_URL + "log/upload";
	public static final String QUERY_QINIU_CONFIG = ELN_URL + "qiniu/config";
	public static final String ADD_SHARE_LOG = ELN_URL + "share/log";

	// ---- courses ----
	public static final String URL_COURSE_LIST = ELN_URL + "course/list";
	public static final String URL_COURSE_DETAIL = ELN_URL + "course/detail";
	public static final String URL_COURSE_CATEGORY = ELN_URL + "course/category";
	public static final String URL_COURSE_COLLECT = ELN_URL + "course/collect";
	public static final String URL_COURSE_TO_LEARNED = ELN_URL + "course/learn";
	public static final String UPLOAD_FILE_ADD_CREDIT = ELN_URL + "course/downloadCredit";
	/**
	 * Course search; the course hot keyword path is Query_Course_Hot_Keywords further down,
	 * separate from URL_QUERY_HOT_KEYWORDS.
	 */
	public static final String URL_SEARCH = ELN_URL + "course/search";
	public static final String URL_ALL_COURSE_BY_USER_ID = ELN_URL + "course/allByUser";

	// ---- study reminders ----
	public static final String URL_REMINE_LIST = ELN_URL + "remind/list?";
	/**
	 * Has no trailing "?", unlike the reminder list and delete addresses on either side.
	 */
	public static final String URL_ADD_COURSE_REMINE = ELN_URL + "remind/add";
	/**
	 * Ends in "?", so parameters appended directly form the query string.
	 */
	public static final String URL_DELETE_COURSE_REMINE = ELN_URL + "remind/delete?";

	// ---- handed to the H5 pages only (allApi) ----
	public static final String URL_COURSE_EVALUATE = ELN_URL + "course/evaluate";
	/**
	 * The write and query forms each extend the URL_COURSE_EVALUATE path with one more segment.
	 */
	public static final String URL_COURSE_EVALUATE_WRITE = ELN_URL + "course/evaluate/add";
	public static final String URL_COURSE_EVALUATE_QUARY = ELN_URL + "course/evaluate/query";
	public static final String URL_COURSE_QUESTION_lIST = ELN_URL + "qa/question/list";
	public static final String URL_COURSE_QUESTION_DETAIL = ELN_URL + "qa/question/detail";
	public static final String URL_COURSE_ANSWER_List = ELN_URL + "qa/answer/list";
	public static final String URL_COURSE_ANSWER_DETAIL = ELN_URL + "qa/answer/detail";
	/**
	 * The comment add and delete addresses below each extend this path with one more segment.
	 */
	public static final String URL_COURSE_ANSWER_COMMENT = ELN_URL + "qa/answer/comment";
	public static final String URL_COURSE_ADD_QUESTION = ELN_URL + "qa/question/add";
	public static final String URL_COURSE_DELETE_QUESTION = ELN_URL + "qa/question/delete";
	public static final String URL_COURSE_ADD_ANSWER = ELN_URL + "qa/answer/add";
	public static final String URL_COURSE_DELETE_ANSWER = ELN_URL + "qa/answer/delete";
	public static final String URL_COURSE_ADD_ANSWER_COMMENT = ELN_URL + "qa/answer/comment/add";
	/**
	 * Like, follow and top are separate paths under "qa/", not query parameters.
	 */
	public static final String URL_COURSE_UPDATE_ANSWER_LIKE_STATEA = ELN_URL + "qa/answer/like";
	public static final String URL_COURSE_UPDATE_QUESTION_FOLLOW_STATE = ELN_URL + "qa/question/follow";
	public static final String URL_COURSE_QRY_TOP_QUESTIONA = ELN_URL + "qa/question/top";
	public static final String URL_COURSE_QRY_PERSONA_SPACE = ELN_URL + "qa/personalSpace";
	public static final String URL_COURSE_QRY_QUESTION = ELN_URL + "qa/question/query";
	public static final String URL_COURSE_QRY_ANSWER = ELN_URL + "qa/answer/query";
	public static final String URL_COURSE_UPLOAD_QUESTION_PIC = ELN_URL + "qa/question/uploadPic";
	public static final String URL_COURSE_UPLOAD_ANSWER_PIC = ELN_URL + "qa/answer/uploadPic";
	public static final String URL_COURSE_QUERY_USER_TRAC_KED = ELN_URL + "qa/userTracked";
	/**
	 * Shares the "ad/" prefix with URL_COURSE_SHOWAD in the version group above.
	 */
	public static final String URL_COURSE_SHOW_ADVERTISEMENT_IMG = ELN_URL + "ad/image";
	public static final String URL_COURSE_DELETE_ANSWER_COMMENT = ELN_URL + "qa/answer/comment/delete";
	public static final String URL_COURSE_QUERY_NOTICE_LIST = ELN_URL + "notice/list";
	public static final String URL_COURSE_QUERY_USER_UNREAD_CNT = ELN_URL + "notice/unreadCount";
	/**
	 * Extends the URL_COURSE_QUERY_USER_UNREAD_CNT path with "/update".
	 */
	public static final String URL_COURSE_UPDATE_USER_UNREAD_CNT = ELN_URL + "notice/unreadCount/update";
	public static final String URL_COURSE_QUERY_ANSWER_NOTICE_LISTA = ELN_URL + "notice/answer/list";
	public static final String URL_COURSE_QUERY_ANSWER_COMMENT_NOTICE_LIST = ELN_URL + "notice/answerComment/list";
	public static final String URL_COURSE_CHECK_CONTAIN_SENSITIVE_WORD = ELN_URL + "qa/sensitiveWord/check";
	public static final String URL_COURSE_QUERY_LIKE_ANSWER_NOTICE_LIST = ELN_URL + "notice/likeAnswer/list";
	/**
	 * The home index list; announcement list and detail follow under their own "announcement/"
	 * prefix.
	 */
	public static final String URL_QUERY_INDEX_LIST = ELN_URL + "index/list";
	public static final String URL_QUERY_ANNOUNCEMENT_LIST = ELN_URL + "announcement/list";
	public static final String URL_QUERY_ANNOUNCEMENT_DETAIL = ELN_URL + "announcement/detail";
	public static final String URL_ADDREMARK = ELN_URL + "remark/add";
	public static final String URL_QUERY_REMARK_LIST = ELN_URL + "remark/list";
	public static final String URL_TOGGLE_SUPPORT = ELN_URL + "remark/toggleSupport";
	public static final String URL_QUERY_HOT_KEYWORDS = ELN_URL + "search/hotKeywords";
	public static final String ADD_FEEDBACK = ELN_URL + "feedback/add";
	public static final String QUERY_FEEDBACK_LIST = ELN_URL + "feedback/list";
	public static final String QUERY_FEEDBACK_DETAIL = ELN_URL + "feedback/detail";
	/**
	 * Ranking, experience list and study score list all sit under "user/".
	 */
	public static final String QUERY_USER_RANKING = ELN_URL + "user/ranking";
	public static final String QRY_USEREXP_LIST = ELN_URL + "user/expList";
	public static final String QRY_USER_STUDY_SCORE_LIST = ELN_URL + "user/studyScoreList";
	/**
	 * The three password addresses share the "password/" prefix.
	 */
	public static final String GET_PWDPOLICY_API = ELN_URL + "password/policy";
	public static final String SEND_IDENTIFYING_CODE_API = ELN_URL + "password/sendCode";
	public static final String MODIFY_LOGIN_PASSWORD_API = ELN_URL + "password/modify";
	/**
	 * check, checkShare and hadShare (IS_HAD_SHARE_AUTHORITY below) all sit under "authority/".
	 */
	public static final String CHECK_AUTHORITY = ELN_URL + "authority/check";
	public static final String CHECK_SHARE_AUTHORITY = ELN_URL + "authority/checkShare";
	/**
	 * The recycle list and count share the "recycle/" prefix.
	 */
	public static final String QUERY_DELETE_LIST = ELN_URL + "recycle/list";
	public static final String QUERY_DELETE_COUNT = ELN_URL + "recycle/count";
	public static final String Query_Course_Hot_Keywords = ELN_URL + "course/hotKeywords";
	public static final String IS_HAD_SHARE_AUTHORITY = ELN_URL + "authority/hadShare";
	/**
	 * From here to the end, the questionnaire addresses share the "questionnaire/" prefix, and the
	 * answer add path nests under "answer/".
	 */
	public static final String QUERY_QUESTION_STATISTICS = ELN_URL + "questionnaire/statistics";
	public static final String QUERY_ANSWER_BY_QUESTION_ID = ELN_URL + "questionnaire/answers";
	public static final String QUERY_QUESTIONNAIRE_DETAIL = ELN_URL + "questionnaire/detail";
	public static final String ADD_QUESTION_ANSWER = ELN_URL + "questionnaire/answer/add";
	public static final String QUERY_QUESTIONNAIRE_LIST = ELN_URL + "questionnaire/list";
}
