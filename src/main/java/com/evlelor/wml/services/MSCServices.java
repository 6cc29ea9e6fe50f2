/*
 * Downloads records from msc/getMSC, parses them with Gson into MSCModel objects and passes them
 * to DB; getMSCArray reads them back through the db field made in the constructor. getMSC calls
 * deleteOldMSC before inserting and turns any exception into false.
 */
package com.evlelor.wml.services;

import android.content.Context;

import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.models.MSCModel;
import com.google.gson.Gson;

public class MSCServices {
	Context appContext;
	DB db;
	
	public MSCServices(Context ctx)
	{
		appContext = ctx;
		db = new DB(appContext);
		
	}
	
	public boolean getMSC()
    {
    	boolean result;
    	
    	try
    	{
    		ApplicationSettings appSetting = ApplicationSettings.getInstance();
	    	
	        Gson gson = new Gson();
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
	        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "msc/getMSC");
			
			String value = serverService.getStringResponse();
    		
			// There is no null check: if Gson returns null, deleteOldMSC has already run when
			// insertMSC throws on msc.length, and the method returns false.
			MSCModel[] mscs = gson.fromJson(value, MSCModel[].class);
			DB db = new DB(appContext);
			db.deleteOldMSC();
    		
			insertMSC(mscs);
			
    		result = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
    
    private void insertMSC(MSCModel[] msc)
    {
    	DB db = new DB(appContext);
    	
    	// Calls addMSC once per record, in array order; an empty array adds nothing after the
    	// deletion.
    	for(int i=0;i<msc.length;i++)
    	{
    		db.addMSC(msc[i]);
    	}
    }
    
    public MSCModel[] getMSCArray()
    {
    	return db.getMSC();
    }

}
