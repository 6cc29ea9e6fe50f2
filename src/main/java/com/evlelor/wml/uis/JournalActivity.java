/*
 * Lets the user browse journals in one ListView that is refilled level by level: categories, then
 * subcategories when a category has more than one, then the journals themselves. The string
 * pagePos records the level shown. The on-screen back button and the hardware back key read it to
 * step one level up, and onResume reloads the category or journal level from it. Each level is
 * shown through a small AsyncTask whose onPostExecute installs a new adapter and item listener.
 * Journal lists are first fetched through JournalServices by category or by typed title, then read
 * back with getJournalArray. Journal rows offer download, bookmark, request and abstract actions,
 * and downloads are saved as PDFs under DATA_APP_PATH/files/ before an external viewer is opened.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.wml.R;
import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.models.CategoryModel;
import com.evlelor.wml.models.JournalModel;
import com.evlelor.wml.models.RequestJournalModel;
import com.evlelor.wml.models.SubcategoryModel;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.JournalServices;
import com.evlelor.wml.services.ServerServices;
import com.evlelor.wml.utils.CustomDialogFragment;
import com.evlelor.wml.utils.NetworkService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JournalActivity extends Activity {
	/**
	 * Root folder for saved files, read once when the class loads. The existence check in
	 * JournalListAdapter.onClick and the check and write in DownloadFileAsynctask all build their
	 * paths from it, so a file written by the task is the same file later found and opened.
	 */
	static final String DATA_APP_PATH = Environment.getExternalStorageDirectory().toString() + "/wml/";
	
	/**
	 * Created in onResume and createSubCatList. The back handlers call getCategoryArray on it
	 * without creating one, so they rely on one of those having run first.
	 */
	JournalServices journalServices;
	NetworkService ns;
	RequestJournalModel reqJournalModel;
	ApplicationSettings appSetting;
	
	ImageButton btnMenu, btnSearch;
	TextView tvCategory;
	EditText searchET;
	private ListView lst;
	ProgressDialog Asycdialog;
	
	/**
	 * pagePos is the current list level: "cat", "subcat" or "journal", and "" once the activity is
	 * finishing. The item listeners, JournalTask and the back handlers set it; onResume and both
	 * back paths branch on it, so a new level needs a branch in each. category holds the title or
	 * subcategory name that the journal fetch tasks pass to JournalServices.
	 */
	String pagePos = "cat", category; 
	public BaseAdapter adapter; 
	
	/**
	 * Id of the last tapped category. Going back from the journal level recounts its subcategories
	 * to decide whether to return to the subcategory list or to the category list.
	 */
	int catID;
	
	public TextView sortTxt;

	private int month;
	private int year;
	public static final int MONTH = 0;
	public static final int YEAR = 1;
	public static final int WEEK = 2;

	public CategoryModel[] array_cat_sort;

	public JournalModel[] array_journal_sort;

	public ArrayList<CategoryModel> listview_arraylist_cat;
	public ArrayList<JournalModel> listview_arraylist_journal;

	public ArrayList<SubcategoryModel> listview_arraylist_subcat;
	public SubcategoryModel[] array_subcat_sort;

	private int selectedCatID;
	private int selectedSubCatID;
	private CustomDialogFragment customDialog;
	
	/**
	 * Captured when the search button is tapped. GetJournalByTitleAsyncTask reads it later on its
	 * background thread, so it must be set before that task is started.
	 */
	String titleSearch;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_journal_list_btn);

		ns = new NetworkService();
		appSetting = ApplicationSettings.getInstance();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //to hide keyboard when activity start

        tvCategory = (TextView) findViewById(R.id.tvCategory);
        lst = (ListView) findViewById(R.id.journalList);
        lst.setItemsCanFocus(false);
        
        //search EditText
    	searchET = (EditText) findViewById(R.id.sortText);

        //back button
        btnMenu = (ImageButton) findViewById(R.id.btnBack);
        // Steps one level up without the network check that onKeyDown makes. Its branches must
        // stay in step with onKeyDown so that both back paths land on the same level.
        btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// At the top level there is nowhere to step back to, so the activity closes.
				// pagePos is blanked so that no branch here or in onResume matches a level
				// afterwards.
				if(pagePos.equals("cat")){
					finish();
					pagePos = "";
				}
				else if(pagePos.equals("subcat")){
					// From subcategories, the category array is read again and shown through
					// CategoryTask, whose item listener replaces the subcategory one.
					CategoryModel category_data[] = journalServices.getCategoryArray();
					CategoryTask categoryTask = new CategoryTask();
					categoryTask.execute(category_data);

					pagePos = "cat";
				}
				else if(pagePos.equals("journal")){
					//Get count of subcategories
					DB db = new DB(getBaseContext());
					// The same count that chose the forward path is taken again. More than one
					// subcategory means the journals were reached through the subcategory list, so
					// that list is rebuilt. With zero or one subcategory the category list is
					// shown; for example, a count of 1 goes straight back to categories.
					int countSubCat = db.getCountSubCat(catID);
					if(countSubCat>1){
						createSubCatList(catID);
					
						pagePos = "subcat";
					}else{
						CategoryModel category_data[] = journalServices.getCategoryArray();
						CategoryTask categoryTask = new CategoryTask();
						categoryTask.execute(category_data);
						pagePos = "cat";
					}
				}
				
			}
		});
        
        //button search
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener(){
    		@SuppressLint("NewApi")
    		public void onClick(View v){
    			// Read at tap time, so typing after the tap does not change the search already
    			// started.
    			titleSearch = searchET.getText().toString();
    			
    			// Fewer than three characters are refused with a dialog: "ab" shows the dialog,
    			// while "abc" starts the search.
    			if(titleSearch.length()<3)
    			{
    				CustomDialogFragment customDialog = new CustomDialogFragment();
					customDialog.message = JournalActivity.this.getString(R.string.dialog_spesific_keyword);
					customDialog.button = 1;
					customDialog.textButtonPos = getString(R.string.ok);
					customDialog.show(getFragmentManager(), getString(R.string.tag_spesific_search_jnl));
    			}
    			else{
					if (ns.isNetworkAvailable()) {
						// On the category level no category is picked for this search, so the
						// title left over from an earlier pick is cleared before
						// GetJournalByTitleAsyncTask passes category along. On the other levels
						// the current category is kept.
						if (pagePos.equals("cat")) {
							category = "";
							GetJournalByTitleAsyncTask downloadAsync = new GetJournalByTitleAsyncTask();
							downloadAsync.execute();
						}else {
							GetJournalByTitleAsyncTask downloadAsync = new GetJournalByTitleAsyncTask();
							downloadAsync.execute();
						}
					}else {
						// Without a network the search is not started, and a one-button dialog
						// tagged for no internet is shown instead.
						CustomDialogFragment customDialog = new CustomDialogFragment();
						customDialog.button = 1;
						customDialog.textButtonPos = getString(R.string.ok);
						customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
					}
				}
			}
    	});
	}
	
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so a handled back key is consumed and the default back behaviour, which
		// would close the activity at any level, does not run. Only the "cat" branch closes the
		// activity, and it does so itself.
		boolean returnValue = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Unlike the on-screen back button, the back key only steps back when there is a
    		// network. Offline it shows the no-internet dialog and stays on the current level.
    		if (ns.isNetworkAvailable()) {
				if(pagePos.equals("cat")){
					finish();
					pagePos = "";
				}
				else if(pagePos.equals("subcat")){
					CategoryModel category_data[] = journalServices.getCategoryArray();
					CategoryTask categoryTask = new CategoryTask();
					categoryTask.execute(category_data);
					
					pagePos = "cat";
				}
				else if(pagePos.equals("journal")){
					//Get count of subcategories
					DB db = new DB(getBaseContext());
					int countSubCat = db.getCountSubCat(catID);
					if(countSubCat>1){
						createSubCatList(catID);
					
						pagePos = "subcat";
					}else{
						CategoryModel category_data[] = journalServices.getCategoryArray();
						CategoryTask categoryTask = new CategoryTask();
						categoryTask.execute(category_data);
						pagePos = "cat";
					}
				}
    		}
			else {
				CustomDialogFragment customDialog = new CustomDialogFragment();
				customDialog.button = 1;
				customDialog.textButtonPos = getString(R.string.ok);
				customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
			}
    	} else {
    		// Other keys keep the platform behaviour and its return value.
    		returnValue = super.onKeyDown(keyCode, event);
    	}
		return returnValue;
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();

		// Runs on first start and on every return to this screen, for example from the PDF viewer,
		// so the list is rebuilt for the current level. The "subcat" level has no branch here, so
		// its list is left as it was.
		if (ns.isNetworkAvailable()) {
			if (pagePos.equals("journal")) {
				journalServices = new JournalServices(getApplicationContext());
				// getJournalArray is read without calling getJournal first, unlike in
				// GetJournalAsyncTask, so no new fetch by category starts here.
				JournalModel journal_data[] = journalServices.getJournalArray();
				JournalTask journalTask = new JournalTask();
				journalTask.execute(journal_data);
			}
			else if (pagePos.equals("cat")) {
				journalServices = new JournalServices(getApplicationContext());
				CategoryModel category_data[] = journalServices.getCategoryArray();
				CategoryTask categoryTask = new CategoryTask();
				categoryTask.execute(category_data);
			}
		} else {
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
		}
	}

	/*class to display journalCategory*/
	private class CategoryListAdapter extends BaseAdapter implements View.OnClickListener{
		private final CategoryModel[] categories;

		/**
		 * Wraps the array as given. Each row shows one category, and the row position indexes
		 * straight into the array.
		 */
		public CategoryListAdapter(CategoryModel... categories){
			this.categories = categories;
		}

		public int getCount(){
			return categories.length;
		}

		public Object getItem(final int index){
			return categories[index];
		}

		public long getItemId(final int index){
			// Uses the category id as the row id. The item listener does not use it and reads the
			// category through getItem(position) instead.
			return categories[index].JnlCatID;
		}

		/*get the correct type of view to convert*/
		private ViewGroup getViewGroup(final View reuse, final ViewGroup parent){
			ViewGroup item;
			if (reuse instanceof ViewGroup){
				item = (ViewGroup) reuse;
			} else{
				final Context context = parent.getContext();
				item = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.template_category, null);
			}
			return item;
		}

		public View getView(final int index, final View reuse, final ViewGroup parent){
			
			View returningView = null;
			final CategoryModel category = this.categories[index];
	        
			try{
				// A new row is inflated only when the list has none to recycle. Its TextView is
				// kept in a ViewHolder on the row's tag, so recycled rows are filled without
				// another lookup.
				if (reuse == null){
					final LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					returningView = vi.inflate(R.layout.template_category, null);
					
					final ViewHolder viewHolder = new ViewHolder();
					
					viewHolder.categoryName = (TextView) returningView.findViewById(R.id.category_name);
					
					returningView.setTag(viewHolder); 
				} else{
					returningView = reuse;
				}
				
				final ViewHolder viewHolder = (ViewHolder) returningView.getTag();

				viewHolder.categoryName.setText(category.JnlCatTitle);
				// The TextView takes the category id as its view id, which replaces the layout id.
				// A lookup by R.id.category_name on a recycled row would then no longer find it,
				// so the holder is what keeps it reachable.
				viewHolder.categoryName.setId(category.JnlCatID);
				
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
			}
			catch(Exception e){
				// Any failure while filling the row is printed, and the row is returned as far as
				// it was built, which is null if inflation itself failed.
				e.printStackTrace();
			}
			return returningView;
		}

		@Override
		public void onClick(View v) {
		}
		
		/*View Holder used when recycling views*/
		private class ViewHolder {
			public TextView categoryName;
		}
	}
	
	private class CategoryTask extends AsyncTask<CategoryModel, Void, CategoryModel[]>{
		
		/**
		 * Private to this task, unlike the activity-wide Asycdialog that the fetch tasks replace,
		 * so each category load shows and dismisses only its own dialog.
		 */
		private ProgressDialog Asycdialog  = new ProgressDialog(JournalActivity.this);

		protected void onPreExecute() {
			if(Asycdialog.isShowing())
				Asycdialog.dismiss();
			Asycdialog.setMessage(getString(R.string.dialog_processing_header));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}
			
		@Override
		protected CategoryModel[] doInBackground(CategoryModel... category_data){			
			// No work is done off the main thread. The array passes straight through, so the task
			// only frames the adapter swap between showing and dismissing the progress dialog.
			return category_data;
		}
		
		@Override
		protected void onPostExecute(CategoryModel[] data){
			if(Asycdialog.isShowing())
				Asycdialog.dismiss();
			
			// adapter is a field shared by every list type. The click listeners below cast
			// its items, so the listener and adapter must always be replaced together.
			adapter = new CategoryListAdapter(data);
			lst.setAdapter(adapter);
			lst.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					try{
						final CategoryModel mCategory = (CategoryModel) adapter.getItem(position);
						// catID is kept in the activity field so the back handlers can later
						// recount subcategories for the same category.
						catID = mCategory.JnlCatID;
						
						//Get count of subcategories
						DB db = new DB(getBaseContext());
						// A fresh DB counts the subcategories of the tapped category, and that
						// count picks the next level.
						int countSubCat = db.getCountSubCat(catID);
						
						ApplicationSettings appSetting = ApplicationSettings.getInstance();
						// The chosen id, and below the title and level, are recorded in the
						// ApplicationSettings singleton as well as in the activity fields.
						appSetting.setProdCatID(catID);
						
						// More than one subcategory shows the subcategory list. With one or none,
						// that list is skipped and journals are fetched for the category title;
						// for example, a count of 1 goes straight to journals.
						if (countSubCat>1){
							pagePos = "subcat";
							
							category = mCategory.JnlCatTitle;
							
							appSetting.setJnlCategory(category);
							appSetting.setJnlPagePos(pagePos);
							
							// Go to subCat
							createSubCatList(catID);
						}
						else{
							pagePos = "journal";
							
							category = mCategory.JnlCatTitle;
							
							appSetting.setJnlCategory(category);
							appSetting.setJnlPagePos(pagePos);

							// The fetch reads the category field on its background thread, which
							// is why category is assigned above, before execute.
							GetJournalAsyncTask getJournals = new GetJournalAsyncTask();
							getJournals.execute();
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private class JournalListAdapter extends BaseAdapter implements View.OnClickListener{
		private final JournalModel[] journals;

		/**
		 * Each row shows one journal. JnlID must be numeric text, because it is parsed to an int
		 * for the row id and for the id of every action view.
		 */
		public JournalListAdapter(JournalModel... journals){
			this.journals = journals;
		}

		public int getCount(){
			return journals.length;
		}

		public Object getItem(final int index){
			return journals[index];
		}

		public long getItemId(final int index){
			return Integer.parseInt(journals[index].JnlID);
		}

		/*get the correct type of view to convert*/
		private ViewGroup getViewGroup(final View reuse, final ViewGroup parent){
			ViewGroup item;
			if (reuse instanceof ViewGroup){
				item = (ViewGroup) reuse;
			} else{
				final Context context = parent.getContext();
				item = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.template_journal_list, null);
			}
			return item;
		}

		@Override
		public View getView(final int index, final View reuse, final ViewGroup parent){
			
			View returningView = null;
			final JournalModel journal = this.journals[index];
	        
			try{
				// On first creation the row's four action views are found once and kept in a
				// ViewHolder on the row's tag. This adapter's onClick handles all of them.
				if (reuse == null){
					final LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					returningView = vi.inflate(R.layout.template_journal_list, null);
					
					final ViewHolder viewHolder = new ViewHolder();
					viewHolder.journalTitle = (TextView) returningView.findViewById(R.id.journal_title);
					viewHolder.btnDownload = (ImageButton) returningView.findViewById(R.id.btnDownload);
					viewHolder.btnDownload.setOnClickListener(this);
					
					viewHolder.btnBookmark = (ImageButton) returningView.findViewById(R.id.btnBookmark);
					viewHolder.btnBookmark.setOnClickListener(this);
					
					viewHolder.btnReqJournal = (Button) returningView.findViewById(R.id.btnSubmit);
					viewHolder.btnReqJournal.setOnClickListener(this);
					
					returningView.setTag(viewHolder);
					
					// Each action view carries a fixed tag naming its action, and onClick switches
					// on this tag. The title's "view" tag falls through to the abstract branch.
					viewHolder.btnDownload.setTag("download");
					viewHolder.btnBookmark.setTag("bookmark");
					viewHolder.btnReqJournal.setTag("req_journal");
					viewHolder.journalTitle.setTag("view");
				} else{
					returningView = reuse;
					final ViewHolder viewHolder = (ViewHolder) returningView.getTag();
					viewHolder.btnDownload.setTag("download");
					viewHolder.btnBookmark.setTag("bookmark");
					viewHolder.btnReqJournal.setTag("req_journal");
					viewHolder.journalTitle.setTag("view");
				}
				
				// The binding below runs for new and recycled rows alike, so every value that
				// depends on the journal is set here rather than at creation.
				final ViewHolder viewHolder = (ViewHolder) returningView.getTag();
				viewHolder.journalTitle.setText(journal.JnlTitle.trim());
				
				viewHolder.btnDownload.setOnClickListener(this);
				// Every action view takes the journal id as its view id, which is how onClick
				// learns which journal was tapped. This replaces the layout ids, so on recycled
				// rows the views must be reached through the holder, not through findViewById.
				viewHolder.btnDownload.setId(Integer.parseInt(journal.JnlID));
				
				viewHolder.btnBookmark.setOnClickListener(this);
				viewHolder.btnBookmark.setId(Integer.parseInt(journal.JnlID));
				
				viewHolder.btnReqJournal.setOnClickListener(this);
				viewHolder.btnReqJournal.setId(Integer.parseInt(journal.JnlID));
				
				viewHolder.journalTitle.setOnClickListener(this);
				viewHolder.journalTitle.setId(Integer.parseInt(journal.JnlID));
				
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				viewHolder.btnDownload.setLayoutParams(lp);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return returningView;
		}

		@Override
		public void onClick(View v) {
			DB db = new DB(getApplicationContext());
			// Reached from any action view in a row. The tag selects the action, and the view id,
			// set to JnlID in getView, identifies the journal. The stored file name is looked up
			// first because both download branches need it.
			String fileName = db.getFileName(v.getId());// get file name
			
			if(v.getTag().toString().equals("download")){
				// Checking for existence of file
				File pdfFile = new File(DATA_APP_PATH + "files/"+fileName+".pdf");
				// A PDF already saved under files/ is opened at once without contacting the
				// server; for example, a stored name N opens DATA_APP_PATH + "files/N.pdf".
				if(pdfFile.exists()){ 

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				} else { //file doesn't exist
					//add to database
					JournalModel journal = db.getJournalByID(v.getId());
					// The journal is recorded as downloaded before the download starts.
					// DownloadFileAsynctask removes that record again if the download fails.
					db.addDownloaded(journal);
					
					DownloadFileAsynctask download = new DownloadFileAsynctask();
					// The arguments are the file name with .pdf, the folder under DATA_APP_PATH,
					// and the journal id as text for the server request.
					download.execute(fileName+".pdf", "files", v.getId()+"");
				}
			}
			else if(v.getTag().toString().equals("bookmark")){
				// The toast appears before the bookmark is stored, and storing it runs on the main
				// thread.
				Toast.makeText(getApplicationContext(), "Add a bookmark", Toast.LENGTH_LONG).show();
				JournalModel journal = db.getJournalByID(v.getId());
				db.addBookmark(journal);
			}
			else if(v.getTag().toString().equals("req_journal")){
				IAppSettings appSetting = ApplicationSettings.getInstance();
				// The request is built in the activity field reqJournalModel, which
				// RequestJournalAsynctask reads instead of taking an argument, so the field must
				// be filled before execute.
				reqJournalModel = new RequestJournalModel();
				reqJournalModel.id_md = appSetting.getIdMD();
				reqJournalModel.psr_nik = appSetting.getPSRNIK();
				reqJournalModel.id_journal = String.valueOf(v.getId());
				
				RequestJournalAsynctask reqJournalAsync = new RequestJournalAsynctask();
				reqJournalAsync.execute();
			}
			else{
				// Title tapped: download and show the abstract
				DownloadFileAsynctask download = new DownloadFileAsynctask();
				// The abstract is a separate file with an "Abstract-" prefix in the same folder. A
				// failed abstract download leaves the downloaded record untouched.
				download.execute("Abstract-"+fileName+".pdf", "files", v.getId()+"");
			}
		}
		
		
		/*View Holder used when recycling views*/
		private class ViewHolder {
			public TextView journalTitle;
			public ImageButton btnDownload, btnBookmark;
			public Button btnReqJournal;
		}
	}
	
	private class JournalTask extends AsyncTask<JournalModel, Void, JournalModel[]>{
		
		/**
		 * This task's own dialog. onPostExecute dismisses it, not the activity-wide one.
		 */
		private ProgressDialog Asycdialog  = new ProgressDialog(JournalActivity.this);

		protected void onPreExecute() {
			Asycdialog.setMessage(getString(R.string.dialog_processing_header));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}
			
		@Override
		protected JournalModel[] doInBackground(JournalModel... journal_data){			
			// Passes the array straight through, as CategoryTask does, so the adapter swap happens
			// after the dialog is shown.
			return journal_data;
		}
		
		@Override
		protected void onPostExecute(JournalModel[] data){

			if(Asycdialog != null)
				Asycdialog.dismiss();
			
			adapter = new JournalListAdapter(data);
			lst.setAdapter(adapter);
			// Row taps do nothing. Journal actions come only from the views inside each row and
			// are handled by JournalListAdapter.onClick.
			lst.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				}
			});
			// The search box is cleared and the level is set to "journal" whenever a journal list
			// appears, including search results started from the category level. Back then takes
			// the journal branch.
			searchET.setText("");
			pagePos = "journal";
		}
	}
	
	private class SubCategoryListAdapter extends BaseAdapter implements View.OnClickListener{
		private final SubcategoryModel[] subcategories;

		/**
		 * Shares the category row layout; each row shows one subcategory name.
		 */
		public SubCategoryListAdapter(SubcategoryModel... subcategories){
			this.subcategories = subcategories;
		}

		public int getCount(){
			return subcategories.length;
		}

		public Object getItem(final int index){
			return subcategories[index];
		}

		public long getItemId(final int index){
			// The row id is the parent category id, so the rows of one list can share an id. The
			// listener uses the position instead.
			return subcategories[index].JnlCatID;
		}

		/*get the correct type of view to convert*/
		private ViewGroup getViewGroup(final View reuse, final ViewGroup parent){
			ViewGroup item;
			if (reuse instanceof ViewGroup){
				item = (ViewGroup) reuse;
			} else{
				final Context context = parent.getContext();
				item = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.template_category, null);
			}
			return item;
		}

		public View getView(final int index, final View reuse, final ViewGroup parent){
			
			View returningView = null;
			final SubcategoryModel subcategory = this.subcategories[index];
	        
			try{
				if (reuse == null){
					final LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					returningView = vi.inflate(R.layout.template_category, null);
					
					final ViewHolder viewHolder = new ViewHolder();
					
					viewHolder.categoryName = (TextView) returningView.findViewById(R.id.category_name);
					
					returningView.setTag(viewHolder); 
				} else{
					returningView = reuse;
				}
				
				final ViewHolder viewHolder = (ViewHolder) returningView.getTag();

				viewHolder.categoryName.setText(subcategory.SubCatName);
				// The TextView takes the subcategory id as its view id. As in the category
				// adapter, the holder keeps it reachable after that.
				viewHolder.categoryName.setId(subcategory.JnlSubCatID);
				
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return returningView;
		}

		@Override
		public void onClick(View v) {
		}
		
		/*View Holder used when recycling views*/
		private class ViewHolder {
			public TextView categoryName;
		}
	}
	
	private class SubCategoryTask extends AsyncTask<SubcategoryModel, Void, SubcategoryModel[]>{
		
		/**
		 * Private dialog, shown and dismissed by this task alone.
		 */
		private ProgressDialog Asycdialog  = new ProgressDialog(JournalActivity.this);

		protected void onPreExecute() {
			Log.d("async", "");
			if(Asycdialog.isShowing())
				Asycdialog.dismiss();
			Asycdialog.setMessage(getString(R.string.dialog_processing_header));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}
			
		@Override
		protected SubcategoryModel[] doInBackground(SubcategoryModel... subcategory_data){			
			return subcategory_data;
		}
		
		@Override
		protected void onPostExecute(SubcategoryModel[] data){
			if(Asycdialog.isShowing())
				Asycdialog.dismiss();
			
			// Replacing the adapter and then the listener drops the category listener, so only the
			// subcategory listener reads this list.
			adapter = new SubCategoryListAdapter(data);
			lst.setAdapter(adapter);
			lst.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					try{
						final SubcategoryModel mSubcategory = (SubcategoryModel) adapter.getItem(position);
						// The subcategory name becomes the category sent to the journal fetch,
						// replacing the title set on the previous level. It is assigned before
						// execute because the fetch reads it in the background.
						category = mSubcategory.SubCatName;
						
						// Go to Journal List
						GetJournalAsyncTask getJournals = new GetJournalAsyncTask();
						getJournals.execute();
						// catID is left as the parent category, which is the category that back
						// from the journal level recounts.
						pagePos = "journal";

						// The level and name are recorded in ApplicationSettings, as in the
						// category listener.
						ApplicationSettings appSetting = ApplicationSettings.getInstance();
						appSetting.setJnlCategory(category);
						appSetting.setJnlPagePos(pagePos);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Shows the subcategories of the given category through SubCategoryTask. Both back handlers
	 * and the category listener enter the subcategory level through it, and it leaves setting
	 * pagePos to its callers.
	 */
	public void createSubCatList(int catID){
		lst = (ListView) findViewById(R.id.journalList);
		lst.setItemsCanFocus(false);
		
		// get SubCat
		journalServices = new JournalServices(getApplicationContext());
		// journalServices is replaced with a new instance, which is also the one the back handlers
		// use afterwards.
		SubcategoryModel subcat_data[] = journalServices.getSubCategoryArray(catID);
		
		SubCategoryTask subCategoryTask = new SubCategoryTask();
		subCategoryTask.execute(subcat_data);
	}
	
	/**
	 * Shows the subcategories for the given id and attaches a filter to the search box that
	 * narrows them as the user types. Each call adds another TextWatcher, and each watcher
	 * rebuilds the list on every change.
	 */
	public void createJournalList(final int subcatID){
		
		lst = (ListView) findViewById(R.id.journalList);
		lst.setItemsCanFocus(false);
		
		sortTxt = (TextView) findViewById(R.id.sortText);

		sortTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				 journalServices = new JournalServices(getApplicationContext());
				 // The full array is fetched again on every change, so deleting characters widens
				 // the match again.
				 SubcategoryModel subcat_data[] = journalServices.getSubCategoryArray(subcatID);
				 
				// keep subcategories whose name starts with the typed text
				int textlength = sortTxt.getText().length();
				// A name is kept when its first characters match the typed text, ignoring case:
				// typing "ca" keeps "Cardiology" and drops "Neurology". Names shorter than the
				// text, such as "C" against "ca", are skipped before subSequence could run past
				// their end.
				listview_arraylist_subcat = new ArrayList<SubcategoryModel>();
				for (int i = 0; i < subcat_data.length; i++) {
					if (textlength <= subcat_data[i].SubCatName.length()) {
						if (sortTxt.getText().toString().equalsIgnoreCase(
								(String) subcat_data[i].SubCatName.subSequence(0,
										textlength))) {
							listview_arraylist_subcat.add(subcat_data[i]);
							System.out.println(subcat_data[i].SubCatName);
						}
					}
				}

				// populate the list
				array_subcat_sort = new SubcategoryModel[listview_arraylist_subcat.size()];
				// Copied into an array because SubCategoryTask takes varargs. When nothing
				// matches, the result is an empty list.
				for (int i = 0; i < listview_arraylist_subcat.size(); i++) {
					array_subcat_sort[i] = listview_arraylist_subcat.get(i);
				}

				// Each change starts its own SubCategoryTask, which swaps in a new adapter and
				// listener.
				SubCategoryTask subCategoryTask = new SubCategoryTask();
				subCategoryTask.execute(array_subcat_sort);
				
			}
		});
		
		// The first display is unfiltered, before anything is typed.
		journalServices = new JournalServices(getApplicationContext());
		SubcategoryModel subcat_data[] = journalServices.getSubCategoryArray(subcatID);
		
		SubCategoryTask subCategoryTask = new SubCategoryTask();
		subCategoryTask.execute(subcat_data);
	}
	
	private class DownloadFileAsynctask extends AsyncTask<String, String, String> {
		
		/**
		 * Private to each download, so the dialog dismissed in onPostExecute is the one this task
		 * showed.
		 */
		ProgressDialog Asycdialog  = new ProgressDialog(JournalActivity.this);

		@Override
		protected void onPreExecute() {
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
			
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty unless the file ends up on disk, and onPostExecute treats empty as
			// failure.
			String done="";
			
			try {
				
				/* Get the arguments */
				String mPathFile = params[0];
				// params[0] is the file name, params[1] the folder under DATA_APP_PATH, and
				// params[2] the journal id sent to the server.
				final String rootFolder = params[1];
				final String  idJnl = params[2];
				
				/* Define paths */
				final String mPathDir = DATA_APP_PATH + "/" + rootFolder + "/";
				// DATA_APP_PATH already ends in a slash, so these paths hold a doubled slash.
				// java.io.File collapses it, so with rootFolder "files", as every caller passes,
				// targetFile is the same file that the existence check below builds.
				String currentFilePath = DATA_APP_PATH + "/" + rootFolder + "/" + mPathFile;

				/* Target directory and file */
				final File targetFolder = new File(mPathDir);
				final File targetFile = new File(currentFilePath);

				/* Create new directory if it doesn't exist */
				if (!targetFolder.exists()) {
					// mkdirs also creates DATA_APP_PATH if it is missing. Its result is not
					// checked, so a failure shows up when the FileOutputStream is opened and lands
					// in the catch below.
					targetFolder.mkdirs();
				}

				/* Check whether file exists or not */
				final File pdfFiles = new File(DATA_APP_PATH + "files/"+mPathFile);
				// The check always uses the "files" folder. An existing file skips the server and
				// is reported as done, so, for example, a saved abstract opens offline.
				if (!pdfFiles.exists()) {
					ApplicationSettings appSetting = ApplicationSettings.getInstance();
					String   server_addr = appSetting.getServerAddress();
					// The port is stored as text. A non-numeric value throws here, and the outer
					// catch reports failure.
					int port_no = Integer.parseInt(appSetting.getPortNumber());
					// GET request to File/GetFile with the journal id as its only parameter.
					ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port_no, "File/GetFile");
					
					serverService.addStringParameter("id",idJnl);
					InputStream is = serverService.getInputStreamResponse();
					
					BufferedInputStream in = new BufferedInputStream(is);
					FileOutputStream fout = new FileOutputStream(targetFile);
					// Copied in 1024-byte chunks until read returns -1. A chunk may be shorter, so
					// only count bytes are written.
					byte data[] = new byte[1024];
					int count;
					try {
						while ((count = in.read(data, 0, 1024)) != -1) {
							fout.write(data, 0, count);
						}
					} catch (IOException e) {
						// A cut-off copy leaves no partial file, so the next tap downloads again.
						fout.close();
						targetFile.delete();
						throw e;
					} finally {
						// Both streams are closed on every exit. After an IOException fout is
						// closed twice, which FileOutputStream allows.
						in.close();
						fout.close();
					}
				}
				// Only the file name is returned, and onPostExecute rebuilds the path under
				// files/.
				done = mPathFile;
				Log.d("doin", mPathFile);
			} catch (final Exception e) {
				Log.d("doin", "download failed");
				// A journal that could not be saved is not listed as downloaded (its abstract never is).
				if (!params[0].startsWith("Abstract-"))
					new DB(getBaseContext()).deleteDownloaded(params[2]);
			}

			// Any exception, such as a failed connection or write, ends in the catch above with an
			// empty result instead of propagating.
			return done;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			Asycdialog.dismiss();
			
			// An empty result means doInBackground hit an exception, and the toast names the
			// connection as the likely cause.
			if(result==null || result.equals("")){	// If file not found
				Toast.makeText(getApplicationContext(), "File not found.. Please check your connection!", 
						Toast.LENGTH_LONG).show();
				
			} else {
				Log.d("post", result);
				File pdfFile = new File(DATA_APP_PATH + "files/"+result);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
				// FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack, so leaving it
				// returns here and onResume runs.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		}
	}
	
	private class GetJournalAsyncTask extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			// Replaces the activity-wide Asycdialog. onPostExecute dismisses whichever dialog that
			// field holds by then.
			Asycdialog  = new ProgressDialog(JournalActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The database is cleared with deleteOldJournal, then getJournal is called for the
			// current category. Nothing is returned; onPostExecute reads the journals back through
			// a new JournalServices.
			DB dbWML = new DB(getBaseContext());
			dbWML.deleteOldJournal();
			
			JournalServices journalServices = new JournalServices(getBaseContext());
			journalServices.getJournal(category);

			return null;
		}

		@Override
		protected void onPostExecute(Boolean v) {

			if (Asycdialog != null)
				Asycdialog.dismiss();

			journalServices = new JournalServices(getApplicationContext());
			// The list shown is whatever getJournalArray returns after the fetch. It goes to
			// JournalTask, which installs the journal adapter and sets pagePos.
			JournalModel journal_data[] = journalServices.getJournalArray();
			
			JournalTask journalTask = new JournalTask();
			journalTask.execute(journal_data);
		}

	}
	
	private class GetJournalByTitleAsyncTask extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			// Same dialog handling as GetJournalAsyncTask. This dialog is dismissed before
			// SearchJournalAsyncTask shows its own.
			Asycdialog  = new ProgressDialog(JournalActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			DB dbWML = new DB(getBaseContext());
			dbWML.deleteOldJournal();
			
			JournalServices journalServices = new JournalServices(getBaseContext());
			// Uses the title captured on the search tap and the current category, which is "" when
			// the search started from the category level.
			journalServices.getJournalByTitle(titleSearch, category);

			return null;
		}

		@Override
		protected void onPostExecute(Boolean v) {

			if (Asycdialog != null)
				Asycdialog.dismiss();
			
			// Display goes through a second task that reads the results back and then through
			// JournalTask, so three dialogs are shown in turn.
			SearchJournalAsyncTask searchJournalTask = new SearchJournalAsyncTask();
			searchJournalTask.execute();
		}

	}
	
	private class SearchJournalAsyncTask extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			Asycdialog  = new ProgressDialog(JournalActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			sortTxt = (TextView) findViewById(R.id.sortText);

				journalServices = new JournalServices(getApplicationContext());
				// Every journal returned by getJournalArray is copied in order into
				// array_journal_sort with no further filtering; the title match is left to
				// getJournalByTitle.
				JournalModel journal_data[] = journalServices.getJournalArray();
				 
				listview_arraylist_journal = new ArrayList<JournalModel>();
				for (int i = 0; i < journal_data.length; i++) {
							listview_arraylist_journal.add(journal_data[i]);
							System.out.println(journal_data[i].JnlTitle);
				}

				// populate the list
				array_journal_sort = new JournalModel[listview_arraylist_journal.size()];
				for (int i = 0; i < listview_arraylist_journal.size(); i++) {
					array_journal_sort[i] = listview_arraylist_journal.get(i);
				}
				
			return null;
		}

		@Override
		protected void onPostExecute(Boolean v) {

			if (Asycdialog != null)
				Asycdialog.dismiss();

			// Reads array_journal_sort, which doInBackground filled, so the two steps share the
			// activity field rather than a return value.
			JournalTask journalTask = new JournalTask();
			journalTask.execute(array_journal_sort);
		}

	}
	
	private class RequestJournalAsynctask extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			// Same dialog handling as the fetch tasks, with the request message.
			Asycdialog  = new ProgressDialog(JournalActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_request_journal));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JournalServices journalService = new JournalServices(getBaseContext());
			// The result of saveRequestJournal becomes the value that onPostExecute reports in its
			// toast.
			return journalService.saveRequestJournal(reqJournalModel);
		}

		@Override
		protected void onPostExecute(Boolean v) {

			if (Asycdialog != null)
				Asycdialog.dismiss();

			// A request the server did not take is not reported as a success.
			Toast.makeText(getApplicationContext(), v ? "Request Journal Success!" : "Request Journal Failed!", Toast.LENGTH_LONG).show();
		}

	}

	}
