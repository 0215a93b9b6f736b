/*
 * Holds one parsed share or myshare page: BaseModel's status fields, a count, the page number and
 * ChatModel rows.
 */
package com.torsatra.bean;

import com.torsatra.model.ChatModel;

import java.util.ArrayList;

/**
 * Reply of share and myshare: one page of posts.
 */
public class ShareModel extends BaseModel {

	private static final long serialVersionUID = 3250623721810449887L;

	/**
	 * num and page have no getters; getData returns null before setData is called.
	 */
	private int num;
	private int page;
	private ArrayList<ChatModel> data;

	public void setNum(int num) {
		this.num = num;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public ArrayList<ChatModel> getData() {
		return data;
	}

	public void setData(ArrayList<ChatModel> data) {
		this.data = data;
	}
}
