/*
 * Holds a prospect note's commentBy, diaryID, diarydate, text and prospectId as public strings
 * that start null. Each setter stores its argument unchanged.
 */
package com.fenneno.Objects;

public class Notes {
	public String commentBy;
	public String diaryID;
	public String diarydate;
	public String prospectNote;
	public String prospectId;

	public String getProspectId() {
		return prospectId;
	}

	public void setProspectId(String prospectId) {
		this.prospectId = prospectId;
	}

	public String getDiaryID() {
		return diaryID;
	}

	public void setDiaryID(String diaryID) {
		this.diaryID = diaryID;
	}

	public String getProspectNote() {
		return prospectNote;
	}

	public void setProspectNote(String prospectNote) {
		this.prospectNote = prospectNote;
	}
	
	public String getDiarydate() {
		return diarydate;
	}

	/**
	 * The parameter is diaryDate but the field and getter use diarydate, with a lowercase d.
	 */
	public void setDiarydate(String diaryDate) {
		this.diarydate = diaryDate;
	}

	public String getCommentBy() {
		return commentBy;
	}
	public void setCommentBy(String commentBy) {
		this.commentBy = commentBy;
	}

}
