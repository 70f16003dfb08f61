/*
 * Mutable holder for one open issue comment: the ids, text, attached file name, creation date and
 * author names are set and read through plain accessors with no checks. The image list is the one
 * field with no setter, so every instance starts with its own empty list and callers fill it in
 * place.
 */
package com.melmevia.dto;

import java.util.ArrayList;

/**
 * One comment on an open issue (open_issue_details table). When the comments list is read back,
 * commentedUserName holds the first and last name joined by a space. While a respond is being
 * written, the image list holds the photos picked for it.
 */
public class UserValueCommentsDTO {

	private int commentId;
	private int userID;
	private int userValueID;
	private String comment;
	/**
	 * fileName and createdDate are plain Strings; nothing here parses or checks them.
	 */
	private String fileName;
	private String createdDate;
	private String userFirstName;
	private String userLastName;
	/**
	 * Stored on its own: setting the first or last name does not change it, so whoever fills the
	 * DTO must set it too.
	 */
	private String commentedUserName;
	/**
	 * Starts empty and is returned by reference, so adding to it changes this DTO.
	 */
	private ArrayList<ImagePathBase64Pair> imagePathBase64PairList = new ArrayList<>();
	public int getCommentId() {
		return commentId;
	}
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getUserValueID() {
		return userValueID;
	}
	public void setUserValueID(int userValueID) {
		this.userValueID = userValueID;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getUserFirstName() {
		return userFirstName;
	}
	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	public String getCommentedUserName() {
		return commentedUserName;
	}
	public void setCommentedUserName(String commentedUserName) {
		this.commentedUserName = commentedUserName;
	}
	public ArrayList<ImagePathBase64Pair> getImagePathBase64PairList() {
		return imagePathBase64PairList;
	}
}
