/*
 * Keeps a local SQLite cache for the app. The tables are journal entries, bookmarked and
 * downloaded journal copies that share the journal columns, complaints, MSC records, news,
 * categories and subcategories. The constructor opens the database, ensures every table exists,
 * creates an assets folder under external storage and closes the connection again. Each later
 * method opens its own writable connection through the helper, runs one query, delete or insert,
 * copies cursor columns into model objects and closes the connection. The deleteOld methods clear
 * whole tables and the add methods insert one row each, so reloading a table is one delete
 * followed by one add per row.
 */
package com.evlelor.wml.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.evlelor.wml.models.CategoryModel;
import com.evlelor.wml.models.ComplaintData;
import com.evlelor.wml.models.JournalModel;
import com.evlelor.wml.models.MSCModel;
import com.evlelor.wml.models.NewsModel;
import com.evlelor.wml.models.SubcategoryModel;

import java.io.File;

public class DB extends SQLiteOpenHelper {

	/**
	 * File name of the database, joined after finalPath when the helper is built.
	 */
	static final String DB_NAME = "wml.db";
	/**
	 * Root directory for app files on external storage, ending in a slash; createFolder appends
	 * the assets folder to it.
	 */
	static final String DATA_APP_PATH = Environment
			.getExternalStorageDirectory().toString() + "/wml/";
	static final String FOLDER_NAME = "shared/";

	// TABLE JOURNAL //

	// table name
	static final String JOURNAL_TABLE = "journal_table";

	// field name
	static final String JOURNAL_ID = "journal_id";
	static final String JOURNAL_CAT = "journal_cat";
	static final String JOURNAL_SUB_CAT = "journal_sub_cat";
	/**
	 * The column is spelled journal_tittle in all three journal-shaped CREATE statements, so this
	 * constant must keep that spelling to match the stored schema.
	 */
	static final String JOURNAL_TITLE = "journal_tittle";
	static final String FILE_PATH_SMALL = "file_path_small";
	static final String FILE_PATH_LARGE = "file_path_large";
	static final String JOURNAL_DATE = "journal_date";
	static final String CREATED_BY = "created_by";
	static final String UPDATED_BY = "updated_by";
	static final String UPDATED_DATE = "updated_date";
	static final String IS_DELETED = "is_deleted";

	// table name
	static final String COMPLAINT_TABLE = "complaint_table";

	// field name
	static final String ID = "id";
	/**
	 * Complaint text column; getComplaints sorts its results by it.
	 */
	static final String COMPLAINT = "complaint";

	// BOOKMARK TABLE//

	// table name
	static final String BOOKMARK_TABLE = "bookmark_table";

	// table name
	static final String DOWNLOADED_TABLE = "downloaded_table";

	// MSC TABLE //

	// table name
	static final String MSC_TABLE = "msc_table";
	
	

	// field name
	static final String MSC_ID = "msc_id";
	static final String PIC = "pic";
	/**
	 * MSC name column; getMSC sorts by it.
	 */
	static final String MSC_NAME = "msc_name";
	static final String ADDRESS = "address";
	static final String TLP = "tlp";
	static final String HP = "hp";
	static final String IMAGE_NAME = "image_name";
	static final String IMAGE_PATH = "image_path";
	/**
	 * INSERTED_BY and UPDATED_AT also name columns of news_table, so addNews and getNews reuse
	 * these two constants.
	 */
	static final String INSERTED_BY = "inserted_by";
	static final String UPDATED_AT = "updated_at";

	// NEWS TABLE //

	// table name
	static final String NEWS_TABLE = "news_table";

	// field name
	static final String NEWS_ID = "news_id";
	/**
	 * News title column; getNews sorts by it.
	 */
	static final String TITLE = "title";
	static final String NEWS_CONTENT_SHORT = "news_content_short";
	static final String NEWS_CONTENT = "news_content";
	static final String SOURCE = "source";

	// CATEGORY TABLE //

	// table name
	static final String CATEGORY_TABLE = "category_table";

	// field name
	static final String ID_CATEGORY = "id_category";
	/**
	 * ID_CATEGORY is also the parent-category column of subcategory_table, which getSubCategory
	 * and getCountSubCat filter on.
	 */
	static final String CATEGORY_NAME = "category_name";

	// table name
	static final String SUBCATEGORY_TABLE = "subcategory_table";

	// field name
	static final String ID_SUBCATEGORY = "id_subcategory";
	static final String SUBCATEGORY_NAME = "subcategory_name";

	/**
	 * Prefix joined before DB_NAME in the constructor; being static, one value serves every
	 * instance of the helper.
	 */
	private static String finalPath = "";

	/**
	 * Cursor shared by the query methods; each call replaces it and closes it before a successful
	 * return.
	 */
	private Cursor cursor;
	/**
	 * Handle to the connection most recently opened by any method; after a successful call it has
	 * already been closed, so it cannot be used between calls.
	 */
	public SQLiteDatabase db;

	// create journal
	static final String journalTableString = " CREATE TABLE IF NOT EXISTS journal_table ("
			+ "journal_id INTEGER PRIMARY KEY, "
			+ "journal_cat TEXT NOT NULL, "
			+ "journal_sub_cat TEXT NOT NULL, "
			+ "journal_tittle TEXT NOT NULL, "
			+ "file_path_small TEXT NOT NULL, "
			+ "file_path_large TEXT NOT NULL, "
			+ "journal_date TEXT NOT NULL, "
			+ "created_by TEXT NOT NULL, "
			+ "updated_by TEXT NOT NULL, "
			+ "updated_date TEXT NOT NULL, "
			+ "is_deleted TEXT NOT NULL  ); ";

	// create complaint
	static final String complaintTableString = " CREATE TABLE IF NOT EXISTS complaint_table ("
			+ "id INTEGER PRIMARY KEY, "
			+ "complaint TEXT NOT NULL  ); ";

	// create bookmark
	static final String bookmarkTableString = " CREATE TABLE IF NOT EXISTS bookmark_table ("
			+ "journal_id INTEGER PRIMARY KEY, "
			+ "journal_cat TEXT NOT NULL, "
			+ "journal_sub_cat TEXT NOT NULL, "
			+ "journal_tittle TEXT NOT NULL, "
			+ "file_path_small TEXT NOT NULL, "
			+ "file_path_large TEXT NOT NULL, "
			+ "journal_date TEXT NOT NULL, "
			+ "created_by TEXT NOT NULL, "
			+ "updated_by TEXT NOT NULL, "
			+ "updated_date TEXT NOT NULL, "
			+ "is_deleted TEXT NOT NULL  ); ";

	// create downloaded
	static final String downloadedTableString = " CREATE TABLE IF NOT EXISTS downloaded_table ("
			+ "journal_id INTEGER PRIMARY KEY, "
			+ "journal_cat TEXT NOT NULL, "
			+ "journal_sub_cat TEXT NOT NULL, "
			+ "journal_tittle TEXT NOT NULL, "
			+ "file_path_small TEXT NOT NULL, "
			+ "file_path_large TEXT NOT NULL, "
			+ "journal_date TEXT NOT NULL, "
			+ "created_by TEXT NOT NULL, "
			+ "updated_by TEXT NOT NULL, "
			+ "updated_date TEXT NOT NULL, "
			+ "is_deleted TEXT NOT NULL  ); ";

	// create msc
	static final String mscTableString = " CREATE TABLE IF NOT EXISTS msc_table ("
			+ "msc_id INTEGER PRIMARY KEY, "
			+ "pic TEXT NOT NULL, "
			+ "msc_name TEXT NOT NULL, "
			+ "address TEXT NOT NULL, "
			+ "tlp TEXT NOT NULL, "
			+ "hp TEXT NOT NULL, "
			+ "image_name TEXT NOT NULL, "
			+ "image_path TEXT NOT NULL, "
			+ "inserted_by TEXT NOT NULL, "
			+ "updated_at TEXT NOT NULL  ); ";

	// create news
	static final String newsTableString = " CREATE TABLE IF NOT EXISTS news_table ("
			+ "news_id INTEGER PRIMARY KEY, "
			+ "title TEXT NOT NULL, "
			+ "news_content_short TEXT NOT NULL, "
			+ "news_content TEXT NOT NULL, "
			+ "source TEXT NOT NULL, "
			+ "inserted_by TEXT NOT NULL, "
			+ "updated_at TEXT NOT NULL, "
			+ "is_deleted TEXT NOT NULL  ); ";

	// create category
	static final String categoryTableString = " CREATE TABLE IF NOT EXISTS category_table ("
			+ "id_category INTEGER PRIMARY KEY, "
			+ "category_name TEXT NOT NULL  ); ";

	// create sub category
	static final String subcategoryTableString = " CREATE TABLE IF NOT EXISTS subcategory_table ("
			+ "id_subcategory INTEGER PRIMARY KEY, "
			+ "id_category INTEGER NOT NULL, "
			+ "subcategory_name TEXT NOT NULL  ); ";

	/**
	 * Calling getWritableDatabase here makes the helper create or upgrade the file first. The
	 * eight CREATE TABLE IF NOT EXISTS statements then run on every construction, so any table
	 * missing from an existing file is added, while existing tables and their rows are left as
	 * they are.
	 */
	public DB(Context context) {
		// Version is 1; raising it makes the helper call onUpgrade on the next open, which drops
		// every table and rebuilds it, losing all cached rows.
		super(context, finalPath + DB_NAME, null, 1);

		db = this.getWritableDatabase();

		db.execSQL(complaintTableString);
		db.execSQL(journalTableString);
		db.execSQL(bookmarkTableString);
		db.execSQL(downloadedTableString);
		db.execSQL(mscTableString);
		db.execSQL(newsTableString);
		// onCreate makes only six tables; category_table and subcategory_table come from these two
		// statements, so they must stay after the getWritableDatabase call above.
		db.execSQL(categoryTableString);
		db.execSQL(subcategoryTableString);

		// Runs on every construction; it does nothing when the folder already exists.
		createFolder();
		// Closed straight away: every method below opens its own connection, so no connection is
		// held between calls.
		db.close();

	}

	/**
	 * Called by the helper from inside getWritableDatabase only when the file has no schema yet,
	 * and again by onUpgrade after the drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(complaintTableString);
		db.execSQL(journalTableString);
		db.execSQL(bookmarkTableString);
		db.execSQL(downloadedTableString);
		db.execSQL(mscTableString);
		db.execSQL(newsTableString);

		// Empties the complaint table; on both call paths the table has just been created, so it
		// is left with zero rows.
		String queryDeleteComplaint = "DELETE FROM " + DB.COMPLAINT_TABLE;
		db.execSQL(queryDeleteComplaint); // inisialisasi table complaint

	}

	/**
	 * Rebuilds instead of migrating: all eight tables are dropped with their rows and recreated by
	 * onCreate, whatever oldVersion and newVersion are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The helper is opening the database right now and hands it in; reopening it here would
		// recurse.
		SQLiteDatabase writableDatabase = db;

		// IF EXISTS keeps a drop from failing when the old file never had that table.
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + COMPLAINT_TABLE);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + JOURNAL_TABLE);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + BOOKMARK_TABLE);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + DOWNLOADED_TABLE);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + MSC_TABLE);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + SUBCATEGORY_TABLE);

		// Create tables again
		onCreate(writableDatabase);
	}

	/**
	 * Builds DATA_APP_PATH + "/assets/", which gives a doubled separator that java.io.File
	 * collapses. mkdir creates only the last directory level and its boolean result is not
	 * checked, so if the wml folder is missing nothing is created and no error is raised.
	 */
	public void createFolder() {

		File file;
		file = new File(DATA_APP_PATH + "/assets/");
		if (!file.exists()) {
			file.mkdir();
		}

	}

	/**
	 * Returns the journal_table row with the given id as a JournalModel whose fields all hold
	 * text, the id included. When no row matches, the model is returned as constructed, with none
	 * of its fields set here. Because id is an int, only digits are concatenated into the SQL.
	 */
	public JournalModel getJournalByID(int id) {
		JournalModel journal = new JournalModel();

		try {
			// get database
			this.db = this.getWritableDatabase();

			// select from table journal
			cursor = db.rawQuery("SELECT * FROM " + JOURNAL_TABLE + " WHERE "
					+ JOURNAL_ID + " = " + id, null);

			// moveToFirst returns false on an empty result and is not checked; the first getString
			// below then throws, which moves control into the catch block.
			cursor.moveToFirst();

			// get index column name
			int journal_id_i = cursor.getColumnIndex(JOURNAL_ID);
			// Indices are looked up by name, so the mapping does not depend on the column order of
			// the SELECT * result.
			int journal_cat_i = cursor.getColumnIndex(JOURNAL_CAT);
			int journal_sub_cat_i = cursor.getColumnIndex(JOURNAL_SUB_CAT);
			int journal_title_i = cursor.getColumnIndex(JOURNAL_TITLE);
			int file_path_small_i = cursor.getColumnIndex(FILE_PATH_SMALL);
			int file_path_large_i = cursor.getColumnIndex(FILE_PATH_LARGE);
			int journal_date_i = cursor.getColumnIndex(JOURNAL_DATE);
			int created_by_i = cursor.getColumnIndex(CREATED_BY);
			int updated_by_i = cursor.getColumnIndex(UPDATED_BY);
			int updated_date_i = cursor.getColumnIndex(UPDATED_DATE);
			int is_deleted_i = cursor.getColumnIndex(IS_DELETED);

			// Every column, the integer primary key included, is read with getString; SQLite turns
			// an integer such as 42 into the text "42".
			journal.JnlID = cursor.getString(journal_id_i);
			journal.JnlCatTitle = cursor.getString(journal_cat_i);
			journal.SubCatName = cursor.getString(journal_sub_cat_i);
			journal.JnlTitle = cursor.getString(journal_title_i);
			journal.FilePathSmall = cursor.getString(file_path_small_i);
			journal.FilePathLarge = cursor.getString(file_path_large_i);
			journal.JnlDate = cursor.getString(journal_date_i);
			journal.CreatedBy = cursor.getString(created_by_i);
			journal.UpdatedBy = cursor.getString(updated_by_i);
			journal.UpdatedDate = cursor.getString(updated_date_i);
			journal.IsDeleted = cursor.getString(is_deleted_i);

			// The cursor is closed before the connection it came from.
			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			// No matching row: the cursor and connection opened above are still closed.
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return journal;
	}

	/**
	 * Reads all complaints, sorted by their text, into an array sized by the row count. On any
	 * exception an empty array is returned in place of null, so callers can loop over the result
	 * without a null check.
	 */
	public ComplaintData[] getComplaints() {
		ComplaintData[] complaint;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table complaint
			cursor = db.rawQuery("SELECT * FROM " + COMPLAINT_TABLE
					+ " ORDER BY " + COMPLAINT, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			complaint = new ComplaintData[size];

			// get index column name
			int id_i = cursor.getColumnIndex(DB.ID);
			int complaint_i = cursor.getColumnIndex(DB.COMPLAINT);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				ComplaintData item = new ComplaintData();

				// The id is read as an int here, unlike the text ids of the journal, MSC and news
				// readers.
				item.id = cursor.getInt(id_i);
				item.complaint = cursor.getString(complaint_i);

				// Cursor row i goes to slot i, so the array keeps the ORDER BY order. With 3 rows
				// the loop fills slots 0, 1 and 2, and the last moveToNext just returns false past
				// the end.
				complaint[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			// An empty table gives a zero-length array on the normal path too, because size is 0
			// and the loop body never runs.
			complaint = new ComplaintData[0];
		}

		return complaint;
	}

	/**
	 * Lists every journal row sorted by title. It follows the getComplaints pattern, with all
	 * eleven columns copied as text into one JournalModel per row.
	 */
	public JournalModel[] getJournal() {
		JournalModel[] journal;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table journal
			cursor = db.rawQuery("SELECT * FROM " + JOURNAL_TABLE
					+ " ORDER BY " + JOURNAL_TITLE, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			journal = new JournalModel[size];

			// get index column name
			int journal_id_i = cursor.getColumnIndex(DB.JOURNAL_ID);
			int journal_cat_i = cursor.getColumnIndex(DB.JOURNAL_CAT);
			int journal_sub_cat_i = cursor.getColumnIndex(DB.JOURNAL_SUB_CAT);
			int journal_title_i = cursor.getColumnIndex(DB.JOURNAL_TITLE);
			int file_path_small_i = cursor.getColumnIndex(DB.FILE_PATH_SMALL);
			int file_path_large_i = cursor.getColumnIndex(DB.FILE_PATH_LARGE);
			int journal_date_i = cursor.getColumnIndex(DB.JOURNAL_DATE);
			int created_by_i = cursor.getColumnIndex(DB.CREATED_BY);
			int updated_by_i = cursor.getColumnIndex(DB.UPDATED_BY);
			int updated_date_i = cursor.getColumnIndex(DB.UPDATED_DATE);
			int is_deleted_i = cursor.getColumnIndex(DB.IS_DELETED);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				JournalModel item = new JournalModel();

				// The same column-to-field mapping appears in getJournalByID, getDownloaded and
				// getBookmark, so a column change must be made in all four readers and in the
				// three add methods.
				item.JnlID = cursor.getString(journal_id_i);
				item.JnlCatTitle = cursor.getString(journal_cat_i);
				item.SubCatName = cursor.getString(journal_sub_cat_i);
				item.JnlTitle = cursor.getString(journal_title_i);
				item.FilePathSmall = cursor.getString(file_path_small_i);
				item.FilePathLarge = cursor.getString(file_path_large_i);
				item.JnlDate = cursor.getString(journal_date_i);
				item.CreatedBy = cursor.getString(created_by_i);
				item.UpdatedBy = cursor.getString(updated_by_i);
				item.UpdatedDate = cursor.getString(updated_date_i);
				item.IsDeleted = cursor.getString(is_deleted_i);

				journal[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			// An empty array on failure, never null.
			journal = new JournalModel[0];
		}

		return journal;
	}

	/**
	 * Same mapping as getJournal, but read from downloaded_table, which has the journal_table
	 * columns; rows are sorted by title.
	 */
	public JournalModel[] getDownloaded() {
		JournalModel[] downloaded;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table downloaded
			cursor = db.rawQuery("SELECT * FROM " + DOWNLOADED_TABLE
					+ " ORDER BY " + JOURNAL_TITLE, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			downloaded = new JournalModel[size];

			// get index column name
			int journal_id_i = cursor.getColumnIndex(DB.JOURNAL_ID);
			int journal_cat_i = cursor.getColumnIndex(DB.JOURNAL_CAT);
			int journal_sub_cat_i = cursor.getColumnIndex(DB.JOURNAL_SUB_CAT);
			int journal_title_i = cursor.getColumnIndex(DB.JOURNAL_TITLE);
			int file_path_small_i = cursor.getColumnIndex(DB.FILE_PATH_SMALL);
			int file_path_large_i = cursor.getColumnIndex(DB.FILE_PATH_LARGE);
			int journal_date_i = cursor.getColumnIndex(DB.JOURNAL_DATE);
			int created_by_i = cursor.getColumnIndex(DB.CREATED_BY);
			int updated_by_i = cursor.getColumnIndex(DB.UPDATED_BY);
			int updated_date_i = cursor.getColumnIndex(DB.UPDATED_DATE);
			int is_deleted_i = cursor.getColumnIndex(DB.IS_DELETED);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				JournalModel item = new JournalModel();

				item.JnlID = cursor.getString(journal_id_i);
				item.JnlCatTitle = cursor.getString(journal_cat_i);
				item.SubCatName = cursor.getString(journal_sub_cat_i);
				item.JnlTitle = cursor.getString(journal_title_i);
				item.FilePathSmall = cursor.getString(file_path_small_i);
				item.FilePathLarge = cursor.getString(file_path_large_i);
				item.JnlDate = cursor.getString(journal_date_i);
				item.CreatedBy = cursor.getString(created_by_i);
				item.UpdatedBy = cursor.getString(updated_by_i);
				item.UpdatedDate = cursor.getString(updated_date_i);
				item.IsDeleted = cursor.getString(is_deleted_i);

				downloaded[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			// An empty array on failure, never null.
			downloaded = new JournalModel[0];
		}

		return downloaded;
	}

	/**
	 * Same mapping as getJournal, read from bookmark_table and sorted by title.
	 */
	public JournalModel[] getBookmark() {
		JournalModel[] bookmark;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table bookmark
			cursor = db.rawQuery("SELECT * FROM " + BOOKMARK_TABLE
					+ " ORDER BY " + JOURNAL_TITLE, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			bookmark = new JournalModel[size];

			// get index column name
			int journal_id_i = cursor.getColumnIndex(DB.JOURNAL_ID);
			int journal_cat_i = cursor.getColumnIndex(DB.JOURNAL_CAT);
			int journal_sub_cat_i = cursor.getColumnIndex(DB.JOURNAL_SUB_CAT);
			int journal_title_i = cursor.getColumnIndex(DB.JOURNAL_TITLE);
			int file_path_small_i = cursor.getColumnIndex(DB.FILE_PATH_SMALL);
			int file_path_large_i = cursor.getColumnIndex(DB.FILE_PATH_LARGE);
			int journal_date_i = cursor.getColumnIndex(DB.JOURNAL_DATE);
			int created_by_i = cursor.getColumnIndex(DB.CREATED_BY);
			int updated_by_i = cursor.getColumnIndex(DB.UPDATED_BY);
			int updated_date_i = cursor.getColumnIndex(DB.UPDATED_DATE);
			int is_deleted_i = cursor.getColumnIndex(DB.IS_DELETED);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				JournalModel item = new JournalModel();

				item.JnlID = cursor.getString(journal_id_i);
				item.JnlCatTitle = cursor.getString(journal_cat_i);
				item.SubCatName = cursor.getString(journal_sub_cat_i);
				item.JnlTitle = cursor.getString(journal_title_i);
				item.FilePathSmall = cursor.getString(file_path_small_i);
				item.FilePathLarge = cursor.getString(file_path_large_i);
				item.JnlDate = cursor.getString(journal_date_i);
				item.CreatedBy = cursor.getString(created_by_i);
				item.UpdatedBy = cursor.getString(updated_by_i);
				item.UpdatedDate = cursor.getString(updated_date_i);
				item.IsDeleted = cursor.getString(is_deleted_i);

				bookmark[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			bookmark = new JournalModel[0];
		}

		return bookmark;
	}

	/**
	 * Lists every MSC row sorted by msc_name. The integer msc_id is read as text into the model's
	 * id.
	 */
	public MSCModel[] getMSC() {
		MSCModel[] msc;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table msc
			cursor = db.rawQuery("SELECT * FROM " + MSC_TABLE + " ORDER BY "
					+ MSC_NAME, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			msc = new MSCModel[size];

			// get index column name
			int msc_id_i = cursor.getColumnIndex(DB.MSC_ID);
			int pic_i = cursor.getColumnIndex(DB.PIC);
			int msc_name_i = cursor.getColumnIndex(DB.MSC_NAME);
			int address_i = cursor.getColumnIndex(DB.ADDRESS);
			int tlp_i = cursor.getColumnIndex(DB.TLP);
			int hp_i = cursor.getColumnIndex(DB.HP);
			int image_name_i = cursor.getColumnIndex(DB.IMAGE_NAME);
			int image_path_i = cursor.getColumnIndex(DB.IMAGE_PATH);
			int inserted_by_i = cursor.getColumnIndex(DB.INSERTED_BY);
			int updated_at_i = cursor.getColumnIndex(DB.UPDATED_AT);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				MSCModel item = new MSCModel();

				// All ten columns are copied as strings, in the same order as addMSC writes them.
				item.id = cursor.getString(msc_id_i);
				item.pic = cursor.getString(pic_i);
				item.msc_name = cursor.getString(msc_name_i);
				item.address = cursor.getString(address_i);
				item.tlp = cursor.getString(tlp_i);
				item.hp = cursor.getString(hp_i);
				item.image_name = cursor.getString(image_name_i);
				item.image_path = cursor.getString(image_path_i);
				item.inserted_by = cursor.getString(inserted_by_i);
				item.updated_at = cursor.getString(updated_at_i);

				msc[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			msc = new MSCModel[0];
		}

		return msc;
	}

	/**
	 * Lists every news row sorted by title; the id and the is_deleted flag are copied as text, so
	 * filtering on is_deleted is left to the caller.
	 */
	public NewsModel[] getNews() {
		NewsModel[] news;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table news
			cursor = db.rawQuery("SELECT * FROM " + NEWS_TABLE + " ORDER BY "
					+ TITLE, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			news = new NewsModel[size];

			// get index column name
			int id_i = cursor.getColumnIndex(DB.NEWS_ID);
			int title_i = cursor.getColumnIndex(DB.TITLE);
			int news_content_short_i = cursor
					.getColumnIndex(DB.NEWS_CONTENT_SHORT);
			int news_content_i = cursor.getColumnIndex(DB.NEWS_CONTENT);
			int source_i = cursor.getColumnIndex(DB.SOURCE);
			int inserted_by_i = cursor.getColumnIndex(DB.INSERTED_BY);
			int updated_at_i = cursor.getColumnIndex(DB.UPDATED_AT);
			int is_deleted_i = cursor.getColumnIndex(DB.IS_DELETED);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				NewsModel item = new NewsModel();

				item.id = cursor.getString(id_i);
				item.title = cursor.getString(title_i);
				item.news_content_short = cursor.getString(news_content_short_i);
				item.news_content = cursor.getString(news_content_i);
				item.source = cursor.getString(source_i);
				item.inserted_by = cursor.getString(inserted_by_i);
				item.updated_at = cursor.getString(updated_at_i);
				item.is_deleted = cursor.getString(is_deleted_i);

				news[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			news = new NewsModel[0];
		}

		return news;
	}

	/**
	 * Lists every category sorted by name. This no-argument overload returns category models;
	 * getCategory(int) returns one journal's category text.
	 */
	public CategoryModel[] getCategory() {
		CategoryModel[] cat;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table category
			cursor = db.rawQuery("SELECT * FROM " + DB.CATEGORY_TABLE
					+ " ORDER BY " + CATEGORY_NAME, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			cat = new CategoryModel[size];

			// get index column name
			int id_cat_i = cursor.getColumnIndex(DB.ID_CATEGORY);
			int cat_title_i = cursor.getColumnIndex(DB.CATEGORY_NAME);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				CategoryModel item = new CategoryModel();

				// The category id is read as an int, matching the int that addCategory stores.
				item.JnlCatID = cursor.getInt(id_cat_i);
				item.JnlCatTitle = cursor.getString(cat_title_i);

				cat[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			cat = new CategoryModel[0];
		}

		return cat;
	}

	/**
	 * Lists the subcategories of one category sorted by name. For cat_id 3 the statement ends with
	 * "WHERE id_category = 3 ORDER BY subcategory_name". An id with no subcategories yields an
	 * empty array.
	 */
	public SubcategoryModel[] getSubCategory(int cat_id) {
		SubcategoryModel[] subcat;
		try {

			// get database
			this.db = this.getWritableDatabase();

			// select from table subcategory
			cursor = db.rawQuery("SELECT * FROM " + DB.SUBCATEGORY_TABLE
					+ " WHERE " + DB.ID_CATEGORY + " = " + cat_id
					+ " ORDER BY " + SUBCATEGORY_NAME, null);

			// get total number of rows
			int size = cursor.getCount();

			// get data
			subcat = new SubcategoryModel[size];

			// get index column name
			int id_subcat_i = cursor.getColumnIndex(DB.ID_SUBCATEGORY);
			int id_cat_i = cursor.getColumnIndex(DB.ID_CATEGORY);
			int subcat_name_i = cursor.getColumnIndex(DB.SUBCATEGORY_NAME);

			cursor.moveToFirst(); // init pointer of cursor at first row (rows
									// start from 0)

			for (int i = 0; i < size; i++) {
				SubcategoryModel item = new SubcategoryModel();

				// Both ids are read as ints, the same types addSubcategory puts.
				item.JnlSubCatID = cursor.getInt(id_subcat_i);
				item.JnlCatID = cursor.getInt(id_cat_i);
				item.SubCatName = cursor.getString(subcat_name_i);

				subcat[i] = item;
				cursor.moveToNext();
			}

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			subcat = new SubcategoryModel[0];
		}

		return subcat;
	}

	/**
	 * Returns the journal_tittle value of one journal_table row. When the id has no row, getString
	 * throws and the method returns the initial "".
	 */
	public String getFileName(int id) {
		String file_name = "";

		try {
			this.db = this.getWritableDatabase();
			cursor = db.rawQuery("SELECT " + JOURNAL_TITLE + " FROM "
					+ JOURNAL_TABLE + " WHERE " + JOURNAL_ID + " = " + id,
					null);

			cursor.moveToFirst();

			int file_name_i = cursor.getColumnIndex(JOURNAL_TITLE);
			file_name = cursor.getString(file_name_i);

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			// No matching row: the cursor and connection opened above are still closed.
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return file_name;
	}

	/**
	 * Same lookup as getFileName, but against downloaded_table, so it finds only journals that
	 * have a downloaded row.
	 */
	public String getFileNameDownloaded(int id) {
		String file_name = "";

		try {
			this.db = this.getWritableDatabase();
			cursor = db.rawQuery("SELECT " + JOURNAL_TITLE + " FROM "
					+ DOWNLOADED_TABLE + " WHERE " + JOURNAL_ID + " = " + id,
					null);

			cursor.moveToFirst();

			int file_name_i = cursor.getColumnIndex(JOURNAL_TITLE);
			file_name = cursor.getString(file_name_i);

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			// No matching row: the cursor and connection opened above are still closed.
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return file_name;
	}

	/**
	 * Returns the journal_cat text of one journal, not a category list; "" when the id has no row.
	 */
	public String getCategory(int id) {
		String category = "";

		try {
			this.db = this.getWritableDatabase();
			cursor = db.rawQuery("SELECT " + JOURNAL_CAT + " FROM "
					+ JOURNAL_TABLE + " WHERE " + JOURNAL_ID + " = " + id,
					null);

			cursor.moveToFirst();

			int category_i = cursor.getColumnIndex(JOURNAL_CAT);
			category = cursor.getString(category_i);

			cursor.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			// No matching row: the cursor and connection opened above are still closed.
			if (cursor != null)
				cursor.close();
			db.close();
		}

		return category;
	}

	/**
	 * Clears the complaint table. Every row is removed and the table itself is kept.
	 */
	public void deleteOldComplaints() {

		db = this.getWritableDatabase();

		String query = "DELETE FROM " + COMPLAINT_TABLE;
		db.execSQL(query);

		db.close();

	}

	/**
	 * Empties journal_table only; bookmark and downloaded rows for the same journals stay.
	 */
	public void deleteOldJournal() {

		db = this.getWritableDatabase();

		String query = "DELETE FROM " + JOURNAL_TABLE;
		db.execSQL(query);

		db.close();

	}

	/**
	 * Empties msc_table; the next getMSC returns a zero-length array until rows are added again.
	 */
	public void deleteOldMSC() {

		db = this.getWritableDatabase();

		String query = "DELETE FROM " + MSC_TABLE;
		db.execSQL(query);

		db.close();

	}

	/**
	 * Empties news_table.
	 */
	public void deleteOldNews() {

		db = this.getWritableDatabase();

		String query = "DELETE FROM " + NEWS_TABLE;
		db.execSQL(query);

		db.close();

	}

	/**
	 * Removes every category but leaves subcategory rows; deleteOldSubcategory clears those
	 * separately.
	 */
	public void deleteOldCategory() {

		db = this.getWritableDatabase();

		String query = "DELETE FROM " + DB.CATEGORY_TABLE;
		db.execSQL(query);

		db.close();

	}

	/**
	 * Empties subcategory_table, so getCountSubCat returns 0 for every id until rows are re-added.
	 */
	public void deleteOldSubcategory() {

		db = this.getWritableDatabase();

		String query = "DELETE FROM " + DB.SUBCATEGORY_TABLE;
		db.execSQL(query);

		db.close();

	}

	/**
	 * Inserts one journal row. SQLiteDatabase.insert returns -1 instead of throwing when a row
	 * breaks a constraint, and that result is dropped. A duplicate journal_id, or a null in any
	 * NOT NULL column, therefore leaves the table unchanged without notice. The second insert
	 * argument is used only for an empty value set, which cannot occur here.
	 */
	public void addJournal(JournalModel journal) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(JOURNAL_ID, journal.JnlID);
		cv.put(JOURNAL_CAT, journal.JnlCatTitle);
		cv.put(JOURNAL_SUB_CAT, journal.SubCatName);
		cv.put(JOURNAL_TITLE, journal.JnlTitle);
		cv.put(FILE_PATH_SMALL, journal.FilePathSmall);
		cv.put(FILE_PATH_LARGE, journal.FilePathLarge);
		cv.put(JOURNAL_DATE, journal.JnlDate);
		cv.put(CREATED_BY, journal.CreatedBy);
		cv.put(UPDATED_BY, journal.UpdatedBy);
		cv.put(UPDATED_DATE, journal.UpdatedDate);
		cv.put(IS_DELETED, journal.IsDeleted);

		// insert content into table
		this.db.insert(JOURNAL_TABLE, JOURNAL_TITLE, cv);
		this.db.close();

	}
	
	/**
	 * Copies a journal into bookmark_table under its own journal_id. Bookmarking the same journal
	 * twice keeps the first row, because the second insert hits the primary key and returns -1.
	 */
	public void addBookmark(JournalModel journal) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(JOURNAL_ID, journal.JnlID);
		cv.put(JOURNAL_CAT, journal.JnlCatTitle);
		cv.put(JOURNAL_SUB_CAT, journal.SubCatName);
		cv.put(JOURNAL_TITLE, journal.JnlTitle);
		cv.put(FILE_PATH_SMALL, journal.FilePathSmall);
		cv.put(FILE_PATH_LARGE, journal.FilePathLarge);
		cv.put(JOURNAL_DATE, journal.JnlDate);
		cv.put(CREATED_BY, journal.CreatedBy);
		cv.put(UPDATED_BY, journal.UpdatedBy);
		cv.put(UPDATED_DATE, journal.UpdatedDate);
		cv.put(IS_DELETED, journal.IsDeleted);

		// insert content into table
		this.db.insert(BOOKMARK_TABLE, JOURNAL_TITLE, cv);
		this.db.close();

	}
	
	/**
	 * Removes the bookmark whose journal_id equals id and returns the number of rows deleted, 0
	 * when none matched. The id is bound as a parameter rather than concatenated.
	 */
	public int deleteBookmark(String id){
		
		// This local connection shadows the db field, which keeps whatever the previous call left
		// in it.
		SQLiteDatabase db = this.getWritableDatabase();
		int i = db.delete(BOOKMARK_TABLE, JOURNAL_ID+"=?", new String[] {id});
		db.close();
		// The helper's own close, run after the local connection is already closed.
		close();
		return i;
		
	}
	
	/**
	 * Counts the subcategories of one category; for the same id and no error it equals
	 * getSubCategory(cat_id).length. Any exception counts as 0.
	 */
	public int getCountSubCat(int cat_id){
		int sizeSubCat;
		
		try {		
			
			SQLiteDatabase db = this.getWritableDatabase();
			String selectSubCat = "SELECT * FROM " +SUBCATEGORY_TABLE+ " WHERE "+ID_CATEGORY+ " = ?";			
			// cat_id is bound as text, for example "3"; SQLite applies the INTEGER column's
			// affinity in the comparison, so it still matches the stored integer 3.
			Cursor cursorSubCat = db.rawQuery(selectSubCat, new String[] { cat_id+"" });
			sizeSubCat = cursorSubCat.getCount();
			
			cursorSubCat.close();
			db.close();
		} catch (Exception e) {
			sizeSubCat = 0;
		}
		
		return sizeSubCat;
	}
	
	/**
	 * Records a journal in downloaded_table with the same columns as addJournal. A repeat for an
	 * already downloaded id is dropped, because insert returns -1 on the primary key.
	 */
	public void addDownloaded(JournalModel journal) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(JOURNAL_ID, journal.JnlID);
		cv.put(JOURNAL_CAT, journal.JnlCatTitle);
		cv.put(JOURNAL_SUB_CAT, journal.SubCatName);
		cv.put(JOURNAL_TITLE, journal.JnlTitle);
		cv.put(FILE_PATH_SMALL, journal.FilePathSmall);
		cv.put(FILE_PATH_LARGE, journal.FilePathLarge);
		cv.put(JOURNAL_DATE, journal.JnlDate);
		cv.put(CREATED_BY, journal.CreatedBy);
		cv.put(UPDATED_BY, journal.UpdatedBy);
		cv.put(UPDATED_DATE, journal.UpdatedDate);
		cv.put(IS_DELETED, journal.IsDeleted);

		// insert content into table
		this.db.insert(DOWNLOADED_TABLE, JOURNAL_TITLE, cv);
		this.db.close();

	}
	
	/**
	 * Removes the downloaded row with the given journal_id and returns the count removed, 0 when
	 * none matched, then closes the helper as deleteBookmark does.
	 */
	public int deleteDownloaded(String id){
		
		SQLiteDatabase db = this.getWritableDatabase();
		int i = db.delete(DOWNLOADED_TABLE, JOURNAL_ID+"=?", new String[] {id});
		db.close();
		close();
		return i;
		
	}

	/**
	 * Inserts one complaint. A duplicate id or a null text is rejected by the table constraints,
	 * and the -1 from insert is ignored.
	 */
	public void addComplaint(ComplaintData complaints) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(ID, complaints.id);
		cv.put(COMPLAINT, complaints.complaint);

		// insert content into table
		this.db.insert(COMPLAINT_TABLE, COMPLAINT, cv);
		this.db.close();

	}

	/**
	 * Inserts one MSC row with all ten columns. Every column is NOT NULL, so a model with any null
	 * field is not stored.
	 */
	public void addMSC(MSCModel msc) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(MSC_ID, msc.id);
		cv.put(PIC, msc.pic);
		cv.put(MSC_NAME, msc.msc_name);
		cv.put(ADDRESS, msc.address);
		cv.put(TLP, msc.tlp);
		cv.put(HP, msc.hp);
		cv.put(IMAGE_NAME, msc.image_name);
		cv.put(IMAGE_PATH, msc.image_path);
		cv.put(INSERTED_BY, msc.inserted_by);
		cv.put(UPDATED_AT, msc.updated_at);

		// insert content into table
		this.db.insert(MSC_TABLE, MSC_NAME, cv);
		this.db.close();

	}

	/**
	 * Inserts one news row with all eight columns. Because every column is put, the second insert
	 * argument is never used.
	 */
	public void addNews(NewsModel news) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(NEWS_ID, news.id);
		cv.put(TITLE, news.title);
		cv.put(NEWS_CONTENT_SHORT, news.news_content_short);
		cv.put(NEWS_CONTENT, news.news_content);
		cv.put(SOURCE, news.source);
		cv.put(INSERTED_BY, news.inserted_by);
		cv.put(UPDATED_AT, news.updated_at);
		cv.put(IS_DELETED, news.is_deleted);

		// insert content into table
		this.db.insert(NEWS_TABLE, MSC_NAME, cv);
		this.db.close();

	}

	/**
	 * Inserts one category with its int id and name.
	 */
	public void addCategory(CategoryModel category) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(ID_CATEGORY, category.JnlCatID);
		cv.put(CATEGORY_NAME, category.JnlCatTitle);

		// insert content into table
		this.db.insert(CATEGORY_TABLE, CATEGORY_NAME, cv);
		this.db.close();

	}

	/**
	 * Stores each subcategory with its parent category id, which getSubCategory and getCountSubCat
	 * filter on.
	 */
	public void addSubcategory(SubcategoryModel subcategory) {

		this.db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// put value content {"field name", "variable value"}
		cv.put(ID_SUBCATEGORY, subcategory.JnlSubCatID);
		cv.put(ID_CATEGORY, subcategory.JnlCatID);
		cv.put(SUBCATEGORY_NAME, subcategory.SubCatName);

		// insert content into table
		this.db.insert(SUBCATEGORY_TABLE, SUBCATEGORY_NAME, cv);
		this.db.close();

	}

}
