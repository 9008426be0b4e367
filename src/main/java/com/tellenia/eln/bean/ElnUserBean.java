/*
 * Holds a user's profile as strings, such as ids, name, sex, organization, post, credit and
 * experience, plus a session id and an ElnQiNiuYunBean. Profile getters pass values through
 * emptyIfNull, so callers get "" in place of null, an empty string or the literal text "null". The
 * session id and qiNiuYunBean getters return the raw value.
 */
package com.tellenia.eln.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ElnUserBean implements Serializable {
    private static final long serialVersionUID = -7981470822486964983L;
    /**
     * These fields are public, so reading them directly skips the emptyIfNull cleanup the getters
     * apply.
     */
    public String userId;
    public String photoUrl;
    public String totalCredit;
    public String totalExp;
    public String userNo;
    public String userName;
    public String sex;
    public String organizeId;
    public String organizeName;
    public String postCode;
    public String postName;

    /**
     * Private and left out of toString, unlike the profile fields.
     */
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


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

    private String emptyIfNull(String content) {
        // TextUtils.isEmpty is true for null or length 0; for example null gives "", "null" gives
        // "", and "Li" stays "Li".
        if (TextUtils.isEmpty(content) || "null".equals(content)) {
            return "";
        } else {
            return content;
        }
    }

    public ElnQiNiuYunBean getQiNiuYunBean() {
        return qiNiuYunBean;
    }

    public void setQiNiuYunBean(ElnQiNiuYunBean qiNiuYunBean) {
        this.qiNiuYunBean = qiNiuYunBean;
    }

    /**
     * Public and returned as is, so it may be null; it is also left out of toString.
     */
    public ElnQiNiuYunBean qiNiuYunBean;

    @Override
    public String toString() {
        // Prints the raw fields, so a missing value shows as "null" here even though its getter
        // returns "".
        return "UserBean [userId=" + userId + ", photoUrl=" + photoUrl + ", totalCredit=" + totalCredit + ", totalExp=" + totalExp + ", userNo=" + userNo
                + ", userName=" + userName + ", sex=" + sex + ", organizeId=" + organizeId + ", organizeName=" + organizeName + ", postCode=" + postCode
                + ", postName=" + postName + "]";
    }


}
