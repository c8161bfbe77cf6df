package com.fenneno.Objects;

/**
 * The saved login. Both values start empty, so the login screen shows empty fields before
 * any login was saved.
 */
public class Credentials {
	private String username = "";
	private String password = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
