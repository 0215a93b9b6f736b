package com.torsatra.bean;

/**
 * Reply of ads: the ad image (adsParser stores the ad id in errcode).
 */
public class AdsModel extends BaseModel {

	/**
	 * Keep this value fixed; changing it makes serialized replies unreadable.
	 */
	private static final long serialVersionUID = 3267842422907564828L;

	private String image;

	public void setImage(String image) {
		this.image = image;
	}
}
