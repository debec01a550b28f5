/*
 * Serializable bean of four identity strings, returned by validateServiceTicket and written field
 * by field into cookies by UserStore.put.
 */
package com.work.shop.united.client.dataobject;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field UserStore.get requires; without its cookie, no User is built.
	 */
	private String userName;
	private String name;
	private String empNo;
	private String id;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
