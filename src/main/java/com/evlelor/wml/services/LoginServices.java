/*
 * Checks a username and password against the server and, only when the server gives no answer,
 * against details stored in ApplicationSettings by an earlier success. A server success also
 * fetches the user's details with getData and copies them into the settings, and that stored copy
 * is what the offline check uses. isValid reports one of three int codes.
 */
package com.evlelor.wml.services;

import android.util.Log;

import com.evlelor.wml.R;
import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.models.UserModel;
import com.google.gson.Gson;

public class LoginServices{
	private ApplicationSettings appSetting;
	
	public LoginServices()
	{
		appSetting = ApplicationSettings.getInstance();
	}
	
	public static final int LOGIN_FAIL = 0;
	public static final int LOGIN_SUCCESS_SERVER = 1;
	public static final int LOGIN_SUCCESS_LOCAL = 2;
    
    /**
     * Exceptions are not caught here, so a non-numeric stored port, or anything thrown while
     * sending the request, reaches the caller; the initial 1 is always overwritten.
     */
    public int isValid(String username, String pass)
    {
    	int result = 1;
    	
    	String server_addr = appSetting.getServerAddress();
		int port = Integer.parseInt(appSetting.getPortNumber());
        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "user/isValid");
		serverService.addStringParameter("userName", username);
		serverService.addStringParameter("userPassword", pass);
		
		String value = serverService.getStringResponse();

		// The match ignores case, so "TRUE" also counts.
		if(value.equalsIgnoreCase("true"))
		{
			result = LOGIN_SUCCESS_SERVER;

			// If the details come back null, the method still returns LOGIN_SUCCESS_SERVER but
			// stores nothing and leaves the login status unchanged.
			UserModel user = getData(username);
			if(user != null)
			{
				Log.d("Login", user.toString());
				
				appSetting.setIdMD(user.id_md);
				appSetting.setName(user.name);
				appSetting.setUsername(user.username);
				// Hashes the server's user.password, not the typed pass, so a later offline login
				// succeeds only if the typed text trims to that value; a null user.password throws
				// here.
				appSetting.setPassword(user.password);
				// The stored psr_nik takes the value of created_by.
				appSetting.setPSRNIK(user.created_by);
				appSetting.setEmail(user.email);
				appSetting.setLoginStatus(IAppSettings.LOGIN);
			}
		}
		else
		{
			// Only when the server gave no answer, fall back to the credentials stored from the last
			// successful server login; a server that rejects them is not overridden.
			if(value.length() == 0 && appSetting.getUsername().trim().equals(username.trim()) && appSetting.isPassword(pass))
			{
				appSetting.setLoginStatus(IAppSettings.LOGIN);
				result = LOGIN_SUCCESS_LOCAL;
			}
			else
			{
				result = LOGIN_FAIL;
			}
		}
		
    	return result;
    }
    
    public UserModel getData(String username)
    {
    	UserModel result;
    	
    	try
    	{
    		ApplicationSettings appSetting = ApplicationSettings.getInstance();
	    	
	        Gson gson = new Gson();
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
	        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "user/getDetail");
			// The username is sent as the id_md parameter.
			serverService.addStringParameter("id_md", username);
			
			String clientVersion = ApplicationSettings.getInstance().getResources().getString(R.string.client_version);
			// Sends the client version from the client_version string resource with the request.
			serverService.addStringParameter("WMLClientVersion", clientVersion);
			
			String value = serverService.getStringResponse();
    		
			// Gson returns null for an empty body, and any exception also yields null.
			result = gson.fromJson(value, UserModel.class);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		
    		result = null;
    		
    	}
    	
    	return result;
    }


}
