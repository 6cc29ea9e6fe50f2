/*
 * Holds one journal category's numeric ID and title, as Gson parses them.
 */
package com.evlelor.wml.models;

public class CategoryModel {
	
	public int 			JnlCatID;
	public String		JnlCatTitle;
}
