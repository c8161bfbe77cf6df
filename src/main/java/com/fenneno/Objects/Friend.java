package com.fenneno.Objects;

/**
 * Holds one friend of the user. viewComments is the server's "True"/"False" text and
 * profilepicture the address of the picture.
 */
public class Friend {
	public String fUserId = "";
	public String firstName = "";
	public String lastName = "";
	public String viewComments = "";
	public String profilepicture = "";

	public String getfUserId() {
		return fUserId;
	}

	public void setfUserId(String fUserId) {
		this.fUserId = fUserId;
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

	public String getViewComments() {
		return viewComments;
	}

	public void setViewComments(String viewComments) {
		this.viewComments = viewComments;
	}

	public String getprofilepicture() {
		return profilepicture;
	}

	public void setprofilepicture(String profilepicture) {
		this.profilepicture = profilepicture;
	}
}
