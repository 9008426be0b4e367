/*
 * Holds the user's upload settings as plain string fields and is Serializable, so it can be stored
 * inside a serialized user bean. Only domain and token have getters; the other fields are set
 * through this class but never read here.
 */
package com.tellenia.eln.bean;

import java.io.Serializable;

/**
 * Qiniu cloud upload config of the user (QUERY_QINIU_CONFIG), cached in ElnUserBean.
 */
public class ElnQiNiuYunBean implements Serializable {
	/**
	 * Fixed at 1 so that copies serialized earlier still deserialize after compatible field
	 * changes. Changing the number makes those copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String domain;
	private String token;
	private String code;
	private String pipeline;
	private String fileExtensionByAvthumb;
	private String accessControl;
	private String usageScene;
	private String bucket;
	private String accessKey;
	private String secretKey;
	private String notityUrlDomain;

	public String getDomain() {
		return domain;
	}

	public String getToken() {
		return token;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPipeline(String pipeline) {
		this.pipeline = pipeline;
	}

	public void setFileExtensionByAvthumb(String fileExtensionByAvthumb) {
		this.fileExtensionByAvthumb = fileExtensionByAvthumb;
	}

	public void setAccessControl(String accessControl) {
		this.accessControl = accessControl;
	}

	public void setUsageScene(String usageScene) {
		this.usageScene = usageScene;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setNotityUrlDomain(String notityUrlDomain) {
		this.notityUrlDomain = notityUrlDomain;
	}
}
