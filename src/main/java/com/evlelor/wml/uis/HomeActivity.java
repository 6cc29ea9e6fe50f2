/*
 * Home screen whose buttons lead to the app's other screens. The login status from the
 * ApplicationSettings singleton decides which buttons show and which options menu is inflated;
 * onCreate sets this and onResume sets it again. Network-gated buttons show a no-internet dialog
 * when offline. Otherwise they either open their screen directly or run an AsyncTask that
 * refreshes local data behind a progress dialog and opens the screen in onPostExecute. The product
 * path needs an order: GetIsChangeVersionProd sets prodServices, the version fields and upds, and
 * only then may it start DownloadAsync, which reads prodServices.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.wml.R;
import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.models.MSCModel;
import com.evlelor.wml.models.Product;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.JournalServices;
import com.evlelor.wml.services.MSCServices;
import com.evlelor.wml.services.ProductServices;
import com.evlelor.wml.utils.CustomDialogFragment;
import com.evlelor.wml.utils.NetworkService;

import java.io.File;

public class HomeActivity extends Activity {

	@SuppressWarnings("deprecation")
	static final String DATA_APP_PATH = Environment.getExternalStorageDirectory().toString() + "/wml/";

	/**
	 * Written in GetIsChangeVersionProd.doInBackground and compared in its onPostExecute.
	 */
	int serverVersion, deviceVersion;
	final Context context = this;
	/**
	 * Reused by GetCatSubCat, GetIsChangeVersionProd, GetMSC and GetNews, each of which puts a new
	 * dialog here in onPreExecute; DownloadAsync keeps its own dialog under the same name.
	 */
	ProgressDialog Asycdialog;
	NetworkService ns;
	/**
	 * Assigned only in GetIsChangeVersionProd.doInBackground, so DownloadAsync must not run before
	 * that task has done so.
	 */
	ProductServices prodServices;
	/**
	 * Products still at download status 0, read by onPostExecute to decide whether a download is
	 * needed.
	 */
	Product[] upds;
	ImageButton logon, logout, journal, pv, journalLocked, pvLocked;
	IAppSettings appSetting;
	TextView welcome;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		ns = new NetworkService();
		appSetting = ApplicationSettings.getInstance();

		// The LOGIN status means logged in. It swaps the login/logout buttons and the
		// locked/unlocked journal and PV buttons.
		if(appSetting.getLoginStatus()==IAppSettings.LOGIN){
			logon = (ImageButton)findViewById(R.id.loginBtn);
			logon.setVisibility(View.GONE);
			logout = (ImageButton)findViewById(R.id.logoutBtn);
			logout.setVisibility(View.VISIBLE);
			welcome = (TextView)findViewById(R.id.txtWelcome);
			welcome.setVisibility(View.VISIBLE);
			welcome.setText("Hello " + appSetting.getName() + " !");
			journal = (ImageButton)findViewById(R.id.btnJournal);
			pv = (ImageButton)findViewById(R.id.btnPv);
			journal.setVisibility(View.VISIBLE);
			pv.setVisibility(View.VISIBLE);
			journalLocked = (ImageButton)findViewById(R.id.btnJournalLocked);
			pvLocked = (ImageButton)findViewById(R.id.btnPvLocked);
			journalLocked.setVisibility(View.GONE);
			pvLocked.setVisibility(View.GONE);
		}else{
			logon = (ImageButton)findViewById(R.id.loginBtn);
			logon.setVisibility(View.VISIBLE);
			logout = (ImageButton)findViewById(R.id.logoutBtn);
			logout.setVisibility(View.GONE);
			welcome = (TextView)findViewById(R.id.txtWelcome);
			welcome.setVisibility(View.GONE);
			journal = (ImageButton)findViewById(R.id.btnJournal);
			pv = (ImageButton)findViewById(R.id.btnPv);
			journal.setVisibility(View.GONE);
			pv.setVisibility(View.GONE);
			journalLocked = (ImageButton)findViewById(R.id.btnJournalLocked);
			pvLocked = (ImageButton)findViewById(R.id.btnPvLocked);
			journalLocked.setVisibility(View.VISIBLE);
			pvLocked.setVisibility(View.VISIBLE);
		}

		// Allowing everything lifts StrictMode's thread checks for the calling thread, so disk or
		// network work there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	// Option Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		// onResume calls invalidateOptionsMenu, so this runs again and the menu follows the
		// current status.
		if(appSetting.getLoginStatus()==IAppSettings.LOGIN){
			inflater.inflate(R.menu.option_logout, menu);
		}else{
			inflater.inflate(R.menu.option_login, menu);
		}
		return true;
	}

	//Option menu selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId() == R.id.logout){
			// The menu's logout asks for confirmation through the same dialog as the logout button
			// and does not log out at once.
			onLogoutBtnClickOption();
		}

		else if(item.getItemId() == R.id.login){
			Intent i = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(i);
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This repeats the onCreate toggle so the buttons, and the options menu's Login or Logout,
		// match the status after returning from LoginActivity or after logout.
		invalidateOptionsMenu();
		if(appSetting.getLoginStatus()==IAppSettings.LOGIN){
			logon = (ImageButton)findViewById(R.id.loginBtn);
			logon.setVisibility(View.GONE);
			logout = (ImageButton)findViewById(R.id.logoutBtn);
			logout.setVisibility(View.VISIBLE);
			welcome = (TextView)findViewById(R.id.txtWelcome);
			welcome.setVisibility(View.VISIBLE);
			welcome.setText("Hello " + appSetting.getName() + " !");
			journal = (ImageButton)findViewById(R.id.btnJournal);
			pv = (ImageButton)findViewById(R.id.btnPv);
			journal.setVisibility(View.VISIBLE);
			pv.setVisibility(View.VISIBLE);
			journalLocked = (ImageButton)findViewById(R.id.btnJournalLocked);
			pvLocked = (ImageButton)findViewById(R.id.btnPvLocked);
			journalLocked.setVisibility(View.GONE);
			pvLocked.setVisibility(View.GONE);
		}else{
			logon = (ImageButton)findViewById(R.id.loginBtn);
			logon.setVisibility(View.VISIBLE);
			logout = (ImageButton)findViewById(R.id.logoutBtn);
			logout.setVisibility(View.GONE);
			welcome = (TextView)findViewById(R.id.txtWelcome);
			welcome.setVisibility(View.GONE);
			journal = (ImageButton)findViewById(R.id.btnJournal);
			pv = (ImageButton)findViewById(R.id.btnPv);
			journal.setVisibility(View.GONE);
			pv.setVisibility(View.GONE);
			journalLocked = (ImageButton)findViewById(R.id.btnJournalLocked);
			pvLocked = (ImageButton)findViewById(R.id.btnPvLocked);
			journalLocked.setVisibility(View.VISIBLE);
			pvLocked.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public void onJournalButtonClick(View v)
	{
		// With a network, categories and subcategories are refreshed before JournalPackageActivity
		// opens.
		if(ns.isNetworkAvailable())
		{
			GetCatSubCat async = new GetCatSubCat();
			async.execute();
		}
		else
		{
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
		}
	}
	
	public void onJournalButtonClickLocked(View v)
	{
		// Locked buttons, shown while logged out, lead to the login screen.
		Intent i = new Intent(getBaseContext(), LoginActivity.class);
		startActivity(i);
	}

	public void onLoginBtnClick(View v){
			Intent i = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(i);
	}
	
	@SuppressLint("NewApi")
	public void onLogoutBtnClick(View v){		
		// Shows a two-button confirmation under the tag_ty_logout tag; logging out itself happens
		// in logout().
		CustomDialogFragment customDialog = new CustomDialogFragment();
		customDialog.dialogTitle = "Logout";
		customDialog.message = "Are you sure you want to logout?";
		customDialog.button = 2;
		customDialog.textButtonPos = getString(R.string.ok);
		customDialog.textButtonNeg = getString(R.string.cancel);
		customDialog.show(this.getFragmentManager(), this.getString(R.string.tag_ty_logout));		
	}

	@SuppressLint("NewApi")
	public void onLogoutBtnClickOption(){		
		CustomDialogFragment customDialog = new CustomDialogFragment();
		customDialog.dialogTitle = "Logout";
		customDialog.message = "Are you sure you want to logout?";
		customDialog.button = 2;
		customDialog.textButtonPos = getString(R.string.ok);
		customDialog.textButtonNeg = getString(R.string.cancel);
		customDialog.show(this.getFragmentManager(), this.getString(R.string.tag_ty_logout));		
	}

	/**
	 * Setting the status to LOGOUT makes onResume show the logged-out buttons when this screen is
	 * shown again.
	 */
	public void logout(){
		IAppSettings appsettings = ApplicationSettings.getInstance();
		// Setting LOGOUT makes the options menu switch to Login when it is next rebuilt.
		appsettings.setLoginStatus(IAppSettings.LOGOUT);
		Intent i = new Intent(this,LoginActivity.class);
		startActivity(i);
	}

	public void showAlert(String title, String message) {
		// Title and message are shown together in one long toast, separated by a space.
		Toast toast = Toast.makeText(this, title + " " + message , Toast.LENGTH_LONG);
		toast.show();
	}



	@SuppressLint("NewApi")
	public void onPVButtonClick(View v)
	{
		if(ns.isNetworkAvailable())
		{
			Intent i = new Intent(getBaseContext(), PVActivity.class);
			startActivity(i);
		}
		else
		{
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
		}
	}

	public void onPVButtonClickLocked(View v)
	{
		Intent i = new Intent(getBaseContext(), LoginActivity.class);
		startActivity(i);
	}

	@SuppressLint("NewApi")
	public void onProductsButtonClick(View v)
	{
		if(ns.isNetworkAvailable())
		{
			// Products open only after a version check that may lead to a full download first.
			GetIsChangeVersionProd async = new GetIsChangeVersionProd();
			async.execute();
		}
		else
		{
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
		}
	}

	@SuppressLint("NewApi")
	public void onMSCButtonClick(View v)
	{
		if(ns.isNetworkAvailable())
		{
			// GetMSC fetches MSC data only if none is stored, then opens MSCActivity.
			GetMSC getMSC = new GetMSC();
			getMSC.execute();
		}
		else
		{
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
		}
	}

	@SuppressLint("NewApi")
	public void onNewsButtonClick(View v)
	{
		if(ns.isNetworkAvailable())
		{
			Intent i = new Intent(getBaseContext(), NewsActivity.class);
			startActivity(i);
		}
		else
		{
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
		}
	}

	public void onMessageButtonClick(View v)
	{
		// Messages open without any network check.
		Intent i = new Intent(getBaseContext(), MessageActivity.class);
		startActivity(i);
	}
	
	/**
	 * Downloads the product list and images, syncs the product files folder with the stored
	 * products, then opens ProductActivity.
	 */
	private class DownloadAsync extends AsyncTask<String, String, Integer> {		    

		/**
		 * Created when the task is constructed, which happens in
		 * GetIsChangeVersionProd.onPostExecute on the UI thread.
		 */
		private ProgressDialog Asycdialog = new ProgressDialog(HomeActivity.this);

		@Override
		protected void onPreExecute() {
			if (Asycdialog.isShowing()) {
				Asycdialog.dismiss();
			}

			Asycdialog.setMessage(getString(R.string.dialog_processing_header));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();

			// Stored products are deleted on the UI thread before the background download begins.
			prodServices.deleteProducts();
		}

		@Override
		protected Integer doInBackground(String... args) {

			// DATA_APP_PATH already ends with a slash, so this joins as "wml//msc".
			String absPathDir = (DATA_APP_PATH + "/msc");
			File folderTarget = new File(absPathDir);

			if (!folderTarget.exists()) {
				folderTarget.mkdirs();
			}

			Product[] pds = prodServices.downloadProducts();

			// With no products, only the "[fail]" marker is published; ProductActivity still opens
			// afterwards.
			if (pds.length > 0) {

				File programsDir = new File(ApplicationSettings.FOLDERPATH_PRODUCTFILES);
				File[] files = programsDir.listFiles();

				for (File file : files) {

					publishProgress(file.getAbsolutePath());

					String fileName = file.getName();
					// Image files are named "<id>;<FotoName>.jpg": "12;shoe.jpg" splits into "12"
					// and "shoe.jpg", giving id 12. A name without ";", such as "shoe.jpg", has
					// one part and is deleted.
					String[] parts = fileName.split(";");
					if (parts.length > 1 & fileName.endsWith(".jpg")) {
						int id_product = Integer.parseInt(parts[0]);

						Product prod = prodServices.getProductsByID(id_product);

						// A file whose id has no stored product is deleted; one that matches is
						// marked status 1, as already downloaded.
						if (prod == null)
							file.delete();
						else {							
							prodServices.updateDownloadStatus(id_product, 1);
						}
					} else {
						file.delete();
					}

				}

				// This local array hides the upds field; it holds the products the folder scan did
				// not mark, and only those are downloaded.
				Product[] upds = prodServices.getFProductsByDownloadStatus(0);

				for (Product p : upds) {
					// The path uses the same "<id>;<FotoName>.jpg" pattern that the scan above
					// parses, so a later scan recognises these files.
					String absPathFile = ApplicationSettings.FOLDERPATH_PRODUCTFILES
							+ File.separator + p.id + ";" + p.FotoName + ".jpg";

					prodServices.downloadFile(absPathFile, p.id);
				}
			} else {
				publishProgress("[fail]\n");
			}

			// The result is ignored by onPostExecute.
			return new Integer(1);
		}

		protected void onPostExecute(Integer result) {			
			if (Asycdialog != null) {
				Asycdialog.dismiss();
			}

			Intent i = new Intent(getBaseContext(), ProductActivity.class);
			startActivity(i);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress messages, including "[fail]", go only to the default handler and are never
			// shown.
			super.onProgressUpdate(progress);
		}
	}
	
	private class GetCatSubCat extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Asycdialog = new ProgressDialog(HomeActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Old categories and subcategories are deleted before the fresh ones are fetched.
			DB dbWML = new DB(getBaseContext());		
			dbWML.deleteOldCategory();
			dbWML.deleteOldSubcategory();
			
			JournalServices journalService = new JournalServices(getBaseContext());
			journalService.getCategory();
			journalService.getSubcategory();
			
			// The null result is ignored; JournalPackageActivity opens either way.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean v) {
			if (Asycdialog != null) {
				Asycdialog.dismiss();
			}

			Intent i = new Intent(getBaseContext(), JournalPackageActivity.class);
			startActivity(i);
		}
	}

	private class GetIsChangeVersionProd extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Asycdialog = new ProgressDialog(HomeActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();			
		}

		@Override
		protected Boolean doInBackground(String... params) {			
			// Created here on the background thread; DownloadAsync uses this same instance later.
			prodServices = new ProductServices(getApplicationContext());
			serverVersion = prodServices.checkProductVersion();
			deviceVersion = prodServices.getDataVersion();
			upds = prodServices.getFProductsByDownloadStatus(0);

			return null;
		}

		@Override
		protected void onPostExecute(Boolean v) {
			if (Asycdialog != null) {
				Asycdialog.dismiss();
			}	

			// A download is needed if the server version is newer or any product is still pending.
			// Server 5 and device 5 with 2 pending gives true and starts DownloadAsync; 5, 5 and
			// none pending opens ProductActivity directly.
			boolean libraryUpd = serverVersion > deviceVersion;
			libraryUpd |= upds.length > 0;

			if (libraryUpd) {
				DownloadAsync async = new DownloadAsync();
				async.execute();
			}else{				
				Intent i = new Intent(getBaseContext(), ProductActivity.class);
				startActivity(i);			
			}
		}
	}

	private class GetMSC extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Asycdialog = new ProgressDialog(HomeActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			DB dbWML = new DB(getBaseContext());
			MSCModel[] mscModels = dbWML.getMSC();
			
			// The server is asked only while no MSC rows are stored; after that the button reuses
			// the stored data.
			if(mscModels.length < 1){
				dbWML.deleteOldMSC();
				
				MSCServices mscServices = new MSCServices(getBaseContext());
				mscServices.getMSC();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Boolean v) {
			if (Asycdialog != null) {
				Asycdialog.dismiss();
			}

			Intent i = new Intent(getBaseContext(), MSCActivity.class);
			startActivity(i);
		}
	}
	
	private class GetNews extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			Asycdialog = new ProgressDialog(HomeActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			return null;
		}

		@Override
		protected void onPostExecute(Boolean v) {
			if (Asycdialog != null) {
				Asycdialog.dismiss();
			}

			Intent i = new Intent(getBaseContext(), NewsActivity.class);
			startActivity(i);
		}
	}
}
