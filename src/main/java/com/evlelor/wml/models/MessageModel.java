/*
 * Holds a message with an int id, text, sender and insertion-time String.
 */
package com.evlelor.wml.models;

public class MessageModel {
	
	public int id;
	public String message;
	public String sender;
	public String inserted_at;
}
