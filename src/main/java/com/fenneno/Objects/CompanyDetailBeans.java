package com.fenneno.Objects;

/**
 * The company details printed on receipts, and the paper size ("3" or "2" inches).
 */
public class CompanyDetailBeans {
	private String name = "";
	private String address = "";
	private String phone = "";
	private String message = "";
	private String paperSize = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(String paperSize) {
		this.paperSize = paperSize;
	}
}
