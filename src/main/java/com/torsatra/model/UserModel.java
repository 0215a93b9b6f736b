/*
 * Holds a user's profile strings plus a yzFlag boolean. sex and hosp can only be set; the other
 * fields can also be read back.
 */
package com.torsatra.model;

import java.io.Serializable;

/**
 * A user as shown and passed between screens (Serializable: it travels in intents).
 */
public class UserModel implements Serializable {

	/**
	 * Changing this id makes copies serialized under the old value fail to read back.
	 */
	private static final long serialVersionUID = -7941713587654605480L;

	private String uid;
	private String avatar;
	private String uname;
	private String sex;
	private String hosp;
	private String sign;
	private String info;
	/**
	 * yzFlag defaults to false, and every string defaults to null, on a new object.
	 */
	private boolean yzFlag;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isYzFlag() {
		return yzFlag;
	}

	public void setYzFlag(boolean yzFlag) {
		this.yzFlag = yzFlag;
	}
}
