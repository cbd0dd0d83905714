/*
 * Holds one app URL string, with a getter and a setter.
 */
package hy.net.hailian.domain;

/**
 * App首页地址
 */
public class textAppurl {
	private String appurl;

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
}
