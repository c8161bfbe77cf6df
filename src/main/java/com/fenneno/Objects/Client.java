package com.fenneno.Objects;

/**
 * Holds one client as stored in the client table. Every value is text and starts empty;
 * localAdded "1" marks a client added on this device, isSynchronized "1" one the server has.
 */
public class Client {
	public String clientId = "";
	public String firstName = "";
	public String lastName = "";
	public String city = "";
	public String state = "";
	public String company = "";
	public String phone = "";
	public String localAdded = "";
	public String isSynchronized = "";

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLocalAdded() {
		return localAdded;
	}

	public void setLocalAdded(String localAdded) {
		this.localAdded = localAdded;
	}

	public String getIsSynchronized() {
		return isSynchronized;
	}

	public void setIsSynchronized(String isSynchronized) {
		this.isSynchronized = isSynchronized;
	}
}
