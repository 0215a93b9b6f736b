package com.torsatra.bean;

/**
 * Reply of checkver: the newest version and, when there is an update, its download url.
 */
public class CheckverModel extends BaseModel {

	private static final long serialVersionUID = -8238520217280490131L;

	/**
	 * Only meaningful when there is an update; otherwise it may stay null.
	 */
	private String url;
	private String ver;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
