/*
 * Gathers string keys for course data, result fields, user info, share settings and upload
 * parameters, so code can refer to them by constant. Most course keys equal the matching
 * ElnCourseBean field name, e.g. COURSEID is "courseId" and IMAGEURL is "imageURL"; FILETOTAL has
 * no such field. None of this holds values; it is names only.
 */
package com.tellenia.eln.bean;

public class ElnCourseFile {
  public static final String FILETOTAL = "fileTotal";
  public static final String SECTIONS = "sections";

  public static final String USERID = "userId";
  /**
   * RETURNOBJECT and CURRPAGENUM equal the field names in ElnCallBackResult and its nested
   * ReturnObject.
   */
  public static final String RETURNOBJECT = "returnObject";
  public static final String CURRPAGENUM = "currPageNum";
  public static final String UPDATEAT = "updateAt";
  public static final String PROCESS = "process";

  public final static String IMEI = "imei";
  public final static String ACCESSCONTROL = "accessControl";

  public static final String COURSETYPE = "courseType";
  //课程id
  public static final String COURSEID = "courseId";
  //课程是否有效的标志
  public static final String COURSESTATUS = "courseStatus";
  public static final String LEARNINGSTATE = "learningState";
  public static final String CATEGORYID = "categoryId";
  public static final String COURSETYPENAME = "courseTypeName";
  public static final String IMAGEURL = "imageURL";
  public static final String IMAGEFILENAME = "imageFileName";
  public static final String TITLE = "title";
  public static final String CONTENT = "content";
  public static final String SCORE = "score";
  public static final String TYPE = "type";
  public static final String VALID = "valid";
  public static final String ISFAVORITE = "isFavorite";
  public static final String CREATETIME = "createtime";
  public static final String FILENAME = "fileName";
  public static final String FILESIZE = "fileSize";
  public static final String DURATIONORPAGE = "durationOrPage";
  public static final String STUDYNUM = "studyNum";
  /**
   * The value keeps the field's spelling, so it matches ElnCourseBean's leanringScore and
   * leanringScoreTime; changing one without the other breaks the match.
   */
  public static final String LEANRINGSCORE = "leanringScore";
  public static final String LEANRINGSCORETIME = "leanringScoreTime";

  public static final String USAGESCENE = "usageScene";

  //操作结果code
  public static final String RESULTCODE = "resultCode";
  //成功操作
  public static final String SUCCESS = "success";
  //提示信息
  public static final String MESSAGE = "message";

  /**
   * Unlike most keys here, these two are upper-case values rather than field names.
   */
  public static final String ACTIVE = "ACTIVE";
  public static final String FORBIDDEN = "FORBIDDEN";

  public static final String STATUS = "status";

  /**
   * These are text values, so they compare against strings like "true", not against Java booleans.
   */
  public static final String TRUE = "true";
  public static final String FALSE = "false";

  /**
   * CODE and STATE are generic keys with no matching field in the course beans shown.
   */
  public static final String CODE = "code";
  public static final String STATE = "state";

  public static final String TOKEN = "token";
  public static final String NAME = "name";

  public static final String IMAGESTURENAME = "imagestureName";

  //分享id
  public static final String SHAREID = "shareId";
  public static final String SECRETKEY = "secretKey";
  //分享源类型
  public static final String SHARESOURCETYPE = "shareSourceType";
  //分享源ID
  public static final String SHARESOURCEID = "shareSourceId";
  //分享目标类型
  public static final String SHARETARGETTYPE = "shareTargetType";
  //通知完成回调的域名
  public static final String NOTITYURLDOMAIN = "notityUrlDomain";
  public static final String ACCESSKEY = "accessKey";
  //仓库名
  public static final String BUCKET = "bucket";
  //源站的域名
  public static final String DOMAIN = "domain";
  //音视频转码管道操作
  public static final String PIPELINE = "pipeline";
  //音视频转码时指定格式
  public static final String FILEEXTENSIONBYAVTHUMB = "fileExtensionByAvthumb";
  //绝对路径
  public static final String ABSOLUTEPATH = "absolutePath";
  public static final String COMMENTS = "comments";

  //上传文件
  public static final String UPLOADFILE = "uploadFile";
}
