/*
 * Holds a parsed chatlog reply: BaseModel's status fields plus a count and ChatModel message rows.
 */
package com.torsatra.bean;

import com.torsatra.model.ChatModel;

import java.util.ArrayList;

/**
 * Reply of chatlog: the messages.
 */
public class ChatlogModel extends BaseModel {

	private static final long serialVersionUID = 8098921663518998051L;

	/**
	 * num has no getter; getData returns null before setData is called.
	 */
	private int num;
	private ArrayList<ChatModel> data;

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<ChatModel> getData() {
		return data;
	}

	public void setData(ArrayList<ChatModel> data) {
		this.data = data;
	}
}
