/*
 * Holds a parsed infolist reply: BaseModel's status fields plus a count and ZixunModel rows.
 */
package com.torsatra.bean;

import com.torsatra.model.ZixunModel;

import java.util.ArrayList;

/**
 * Reply of infolist: the news items.
 */
public class InfolistModel extends BaseModel {

	private static final long serialVersionUID = 2638999319876763135L;

	/**
	 * num has no getter; getData returns null until setData is called.
	 */
	private int num;
	private ArrayList<ZixunModel> data;

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<ZixunModel> getData() {
		return data;
	}

	public void setData(ArrayList<ZixunModel> data) {
		this.data = data;
	}
}
