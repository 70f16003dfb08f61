/*
 * Callback pair for a data sync: one success response or one error message.
 */
package com.melmevia.utils;

public interface DataSyncCompleteInterface {

	public void onDataSyncCompleted(String successResponse);
	public void onErrorOnDataSync(String errorMessage);
}
