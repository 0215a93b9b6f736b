package com.torsatra.bean;

/**
 * Reply of upmyinfo: the new avatar url, when a picture was sent.
 */
public class UpdateModel extends BaseModel {

	private static final long serialVersionUID = -971448582799125772L;

	/**
	 * Only set when a picture was sent. Otherwise it is null, and the current avatar should be
	 * kept.
	 */
	private String avatar;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
