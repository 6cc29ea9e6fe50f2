/*
 * Pairs a numeric id with complaint text; toString returns that text alone.
 */
package com.evlelor.wml.models;

public class ComplaintData {
	
	public int id;
	public String complaint;
	
	public String toString()
	{
		return complaint;
	}
}
