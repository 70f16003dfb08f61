/*
 * Wraps one list of SubCategoryDTO entries; the getter returns the stored list itself, so edits to
 * it change this object.
 */
package com.melmevia.dto;

import java.util.ArrayList;

public class FeedbackFormDTO {

	private ArrayList<SubCategoryDTO> categoryList;

	public ArrayList<SubCategoryDTO> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<SubCategoryDTO> categoryList) {
		this.categoryList = categoryList;
	}
	
}
