/*
 * Holds one news item as three strings, each with a getter and setter; it does not implement
 * Serializable.
 */
package com.torsatra.model;

/**
 * A news item.
 */
public class ZixunModel {

	private String id;
	private String title;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
