/*
 * Shows a form screen that gathers reporter, patient and drug details and sends them as a PVModel
 * through PVServices on a background task. onCreate adds the complaint radio buttons, wires the
 * sex radio group, finds the input fields and fills both date fields with today's date. The date
 * buttons open picker dialogs that rewrite those fields. On submit, the network is checked first,
 * then the chosen complaint. The fields' text is then copied into pvModel, and SubmitPVAsynctask
 * sends it and shows a result dialog. The handlers and tasks share state through fields:
 * keluhanID, jenisKelamin, pvModel and the progress dialog.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.evlelor.wml.R;
import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.models.PVModel;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.PVServices;
import com.evlelor.wml.utils.CustomDialogFragment;
import com.evlelor.wml.utils.NetworkService;

import java.util.Calendar;

/**
 * onSubmitBtnClick, setDateAwal and setDateAkhir take a single View argument, the signature
 * Android needs for a click handler named in a layout's onClick attribute.
 */
public class PVActivity extends Activity {

	private RadioGroup radioSexGroup;
	/**
	 * Holds whichever sex button was checked last.
	 */
	private RadioButton radioSexButton;
	private DatePicker datePicker;
	private Calendar calendar;
	private TextView dateView;
	/**
	 * Today's date as read in onCreate, with a zero-based month. The picker listeners' parameters
	 * shadow these names, so picking a date never changes them and every picker opens on this
	 * date.
	 */
	private int year, month, day;
	EditText namaPelapor, jabatan, contactNo,inisialPasien, umur,diagnosis,penjelasan,namaObat,dosis,caraPemberian,
			 tanggalMulaiPemberianObat,tanggalAkhirPemberianObat;
	PVModel pvModel;
	/**
	 * Shared by both task classes; each onPreExecute replaces it with a new dialog.
	 */
	ProgressDialog Asycdialog;
	private CustomDialogFragment customDialog;
	/**
	 * Null until a sex button is checked; the chosen button's label text is what gets sent.
	 */
	String jenisKelamin;
	int keluhanID = -1; // no complaint chosen yet

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pv);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run after setContentView, since createRadioButton looks up linearRadio in the
		// inflated layout.
		createRadioButton();
		
		radioSexGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioSexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the checked id back from the group rather than using checkedId; both name
				// the same button here.
				int selectedId = radioSexGroup.getCheckedRadioButtonId();
				radioSexButton = (RadioButton) findViewById(selectedId);
				jenisKelamin = radioSexButton.getText().toString();
			}
		});
		
		namaPelapor = (EditText) findViewById(R.id.etNamaPelapor);
		jabatan = (EditText) findViewById(R.id.etJabatan);
		contactNo = (EditText) findViewById(R.id.etContactNo);
		inisialPasien = (EditText)findViewById(R.id.etInisialPasien);
		umur = (EditText) findViewById(R.id.etUmur);
	    diagnosis=(EditText) findViewById(R.id.etDiagnosis);
		penjelasan=(EditText) findViewById(R.id.etPenjelasan);
		namaObat=(EditText) findViewById(R.id.etNamaObat);
		dosis=(EditText) findViewById(R.id.etDosisPerHAri);
		caraPemberian=(EditText) findViewById(R.id.etCaraPemberian);
		tanggalMulaiPemberianObat= (EditText) findViewById(R.id.etTglMulaiPemberianObat);
		tanggalAkhirPemberianObat=(EditText) findViewById(R.id.etTglAkhirPemberianObat);
		
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so one is added for display. For example, day 5 with MONTH
		// 2 shows "5/3/" followed by the year.
		showDateAwal(year, month+1, day);
		showDateAkhir(year, month+1, day);
	}

	@SuppressLint("NewApi")
	public void onSubmitBtnClick(View v)
	{
		IAppSettings appSetting = ApplicationSettings.getInstance();
		
		NetworkService ns = new NetworkService();
		
		// When offline, only the no-internet dialog appears and nothing is built or sent.
		if (ns.isNetworkAvailable())
		{	
			// A report needs a complaint type; without one it is refused and nothing is sent.
			if(keluhanID < 0){
				customDialog = new CustomDialogFragment();
				customDialog.dialogTitle = getString(R.string.dialog_submit_fail_tittle);
				customDialog.message = getString(R.string.dialog_submit_fail);
				customDialog.button = 1;
				customDialog.textButtonPos = getString(R.string.ok);
				customDialog.show(getFragmentManager(), getString(R.string.tag_pv_uncomplete));
			}
			else if(umur.getText().toString().equals("")){
				// Both branches fill the model the same way except for age_patient, so a field
				// change has to be made in both.
				pvModel = new PVModel();
				pvModel.complainant_name = namaPelapor.getText().toString();
				pvModel.position =jabatan.getText().toString();
				pvModel.contact_no = contactNo.getText().toString();
				pvModel.complaint = keluhanID;
				pvModel.initial_patient = inisialPasien.getText().toString();
				pvModel.age_patient = 0;
				pvModel.sex_patient = jenisKelamin;
				pvModel.diagnosis=diagnosis.getText().toString();
				pvModel.explanation_case=penjelasan.getText().toString();
				pvModel.drug_name=namaObat.getText().toString();
				pvModel.daily_dose=dosis.getText().toString();
				pvModel.start_medication=tanggalMulaiPemberianObat.getText().toString();
				pvModel.end_medication=tanggalAkhirPemberianObat.getText().toString();
				pvModel.how_to_give=caraPemberian.getText().toString();
				pvModel.submitted_by = appSetting.getUsername();
				
				// An AsyncTask instance can run only once, so each submit creates a new one.
				SubmitPVAsynctask submitPVAsynctask = new SubmitPVAsynctask();
				submitPVAsynctask.execute();
			}
			else{
				pvModel = new PVModel();
				pvModel.complainant_name = namaPelapor.getText().toString();
				pvModel.position =jabatan.getText().toString();
				pvModel.contact_no = contactNo.getText().toString();
				pvModel.complaint = keluhanID;
				pvModel.initial_patient = inisialPasien.getText().toString();
				pvModel.age_patient = Integer.parseInt(umur.getText().toString());
				pvModel.sex_patient = jenisKelamin;
				pvModel.diagnosis=diagnosis.getText().toString();
				pvModel.explanation_case=penjelasan.getText().toString();
				pvModel.drug_name=namaObat.getText().toString();
				pvModel.daily_dose=dosis.getText().toString();
				pvModel.start_medication=tanggalMulaiPemberianObat.getText().toString();
				pvModel.end_medication=tanggalAkhirPemberianObat.getText().toString();
				pvModel.how_to_give=caraPemberian.getText().toString();
				// The submitter is the username kept in the ApplicationSettings singleton.
				pvModel.submitted_by = appSetting.getUsername();
				
				SubmitPVAsynctask submitPVAsynctask = new SubmitPVAsynctask();
				submitPVAsynctask.execute();
			}
		}
		else 
		{
			// This local variable hides the customDialog field. Only the button and the
			// no-internet tag are set here.
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_no_internet));
		}
	}
	

	public void setDateAwal(View view) {
		// 999 is the id that onCreateDialog maps to the start-date picker. Activity keeps managed
		// dialogs per id, so later calls reuse the dialog built the first time.
		showDialog(999);
	}
	
	public void setDateAkhir(View view) {
		showDialog(911);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// DatePickerDialog takes a zero-based month, so the stored month is passed without the +1
		// used for display.
		if (id == 999) {
			return new DatePickerDialog(this, myDateAwalListener, year, month, day);
		}
		else if (id == 911) {
            return new DatePickerDialog(this,
                    myDateAkhirListener, year, month, day);
        }
		// Any id other than 999 or 911 yields no dialog.
		return null;
	}
	
	private OnDateSetListener myDateAwalListener =new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, 
			int year, int monthOfYear, int dayOfMonth) {
			
			// monthOfYear is zero-based like Calendar's, so one is added before formatting.
			showDateAwal(year, monthOfYear+1, dayOfMonth);
		}
	};
	
	private OnDateSetListener myDateAkhirListener =new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, 
			int year, int monthOfYear, int dayOfMonth) {
			showDateAkhir(year, monthOfYear+1, dayOfMonth);

		}
	};
	
	private void showDateAwal(int year, int month, int day) {
		// Formats as day/month/year without zero padding. For example, day 7 and month 4 give
		// "7/4/" followed by the year. This text is sent as start_medication unchanged.
		tanggalMulaiPemberianObat.setText(new StringBuilder().append(day).append("/")
				.append(month).append("/").append(year));
	}
	
	private void showDateAkhir(int year, int month, int day) {
		tanggalAkhirPemberianObat.setText(new StringBuilder().append(day).append("/")
				.append(month).append("/").append(year));
	}
		
	public void createRadioButton(){
		DB db = new DB(getBaseContext());
		// The position of each label becomes its button id, and so the keluhanID that is sent.
		// Reordering this array changes which complaint codes are submitted.
		String complaintData[] = new String[]{"Efek Samping Obat","Kemasan Tidak Lengkap", "Obat Rusak"};
		LinearLayout ll = (LinearLayout)findViewById(R.id.linearRadio);
		// The loop fills only the first complaintData.length slots.
		RadioButton[] rb = new RadioButton[complaintData.length+1];
		RadioGroup rg = new RadioGroup(this); //create the RadioGroup
		rg.setOrientation(RadioGroup.VERTICAL);
		for(int i=0; i<complaintData.length; i++){
		    rb[i]  = new RadioButton(this);
		    rb[i].setText(complaintData[i]);
		    // Ids 0, 1 and 2 follow the label order. They are the checkedId values the group
		    // listener stores.
		    rb[i].setId(i);
		    rg.addView(rb[i]);
		    // The button is added to the group first, so getLayoutParams is non-null.
		    // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the cast holds.
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb[i].getLayoutParams();
		    params.setMargins(0, 0, 8, 0);
		    rb[i].setLayoutParams(params);
		    rb[i].setTextSize(15);
		    rb[i].setTextColor(Color.parseColor("#9FA1A1"));
		}

		// This code-built group is separate from the layout's radioGroup used for sex, so checking
		// one does not clear the other.
		ll.addView(rg);//you add the whole RadioGroup to the layout

		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		        // keluhanID stays -1 until a choice is made, and onSubmitBtnClick refuses such
		        // a report.
		        keluhanID = checkedId;
		    }
		});

	}
	
	private class GetComplaintAsyncTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute() 
		{ 
			// Built and shown on the UI thread before the background work starts. It cannot be
			// cancelled, so it blocks the screen until onPostExecute dismisses it.
			Asycdialog = new ProgressDialog(PVActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_download_data));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}
		
	    @Override
	    protected Boolean doInBackground(String... params)
	    {
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	    	if (Asycdialog != null) 
	    	{
	    		Asycdialog.dismiss();
	    	}
	    	createRadioButton();
	    } 
	}
	
	private class SubmitPVAsynctask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute() 
		{ 
			// Same setup as the other task, except for the sending message.
			Asycdialog = new ProgressDialog(PVActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_send_pv));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the UI thread with the application's base context.
			PVServices pvServices = new PVServices(getBaseContext());
			// Reads the pvModel field at run time; a second submit before this runs replaces the
			// model being sent. Returns whether the server took the report.
			return pvServices.savePV(pvModel);
		}
		
		@SuppressLint("NewApi")
	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
			if (Asycdialog != null) 
			{
				Asycdialog.dismiss();
			}
			
			// A new fragment replaces the customDialog field on each result.
			customDialog = new CustomDialogFragment();
			// On false, the failure dialog is shown and the method returns early; on true, it
			// falls through to the thank-you dialog below.
			if (!result) {
				customDialog.dialogTitle = getString(R.string.dialog_submit_fail_tittle);
				customDialog.message = getString(R.string.dialog_send_fail);
				customDialog.button = 1;
				customDialog.textButtonPos = getString(R.string.ok);
				customDialog.show(getFragmentManager(), getString(R.string.tag_send_fail));
				return;
			}
			customDialog.dialogTitle = getString(R.string.dialog_thankyou);
			customDialog.message = getString(R.string.dialog_ty_pv);
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_ty_pv));
			
	    } 
	}

}
