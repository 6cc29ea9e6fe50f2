/*
 * Holds one product: its codes, name, text fields, category, subcategory and photo name as
 * Strings, plus the int fields id, download_status and data_version.
 */
package com.evlelor.wml.models;

public class Product {
	public int id;
	public String DVLProductCode;
	public String  ProductName;
	public String IndikasiProductList;
	public String Komposisi;
	public String IndikasiKemasan;
	public String ProdukSerupa;
	public String Category;
	public String SubCategory;
	public String Sediaan;
	public String APLProductCode;
	public String Segment;
	public String FotoName;
	public int download_status;
	public int data_version;
}
