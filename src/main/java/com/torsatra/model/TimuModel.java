/*
 * Holds one question and the user's progress on it in a single Serializable object. Every field
 * has a getter and a setter, and none is transient, so showTiGan is serialized along with the
 * rest.
 */
package com.torsatra.model;

import java.io.Serializable;

/**
 * One question: text, the five options, the answer and explanation, and the user's state (issuccess 0 not answered, 1 right, 2 wrong; huida the option picked; iszhongdian starred).
 */
public class TimuModel implements Serializable {

	/**
	 * Copies serialized under one value of this id fail to read back under another.
	 */
	private static final long serialVersionUID = 2687811438422813680L;

	private String eq_id;
	private String eqt_theme;
	private String eq_question;
	/**
	 * The five options a to e are separate strings; any left unset reads null.
	 */
	private String a;
	private String b;
	private String c;
	private String d;
	private String e;
	private String result;
	private String explain;
	/**
	 * issuccess and iszhongdian default to 0, so a freshly built question reads as not answered
	 * and not starred until their setters run.
	 */
	private int issuccess;
	/**
	 * huida stays null until setHuida records an option.
	 */
	private String huida;
	private int iszhongdian;
	/**
	 * showTiGan defaults to false.
	 */
	private boolean showTiGan;

	public String getEq_id() {
		return eq_id;
	}

	public void setEq_id(String eq_id) {
		this.eq_id = eq_id;
	}

	public String getEqt_theme() {
		return eqt_theme;
	}

	public void setEqt_theme(String eqt_theme) {
		this.eqt_theme = eqt_theme;
	}

	public String getEq_question() {
		return eq_question;
	}

	public void setEq_question(String eq_question) {
		this.eq_question = eq_question;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getE() {
		return e;
	}

	public void setE(String e) {
		this.e = e;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public int getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(int issuccess) {
		this.issuccess = issuccess;
	}

	public String getHuida() {
		return huida;
	}

	public void setHuida(String huida) {
		this.huida = huida;
	}

	public int getIszhongdian() {
		return iszhongdian;
	}

	public void setIszhongdian(int iszhongdian) {
		this.iszhongdian = iszhongdian;
	}

	public boolean isShowTiGan() {
		return showTiGan;
	}

	public void setShowTiGan(boolean showTiGan) {
		this.showTiGan = showTiGan;
	}
}
