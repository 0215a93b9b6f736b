/*
 * Holds a parsed login or reg reply: BaseModel's status fields plus eight strings, each with a
 * plain getter and setter and no checks.
 */
package com.torsatra.bean;

/**
 * Reply of login and reg: the session, the user id and the profile.
 */
public class LoginModel extends BaseModel {

	/**
	 * Instances are Serializable through BaseModel, so copies written under one value of this id
	 * fail to read back under another.
	 */
	private static final long serialVersionUID = -942893545451301061L;

	/**
	 * Every field starts null, so any value the reply lacks reads back as null.
	 */
	private String uid;
	private String sesid;
	private String state;
	private String avatar;
	private String uname;
	private String sex;
	private String hosp;
	private String sign;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSesid() {
		return sesid;
	}

	public void setSesid(String sesid) {
		this.sesid = sesid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHosp() {
		return hosp;
	}

	public void setHosp(String hosp) {
		this.hosp = hosp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
