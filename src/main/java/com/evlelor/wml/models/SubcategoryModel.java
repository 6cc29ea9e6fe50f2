/*
 * Links a journal subcategory's ID and name to its parent JnlCatID.
 */
package com.evlelor.wml.models;

public class SubcategoryModel {
	
	public int			JnlSubCatID;
	public int			JnlCatID;
	public String		SubCatName;
	

}
