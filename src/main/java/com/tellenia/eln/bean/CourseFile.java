/*
 * Collects the string keys for course fields and for related request and reply values as public
 * constants, with no behaviour. Many keys spell a CourseBean field name exactly, down to
 * "leanringScore" and "leanringScoreTime", so they can stand for that field wherever a key string
 * is needed. Others name the reply envelope (resultCode, success, message, returnObject), cloud
 * storage and transcoding settings, sharing, upload, and device and user values.
 */
package com.tellenia.eln.bean;

/**
 * 课件相关字段名
 * 
 */
public class CourseFile {

    // 用来标识课件种类的字段
    public static final String TYPE = "type";
    // 课件封面地址
    public static final String IMAGEURL = "imageURL";

    public static final String COURSEID = "courseId";

    public static final String TITLE = "title";

    public static final String CONTENT = "content";
    public static final String SCORE = "score";

    public static final String VALID = "valid";

    // 是否收藏
    public static final String ISFAVORITE = "isFavorite";

    public static final String CREATETIME = "createtime";
    public static final String STUDYNUM = "studyNum";

    public static final String FILENAME = "fileName";
    public static final String COURSETYPE = "courseType";
    public static final String COURSETYPENAME = "courseTypeName";
    public static final String LEANRINGSCORE = "leanringScore";

    // "currPageNum": 1, 当前页数
    public static final String CURRPAGENUM = "currPageNum";

    public static final String UPDATEAT = "updateAt";

    public static final String LEARNINGSTATE = "learningState";

    public static final String DURATIONORPAGE = "durationOrPage";

    /**
     * Unlike most keys around it, "fileTotal" names no CourseBean field; the fileSize field is
     * named by FILESIZE below.
     */
    public static final String FILETOTAL = "fileTotal";

    public static final String SECTIONS = "sections";
    public static final String IMAGEFILENAME = "imageFileName";
    public static final String CODE = "code";

    // 课件状态
    public static final String STATUS = "status";

    // 点击播放时 需要用到的字段
    public static final String COMMENTS = "comments";
    // 用来标识是否已经开始播放 如果等于0 代表之前没有点击播放 只是下载而已
    public static final String PROCESS = "process";
    // 设置privatekey 与 secretKey 的key
    public static final String ACCESSKEY = "accessKey";
    public static final String SECRETKEY = "secretKey";
    // 设置七牛bucket 与 domain 的key
    public static final String BUCKET = "bucket";
    public static final String DOMAIN = "domain";
    public static final String PIPELINE = "pipeline";
    // 课件转码 回调地址domain
    public static final String NOTITYURLDOMAIN = "notityUrlDomain";
    // 课件转码 所需的四个key
    public static final String FILEEXTENSIONBYAVTHUMB = "fileExtensionByAvthumb";
    public static final String ABSOLUTEPATH = "absolutePath";
    public static final String ACCESSCONTROL = "accessControl";
    public static final String IMAGESTURENAME = "imagestureName";

    // 用来标识token的字段
    public static final String TOKEN = "token";

    public static final String FILESIZE = "fileSize";

    // 课件开始播放时间戳
    public static final String LEANRINGSCORETIME = "leanringScoreTime";

    /**
     * FORBIDDEN and ACTIVE are upper-case words, not field names, and match no CourseBean field.
     */
    public static final String FORBIDDEN = "FORBIDDEN";

    public static final String ACTIVE = "ACTIVE";

    /**
     * The same key text as the userId field in both CourseBean and UserBean.
     */
    public static final String USERID = "userId";

    public static final String CATEGORYID = "categoryId";

    public static final String COURSESTATUS = "courseStatus";

    /**
     * success, message and returnObject match public field names in CallBackResult; resultCode has
     * no field there.
     */
    public static final String RESULTCODE = "resultCode";
    public static final String SUCCESS = "success";
    public static final String MESSAGE = "message";

    public static final String RETURNOBJECT = "returnObject";

    /**
     * The boolean words as text, for values that arrive as strings rather than as booleans.
     */
    public static final String FALSE = "false";
    public static final String TRUE = "true";

    public static final String IMEI = "imei";

    public static final String NAME = "name";

    public static final String STATE = "state";

    // 课件分享
    public static final String SHAREID = "shareId";
    public static final String SHARESOURCEID = "shareSourceId";
    public static final String SHARESOURCETYPE = "shareSourceType";
    public static final String SHARETARGETTYPE = "shareTargetType";
    public static final String USAGESCENE = "usageScene";

    // 课件上传
    public static final String UPLOADFILE = "uploadFile";

}
