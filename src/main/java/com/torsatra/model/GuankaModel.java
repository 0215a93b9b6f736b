/*
 * Plain data holder for one stage, mirroring the guanka_table columns apart from ib_id, uid and
 * _id.
 */
package com.torsatra.model;

public class GuankaModel {

	private int pageindex;
	private String stage_id;
	private int q_num;
	private int isopen;
	private int successnum;
	
	public String getStage_id() {
		return stage_id;
	}
	public void setStage_id(String stage_id) {
		this.stage_id = stage_id;
	}
	public int getQ_num() {
		return q_num;
	}
	public void setQ_num(int q_num) {
		this.q_num = q_num;
	}
	/**
	 * Despite the is-prefix, this returns the int column value rather than a boolean, so callers
	 * compare it to a number.
	 */
	public int isIsopen() {
		return isopen;
	}
	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
	public int getSuccessnum() {
		return successnum;
	}
	public void setSuccessnum(int successnum) {
		this.successnum = successnum;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
}
