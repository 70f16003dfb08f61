/*
 * Callback that receives a DepartmentDTO when the feedback form changes.
 */
package com.melmevia.interfaces;

import com.melmevia.dto.DepartmentDTO;

public interface IOnFeedBackFromChangedInterface {

    void onFeedbackFormChanged(DepartmentDTO departmentDTO);
}
