/*
 * Keeps the local product catalogue in step with the server. downloadProducts fetches product/list
 * as JSON and hands the parsed array to DBProducts, checkProductVersion reads the server's version
 * number, and downloadFile streams one product's file to a local path. The other methods only read
 * or change the local DBProducts store, each opening a new DBProducts on the given Context. Most
 * of them catch failures and return a fallback: an empty array, -1, null or result code 4.
 * updateDownloadStatus, getFProductsByDownloadStatus and deleteProducts let exceptions reach the
 * caller.
 */
package com.evlelor.wml.services;

import android.content.Context;

import com.evlelor.wml.dbs.DBProducts;
import com.evlelor.wml.models.Product;
import com.evlelor.wml.services.ServerServices.HTTPMethod;
import com.evlelor.wml.utils.OperationResult;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProductServices {
	
	Context appContext;
	private ApplicationSettings appSetting;
	
	public ProductServices(Context ctx ){
		this.appContext=ctx;
		this.appSetting = ApplicationSettings.getInstance();
		
		
	}
	
	public Product[] downloadProducts(){
		Product[] datas;
		String server_addr;
		int port;
		
		try{
			server_addr = appSetting.getServerAddress();
			port = Integer.parseInt(appSetting.getPortNumber());
			ServerServices ss=new ServerServices(HTTPMethod.POST, server_addr, port,
					"product/list");
			Gson gson= new Gson();
			String result=ss.getStringResponse();
			datas = gson.fromJson(result, Product[].class);
						
			// An empty reply parses to null and gives an empty array without touching the store;
			// malformed JSON throws, and the catch gives the same empty array.
			if(datas==null) 
				datas=new Product[0];
			else{
				DBProducts db= new DBProducts(appContext);
				db.addProducts(datas);
			}
			
		}catch(Exception e){
			datas= new Product[0];
		}
		
		return datas;
	}
	
	public int checkProductVersion(){
		int version=-1;
		String server_addr;
		int port;
		
		try{
			server_addr = appSetting.getServerAddress();
			port = Integer.parseInt(appSetting.getPortNumber());
			ServerServices ss= new ServerServices(HTTPMethod.POST, server_addr, port,
					"product/version");
			String result=ss.getStringResponse();
			// A reply that is not a plain integer, including the empty string returned after a
			// failed request, throws NumberFormatException and leaves version at -1.
			version=Integer.parseInt(result);		
		}catch(Exception e){}		
		
		
		return version;
				
	}
	
	public Product[] getProducts(){
		Product[] products;
		DBProducts db=new DBProducts(appContext);
		try{
			products=db.getProducts();
		}catch(Exception e){
			e.printStackTrace();
			products = new Product[0];
		}
			
		return products;
	}

	public String[] getCategories(){
		String[] categories;
		DBProducts db=new DBProducts(appContext);
		try{
			categories=db.getCategories();
		}catch(Exception e){
			e.printStackTrace();
			categories = new String[0];
		}
			
		return categories;
	}
	
	
	public int getDataVersion(){
		
		int dataVersion; 
		DBProducts db=new DBProducts(appContext);
		
		try{
			dataVersion=db.getDataVersion();
		}catch(Exception e){
			e.printStackTrace();
			dataVersion=-1;
		}
		
		return dataVersion;
	}
	
	public OperationResult downloadFile(String absPathFile, int id){
		OperationResult or=new OperationResult();
		
		try{
			String server_addr = appSetting.getServerAddress();
			int port = Integer.parseInt(appSetting.getPortNumber());
			ServerServices serverService = new ServerServices(HTTPMethod.GET, server_addr, port, "Product/File");
			
			// The id goes in the query string, e.g. id 12 gives id=12 on Product/File.
			serverService.addStringParameter("id",id+"");
			
			// A failed request gives a null stream, which surfaces as an IOException on the first
			// read below; that deletes the newly created file and yields code 4.
			InputStream is= serverService.getInputStreamResponse();
			BufferedInputStream in = new BufferedInputStream(is);
			File fileTarget= new File(absPathFile);
			FileOutputStream fout= new FileOutputStream(fileTarget);
			
	        // Copies in 1024-byte blocks and writes only count bytes of each, since the last read
	        // is usually short, e.g. a 2500-byte file arrives as 1024, 1024 and 452 bytes.
	        byte data[] = new byte[1024];
            int count = -1;
            try {
                while ((count = in.read(data, 0, 1024)) != -1) {
                    fout.write(data, 0, count);
                }
            } catch (IOException e) {
                // A cut-off copy leaves no partial image, which would pass for a downloaded one.
                fout.close();
                fileTarget.delete();
                throw e;
            } finally {
                in.close();
                // On the error path fout was already closed above; closing a FileOutputStream a
                // second time has no effect.
                fout.close();
            }
            
            // Code 5 is set only after the whole stream is copied; every exception path sets 4
            // instead.
            or.resultInt=5;
			
		}catch(FileNotFoundException fnfe){
			or.resultInt=4;
			fnfe.printStackTrace();
		}catch(IOException ioe){
			or.resultInt=4;
			ioe.printStackTrace();
		}catch(Exception e){
			or.resultInt=4;
			e.printStackTrace();
		}
		
		
		return or;
		
	}
	public Product[] getProductsByCategory(String category){
		Product[] products;
		DBProducts db=new DBProducts(appContext);
		try{
			products=db.getProductsByCategory(category);
		}catch(Exception e){
			e.printStackTrace();
			products = new Product[0];
		}
			
		return products;
	}
	
	public Product[] getProductsByName(String name, String category){
		Product[] productsByName;
		DBProducts db=new DBProducts(appContext);
		try{
			productsByName=db.getProductsByName(name,category);
		}catch(Exception e){
			e.printStackTrace();
			productsByName = new Product[0];
		}
			
		return productsByName;
	}
	public Product getProductsByID(int id){
		Product productsById;
		DBProducts db=new DBProducts(appContext);
		try{
		productsById=db.getProductsById(id);
		}catch(Exception e){
			e.printStackTrace();
			// Any failure while reading the product returns null, so callers have to check for it.
			productsById = null;
		}
		
		return productsById;
	}
	
	public int updateDownloadStatus(int id_products, int status){
		DBProducts db=new DBProducts(appContext);
		return db.updateDownloadStatus(id_products, status);
	}
	
	public Product[] getFProductsByDownloadStatus(int download_status){
		DBProducts db=new DBProducts(appContext);
		return db.getFProductsByDownloadStatus(download_status);
	}
	
	public void deleteProducts(){
		DBProducts db=new DBProducts(appContext);
		db.deleteProducts();
	}

}
