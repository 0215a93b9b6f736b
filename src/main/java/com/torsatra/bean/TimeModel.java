package com.torsatra.bean;

/**
 * Reply of examdate: the exam date.
 */
public class TimeModel extends BaseModel {

	private static final long serialVersionUID = 3759705401434330185L;

	/**
	 * Held as text as received; nothing here parses or checks its format.
	 */
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
