/*
 * Stores one course record both as a row of the xUtils "CourseBean" table, through @Table on
 * EntityBase, and as a Serializable object, with a plain getter and setter for each field. The
 * fields process and status are marked @Transient, so they exist only in memory and are left out
 * of the table columns. Two nested enums turn stored integers back into learning-state and status
 * constants, each falling back to its first constant for an unknown value. A static helper cuts a
 * URL or path down to its last segment.
 */
package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

@Table(name = "CourseBean")
public class CourseBean extends EntityBase implements Serializable {
    /**
     * Keeps serialised CourseBean objects readable across builds; changing the value makes objects
     * serialised earlier fail to deserialise.
     */
    private static final long serialVersionUID = -3334513587651291222L;
    private String courseId;
    private String imageURL;
    private String title;
    private String content;
    private float score;
    private String type;// 课程类型，0--视频，1--电子书

    private String notificationId;// 消息ID，用于已读未读标示
    private long remindTime;// 课程即将过期提醒时间
    private String userId;// 用户ID

    private int valid;
    private int isFavorite;
    private long createtime;
    private String fileName;
    private String imageFileName;
    private String courseTypeName;//培训类型：通用培训、车间级培训、部门级培训....

    /**
     * The field name matches the CourseFile key LEANRINGSCORETIME letter for letter, so both must
     * change together.
     */
    private long leanringScoreTime;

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

    private long favoriteTime;

    private long studyPlanCreateTime;

    public long getStudyPlanCreateTime() {
        return studyPlanCreateTime;
    }

    public void setStudyPlanCreateTime(long studyPlanCreateTime) {
        this.studyPlanCreateTime = studyPlanCreateTime;
    }

    // 视频：课件的大小,电子书：电子书的页数
    private int fileSize;

    // 学习人数
    private int studyNum;

    // 0直播，1视频，2web，3document，4Jrebel，5pdf
    private int courseType;

    private int leanringScore;

    // 视频：课件的时间长度，单位：秒，电子书：电子书的页数
    private long durationOrPage;

    // 电子书：电子书的目录
    private String sections;

    // 更新时间
    private long updateAt;

    private String categoryId; // 课程分类ID

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    private String courseStatus; //课程状态，work：可学习，disabled:不可学习，expired:过期

    public void setCourseStatus(String courseStatus) {
        this.courseStatus = courseStatus;
    }

    public String getCourseStatus() {
        return courseStatus;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * Not stored in the table, so a bean freshly loaded from the database holds 0 here until a
     * setter runs.
     */
    @Transient
    private long process;

    public long getProcess() {
        return process;
    }

    public void setProcess(long process) {
        this.process = process;
    }

    /**
     * In memory only, like process; a freshly loaded bean has 0 here, which Status.match maps to
     * Normal.
     */
    @Transient
    private int status;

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

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    private int currPageNum;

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

    /**
     * LearningStatus.get can turn this value into a constant; 0, or any value it does not know,
     * reads as New.
     */
    private int learningState;

    public int getLearningState() {
        return learningState;
    }

    public void setLearningState(int learningState) {
        this.learningState = learningState;
    }

    /**
     * Returns the text after the last '/', so "a/b/c.mp4" gives "c.mp4"; with no '/' lastIndexOf
     * is -1 and the whole string comes back, a trailing '/' gives "", and a null argument throws
     * NullPointerException.
     */
    public static String cropFileName(String fileUrl) {

        int index = fileUrl.lastIndexOf('/');
        String filename = fileUrl.substring(index + 1);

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

    /**
     * 学习状态
     */
    public enum LearningStatus {
        /**
         * The keys are 0, 1 and 2, in declaration order.
         */
        New(0), Learning(1), Learned(2);
        public int key;

        private LearningStatus(int key) {
            this.key = key;
        }

        /**
         * Scans every constant for a matching key; anything else falls through to New, so get(7)
         * returns New.
         */
        public static LearningStatus get(int key) {
            for (LearningStatus lt : LearningStatus.values()) {
                if (lt.key == key) {
                    return lt;
                }
            }
            return LearningStatus.New;
        }

    }

    /**
     * 状态
     */
    public enum Status {
        /**
         * The codes run 0 to 5 in declaration order, and match relies on these numbers, not on
         * ordinal().
         */
        Normal(0), Pause(1), Failed(2), Downloading(3), Zip(4), Success(5);

        public int status;

        Status(int status) {
            this.status = status;
        }

        /**
         * r starts as Normal, so an unknown code such as match(9) returns Normal instead of null.
         */
        public static Status match(int status) {
            Status r = Normal;
            for (Status s : Status.values()) {
                if (s.status == status) {
                    return s;
                }
            }
            return r;
        }
    }

    @Override
    public String toString() {
        // Prints currPageNum first and includes the in-memory process and status, but leaves out
        // userId, notificationId, categoryId, courseStatus, learningState, remindTime and the
        // favourite, study-plan and score times.
        return "CourseBean [currPageNum=" + currPageNum + ", courseId=" + courseId + ", imageURL=" + imageURL + ", title=" + title + ", content=" + content + ", score=" + score + ", type=" + type + ", valid=" + valid + ", isFavorite=" + isFavorite + ", createtime=" + createtime + ", fileSize=" + fileSize + ", studyNum=" + studyNum + ", fileName=" + fileName + ", courseType=" + courseType + ", courseTypeName=" + courseTypeName + ", leanringScore=" + leanringScore + ", durationOrPage=" + durationOrPage + ", sections=" + sections + ", updateAt=" + updateAt + ", process=" + process + ", status=" + status + ", imageFileName=" + imageFileName + "]";
    }

}
