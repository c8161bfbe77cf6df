/*
 * Holds one chat entry's values as plain strings, set and read through accessors with no checks.
 * The one boolean field, isCheck, starts false and lives only in the object.
 */
package com.fenneno.Objects;

public class Chat {

	private String transType;
	private String firstName;
	private String date;
	private String details;
	private String isRead;
	private String fruerID;
	private String transID;
	private String deleted;
	
	
	/**
	 * Starts false, so a new Chat reads unchecked until setCheck(true) is called. Its getter is
	 * getIsCheck, not isCheck.
	 */
	private boolean isCheck=false;
	
	
	
	public String getTransID() {
		return transID;
	}
	public void setTransID(String transID) {
		this.transID = transID;
	}
	
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getFruerID() {
		return fruerID;
	}
	public void setFruerID(String fruerID) {
		this.fruerID = fruerID;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	/**
	 * Spelled setIsread with a lowercase r while the getter is getIsRead, so callers must use
	 * these exact names.
	 */
	public void setIsread(String isRead) {
		this.isRead = isRead;
		
	}
	public String getIsRead() {
		return isRead; 
		
	}
	
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public boolean getIsCheck() {
		return isCheck; 
		
	}
	
	public void setDeleted(String deleted) {
		this.deleted = deleted;
		
	}
	public String getDeleted() {
		return this.deleted ; 
		
	}
	
	

}
