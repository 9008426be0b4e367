/*
 * Describes one course as an xUtils database entity stored in the CourseBean table. It holds the
 * course data and per-user state such as favorite flag, learning state, study-plan time and
 * reminder time. Fields marked @Transient, the download status and progress, live only in memory
 * and are not written to the table. The nested Status and LearningStatus enums turn stored int
 * codes into named states, and cropFileName takes the file name from a URL.
 */
package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * ElnCourseBeanSearch inherits every column but maps to its own table, so search results are
 * stored apart from these rows.
 */
@Table(name = "CourseBean")
public class ElnCourseBean extends ElnEntityBase implements Serializable {

  /**
   * Keep this value fixed so that instances serialized earlier can still be read back;
   * ElnSearchBean happens to use the same number, which is harmless because classes are matched by
   * name as well.
   */
  private static final long serialVersionUID = -3334513587651291222L;

  private int currPageNum;              // 总页数

  @Transient
  private int status;                   // 课件状态，非本地数据库，

  @Transient
  private long process;                 // 课件下载进度，非本地数据库，

  private long updateAt;                // 更新时间

  private String courseId;              // 课程ID

  private String fileName;              // 文件名

  private String imageURL;              // 图片URL

  private String imageFileName;         // 图片名称

  private String title;                 // 标题

  private String content;               // 内容

  private float score;                  // 评分
  private String type;                  // 类型

  private long durationOrPage;          // 页码或时长

  private int valid;                    // 是否有效

  private int isFavorite;               // 是否收藏

  private long createtime;              // 创建时间

  private int studyNum;                 // 学习人数

  private int fileSize;                 // 文件大小

  private int courseType;               // 课程类型

  private String courseTypeName;        // 课程类型名称

  private int leanringScore;            // 学习评分

  private long leanringScoreTime;       // 学习评分时间

  private long favoriteTime;       // 收藏时间

  /**
   * Boxed type so the value can be null, which a primitive int column could not show; getters may
   * return null.
   */
  private Integer topStatus;                 // 是否置顶

  /**
   * Boxed like topStatus, so getTopTime can return null and callers should not unbox it blindly.
   */
  private Long topTime;                 // 置顶时间

  private long studyPlanCreateTime;       // 入选学习计划时间

  private String sections;

  /**
   * Stored with each row so the same course can be kept separately for different users.
   */
  private String userId;                // 跟用户相关联

  /**
   * Values line up with the LearningStatus keys, so LearningStatus.get(learningState) gives the
   * named state.
   */
  private int learningState;            // 0：未学习 1：学习中  2：学习完毕

  private String categoryId;            // 科目ID

  private String notificationId;        // 消息ID

  private long remindTime;              // 消息提醒时间

  /**
   * Boxed, so a missing order stays null instead of 0.
   */
  private Integer showOrder;

  private String courseStatus;          //课程是否有效的标志

  public long getUpdateAt() {
    return updateAt;
  }

  public void setUpdateAt(long updateAt) {
    this.updateAt = updateAt;
  }

  public long getProcess() {
    return process;
  }

  public void setProcess(long process) {
    this.process = process;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public long getDurationOrPage() {
    return durationOrPage;
  }

  public void setDurationOrPage(long durationOrPage) {
    this.durationOrPage = durationOrPage;
  }

  public String getSections() {
    return sections;
  }

  public void setSections(String sections) {
    this.sections = sections;
  }

  public int getFileSize() {
    return fileSize;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
  }

  public int getCourseType() {
    return courseType;
  }

  public void setCourseType(int courseType) {
    this.courseType = courseType;
  }

  public int getStudyNum() {
    return studyNum;
  }

  public void setStudyNum(int studyNum) {
    this.studyNum = studyNum;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getCourseTypeName() {
    return courseTypeName;
  }

  public void setCourseTypeName(String courseTypeName) {
    this.courseTypeName = courseTypeName;
  }

  public int getLeanringScore() {
    return leanringScore;
  }

  public void setLeanringScore(int leanringScore) {
    this.leanringScore = leanringScore;
  }

  /**
   * Static, so it is read from the class rather than from a course instance.
   */
  public static long getSerialversionuid() {
    return serialVersionUID;
  }

  public int getCurrPageNum() {
    return currPageNum;
  }

  public void setCurrPageNum(int currPageNum) {
    this.currPageNum = currPageNum;
  }

  public String getCourseId() {
    return courseId;
  }

  public void setCourseId(String courseId) {
    this.courseId = courseId;
  }

  public String getImageURL() {
    return imageURL;
  }

  public void setImageURL(String imageURL) {
    this.imageURL = imageURL;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public float getScore() {
    return score;
  }

  public void setScore(float score) {
    this.score = score;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getValid() {
    return valid;
  }

  public void setValid(int valid) {
    this.valid = valid;
  }

  public int getIsFavorite() {
    return isFavorite;
  }

  public void setIsFavorite(int isFavorite) {
    this.isFavorite = isFavorite;
  }

  public long getCreatetime() {
    return createtime;
  }

  public void setCreatetime(long createtime) {
    this.createtime = createtime;
  }

  public String getImageFileName() {
    return imageFileName;
  }

  public void setImageFileName(String imageFileName) {
    this.imageFileName = imageFileName;
  }

  public int getLearningState() {
    return learningState;
  }

  public void setLearningState(int learningState) {
    this.learningState = learningState;
  }

  /**
   * @param fileUrl
   * @Description: 传过来完整FileURL，裁剪出最后一个'/'之后的文件名返回
   */
  public static String cropFileName(String fileUrl) {
    String filename;
    // Takes everything after the last '/'; "a/b/c.zip" gives "c.zip". With no '/', lastIndexOf
    // gives -1, so +1 is 0 and the whole string comes back. A trailing '/' gives "", and a null
    // argument throws NullPointerException.
    filename = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
    return filename;
  }

  public String getNotificationId() {
    return notificationId;
  }

  public void setNotificationId(String notificationId) {
    this.notificationId = notificationId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public long getRemindTime() {
    return remindTime;
  }

  public void setRemindTime(long remindTime) {
    this.remindTime = remindTime;
  }

  @Override
  public String toString() {
    // Lists only part of the fields; the user, favorite time, top, study-plan, reminder, category,
    // order and course status fields are left out.
    return "CourseBean [currPageNum=" + currPageNum + ", courseId=" + courseId + ", imageURL=" + imageURL + ", title=" + title + ", content=" + content
        + ", score=" + score + ", type=" + type + ", valid=" + valid + ", isFavorite=" + isFavorite + ", createtime=" + createtime + ", fileSize=" + fileSize
        + ", studyNum=" + studyNum + ", fileName=" + fileName + ", courseType=" + courseType + ", courseTypeName=" + courseTypeName + ", leanringScore="
        + leanringScore + ", durationOrPage=" + durationOrPage + ", sections=" + sections + ", updateAt=" + updateAt + ", process=" + process + ", status="
        + status + ", imageFileName=" + imageFileName + "]";
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public long getLeanringScoreTime() {
    return leanringScoreTime;
  }

  public void setLeanringScoreTime(long leanringScoreTime) {
    this.leanringScoreTime = leanringScoreTime;
  }

  public long getFavoriteTime() {
    return favoriteTime;
  }

  public void setFavoriteTime(long favoriteTime) {
    this.favoriteTime = favoriteTime;
  }

  public long getStudyPlanCreateTime() {
    return studyPlanCreateTime;
  }

  public void setStudyPlanCreateTime(long studyPlanCreateTime) {
    this.studyPlanCreateTime = studyPlanCreateTime;
  }

  public String getCourseStatus() {
    return courseStatus;
  }

  public void setCourseStatus(String courseStatus) {
    this.courseStatus = courseStatus;
  }

  public Integer getShowOrder() {
    return showOrder;
  }

  public void setShowOrder(Integer showOrder) {
    this.showOrder = showOrder;
  }

  public Long getTopTime() {
    return topTime;
  }

  public void setTopTime(Long topTime) {
    this.topTime = topTime;
  }

  public Integer getTopStatus() {
    return topStatus;
  }

  public void setTopStatus(Integer topStatus) {
    this.topStatus = topStatus;
  }

  /**
   * @ClassName: Status
   * @Description: 课件状态
   */
  public enum Status {
    /**
     * Each constant carries the int code that is stored in the status field.
     */
    Normal(0),
    Pause(1),
    Failed(2),
    Downloading(3),
    Zip(4),
    Success(5);
    public int status;

    Status(int status) {
      this.status = status;
    }


    public static Status match(int status) {
      // Starts from Normal so that any code matching no constant falls back to it.
      Status result = Normal;
      // Linear scan over the six constants; match(3) gives Downloading, match(9) gives Normal.
      for (Status aStatus : Status.values()) {
        if (aStatus.status == status) {
          result = aStatus;
          break;
        }
      }
      return result;
    }
  }

  /**
   * @ClassName: LearningStatus
   * @Description: 课件学习状态
   */
  public enum LearningStatus {
    /**
     * Keys 0, 1 and 2 match the learningState values noted on that field.
     */
    New(0),
    Learning(1),
    Learned(2);
    public int key;

    LearningStatus(int status) {
      this.key = status;
    }

    public static LearningStatus get(int key) {
      // Defaults to New, so an unknown key such as 7 yields New, while get(2) yields Learned.
      LearningStatus result = New;
      for (LearningStatus lStatus : LearningStatus.values()) {
        if (lStatus.key == key) {
          result = lStatus;
          break;
        }
      }
      return result;
    }
  }
}
