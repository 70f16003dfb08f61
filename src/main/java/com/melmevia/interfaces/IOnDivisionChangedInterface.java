/*
 * Callback that receives a DivisionDTO when the division selection changes.
 */
package com.melmevia.interfaces;

import com.melmevia.dto.DivisionDTO;

public interface IOnDivisionChangedInterface {

    void onDivisionChanged(DivisionDTO divisionDTO);
}
