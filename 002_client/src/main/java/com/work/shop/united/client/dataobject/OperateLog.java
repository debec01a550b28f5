/*
 * Serializable bean describing one visited request, filled by the auth filter and sent to the auth
 * center's saveOperateLog. The setters do no checks, so any field may be null.
 */
package com.work.shop.united.client.dataobject;

import java.io.Serializable;

public class OperateLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The date is kept as a plain string; no format is enforced here.
	 */
	private String appDate;
	private String url;
	private String params;
	private String userIp;
	private String userAgent;
	/**
	 * Free text; the auth filter writes "skip auth" here for paths that bypass the login check, as
	 * AuthFilterTest expects.
	 */
	private String comments;
	private String userName;

	public String getAppDate() {
		return appDate;
	}

	public void setAppDate(String appDate) {
		this.appDate = appDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
