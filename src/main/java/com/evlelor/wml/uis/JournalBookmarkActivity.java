/*
 * Lists the user's bookmarked journals, narrows them by title prefix as the user types, and gives
 * each row actions to open or download the PDF, remove the bookmark, request the journal from the
 * server, or download its abstract by tapping the title. onResume, the filter listener and
 * unbookmarking all load bookmarks through JournalServices and pass the array through JournalTask,
 * whose onPostExecute installs a fresh JournalListAdapter. Each row's child views carry the
 * journal ID as their view id and an action string as their tag, and the adapter's single onClick
 * dispatches on that tag and looks the file name up in DB by that id. Downloads run in
 * DownloadFileAsynctask, which saves under DATA_APP_PATH and then opens the PDF with an
 * ACTION_VIEW intent. Requests run in RequestJournalAsynctask, which reads the reqJournalModel
 * field that onClick fills just before starting it.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlelor.wml.R;
import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.models.JournalModel;
import com.evlelor.wml.models.RequestJournalModel;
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

public class JournalBookmarkActivity extends Activity {
    private String territory;
    private CustomDialogFragment customDialog;
    private int year;
    private int month;
    /**
     * Recreated before each bookmark load, in onResume, in the filter listener and after
     * unbookmarking.
     */
    JournalServices journalServices;
    private ListView lst;
    public TextView sortTxt;
    public static final int MONTH = 0;
    public static final int YEAR = 1;
    public static final int WEEK = 2;
    /**
     * Holds the matches of the latest filter pass and is rebuilt from scratch on every keystroke.
     */
    public ArrayList<JournalModel> listview_arraylist;
    /**
     * The same matches copied into an array, because JournalTask takes its input as varargs.
     */
    public JournalModel[] array_sort;
    public BaseAdapter adapter;

    /**
     * Computed once when the class loads, from the external storage root, and it ends with "/", so
     * appending "files/J12.pdf" gives <root>/wml/files/J12.pdf.
     */
    static final String DATA_APP_PATH = Environment.getExternalStorageDirectory().toString() + "/wml/";

    RequestJournalModel reqJournalModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_bookmark);

        // Keeps the soft keyboard hidden when the screen opens, so the list stays visible until
        // the user taps the filter field.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        lst = (ListView)findViewById(R.id.journalList);
        // Keeps focus on the list itself rather than on views inside the rows.
        lst.setItemsCanFocus(false);

        sortTxt = (TextView)findViewById(R.id.sortText);
        sortTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every keystroke re-reads all bookmarks instead of filtering the current list, so
                // deleting characters widens the result again.
                journalServices = new JournalServices(getApplicationContext());
                JournalModel[] journalData = journalServices.getBookmarkArray();
                int textlength = sortTxt.getText().length();
                listview_arraylist = new ArrayList<JournalModel>();
                for(int i=0;i<journalData.length;i++)
                {
                    // Case-insensitive prefix match: typing "sci" keeps "Science Today" because
                    // its first 3 characters, "Sci", equal "sci" ignoring case. Titles shorter
                    // than the typed text are skipped so subSequence cannot run past their end.
                    // With empty text the length is 0 and every title matches.
                    if (textlength <= journalData[i].JnlTitle.length()) {
                        if(sortTxt.getText().toString().equalsIgnoreCase((String)
                                journalData[i].JnlTitle.subSequence(0,textlength)))
                        {
                            listview_arraylist.add(journalData[i]);
                        }
                    }
                }
                array_sort =new JournalModel[listview_arraylist.size()];
                for(int i=0;i<listview_arraylist.size();i++)
                    array_sort[i] = listview_arraylist.get(i);
                // An AsyncTask instance can execute only once, so each refresh creates a new one.
                JournalTask journalTask = new JournalTask();
                journalTask.execute(array_sort);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreate as well, so the first fill of the list happens here. It reloads so
        // bookmark changes made elsewhere show up, and it shows the full list whatever text
        // sortTxt holds.
        journalServices = new JournalServices(getApplicationContext());
        JournalModel[] journalModels = journalServices.getBookmarkArray();
        JournalTask journalTask = new JournalTask();
        journalTask.execute(journalModels);

    }

    /**
     * doInBackground hands its input back unchanged, so the task only wraps the adapter rebuild in
     * a progress dialog shown from onPreExecute to onPostExecute.
     */
    private class JournalTask extends AsyncTask<JournalModel, Void, JournalModel[]> {

        /**
         * Built when the task is constructed, which happens on the UI thread in each caller shown
         * here.
         */
        private ProgressDialog Asycdialog = new ProgressDialog(JournalBookmarkActivity.this);

        @Override
        protected void onPreExecute() {
            if (Asycdialog.isShowing())
                Asycdialog.dismiss();

            Asycdialog.setMessage(getString(R.string.dialog_processing_header));
            Asycdialog.setCancelable(false);
            Asycdialog.setIndeterminate(true);
            Asycdialog.show();
        }

        @Override
        protected JournalModel[] doInBackground(JournalModel... journal_data) {
            return journal_data;
        }

        @Override
        protected void onPostExecute(JournalModel[] data) {
            if (Asycdialog.isShowing())
                Asycdialog.dismiss();

            // The adapter is replaced on every refresh.
            adapter = new JournalListAdapter( data);
            lst.setAdapter(adapter);
            // Attached again on each refresh, and it reads the adapter field, which always holds
            // the newest adapter.
            lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        JournalModel item = (JournalModel) adapter.getItem(position);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Wraps a fixed array handed over by JournalTask, and the one adapter instance serves as click
     * listener for every button and title in its rows.
     */
    private class JournalListAdapter extends BaseAdapter implements View.OnClickListener{

        private final JournalModel[] journals;

        public JournalListAdapter( JournalModel... journal ){
            this.journals = journal;
        }

        @Override
        public int getCount() {
            return journals.length;
        }

        @Override
        public Object getItem(int index) {
            return journals[index];
        }

        @Override
        public long getItemId( int index) {
            // The item id is JnlID parsed as an int, so a non-numeric ID throws
            // NumberFormatException here.
            return Integer.parseInt(journals[index].JnlID);
        }

        private class ViewHolder {
            public TextView journalTitle;
            public ImageButton btnDownload;
            public ImageButton btnUnbookmark;
            public Button btnReqJournal;
        }

        private ViewGroup getViewGroup( View reuse, ViewGroup parent ){
            ViewGroup item = null;

            if( reuse instanceof ViewGroup ){
                item = (ViewGroup)reuse;
            }else{
                Context context = parent.getContext();
                 item = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.template_bookmark_list, null);
            }
            return item;
        }


        @Override
        public View  getView( int index, View convertView, ViewGroup parent) {
            View			returningView = null;
            LayoutInflater	inflater;
            ViewHolder		viewHolder = null;

            final JournalModel journal;
            journal = journals[index];

            try {
                if (convertView == null) {
                    inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    returningView = inflater.inflate(R.layout.template_bookmark_list, null);
                    viewHolder = new ViewHolder();
                     viewHolder.journalTitle = (TextView) returningView.findViewById(R.id.journal_title);
                    viewHolder.btnDownload =  (ImageButton) returningView.findViewById(R.id.btnDownload);
                    viewHolder.btnDownload.setOnClickListener(this);
                    viewHolder.btnUnbookmark =  (ImageButton) returningView.findViewById(R.id.btnUnbookmark);
                    viewHolder.btnUnbookmark.setOnClickListener(this);
                    viewHolder.btnReqJournal =  (Button) returningView.findViewById(R.id.btnSubmit);
                    viewHolder.btnReqJournal.setOnClickListener(this);

                    returningView.setTag(viewHolder);

                    // The row's own tag already holds the ViewHolder, so each action name goes on
                    // the child view that onClick receives.
                    viewHolder.btnDownload.setTag("download");
                    viewHolder.btnUnbookmark.setTag("unbookmark");
                    viewHolder.btnReqJournal.setTag("req_journal");
                    viewHolder.journalTitle.setTag("view");
                } else {
                    returningView = convertView;
                    viewHolder = (ViewHolder) returningView.getTag();

                    viewHolder.btnDownload.setTag("download");
                    viewHolder.btnUnbookmark.setTag("unbookmark");
                    viewHolder.btnReqJournal.setTag("req_journal");
                    viewHolder.journalTitle.setTag("view");
                }

                viewHolder.journalTitle.setText(journal.JnlTitle.trim());
                viewHolder.btnDownload.setOnClickListener(this);
                // Each child's view id is overwritten with the journal ID so onClick can recover
                // the journal from v.getId(). After this, findViewById with the layout ids no
                // longer reaches these children, which is why recycled rows rely on the
                // ViewHolder.
                viewHolder.btnDownload.setId(Integer.parseInt(journal.JnlID));
                viewHolder.btnUnbookmark.setOnClickListener(this);
                viewHolder.btnUnbookmark.setId(Integer.parseInt(journal.JnlID));
                viewHolder.btnReqJournal.setOnClickListener(this);
                viewHolder.btnReqJournal.setId(Integer.parseInt(journal.JnlID));
                viewHolder.journalTitle.setOnClickListener(this);
                viewHolder.journalTitle.setId(Integer.parseInt(journal.JnlID));
                // Gives the download button full width and height in the row, centred vertically,
                // on every bind.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity= Gravity.CENTER_VERTICAL;
                viewHolder.btnDownload.setLayoutParams(lp);
            }catch(Exception e){
                e.printStackTrace();
            }

            return returningView;
        }

        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {
            NetworkService ns = new NetworkService();

            if(ns.isNetworkAvailable()) {

                DB db = new DB(getApplicationContext());
                // The view id set in getView is the journal ID, which DB maps to the stored file
                // name.
                String fileName = db.getFileName(v.getId());
                db.getCategory(v.getId());

                // Dispatches on the tag set in getView: "download", "unbookmark", "req_journal",
                // and any other tag, which here is the title's "view".
                if (v.getTag().toString().equals("download")) {
                    // For fileName "J12" this checks <root>/wml/files/J12.pdf and opens it
                    // directly if it is present.
                    File pdfFile = new File(DATA_APP_PATH + "files/" + fileName + ".pdf");

                    if (pdfFile.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                        // NO_HISTORY keeps the PDF viewer out of the back stack, so returning
                        // lands back on this list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        startActivity(intent);
                    } else {
                        JournalModel journal = db.getJournalByID(v.getId());
                        // The journal is recorded as downloaded before the download starts; a
                        // failed download removes the record again.
                        db.addDownloaded(journal);

                        DownloadFileAsynctask download = new DownloadFileAsynctask();
                        // DownloadFileAsynctask reads these by position: file name with extension,
                        // target folder, and the journal ID as a string.
                        download.execute(fileName + ".pdf", "files", v.getId() + "");
                    }
                } else if (v.getTag().toString().equals("unbookmark")) {
                    Toast.makeText(getApplicationContext(), "Remove a bookmark", Toast.LENGTH_LONG).show();
                    DB bookmarkDb = new DB(getApplicationContext());
                    // The bookmark is deleted by journal ID, then the list is reloaded and rebuilt
                    // so the row disappears.
                    bookmarkDb.deleteBookmark(v.getId() + "");
                    journalServices = new JournalServices(getApplicationContext());
                    JournalModel[] journalModels = journalServices.getBookmarkArray();
                    JournalTask journalTask = new JournalTask();
                    journalTask.execute(journalModels);
                } else if (v.getTag().toString().equals("req_journal")) {
                    IAppSettings appSetting = ApplicationSettings.getInstance();
                    // The request model is kept in a field because RequestJournalAsynctask reads
                    // it from there instead of taking parameters.
                    reqJournalModel = new RequestJournalModel();
                    reqJournalModel.id_md = appSetting.getIdMD();
                    reqJournalModel.psr_nik = appSetting.getPSRNIK();
                    reqJournalModel.id_journal = v.getId() + "";

                    RequestJournalAsynctask reqJournalAsync = new RequestJournalAsynctask();
                    reqJournalAsync.execute();
                } else {
                    // Tapping the title downloads "Abstract-<name>.pdf". It checks for no existing
                    // copy and records no download, so the abstract is fetched again on each tap.
                    DownloadFileAsynctask download = new DownloadFileAsynctask();
                    download.execute("Abstract-" + fileName + ".pdf", "files", v.getId() + "");
                }
            }else{
                // A single-button dialog whose only button is labelled OK.
                CustomDialogFragment customDialog = new CustomDialogFragment();
                customDialog.button =1;

                customDialog.textButtonPos = getString(R.string.ok);
                customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
            }
        }
    }

    /**
     * Shared dialog field used only by RequestJournalAsynctask; DownloadFileAsynctask declares its
     * own dialog with the same name.
     */
    ProgressDialog Asycdialog;

    /**
     * Takes [file name, folder, journal ID], streams the file from the server to disk, and returns
     * the saved file name, or "" on any failure, which onPostExecute turns into either opening the
     * PDF or an error toast.
     */
    private class DownloadFileAsynctask extends AsyncTask<String, String, String> {
        ProgressDialog Asycdialog = new ProgressDialog(JournalBookmarkActivity.this);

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
            try {
                String fileName = params[0];   //name file
                String folder = params[1];  //folder name
                String idJnl = params[2];

                String absPathDir = DATA_APP_PATH + "/"+folder+"/";
                String absPathFile =  DATA_APP_PATH + "/"+folder+"/"+fileName;

                File folderTarget = new File(absPathDir);
                File fileTarget = new File(absPathFile);

                // Creates the folder tree on the first download.
                if (!folderTarget.exists())
                    folderTarget.mkdirs();

                //inisialisasi service utk mendapatkan data dari server
                ApplicationSettings appSetting = ApplicationSettings.getInstance();
                int port_no = Integer.parseInt(appSetting.getPortNumber());
                String server_addr = appSetting.getServerAddress();
                // Builds a GET request to "File/GetFile" on the configured server. A non-numeric
                // port setting throws NumberFormatException, which the outer catch turns into a
                // failed download.
                ServerServices serverService = new ServerServices(ServerServices.HTTPMethod.GET, server_addr, port_no, "File/GetFile");

                serverService.addStringParameter("id", idJnl);


                InputStream is = serverService.getInputStreamResponse();
                BufferedInputStream in = new BufferedInputStream(is);
                FileOutputStream fout = new FileOutputStream(fileTarget);
                // Copies in 1024-byte chunks until read returns -1 at end of stream, and writes
                // only count bytes each time because the last chunk is usually shorter.
                byte data[] = new byte[1024];
                int count;
                try {
                    while ((count = in.read(data, 0, 1024)) != -1) {
                        fout.write(data, 0, count);
                    }
                } catch (IOException e) {
                    // A cut-off copy leaves no partial file, so the next tap downloads again.
                    fout.close();
                    fileTarget.delete();
                    throw e;
                } finally {
                    // Both streams are closed on success and on failure, which on the error path
                    // closes fout a second time; FileOutputStream allows a repeated close.
                    in.close();
                    fout.close();
                }

                // The returned name still has its ".pdf" extension, so onPostExecute can rebuild
                // the same path from it.
                return fileName;

            } catch (Exception e) {
                e.printStackTrace();
                // A journal that could not be saved is not listed as downloaded (its abstract
                // never is).
                if (!params[0].startsWith("Abstract-"))
                    new DB(getBaseContext()).deleteDownloaded(params[2]);
                // The empty string is the failure signal that onPostExecute checks for.
                return "";
            }
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before either outcome.
            Asycdialog.dismiss();
            if(result == null || result.equals("")){
                Toast.makeText(getApplicationContext(), "File not found.. Please check your connection!", Toast.LENGTH_LONG).show();
            }else {
                // result already carries the ".pdf" extension
                File pdfFile = new File(DATA_APP_PATH + "files/" + result);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(intent);
            }
        }
    }

    /**
     * Takes no parameters and returns whether JournalServices saved the request held in
     * reqJournalModel.
     */
    private class RequestJournalAsynctask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Assigned to the activity-level field rather than one owned by this task, and a new
            // dialog is created on each run.
            Asycdialog = new ProgressDialog(JournalBookmarkActivity.this);
            Asycdialog.setTitle(getString(R.string.dialog_processing_header));
            Asycdialog.setMessage(getString(R.string.dialog_request_journal));
            Asycdialog.setCancelable(false);
            Asycdialog.setIndeterminate(true);
            Asycdialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JournalServices journalService = new JournalServices(getBaseContext());
            // Whether the server took the request decides the toast.
            return journalService.saveRequestJournal(reqJournalModel);
        }

        @Override
        protected void onPostExecute(Boolean v) {
            if (Asycdialog != null)
                Asycdialog.dismiss();
            Toast.makeText(getApplicationContext(), v ? "Request Journal Success!" : "Request Journal Failed!", Toast.LENGTH_LONG).show();

        }
    }
}
