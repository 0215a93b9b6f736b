package com.torsatra.bean;

import com.torsatra.model.UserModel;

import java.util.ArrayList;

/**
 * Reply of myinfo, findpeolist and myfindlist: users; num and fnum are strings here.
 */
public class MyinfoModel extends BaseModel {

	private static final long serialVersionUID = 4311267147713445251L;

	/**
	 * These stay text. Integer.parseInt on them throws for empty or non-numeric values, so check
	 * them before parsing.
	 */
	private String num;
	private String fnum;
	private ArrayList<UserModel> data;

	public void setNum(String num) {
		this.num = num;
	}

	public void setFnum(String fnum) {
		this.fnum = fnum;
	}

	public ArrayList<UserModel> getData() {
		return data;
	}

	public void setData(ArrayList<UserModel> data) {
		this.data = data;
	}
}
