/*
 * Holds a parsed stagelist reply: BaseModel's status fields plus a total and GuankaModel rows.
 */
package com.torsatra.bean;

import com.torsatra.model.GuankaModel;

import java.util.ArrayList;

/**
 * Reply of stagelist: the levels of a bank.
 */
public class StagelistModel extends BaseModel {

	private static final long serialVersionUID = 9132180776864276681L;

	/**
	 * total has no getter; getData returns null until setData is called.
	 */
	private int total;
	private ArrayList<GuankaModel> data;

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<GuankaModel> getData() {
		return data;
	}

	public void setData(ArrayList<GuankaModel> data) {
		this.data = data;
	}
}
