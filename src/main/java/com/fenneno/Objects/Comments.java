/*
 * Pairs a comment text with a prospect id as two unchecked strings. setComments stores its
 * argument in the comments field.
 */
package com.fenneno.Objects;

public class Comments {
	
	private String comments;
	private String prospectid;
	public String getProspectid() {
		return prospectid;
	}
	public void setProspectid(String prospectid) {
		this.prospectid = prospectid;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comment) {
		this.comments = comment;
	}
	
}
