/*
 * Holds one news item with short and full content; every field, is_deleted included, is a String.
 */
package com.evlelor.wml.models;

public class NewsModel {
	
	public String id;
	public String title;
	public String source;
	public String news_content_short;
	public String news_content;
	public String inserted_by;
	public String updated_at;
	public String is_deleted;

}
