package com.torsatra.bean;

/**
 * Reply of say and sendchat: the id of the message sent.
 */
public class SayModel extends BaseModel {

	/**
	 * Keep this value fixed; changing it makes serialized replies unreadable.
	 */
	private static final long serialVersionUID = -3074130676816175670L;

	private String lid;

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}
}
