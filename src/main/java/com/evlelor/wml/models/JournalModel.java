/*
 * Carries one journal record that Gson parses from the journal endpoints and that is passed to
 * addJournal; every field, ID and dates included, is a String.
 */
package com.evlelor.wml.models;

public class JournalModel {
	
	public String 		JnlID;
	public String 		JnlDate;
	public String 		JnlTitle;
	public String 		SubCatName;
	public String 		IsDeleted;
	public String 		CreatedBy;
	public String 		UpdatedBy;
	public String 		UpdatedDate;
	public String 		JnlCatTitle;
	public String 		FilePathLarge;
	public String 		FilePathSmall;
	

}
