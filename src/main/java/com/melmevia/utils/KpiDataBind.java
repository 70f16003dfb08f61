/*
 * Turns a flat list of values into a two-level tree keyed by subcategory ID and then subgroup ID,
 * keeping input order at each level. A new group is built from the first value that carries its
 * ID, which also supplies the group's name. For example, values (c1,A), (c1,B), (c2,A), (c1,A)
 * give c1 with A holding the first and fourth values and B the second, then c2 with A holding the
 * third.
 */
package com.melmevia.utils;

import com.melmevia.dto.FeedbackFormDTO;
import com.melmevia.dto.SubCategoryDTO;
import com.melmevia.dto.SubGroupDTO;
import com.melmevia.dto.ValueDTO;

import java.util.ArrayList;

public class KpiDataBind {

	/**
	 * This method helps to group the KPI values into sub categories and sub groups.
	 * 
	 * @param valuesList
	 * @return
	 */
	public ArrayList<SubCategoryDTO> prepareSubCategoryListObject(ArrayList<ValueDTO> valuesList) {
		FeedbackFormDTO feedbackFormDTO = new FeedbackFormDTO();
		// The starting list comes from a fresh FeedbackFormDTO; when that list is null it is
		// created on the first value, and an empty input returns it unchanged.
		ArrayList<SubCategoryDTO> subCategoryList = feedbackFormDTO.getCategoryList();
		try {

			for (int i = 0, valueSize = valuesList.size(); i < valueSize; i++) {
				ValueDTO valueDTO = valuesList.get(i);
				if (subCategoryList != null) {
					boolean isSubcategoryExists = false;
					for (SubCategoryDTO subCategoryDTO : subCategoryList) {
						// A new subcategory is only added when no match exists, so each ID appears
						// once and at most one entry matches here.
						if (subCategoryDTO.getSubCategoryID() == valueDTO.getSubCategoryID()) {
							isSubcategoryExists = true;
							ArrayList<SubGroupDTO> subGroupList = subCategoryDTO.getSubGroupList();
							boolean isSubGroupExists = false;
							for (SubGroupDTO subGroupDTO : subGroupList) {
								if (subGroupDTO.getSubGroupID() == valueDTO.getSubGroupID()) {
									isSubGroupExists = true;
									ArrayList<ValueDTO> existingValuesList = subGroupDTO.getValuesList();
									existingValuesList.add(valueDTO);
									break;
								}
							}
							if (!isSubGroupExists) {
								subGroupList.add(prepareSubGroup(valueDTO));
								subCategoryDTO.setSubGroupList(subGroupList);
							}
						}
					}
					if (!isSubcategoryExists) {
						subCategoryList.add(prepareSubCategoryWithSubGroup(valueDTO));
					}
				} else {
					subCategoryList = new ArrayList<SubCategoryDTO>();
					subCategoryList.add(prepareSubCategoryWithSubGroup(valueDTO));
				}
			}

		} catch (Exception e) {
			// An exception partway through returns the groups built so far.
			e.printStackTrace();
		}
		return subCategoryList;
	}

	/**
	 * This method helps to add sub category with sub group.
	 * 
	 * @param valueDTO
	 * @return
	 */
	private SubCategoryDTO prepareSubCategoryWithSubGroup(ValueDTO valueDTO) {
		ArrayList<SubGroupDTO> newSubGroupList = new ArrayList<SubGroupDTO>();
		ArrayList<ValueDTO> newValuesList = new ArrayList<ValueDTO>();

		newValuesList.add(valueDTO);
		SubGroupDTO newSubGroupDTO = new SubGroupDTO();
		newSubGroupDTO.setSubGroupID(valueDTO.getSubGroupID());
		newSubGroupDTO.setSubGroupName(valueDTO.getSubGroupName());
		newSubGroupDTO.setValuesList(newValuesList);
		newSubGroupList.add(newSubGroupDTO);

		SubCategoryDTO newSubCategoryDTO = new SubCategoryDTO();
		newSubCategoryDTO.setSubCategoryID(valueDTO.getSubCategoryID());
		newSubCategoryDTO.setSubCategoryName(valueDTO.getSubCategoryName());
		newSubCategoryDTO.setSubGroupList(newSubGroupList);

		return newSubCategoryDTO;
	}

	/**
	 * This method prepares sub group object with relative values.
	 * 
	 * @param valueDTO
	 * @return
	 */
	private SubGroupDTO prepareSubGroup(ValueDTO valueDTO) {
		ArrayList<ValueDTO> newValuesList = new ArrayList<ValueDTO>();
		newValuesList.add(valueDTO);
		SubGroupDTO subGroupDTO = new SubGroupDTO();
		subGroupDTO.setSubGroupID(valueDTO.getSubGroupID());
		subGroupDTO.setSubGroupName(valueDTO.getSubGroupName());
		subGroupDTO.setValuesList(newValuesList);
		return subGroupDTO;
	}
}
