/*
 * Wraps Apache HttpClient behind IHTTPMethod: the constructor picks a POSTMethod or GETMethod
 * inner object and forwards every interface call to it. Callers build one instance per action, add
 * parameters, then call a response method, which sends the request at that moment. Each response
 * call sends a new request carrying the parameters gathered so far, and those stay until
 * clearParameters. GET puts them URL-encoded in the query string; POST sends them as multipart
 * form parts, which may include files. Most errors are printed and turned into null or an empty
 * string instead of being thrown.
 */
package com.evlelor.wml.services;

import com.evlelor.wml.interfaces.IHTTPMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/***
 * Sends requests to the server over HTTP, delegating to a GET or POST
 * implementation chosen at construction.
 */
public class ServerServices implements IHTTPMethod {

	IHTTPMethod ihttpMethod;
	private final String TAG = "ServerService";
	
	private ServerServices(){
		
		
	}
	
	@SuppressWarnings("deprecation")
	public ServerServices(HTTPMethod m, String address, int port, String actionPath){
		if(m==HTTPMethod.GET){
			ihttpMethod=new GETMethod(address, port, actionPath);			
		}else if(m==HTTPMethod.POST){
			ihttpMethod= new POSTMethod(address, port, actionPath);
		}
	}
	
	@Override
	public void addStringParameter(String key, String value) {
		this.ihttpMethod.addStringParameter(key, value);
	}

	@Override
	public void addFileParameter(String key, String filePath) {
		this.ihttpMethod.addFileParameter(key, filePath);
	}

	@Override
	public HttpResponse getHttpResponse() {
		return this.ihttpMethod.getHttpResponse();
	}

	@Override
	public InputStream getInputStreamResponse() {
		return this.ihttpMethod.getInputStreamResponse();
	}

	@Override
	public String getStringResponse() {
		return this.ihttpMethod.getStringResponse();
	}

	@Override
	public boolean clearParameters() {
		return this.ihttpMethod.clearParameters();
	}
	
	
	public enum HTTPMethod {
		GET,POST;
	}
	
	private class POSTMethod implements IHTTPMethod {

		
		String address;
		int port;
		String actionPath;
		/**
		 * This entity becomes the POST body as it stands, so parts added after one request also go
		 * out with the next.
		 */
		MultipartEntity parameters;
		
		
		@SuppressWarnings("unused")
		private POSTMethod(){}
		
		public POSTMethod(String addr, int port, String actPath){
			this.address=addr;
			this.port=port;
			this.actionPath=actPath;
			this.parameters= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
		}
					
		@Override
		public void addStringParameter(String key, String value) {
			try {
				// StringBody does not accept null text, so null is sent as an empty field instead.
				if(value==null){
					value="";
				}
				parameters.addPart(key, new StringBody(value));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void addFileParameter(String key, String absoluteFilePath) {
		
			File f= new File(absoluteFilePath);
			try {
				// The file is opened here, when the part is added, and is read only when the
				// request is sent.
				FormBodyPart bodyPart= new FormBodyPart(key, 
						new InputStreamBody(
								new FileInputStream(absoluteFilePath), f.getName())
						);
				parameters.addPart(bodyPart);
			} catch (FileNotFoundException e) {
				// A missing file fails at once rather than letting a form go out without it.
				throw new IllegalArgumentException("No file to upload: " + absoluteFilePath, e);
			}
			
		}

		@SuppressWarnings("deprecation")
		@Override
		public HttpResponse getHttpResponse() {
			HttpResponse response=null;
			try {
				HttpClient client=new DefaultHttpClient();
				HttpContext ctx=new BasicHttpContext();
	
				// Builds an http URI from address, port and actionPath with no query, since POST
				// data travels in the body.
				URI uri=URIUtils.createURI(
						"http", address, port,  actionPath , null, null);
				String path_address= uri.toString();						
			
				HttpPost httpPost = new HttpPost(path_address);
				httpPost.setEntity(parameters);
				// No timeouts are set on this client, unlike the GET client.
				response=client.execute(httpPost,ctx);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		
		}

				
		@Override
		public InputStream getInputStreamResponse() {
			InputStream is= null;
			HttpResponse response= this.getHttpResponse();		
			
			// A failed request leaves response null; null is returned, as the GET method does.
			if(response!=null){
			try {
				HttpEntity entity = response.getEntity();			
				is = entity.getContent();	
				
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
			return is;
		}

		@Override
		public String getStringResponse()  {
			InputStream is = this.getInputStreamResponse();
			
			String result="";
			try{
				// A null stream makes InputStreamReader throw NullPointerException, which the last
				// clause catches, so "" is returned; lines are joined without separators, e.g.
				// "a\nb" becomes "ab".
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));			
				String temp;
			    while ((temp = reader.readLine()) != null) {			    	
			        result+=temp;			       
			    }	
			    reader.close();
			}catch(IllegalStateException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A read cut off part way is no answer.
				result="";
			}catch(Exception e){
				e.printStackTrace();
			}
					
		    return result;
			
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean clearParameters() {
			this.parameters= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Always true, since a new entity has just been assigned.
			return this.parameters!=null;
			
		}       
	}

	
	private class GETMethod implements IHTTPMethod {
		
		String address;
		int port;
		String actionPath;
		/**
		 * Pairs keep insertion order and duplicates; each is encoded and joined with & into the
		 * query string.
		 */
		List<NameValuePair> parameters;
		
		@SuppressWarnings("unused")
		private GETMethod(){}
		public GETMethod(String addr,int port, String actPath){
			this.address=addr;
			this.port=port;
			this.actionPath=actPath;
			this.parameters= new ArrayList<NameValuePair>();
		}
		
		@Override
		public void addStringParameter(String key, String value) {
			// Unlike the POST form, a null value is passed on unchanged.
			this.parameters.add(new BasicNameValuePair(key, value));
			
		}

		@Override
		public void addFileParameter(String key, String value) {
			throw new UnsupportedOperationException("GET Method currently cannot passing file to server!");
		}
					
		@Override
		public HttpResponse getHttpResponse() {
			HttpResponse response=null;
		
			try{
				HttpParams httpParams =new BasicHttpParams();
				// Connection setup is limited to 60000 ms, that is 60 seconds; the read timeout is
				// left at the client default.
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				
				HttpClient client = new DefaultHttpClient(httpParams);
				// Parameters are form-encoded as UTF-8, e.g. name "a b" and id 3 give the query
				// name=a+b&id=3.
				URI uri=URIUtils.createURI("http", address, port,  actionPath , 
						URLEncodedUtils.format(parameters, "UTF-8"), null);
				
				HttpGet request= new HttpGet(uri.toString());
				
				response= client.execute(request);
			
			}catch(Exception e){		
				e.printStackTrace();
				response=null;
			}
			
			
			
			return response;
		}

		
		@Override
		public InputStream getInputStreamResponse() {
			InputStream is= null;
			HttpResponse response= this.getHttpResponse();		
			if(response!=null){
				HttpEntity entity= response.getEntity();
				try {			
					is=entity.getContent();					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		
			return is;
		}
		

		@Override
		public String getStringResponse() {
			InputStream is= this.getInputStreamResponse();
			String tempResult="";
		
			try{
				// A null stream from a failed request makes this throw NullPointerException,
				// caught below, so "" is returned; line breaks are dropped as in POST.
				BufferedReader data=new BufferedReader(new InputStreamReader(is));
				String line;
				while((line=data.readLine())!=null){
					tempResult+=line;
				}
				data.close();
				
			}catch(IllegalStateException e){
			}catch(IOException x){
				x.printStackTrace();
				// A read cut off part way is no answer.
				tempResult="";
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return tempResult;
		}

		@Override
		public boolean clearParameters() {
			// Empties the list in place and returns true unconditionally.
			this.parameters.clear();
			return true;
		}
	}
	
}
