/*
 * Posts one message to the server's message/sendMessage action as two form fields, sender and
 * message. It reads the address and port from ApplicationSettings on each call, and returns true
 * only when the reply body is exactly "success".
 */
package com.evlelor.wml.services;

import android.content.Context;

import com.evlelor.wml.models.MessageModel;
import com.evlelor.wml.services.ServerServices.HTTPMethod;

public class MessageService {

	private ApplicationSettings appSetting;
	Context appContext;
	
	public MessageService(Context ctx){
		this.appContext=ctx;
		this.appSetting = ApplicationSettings.getInstance();
	}
	
	
	public Boolean SendMessage(MessageModel message){
		Boolean results;
		try{
			// building the request
			String server_addr = appSetting.getServerAddress();
			// A non-numeric port throws NumberFormatException here, and the catch below turns it
			// into false.
			int port=Integer.parseInt(this.appSetting.getPortNumber());
			
			ServerServices serverService=new ServerServices(HTTPMethod.POST,
					server_addr, port, "message/sendMessage");
			serverService.addStringParameter("sender", message.sender);
			serverService.addStringParameter("message",message.message);
			String response=serverService.getStringResponse();
			if (response.equals("success"))
				results=true;
			else
				results=false;
			
			
		}catch(Exception e){
			e.printStackTrace();
			results=false;
		}		
		return results;
	}
		
}
