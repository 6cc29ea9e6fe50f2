/*
 * Holds one record parsed by Gson from msc/getMSC; every field, id included, is a String.
 */
package com.evlelor.wml.models;

public class MSCModel {
	
	public String		id;
	public String		msc_name;
	public String		tlp;
	public String		hp;
	public String		pic;
	public String		address;
	public String		image_path;
	public String		image_name;
	public String		inserted_by;
	public String		updated_at;

}
