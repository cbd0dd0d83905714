/*
 * Holds one contact's name and phone number. The field names become the JSON keys desplayName and
 * phoneNum that the page sees.
 */
package hy.net.hailian.domain;

/**
 * 通讯录联系人，Gson转成JSON交给页面
 */
public class ContactBean {
	private String desplayName;
	private String phoneNum;

	public void setDesplayName(String desplayName) {
		this.desplayName = desplayName;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
