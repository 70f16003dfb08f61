/*
 * Pairs a free-text comment with the int ID of a user; the ID reads 0 and the comment null until
 * set.
 */
package com.melmevia.dto;

public class GeneralCommentDTO {
	
	private String generalComment;
	private int userID;
	public String getGeneralComment() {
		return generalComment;
	}
	public void setGeneralComment(String generalComment) {
		this.generalComment = generalComment;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	
	

}
