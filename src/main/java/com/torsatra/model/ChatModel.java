/*
 * Shared row type for every list of people and messages. A post's comments are themselves
 * ChatModel objects, so the type can nest through cmt. Unlike UserModel and TimuModel, it does not
 * implement Serializable.
 */
package com.torsatra.model;

import java.util.ArrayList;

/**
 * A friend, a chat message, a post or a comment; cmt holds a post's comments and starts empty.
 */
public class ChatModel {

	private String lid;
	private String uid;
	private String uname;
	private String avatar;
	private String sign;
	private String sex;
	private String hosp;
	private String email;
	private String text;
	private String image;
	private String time;
	/**
	 * num and readflag can only be set; no getter reads them back.
	 */
	private String num;
	/**
	 * cmt_num is kept apart from cmt, and nothing here ties it to cmt.size(), so a post can report
	 * a count while cmt holds fewer rows.
	 */
	private int cmt_num;
	/**
	 * Because cmt starts as an empty list, getCmt is never null unless setCmt is given null.
	 * setCmt stores the reference it is given and does not copy into the current list.
	 */
	private ArrayList<ChatModel> cmt = new ArrayList<ChatModel>();
	/**
	 * userflag, sendflag, readflag and unReadNum are ints that default to 0 on a new row.
	 */
	private int userflag;
	private int sendflag;
	private int readflag;
	private int unReadNum;

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHosp() {
		return hosp;
	}

	public void setHosp(String hosp) {
		this.hosp = hosp;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getCmt_num() {
		return cmt_num;
	}

	public void setCmt_num(int cmt_num) {
		this.cmt_num = cmt_num;
	}

	public ArrayList<ChatModel> getCmt() {
		return cmt;
	}

	public void setCmt(ArrayList<ChatModel> cmt) {
		this.cmt = cmt;
	}

	public int getUserflag() {
		return userflag;
	}

	public void setUserflag(int userflag) {
		this.userflag = userflag;
	}

	public int getSendflag() {
		return sendflag;
	}

	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
}
