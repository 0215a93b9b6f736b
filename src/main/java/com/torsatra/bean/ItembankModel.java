/*
 * Holds a parsed itembank reply: BaseModel's status fields plus a count and TikuModel rows.
 */
package com.torsatra.bean;

import com.torsatra.model.TikuModel;

import java.util.ArrayList;

/**
 * Reply of itembank: the question banks.
 */
public class ItembankModel extends BaseModel {

	private static final long serialVersionUID = -1835444568103301792L;

	/**
	 * num has no getter; getData returns null until setData is called.
	 */
	private int num;
	private ArrayList<TikuModel> data;

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<TikuModel> getData() {
		return data;
	}

	public void setData(ArrayList<TikuModel> data) {
		this.data = data;
	}
}
