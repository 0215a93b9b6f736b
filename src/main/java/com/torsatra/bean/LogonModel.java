/*
 * Carries the sesid string of a logon through one getter and setter.
 */
package com.torsatra.bean;

public class LogonModel extends BaseModel {

	private static final long serialVersionUID = -7366236989272475728L;
	private String sesid;

	public String getSesid() {
		return sesid;
	}

	public void setSesid(String sesid) {
		this.sesid = sesid;
	}
}
