package com.model.contacts;

/**
 * One phone contact as ContactNativeTask reads it: name, sort key letter ("A"-"Z" or "#") and
 * its numbers, several joined with ";".
 */
public class Contact_Bean {
	private String name;
	private String sortKey;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
