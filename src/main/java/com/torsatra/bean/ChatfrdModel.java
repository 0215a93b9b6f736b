/*
 * Holds a parsed chatfrd reply: BaseModel's status fields plus a count and ChatModel rows.
 */
package com.torsatra.bean;

import com.torsatra.model.ChatModel;

import java.util.ArrayList;

/**
 * Reply of chatfrd: the friends.
 */
public class ChatfrdModel extends BaseModel {

	private static final long serialVersionUID = -223617213392160291L;

	/**
	 * total has no getter; data stays null until setData runs.
	 */
	private int total;
	private ArrayList<ChatModel> data;

	public void setTotal(int total) {
		this.total = total;
	}

	public ArrayList<ChatModel> getData() {
		return data;
	}

	public void setData(ArrayList<ChatModel> data) {
		this.data = data;
	}
}
