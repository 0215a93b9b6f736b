package com.torsatra.bean;

import java.io.Serializable;

/**
 * Common part of every server reply: errcode ("0" success, "1" error, "2" not logged in) and errinfo.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 776739995747719974L;

	/**
	 * Held as text, so checks compare strings such as "0"; it is null until set.
	 */
	private String errcode;
	private String errinfo;

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrinfo() {
		return errinfo;
	}

	public void setErrinfo(String errinfo) {
		this.errinfo = errinfo;
	}
}
