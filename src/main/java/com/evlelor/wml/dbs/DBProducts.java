/*
 * Stores product records in one SQLite table and reads them back as Product arrays. Each query
 * method reopens the writable database into the shared db field and runs a query into the shared
 * cursor field. It then hands that cursor to cursorProcessing, which copies each row into a
 * Product and closes both the cursor and db. Several readers catch failures and return an empty
 * array, null or -1 instead. Opening the file with a schema version other than the one passed to
 * the helper drops and recreates the table, losing all rows.
 */
package com.evlelor.wml.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlelor.wml.models.Product;
import com.evlelor.wml.services.ApplicationSettings;

import java.io.File;

public class DBProducts extends SQLiteOpenHelper{
	/**
	 * Reassigned from getWritableDatabase by each query and update method before use;
	 * cursorProcessing closes whatever it holds, so it must be the database the current cursor
	 * came from.
	 */
	public SQLiteDatabase db;
	private Cursor cursor;
	
	static final String DB_NAME="products.db";
	/**
	 * Used for inserts, updates, deletes and the download-status queries, but the CREATE string
	 * and the raw SELECT queries spell the table name out literally, so a rename has to change
	 * both.
	 */
	static final String PRODUCT_TABLE="products";
	/**
	 * Column names serve as schema names, ContentValues keys and cursor lookups; the raw queries
	 * also name productname, category, dataVersion and id literally, so renaming a column means
	 * updating those strings too.
	 */
	static final String ID="id";
	static final String SEGMENT="segment";
	static final String CATEGORY="category";
	static final String SUBCATEGORY="subcategory";
	static final String DVLPRODUCTCODE="DVLProductCode";
	static final String APLPRODUCTCODE="APLProductCode";
	static final String FOTONAME="fotoname";
	static final String PRODUCTNAME="productname";
	static final String SEDIAAN="sediaan";
	static final String DATAVERSION="dataVersion";
	static final String KOMPOSISI = "komposisi";
	static final String INDIKASIPRODUCTLIST ="indikasiProductList";
	static final String INDIKASIKEMASAN="indikasiKemasan";
	static final String DOWNLOADSTATUS = "download_status";
	static final String PRODUKSERUPA="produkSerupa";
	
	/**
	 * download_status defaults to 0, so rows from addProducts, which never sets it, start at 0;
	 * productname and dataVersion are NOT NULL, so an insert lacking either fails.
	 */
	static final String PRODUCTTABLESTRING=" CREATE TABLE IF NOT EXISTS products ("+
										 ID+" INTEGER PRIMARY KEY, "+
										 DATAVERSION+" INTEGER NOT NULL, "+
										 SEGMENT+" TEXT  , "+
										 CATEGORY+" TEXT  , "+
										 SUBCATEGORY+" TEXT  , "+
										 DVLPRODUCTCODE+" TEXT  , "+
										 APLPRODUCTCODE+" TEXT  , "+
										 FOTONAME+" TEXT  , "+
										 PRODUCTNAME+" TEXT NOT NULL, "+
										 SEDIAAN+" TEXT , "+
										 KOMPOSISI+" TEXT , "+
										 INDIKASIPRODUCTLIST+" TEXT , "+
										 INDIKASIKEMASAN+" TEXT , "+
										 DOWNLOADSTATUS+" INTEGER DEFAULT 0,"+
										 PRODUKSERUPA+" TEXT "+
										 " ); ";

	/**
	 * Prepended to DB_NAME to form the database file name given to the helper.
	 */
	private static String finalPath="";
	
	public DBProducts(Context context) {
		// Version 2: opening a file stored under another version triggers onUpgrade or
		// onDowngrade, and both wipe the table.
		super(context, finalPath+DB_NAME, null, 2);
		db = this.getWritableDatabase();
		// onCreate runs only for a new file, so this covers an existing version-2 file without the
		// table; IF NOT EXISTS makes the repeat harmless.
		db.execSQL(PRODUCTTABLESTRING);
		createFolder();
		db.close();
	}

	/**
	 * Each product gets its own insert, with no transaction. The method returns the row id of the
	 * last insert: 0 for an empty array, or -1 if that insert failed, e.g. on a duplicate id,
	 * since SQLiteDatabase.insert reports errors that way rather than throwing. Failures of
	 * earlier inserts are not reported.
	 */
	public long addProducts(Product[] products)
	{
		long id = 0;
		db = getWritableDatabase();
		for(Product product: products)
		{
			ContentValues cv = new ContentValues();
			cv.put(ID,product.id);
			cv.put(DATAVERSION,product.data_version);
			cv.put(SEGMENT,product.Segment);
			cv.put(CATEGORY,product.Category);
			cv.put(SUBCATEGORY,product.SubCategory);
			cv.put(DVLPRODUCTCODE,product.DVLProductCode);
			cv.put(APLPRODUCTCODE,product.APLProductCode);
			cv.put(FOTONAME,product.FotoName);
			cv.put(PRODUCTNAME,product.ProductName);
			cv.put(SEDIAAN,product.Sediaan);
			cv.put(KOMPOSISI,product.Komposisi);
			cv.put(INDIKASIKEMASAN,product.IndikasiKemasan);
			cv.put(INDIKASIPRODUCTLIST,product.IndikasiProductList);
			cv.put(PRODUKSERUPA,product.ProdukSerupa);
			id = db.insert(PRODUCT_TABLE, null, cv);
		}
		db.close();
		
		return id;
		
	}
	
	
	public Product[] getProducts()
	{
		Product[] products;
		try
		{
			this.db = getWritableDatabase();
			this.cursor = this.db.rawQuery("SELECT * FROM products ORDER BY productname", null);
			products = cursorProcessing(this.cursor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			products = new Product[0];
		}
		return products;
	}
	/**
	 * "ALL" or a blank string returns every product; a null category throws inside the try, so the
	 * caller gets an empty array.
	 */
	public Product[] getProductsByCategory(String category)
	{
		Product[] products;
		try
		{
			this.db = getWritableDatabase();
			if (category.equals("ALL") || category.trim().length() <= 0)
				this.cursor = this.db.rawQuery("SELECT * FROM products ORDER BY productname", null);
			else
				this.cursor = this.db.rawQuery("SELECT * FROM products WHERE category=? ORDER BY productname", new String[] { category });
			products = cursorProcessing(this.cursor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			products = new Product[0];
		}
		return products;
	}
	
	
	/**
	 * Both terms are wrapped in % wildcards, so name "abc" with category "" becomes productname
	 * LIKE '%abc%' AND category LIKE '%%', which matches any non-null category. A blank name skips
	 * the filter and ignores category too.
	 */
	public Product[] getProductsByName(String name,String category)
	{
		Product[] products;
		try
		{
			this.db = getWritableDatabase();
			if (name.equals("") || name.trim().length() <= 0)
				this.cursor = this.db.rawQuery("SELECT * FROM products ORDER BY productname", null);
			else
				this.cursor = this.db.rawQuery("SELECT * FROM products WHERE productname like ? AND category like ? ORDER BY productname", new String[] { "%" + name + "%", "%" + category + "%" });
			products = cursorProcessing(this.cursor);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			products = new Product[0];
		}
		return products;
	}
	
	/**
	 * Returns null when id is 0 or negative (no query runs), when no row matches, or on error;
	 * otherwise it returns the first matching row.
	 */
	public Product getProductsById(int id)
	{
		Product product = null;
		try
		{
			this.db = getWritableDatabase();
			if (id > 0)
			{
				this.cursor = this.db.rawQuery("SELECT * FROM products WHERE id=" + id + " ORDER BY productname", null);
				Product[] products = cursorProcessing(this.cursor);
				if (products != null && products.length > 0)
				{
					product = products[0];
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return product;
	}
	
	public String[] getCategories()
	{
		String[] categories;
		try
		{
			this.db = getWritableDatabase();
			// DISTINCT keeps NULL as one entry, and SQLite sorts NULL first in ascending order, so
			// the array may begin with null.
			this.cursor = this.db.rawQuery("SELECT DISTINCT category FROM products ORDER BY category", null);
			int size = this.cursor.getCount();
			String[] result = new String[size];
			int categoryIndex = this.cursor.getColumnIndex(CATEGORY);
			this.cursor.moveToFirst();
			for (int index = 0; index < size; index++)
			{
				result[index] = this.cursor.getString(categoryIndex);
				this.cursor.moveToNext();
			}
			this.cursor.close();
			this.db.close();
			categories = result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			categories = new String[0];
		}
		return categories;
	}
	
    /**
     * Returns 0 for an empty table and -1 on error; otherwise it returns the first value of the
     * distinct list, and with no ORDER BY, which of several versions comes first is not fixed.
     */
    public int getDataVersion()
    {
      int version = 0;
      try
      {
        this.db = getWritableDatabase();
        this.cursor = this.db.rawQuery("SELECT DISTINCT dataVersion FROM products", null);
        if (this.cursor.getCount() <= 0)
          version = 0;
        else
        {
          int versionIndex = this.cursor.getColumnIndex(DATAVERSION);
          this.cursor.moveToFirst();
          version = this.cursor.getInt(versionIndex);
        }
        this.cursor.close();
        this.db.close();
      }
      catch (Exception e)
      {
        version = -1;
        e.printStackTrace();
      }
      return version;
    }
	
	/**
	 * Looks up each column index by name once, then copies the rows in cursor order. The cursor
	 * and this.db are closed on both paths, so a caller must have set this.db to the cursor's
	 * database and must not use either afterwards.
	 */
	private Product[] cursorProcessing(Cursor productCursor)
	{
		int size = productCursor.getCount();
		productCursor.moveToFirst();
		Product[] products = new Product[size];
		int idIndex;
		int versionIndex;
		int segmentIndex;
		int dvlProductCodeIndex;
		int aplProductCodeIndex;
		int fotoNameIndex;
		int productNameIndex;
		int sediaanIndex;
		int komposisiIndex;
		int indikasiProductListIndex;
		int indikasiKemasanIndex;
		int produkSerupaIndex;
		int downloadStatusIndex;
		int row;
		int id;
		int dataVersion;
		int downloadStatus;
		Product product;
		if (size != 0)
		{
			idIndex = productCursor.getColumnIndex(ID);
			versionIndex = productCursor.getColumnIndex(DATAVERSION);
			 			
			segmentIndex = productCursor.getColumnIndex(SEGMENT);
			int categoryIndex = productCursor.getColumnIndex(CATEGORY);
			int subCategoryIndex = productCursor.getColumnIndex(SUBCATEGORY);
			dvlProductCodeIndex = productCursor.getColumnIndex(DVLPRODUCTCODE);
			aplProductCodeIndex = productCursor.getColumnIndex(APLPRODUCTCODE);
			fotoNameIndex = productCursor.getColumnIndex(FOTONAME);
			productNameIndex = productCursor.getColumnIndex(PRODUCTNAME);
			sediaanIndex = productCursor.getColumnIndex(SEDIAAN);
			komposisiIndex = productCursor.getColumnIndex(KOMPOSISI);
			indikasiProductListIndex = productCursor.getColumnIndex(INDIKASIPRODUCTLIST);
			indikasiKemasanIndex = productCursor.getColumnIndex(INDIKASIKEMASAN);
			produkSerupaIndex =productCursor.getColumnIndex(PRODUKSERUPA);
			downloadStatusIndex = productCursor.getColumnIndex(DOWNLOADSTATUS);

			productCursor.moveToFirst();
			for (row = 0; row < size; row++)
			{
				id = productCursor.getInt(idIndex);
				dataVersion = productCursor.getInt(versionIndex);
				String segment = productCursor.getString(segmentIndex);
				String category = productCursor.getString(categoryIndex);
				String subCategory = productCursor.getString(subCategoryIndex);
				String dvlProductCode = productCursor.getString(dvlProductCodeIndex);
				String aplProductCode = productCursor.getString(aplProductCodeIndex);
				String fotoName = productCursor.getString(fotoNameIndex);
				String komposisi = productCursor.getString(komposisiIndex);
				String productName = productCursor.getString(productNameIndex);
				String sediaan = productCursor.getString(sediaanIndex);
				String indikasiProductList = productCursor.getString(indikasiProductListIndex);
				String indikasiKemasan = productCursor.getString(indikasiKemasanIndex);
				
				String produkSerupa = productCursor.getString(produkSerupaIndex);
				downloadStatus = productCursor.getInt(downloadStatusIndex);
				product = new Product();
				
				product.id=id;
				
				product.data_version = dataVersion;
				product.Segment = segment;
				product.Category = category;
				product.SubCategory = subCategory;
				product.DVLProductCode = dvlProductCode;
				product.APLProductCode = aplProductCode;
				product.FotoName = fotoName;
				product.Komposisi = komposisi;
				product.ProductName = productName;
				product.Sediaan = sediaan;
				product.IndikasiProductList = indikasiProductList;
				product.IndikasiKemasan = indikasiKemasan;
				product.ProdukSerupa = produkSerupa;
				product.download_status = downloadStatus;
				
				products[row] = product;
				productCursor.moveToNext();
			}
			productCursor.close();
			this.db.close();
	    }
		else
		{
			productCursor.close();
			this.db.close();
			products = new Product[0];
		}
		return products;
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PRODUCTTABLESTRING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops instead of migrating, so every stored product and its download status are lost.
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TABLE);

		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TABLE);

		onCreate(db);
	}  
	
	/**
	 * A negative status returns every row in no set order; otherwise only rows with exactly that
	 * status are returned. Exceptions are not caught here and reach the caller.
	 */
	public Product[] getProductsByDownloadStatus(int downloadStatus)
	  {
		Product[] products = null;
		this.db = getWritableDatabase();
		
		if (downloadStatus < 0)
		{
			this.cursor = this.db.query(PRODUCT_TABLE, null, null, null, null, null, null);
			
			products = cursorProcessing(cursor);
		}
		else
			{
			    this.cursor = this.db.query(PRODUCT_TABLE, null, DOWNLOADSTATUS+"=?", new String[] { String.valueOf(downloadStatus) }, null, null, null);
				
				products = cursorProcessing(cursor);

		   }
		return products;
	  }
	

	/**
	 * Returns the number of rows changed: 1 for an existing id, 0 when none matches. The database
	 * stays open afterwards.
	 */
	public int updateDownloadStatus(int productId, int status)
	  {
			this.db = getWritableDatabase();
		    String filter = ID+"=" + productId;
		    ContentValues values = new ContentValues();
		    values.put(DOWNLOADSTATUS, status);
	      return this.db.update(PRODUCT_TABLE, values, filter, null);
	  }
	
	 /**
	  * Same selection as getProductsByDownloadStatus, with the cursor always taken from the shared
	  * field.
	  */
	 public Product[] getFProductsByDownloadStatus(int downloadStatus)
	  {
	      this.db = getWritableDatabase();
	      if (downloadStatus < 0)
	        this.cursor = this.db.query(PRODUCT_TABLE, null, null, null, null, null, null);
	      else
	        this.cursor = this.db.query(PRODUCT_TABLE, null, DOWNLOADSTATUS+"=?", new String[] { String.valueOf(downloadStatus) }, null, null, null);
	      return cursorProcessing(this.cursor);
	  }
		
	/**
	 * File.mkdir creates only the last path element and returns false without throwing if a parent
	 * directory is missing.
	 */
	public void createFolder()
	{
		File dir =new File(ApplicationSettings.FOLDERPATH_PRODUCTFILES);
        if (!dir.exists()) 
        {
        	dir.mkdir();
        }
   }
	

	/**
	 * A null WHERE clause deletes every row and returns the count. The helper is closed too; a
	 * later getWritableDatabase call reopens it.
	 */
	public int deleteProducts()
	{
		SQLiteDatabase db = getWritableDatabase();
		int result = db.delete(DBProducts.PRODUCT_TABLE, null, null);
		db.close();
		this.close();
		return result;
	}

}
