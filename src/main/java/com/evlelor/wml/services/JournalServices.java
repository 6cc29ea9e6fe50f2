/*
 * Fetches journal data as JSON from the server set in ApplicationSettings, turns it into model
 * arrays with Gson and passes the rows to DB. Every network method builds a ServerServices
 * request, catches all exceptions and reports failure as false or null rather than throwing.
 * getJournal and getJournalByTitle call deleteOldJournal before inserting, while getCategory and
 * getSubcategory insert with no deletion step. getJournalDirect only returns the parsed array. The
 * array getters read back through the db field made in the constructor.
 */
package com.evlelor.wml.services;

import android.content.Context;

import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.models.CategoryModel;
import com.evlelor.wml.models.JournalModel;
import com.evlelor.wml.models.RequestJournalModel;
import com.evlelor.wml.models.SubcategoryModel;
import com.google.gson.Gson;

public class JournalServices {
	Context appContext;
	/**
	 * Made once in the constructor and used only by the array getters; the fetch and insert
	 * methods build their own DB objects.
	 */
	DB db;
	
	public JournalServices(Context ctx)
	{
		appContext = ctx;
		db = new DB(appContext);
		
	}
	
	public boolean getJournal(String category)
    {
    	boolean result;
    	
    	try
    	{
    		ApplicationSettings appSetting = ApplicationSettings.getInstance();
	    	
	        Gson gson = new Gson();
			String server_addr = appSetting.getServerAddress();
			// A non-numeric stored port throws NumberFormatException here, and the catch turns it
			// into false.
			int port = Integer.parseInt(appSetting.getPortNumber());
	        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "journal/getJournal");
			serverService.addStringParameter("category", category);
			
			String value = serverService.getStringResponse();
			
			// Gson gives null for an empty body but an empty array for "[]"; an answer of "[]"
			// passes the check below, so deleteOldJournal runs and no journal is added.
			JournalModel[] journals = gson.fromJson(value, JournalModel[].class);
			// No list came back: the stored journals are kept.
			if(journals == null) return false;
			DB db = new DB(appContext);
			// Deletion is called before insertion; if addJournal throws part-way, the method
			// returns false with deleteOldJournal already called and only the earlier rows added.
			db.deleteOldJournal();
    		
			insertJournal(journals);
			
    		result = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
	
	public JournalModel[] getJournalDirect(String category)
    {
    	JournalModel[] result = new JournalModel[0];
    	
    	try
    	{
    		ApplicationSettings appSetting = ApplicationSettings.getInstance();
	    	
	        Gson gson = new Gson();
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
	        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "journal/getJournal");
			serverService.addStringParameter("category", category);
			
			String value = serverService.getStringResponse();
    		
			// Nothing is written to DB here: "[]" comes back as an empty array, and a null from
			// Gson is returned as is.
			result = gson.fromJson(value, JournalModel[].class);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		// null, as when the server gives no answer, and unlike a category with no journals
    		result = null;
    	}
    	
    	return result;
    }
	
	public boolean getJournalByTitle(String title, String category)
    {
    	boolean result;
    	
    	try
    	{
    		ApplicationSettings appSetting = ApplicationSettings.getInstance();
	    	
	        Gson gson = new Gson();
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
	        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "journal/getJournalByTitle");
			serverService.addStringParameter("title", title);
			serverService.addStringParameter("category", category);
			
			String value = serverService.getStringResponse();
    		
			JournalModel[] journals = gson.fromJson(value, JournalModel[].class);
			// No list came back: the stored journals are kept.
			if(journals == null) return false;
			
			// Same null check and the same deleteOldJournal-then-insertJournal order as
			// getJournal, here for the journals the server matches by title within a category.
			DB db = new DB(appContext);
			db.deleteOldJournal();
			
			insertJournal(journals);
			
    		result = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
	
	public Boolean saveRequestJournal(RequestJournalModel reqJournal)
    {
    	Boolean result = false;
    	
    	try
    	{
			ApplicationSettings appSetting = ApplicationSettings.getInstance();
			
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
			// A POST carrying only id_md, psr_nik and id_journal; the model's id and inserted_at
			// are not sent.
			ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.POST, server_addr, port, "journal/requestJournal");
			serverService.addStringParameter("id_md", reqJournal.id_md);
			serverService.addStringParameter("psr_nik", reqJournal.psr_nik);
			serverService.addStringParameter("id_journal", reqJournal.id_journal);
			
			String value = serverService.getStringResponse();
    		
			// Needs the exact, case-sensitive body "success"; "Success" or a trailing newline
			// gives false.
			if(value.equals("success")) result = true;
			else result = false;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
    
    public boolean getCategory()
    {
    	boolean result = false;
    	
    	try
    	{
    		ApplicationSettings appSetting = ApplicationSettings.getInstance();
	    	
	        Gson gson = new Gson();
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
	        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "journal/getCategory");
			
			String value = serverService.getStringResponse();
    		
			// There is no null check here: a null from Gson makes insertCategory throw on
			// category.length, and the catch returns false.
			CategoryModel[] categories = gson.fromJson(value, CategoryModel[].class);
			
			// Unlike getJournal, nothing is deleted first; every received category goes to
			// addCategory.
			insertCategory(categories);
			
    		result = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
    
    public boolean getSubcategory()
    {
    	boolean result;
    	
    	try
    	{
    		ApplicationSettings appSetting = ApplicationSettings.getInstance();
	    	
	        Gson gson = new Gson();
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
	        ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port, "journal/getSubCategory");
			
			String value = serverService.getStringResponse();
    		
			SubcategoryModel[] subcategories = gson.fromJson(value, SubcategoryModel[].class);
			
			// As in getCategory, a null parse ends in false through the catch, and no deletion
			// runs before the insert.
			insertSubcategory(subcategories);
			
    		result = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
    
    private void insertJournal(JournalModel[] journal)
    {
    	DB db = new DB(appContext);
    	
    	// Calls addJournal once per element, in array order; an empty array adds nothing.
    	for(int i=0;i<journal.length;i++)
    	{
    		db.addJournal(journal[i]);
    	}
    }
    
    public JournalModel[] getJournalArray()
    {
    	// Reads through the constructor's db field, as the other array getters do.
    	return db.getJournal();
    }
    
    public CategoryModel[] getCategoryArray()
    {
    	return db.getCategory();
    }
    
    public SubcategoryModel[] getSubCategoryArray(int cat_id)
    {
    	return db.getSubCategory(cat_id);
    }
    
    public JournalModel[] getDownloadedArray()
    {
    	return db.getDownloaded();
    }
    
    public JournalModel[] getBookmarkArray()
    {
    	return db.getBookmark();
    }
    
    private void insertCategory(CategoryModel[] category)
    {
    	DB db = new DB(appContext);
    	
    	for(int i=0;i<category.length;i++)
    	{
    		db.addCategory(category[i]);
    	}
    }
    
    private void insertSubcategory(SubcategoryModel[] subcategory)
    {
    	DB db = new DB(appContext);
    	
    	for(int i=0;i<subcategory.length;i++)
    	{
    		db.addSubcategory(subcategory[i]);
    	}
    }

}
