/*
 * Wraps a single category name String for a product category.
 */
package com.evlelor.wml.models;

public class ProductCategory {
	public String category;
	
}
