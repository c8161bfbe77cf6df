package com.fenneno.Objects;

/**
 * Holds one comment of a chat entry: id and type name the entry it belongs to.
 * issynchronized is 0 for a comment posted offline and not yet sent.
 */
public class ChatComments {
	private String id = "";
	private String type = "";
	private String commentid = "";
	private String commenton = "";
	private String commentby = "";
	private String comment = "";
	private String commenttype = "";
	private String lastmodified = "";
	private String username = "";
	private int issynchronized = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getCommenton() {
		return commenton;
	}

	public void setCommenton(String commenton) {
		this.commenton = commenton;
	}

	public String getCommentby() {
		return commentby;
	}

	public void setCommentby(String commentby) {
		this.commentby = commentby;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommenttype() {
		return commenttype;
	}

	public void setCommenttype(String commenttype) {
		this.commenttype = commenttype;
	}

	public String getLastmodified() {
		return lastmodified;
	}

	public void setLastmodified(String lastmodified) {
		this.lastmodified = lastmodified;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getIssynchronized() {
		return issynchronized;
	}

	public void setIssynchronized(int issynchronized) {
		this.issynchronized = issynchronized;
	}
}
