/*
 * Data holder for one question bank. It carries the tiku_table columns ib_id, ib_title, type,
 * pageindex and isjiaojuan, plus five fields with no column in that table: finish and success as
 * doubles and three int counts. Those five are filled by whoever builds the model.
 */
package com.torsatra.model;

public class TikuModel {

	private String ib_id;
	private String ib_title;
	private String type;
	/**
	 * These doubles sit beside the int _k counterparts, but the class does not relate the two, so
	 * keeping them consistent is up to the caller.
	 */
	private double finish;
	private double success;
	private int num_k;
	private int finish_k;
	private int success_k;
	private int pageindex;
	private int isjiaojuan;
	
	public String getIb_id() {
		return ib_id;
	}
	public void setIb_id(String ib_id) {
		this.ib_id = ib_id;
	}
	public String getIb_title() {
		return ib_title;
	}
	public void setIb_title(String ib_title) {
		this.ib_title = ib_title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public double getFinish() {
		return finish;
	}
	public void setFinish(double finish) {
		this.finish = finish;
	}
	public double getSuccess() {
		return success;
	}
	public void setSuccess(double success) {
		this.success = success;
	}
	public int getNum_k() {
		return num_k;
	}
	public void setNum_k(int num_k) {
		this.num_k = num_k;
	}
	public int getFinish_k() {
		return finish_k;
	}
	public void setFinish_k(int finish_k) {
		this.finish_k = finish_k;
	}
	public int getSuccess_k() {
		return success_k;
	}
	public void setSuccess_k(int success_k) {
		this.success_k = success_k;
	}
	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	public int getIsjiaojuan() {
		return isjiaojuan;
	}
	public void setIsjiaojuan(int isjiaojuan) {
		this.isjiaojuan = isjiaojuan;
	}
}
