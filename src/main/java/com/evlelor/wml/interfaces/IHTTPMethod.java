package com.evlelor.wml.interfaces;

import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * Interface to be inherited when creating HTTP methods
 */
public interface IHTTPMethod {
	/**
	 * Add string parameter into HTTP Method
	 */
	void addStringParameter(String paramKey, String paramValue);
	
	/**
	 * Add file request parameter into HTTP Method
	 */
	void addFileParameter(String paramKey, String paramValue);
	
	/**
	 * Return response from given URL in string
	 */
	String getStringResponse();
	
	/**
	 * Clear all HTTP Parameters put in HTTP Method
	 */
	boolean clearParameters();
	
	/**
	 * Get response from given URL in HTTP Response format to be casted
	 * into designated type
	 */
	HttpResponse getHttpResponse();

	/**
	 * Return response from given URL as a stream
	 */
	InputStream getInputStreamResponse();
}
