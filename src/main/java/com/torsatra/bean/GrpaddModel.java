package com.torsatra.bean;

/**
 * Reply of grpadd: the id of the new group.
 */
public class GrpaddModel extends BaseModel {

	/**
	 * Keep this value fixed; changing it makes serialized replies unreadable.
	 */
	private static final long serialVersionUID = 4657572442290331988L;

	private String gid;

	public void setGid(String gid) {
		this.gid = gid;
	}
}
