package com.evlelor.wml.interfaces;

import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * Interface to be inherited when creating HTTP methods
 */
public abstract interface IHTTPMethod {
	/**
	 * Add string parameter into HTTP Method
	 */
	public abstract void addStringParameter(String paramKey, String paramValue);
	
	/**
	 * Add file request parameter into HTTP Method
	 */
	public abstract void addFileParameter(String paramKey, String paramValue);
	
	/**
	 * Return response from given URL in string
	 */
	public abstract String getStringResponse();
	
	/**
	 * Clear all HTTP Parameters put in HTTP Method
	 */
	public abstract boolean clearParameters();
	
	/**
	 * Get response from given URL in HTTP Response format to be casted
	 * into designated type
	 */
	public abstract HttpResponse getHttpResponse();

	/**
	 * Return response from given URL as a stream
	 */
	public abstract InputStream getInputStreamResponse();
}
