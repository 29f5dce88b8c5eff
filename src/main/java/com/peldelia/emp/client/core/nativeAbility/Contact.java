/*
 * Data holder for one contact: eight string fields plus two maps for phone numbers and email
 * addresses, each with a getter and setter. fastjson builds the JSON from the getters, so the
 * getter names become the JSON keys. Renaming a getter changes what the page receives.
 */
package com.peldelia.emp.client.core.nativeAbility;

import java.util.HashMap;

/**
 * 联系人信息，由ContactsBridge填充后用fastjson转成JSON字符串回调给页面
 * <p>
 * phone、email 的key依次为 phone0、phone1… / email0、email1…
 */
public class Contact {

	private String firstName;
	private String lastName;
	private String nickName;
	private String note;
	private String companyName;
	private String departmentName;
	private String jobTitle;
	/**
	 * The birthday is kept as plain text; this class imposes no date format.
	 */
	private String birthday;
	/**
	 * Numbers keep their order only through the key suffix, because HashMap iteration does not
	 * follow insertion order.
	 */
	private HashMap<String, String> phone;
	private HashMap<String, String> email;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Returns the stored map itself, so changes made through it change this contact.
	 */
	public HashMap<String, String> getPhone() {
		return phone;
	}

	public void setPhone(HashMap<String, String> phone) {
		this.phone = phone;
	}

	public HashMap<String, String> getEmail() {
		return email;
	}

	public void setEmail(HashMap<String, String> email) {
		this.email = email;
	}
}
