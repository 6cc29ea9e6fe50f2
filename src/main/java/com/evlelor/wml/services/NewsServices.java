/*
 * Fetches the news as JSON from news/getNews and parses it with Gson. When parsing yields an
 * array, that array replaces the news stored through DB. getNewsArray reads back only what was
 * last stored, with no network call.
 */
package com.evlelor.wml.services;

import android.content.Context;

import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.models.NewsModel;
import com.evlelor.wml.services.ServerServices.HTTPMethod;
import com.google.gson.Gson;

public class NewsServices {

	
	Context appContext;
	DB db;
	
	public  NewsServices(Context ctx){
		appContext=ctx;
		db= new DB(appContext);
		
	}
	
	
	
	public NewsModel[] getNews(){
		NewsModel[] results=new NewsModel[0];
		
		try{
			ApplicationSettings appSetting = ApplicationSettings.getInstance();
			Gson gson=new Gson();
			String server_addr = appSetting.getServerAddress();
			int port=Integer.parseInt(appSetting.getPortNumber());
			ServerServices serverService= new ServerServices(HTTPMethod.GET, server_addr, port,
					"news/getNews");
	
			String value=serverService.getStringResponse();
			NewsModel[] news=gson.fromJson(value, NewsModel[].class);
			// With no answer from the server the stored news stay and an empty list is returned.
			if(news!=null){
				DB db= new DB(appContext);
				// Old rows go before the new ones are added, so the store holds just the latest
				// download.
				db.deleteOldNews();
				insertNews(news);
				results=news;
			}
				
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return results;
		
	}
	
	private void insertNews(NewsModel[] list){
		DB db=new DB(appContext);
		// An exception from any add stops the loop part way and reaches the catch in getNews, so
		// results stays empty.
		for(int ctr=0; ctr<list.length;ctr++){
			db.addNews(list[ctr]);

		}
	}



	public NewsModel[] getNewsArray(){
		return db.getNews();
		
	}

}
