/*
 * Holds the logged-in user's session id and profile as a Serializable object; unlike the entity
 * beans it has no table annotation. The profile fields are public and can be written directly, but
 * each string profile getter passes its value through emptyIfNull, so callers get "" instead of
 * null, an empty string or the text "null". getSessionId and getQiNiuYunBean return their values
 * as stored.
 */
package com.tellenia.eln.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 登陆用户信息
 * 
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = -7981470822486964983L;
    // 登录回来的sessionID，后续所有接口以后都需要
    private String sessionId;
    // 用户id，存在说明已登录，为空说明未登录
    public String userId;

    // 用户头像
    public String photoUrl;

    // 个人总学分
    public String totalCredit;

    // 个人经验值
    public String totalExp;

    public String userNo;
    public String userName;
    public String sex;
    public String organizeId;
    public String organizeName;
    public String postCode;
    public String postName;
    /**
     * Returned by its getter as stored, with no empty-value handling, so it can be null.
     */
    public QiNiuYunBean qiNiuYunBean;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * A stored "null" string also comes back as "", so a check on this getter treats that user the
     * same as one with no id.
     */
    public String getUserId() {
        return emptyIfNull(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return emptyIfNull(photoUrl);
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getTotalCredit() {
        return emptyIfNull(totalCredit);
    }

    public void setTotalCredit(String totalCredit) {
        this.totalCredit = totalCredit;
    }

    public String getTotalExp() {
        return emptyIfNull(totalExp);
    }

    public void setTotalExp(String totalExp) {
        this.totalExp = totalExp;
    }

    public String getUserNo() {
        return emptyIfNull(userNo);
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getUserName() {
        return emptyIfNull(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return emptyIfNull(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getOrganizeId() {
        return emptyIfNull(organizeId);
    }

    public void setOrganizeId(String organizeId) {
        this.organizeId = organizeId;
    }

    public String getOrganizeName() {
        return emptyIfNull(organizeName);
    }

    public void setOrganizeName(String organizeName) {
        this.organizeName = organizeName;
    }

    public String getPostCode() {
        return emptyIfNull(postCode);
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getPostName() {
        return emptyIfNull(postName);
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    /**
     * 空值或"null"时返回空字符串
     */
    private String emptyIfNull(String content) {
        // TextUtils.isEmpty is true for null and for "", and the "null" check is an exact,
        // case-sensitive match, so "NULL" or " " come back unchanged.
        return TextUtils.isEmpty(content)||"null".equals(content) ? "" : content;
    }

    public QiNiuYunBean getQiNiuYunBean() {
        return qiNiuYunBean;
    }

    public void setQiNiuYunBean(QiNiuYunBean qiNiuYunBean) {
        this.qiNiuYunBean = qiNiuYunBean;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset field shows as null here even though its getter
        // returns "", and sessionId and qiNiuYunBean are not printed.
        return "UserBean [userId=" + userId + ", photoUrl=" + photoUrl + ", totalCredit=" + totalCredit + ", totalExp=" + totalExp + ", userNo=" + userNo + ", userName=" + userName + ", sex=" + sex + ", organizeId=" + organizeId + ", organizeName=" + organizeName + ", postCode=" + postCode + ", postName=" + postName + "]";
    }

}
