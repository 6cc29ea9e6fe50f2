/*
 * Lists the journals recorded as downloaded, filters them by title prefix as the user types, and
 * lets the user open a journal's PDF in an external viewer or ask to delete it. Each refresh
 * (onResume, every text change, onClickDeleteJournal) reads the downloaded array from
 * JournalServices and passes it through JournalTask, whose onPostExecute builds a new
 * JournalListAdapter on the UI thread. The adapter's click handler stores fileName and idJournal
 * in activity fields, and onClickDeleteJournal acts on those, so it always targets the journal
 * last clicked. A separate task streams a file from the server's File/GetFile endpoint to storage
 * and then opens it.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.wml.R;
import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.models.JournalModel;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.JournalServices;
import com.evlelor.wml.services.ServerServices;
import com.evlelor.wml.utils.CustomDialogFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JournalDownloadedActivity extends Activity{

	/**
	 * Base folder for downloads, fixed when the class loads. Opening and deleting a journal use
	 * its files folder.
	 */
	static final String DATA_APP_PATH = Environment.getExternalStorageDirectory().toString() + "/wml/";

	JournalServices journalServices;
	public BaseAdapter adapter;
	private DB db = null;
	private String fileName = null;
	/**
	 * Set by the adapter's onClick and read by onClickDeleteJournal; both stay null until a row
	 * has been clicked.
	 */
	private String idJournal = null;
	private String territory;
	private int year;
	private int month;
	/**
	 * Typing here drives the filter; listview_arraylist and array_sort are rebuilt from scratch on
	 * each change.
	 */
	public TextView sortTxt;
	public ArrayList<JournalModel> listview_arraylist;
	public JournalModel[] array_sort;
	private ListView lst;

	public static final int MONTH = 0;
	public static final int YEAR = 1;
	public static final int WEEK = 2;
	/**
	 * Holds the delete confirmation dialog created in the adapter's onClick.
	 */
	private CustomDialogFragment customDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_downloaded);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.lst= (ListView)findViewById(R.id.journalList);
		lst.setItemsCanFocus(false);

		sortTxt = (TextView)findViewById(R.id.sortText);
		sortTxt.addTextChangedListener(new TextWatcher() {  

			public void afterTextChanged(Editable s) {  

			}  

			public void beforeTextChanged(CharSequence s, int start,  int count, int after) {  

			}  

			public void onTextChanged(CharSequence s, int start, int before, int count) {   

				// The full downloaded list is read again on every keystroke, so the filter always
				// runs over all journals rather than over the previous result.
				journalServices = new JournalServices(getApplicationContext());
				JournalModel[] journals = journalServices.getDownloadedArray();

				int textlength=sortTxt.getText().length(); 
				listview_arraylist = new ArrayList<JournalModel>(); 

				// Keep the journals whose title starts with the typed text
				for (int i = 0; i < journals.length; i++){ 
					// A prefix longer than the title cannot match, and this check keeps
					// subSequence from reading past the title's end. Example: typed "bIO" (3)
					// against "Biology" gives subSequence "Bio", which equalsIgnoreCase accepts.
					// Empty text has length 0, so every journal is kept.
					if (textlength <=journals[i].JnlTitle.length()) 
					{  
						if(sortTxt.getText().toString().equalsIgnoreCase((String)journals[i].JnlTitle.subSequence(0,textlength))) 
						{  
							listview_arraylist.add(journals[i]); 
							System.out.println(journals[i].JnlTitle);
						}  
					}  
				} 
				// The matches are copied into an array because JournalTask takes its input as
				// varargs.
				array_sort= new JournalModel[listview_arraylist.size()];

				for(int j=0;j<listview_arraylist.size();j++)
				{
					array_sort[j]=listview_arraylist.get(j);
				}

				JournalTask journalTask = new JournalTask();
				journalTask.execute(array_sort);

			}  
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloading on resume makes the list reflect downloads or deletions made while another tab
		// was in front.
		journalServices = new JournalServices(getApplicationContext());
		JournalModel[] journals = journalServices.getDownloadedArray();
		JournalTask journalTask = new JournalTask();
		journalTask.execute(journals);
	}

	public void onClickDeleteJournal() {
		db = new DB(getApplicationContext());
		// The database row is removed by idJournal first; the PDF path is then built from
		// fileName, and the boolean from delete is ignored, so a missing file goes unnoticed.
		db.deleteDownloaded(idJournal);
		File file = new File(DATA_APP_PATH + "files/"+ fileName+".pdf");
		file.delete();
		journalServices = new JournalServices(getApplicationContext());
		JournalModel[] journals = journalServices.getDownloadedArray();
		JournalTask journalTask = new JournalTask();
		journalTask.execute(journals);
	}

	private class JournalListAdapter extends BaseAdapter implements View.OnClickListener{

		private final JournalModel[] journals;

		public JournalListAdapter(JournalModel... journals){
			this.journals = journals;
		}

		@Override
		public int getCount(){
			return journals.length;
		}

		@Override
		public Object getItem(int index){
			return this.journals[index];
		}

		@Override
		public long getItemId(int index){
			// The id is JnlID parsed as an int, so a non-numeric JnlID throws
			// NumberFormatException here.
			return Integer.parseInt(this.journals[index].JnlID);
		}

		/**
		 * Reuses the given view when it is a ViewGroup, otherwise inflates the row template from
		 * the parent's context.
		 */
		private ViewGroup getViewGroup(View reuse, ViewGroup parent) {
			ViewGroup item = null;

			if (reuse instanceof ViewGroup) {
				item = (ViewGroup) reuse;
			} else {
				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				item = (ViewGroup) inflater.inflate(R.layout.template_downloaded_list,null);
			}
			return item;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent){
			ViewHolder viewHolder;
			View returningView = null;
			JournalModel journal = this.journals[index];

			try{
				// A fresh row inflates the template and caches its two views in a ViewHolder
				// stored as the row's tag; a recycled row gets its holder back from that tag.
				if(convertView == null){
					LayoutInflater vi = (LayoutInflater)parent.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					returningView = vi.inflate(R.layout.template_downloaded_list, null);
					viewHolder = new ViewHolder();
					viewHolder.journalTitle = (TextView)returningView.findViewById(R.id.journal_title);				
					viewHolder.btnDelete = (ImageButton)returningView.findViewById(R.id.btnDelete);
					viewHolder.btnDelete.setOnClickListener(this);
					returningView.setTag(viewHolder);
					// The tags tell onClick which view was pressed, "open" for the title and
					// "delete" for the button.
					viewHolder.btnDelete.setTag("delete");
					viewHolder.journalTitle.setTag("open");
				}else{
					returningView = convertView;
					viewHolder = (ViewHolder)returningView.getTag();
					viewHolder.btnDelete.setTag("delete");
					viewHolder.journalTitle.setTag("open");
				}
				viewHolder.journalTitle.setText(journal.JnlTitle.trim());
				viewHolder.btnDelete.setOnClickListener(this);
				// Both views take JnlID as their view id, which is how onClick finds the journal.
				// Example: JnlID "42" gives both views id 42, and a click on the title looks up
				// file name 42 with tag "open".
				viewHolder.btnDelete.setId(Integer.parseInt(journal.JnlID));
				viewHolder.journalTitle.setOnClickListener(this);
				viewHolder.journalTitle.setId(Integer.parseInt(journal.JnlID));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				viewHolder.btnDelete.setLayoutParams(lp);
			}catch(Exception e){
				e.printStackTrace();
			}
			return returningView;
		}

		private class ViewHolder{
			public TextView journalTitle;
			public ImageButton btnDelete;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(final View v){
			// Opening a local file and asking for a delete confirmation need no network, so both
			// work offline.
			db = new DB(getApplicationContext());
			// The file name comes from the database by the clicked view's id; the PDF is expected
			// at DATA_APP_PATH + "files/" + name + ".pdf".
			fileName = db.getFileNameDownloaded(v.getId());
			idJournal = "" + v.getId();
			File pdfFile = new File(DATA_APP_PATH + "files/"+ fileName+".pdf");
			if(v.getTag().toString().equals("open")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			} else if (v.getTag().toString().equals("delete")) {
				customDialog = new CustomDialogFragment();
				customDialog.dialogTitle = getString(R.string.delete);
				customDialog.message = getString(R.string.dialog_delete);
				customDialog.button = 2;
				customDialog.textButtonPos = getString(R.string.ok);
				customDialog.textButtonNeg = getString(R.string.cancel);

				// This only shows the confirmation; nothing is deleted here.
				customDialog.show(getFragmentManager(),
						getString(R.string.tag_delete_journal));
			}
		}
	}

	/**
	 * doInBackground returns its input unchanged, so the task's role is to show a progress dialog
	 * and then rebind the list on the UI thread.
	 */
	private class JournalTask extends AsyncTask<JournalModel, Void, JournalModel[]>{
		private ProgressDialog Asycdialog = new ProgressDialog(JournalDownloadedActivity.this);

		@Override
		protected void onPreExecute(){
			if(Asycdialog.isShowing()) 
				Asycdialog.dismiss();
			Asycdialog.setMessage(getString(R.string.dialog_processing_header));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		@Override
		protected JournalModel[] doInBackground(JournalModel... journal_data){
			return journal_data;

		}

		protected void onPostExecute(JournalModel[] data){
			if(Asycdialog.isShowing()) 
				Asycdialog.dismiss();
			// The adapter is replaced on every refresh.
			adapter = new JournalListAdapter(data);


			lst.setAdapter(adapter);

			// Clicks are handled by the title and delete views through the adapter; this row
			// listener does nothing.
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				}});
		}

	}

	/**
	 * Takes three strings: [0] the file name to save, [1] a folder under DATA_APP_PATH and [2] the
	 * journal id sent as the "id" parameter. It returns the file name on success and "" on any
	 * failure.
	 */
	private class DownloadFileAsynctask extends AsyncTask<String, String, String> {
		ProgressDialog Asycdialog = new ProgressDialog(JournalDownloadedActivity.this);

		@Override
		protected void onPreExecute() {
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}
		@Override
		protected String doInBackground(String... parameters) {
			String fileName;
			try {
				fileName = parameters[0];
				String folder = parameters[1];
				String idJnl = parameters[2];

				// DATA_APP_PATH already ends in "/", so these paths contain a double slash, such
				// as ".../wml//files/", which the file system reads as one.
				String absPathDir = DATA_APP_PATH+"/"+folder+"/";
				String absPathFile = DATA_APP_PATH+"/"+folder+"/"+fileName;

				File folderTarget = new File(absPathDir);
				File fileTarget = new File(absPathFile);				

				// mkdirs also creates any missing parent folders; its result is not checked, so a
				// failure surfaces when the output stream is opened.
				if(!folderTarget.exists()){
					folderTarget.mkdirs();
				}

				ApplicationSettings appSetting = ApplicationSettings.getInstance();
				String server_addr = appSetting.getServerAddress();
				// A non-numeric port throws NumberFormatException, which the outer catch turns
				// into "".
				int port_no = Integer.parseInt(appSetting.getPortNumber());
				ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, 
						server_addr, 
						port_no, 
						"File/GetFile");
				serverService.addStringParameter("id", idJnl);
				InputStream is = serverService.getInputStreamResponse();

				BufferedInputStream in = new BufferedInputStream(is);
				FileOutputStream fout = new FileOutputStream(fileTarget);
				byte buffer[] = new byte[1024];
				int count;
				try {
					// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
					while((count = in.read(buffer, 0, 1024)) != -1){
						fout.write(buffer, 0, count);
					}
				} catch (IOException e) {
					// A cut-off copy leaves no partial file on disk.
					fout.close();
					fileTarget.delete();
					throw e;
				} finally {
					// Both streams are closed on every path; closing fout again after the catch
					// has no further effect.
					in.close();
					fout.close();
				}
			} catch (Exception e) {
				// Any failure returns "", which onPostExecute shows as a connection error.
				fileName = "";
			}

			return fileName;
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			Asycdialog.dismiss();
			// A null or empty result means the download failed, so the file is not opened.
			if(result == null || result.equals("")){
				Toast.makeText(getApplicationContext(), "File not found.. Please check your connection!", Toast.LENGTH_LONG).show();
			}else{
				// result is the saved file's name, extension included, as in the other tabs.
				File pdfFile = new File(DATA_APP_PATH + "files/"+ result);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		}

	}

}
