/*
 * Holds one company's fields with plain getters and setters and no checks. The strings read null
 * and the IDs read 0 until they are set.
 */
package com.melmevia.dto;

/**
 * One row of the account table.
 */
public class CompanyDTO {

	private int companyID;
	private int companyPlanID;
	private String companyName;
	/**
	 * The logo is held as the string it was set to; nothing here loads or checks it.
	 */
	private String companyLogo;
	private String companyDomain;
	/**
	 * The company status and the attachment status are kept as text and are not parsed into flags
	 * or numbers here.
	 */
	private String companyStatus;
	private String attachmentStatus;
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getCompanyPlanID() {
		return companyPlanID;
	}
	public void setCompanyPlanID(int companyPlanID) {
		this.companyPlanID = companyPlanID;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyLogo() {
		return companyLogo;
	}
	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}
	public String getCompanyDomain() {
		return companyDomain;
	}
	public void setCompanyDomain(String companyDomain) {
		this.companyDomain = companyDomain;
	}
	public String getCompanyStatus() {
		return companyStatus;
	}
	public void setCompanyStatus(String companyStatus) {
		this.companyStatus = companyStatus;
	}
	public String getAttachmentStatus() {
		return attachmentStatus;
	}
	public void setAttachmentStatus(String attachmentStatus) {
		this.attachmentStatus = attachmentStatus;
	}
}
