/*
 * Holds a parsed grplst reply: BaseModel's status fields plus a count and GrpModel rows.
 */
package com.torsatra.bean;

import com.torsatra.model.GrpModel;

import java.util.ArrayList;

/**
 * Reply of grplst: the groups.
 */
public class GrplstModel extends BaseModel {

	private static final long serialVersionUID = -896597240860722728L;

	/**
	 * Neither num nor data has a getter.
	 */
	private int num;
	private ArrayList<GrpModel> data;

	public void setNum(int num) {
		this.num = num;
	}

	public void setData(ArrayList<GrpModel> data) {
		this.data = data;
	}
}
