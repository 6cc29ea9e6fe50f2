/*
 * Holds user details from user/getDetail; toString returns only the name field.
 */
package com.evlelor.wml.models;

public class UserModel {

	public String id_md;
	public String name;
	public String username;
	public String password;
	public String email;
	public String created_by;
	
	public String toString()
	{
		return name;
	}

}
