/*
 * Holds one group parsed from grplst; all three fields are strings with setters only, so none can
 * be read back.
 */
package com.torsatra.model;

/**
 * A friend group.
 */
public class GrpModel {

	private String gid;
	private String name;
	private String f_num;

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setF_num(String f_num) {
		this.f_num = f_num;
	}
}
