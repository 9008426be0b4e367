/*
 * Records, as a row of the "CoursePlayBean" table and as a Serializable object, one course id
 * together with its finish flag, last playback progress or e-book page, whether it has been rated,
 * and whether the finished tip should be suppressed. It only stores and returns these values.
 */
package com.tellenia.eln.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 课件播放的相关信息
 * 
 */
@Table(name = "CoursePlayBean")
public class CoursePlayBean extends EntityBase implements Serializable {

    /**
     * Fixed at 1; changing it makes objects serialised earlier fail to deserialise.
     */
    private static final long serialVersionUID = 1L;
    // 课程ID
    private String courseId;
    /**
     * Starts false, as do hasEvaluate and noTip, until a setter runs.
     */
    private boolean learnFinish;
    // 最后播放进度 如果是电子书则是播放到了第几页
    private int lastPlayProgress;
    // 是否已经评价了该课件
    private boolean hasEvaluate;
    // 当已学完时 不再弹出提示
    private boolean noTip;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean isLearnFinish() {
        return learnFinish;
    }

    public void setLearnFinish(boolean learnFinish) {
        this.learnFinish = learnFinish;
    }

    public int getLastPlayProgress() {
        return lastPlayProgress;
    }

    public void setLastPlayProgress(int lastPlayProgress) {
        this.lastPlayProgress = lastPlayProgress;
    }

    public boolean isHasEvaluate() {
        return hasEvaluate;
    }

    public void setHasEvaluate(boolean hasEvaluate) {
        this.hasEvaluate = hasEvaluate;
    }

    public boolean isNoTip() {
        return noTip;
    }

    public void setNoTip(boolean noTip) {
        this.noTip = noTip;
    }

}
