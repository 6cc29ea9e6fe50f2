/*
 * Login screen: it reads a trimmed user name and password, rejects empty ones with a dialog, and
 * otherwise checks them through LoginServices in a background task while a progress dialog blocks
 * the screen. On success it records the login state in ApplicationSettings, opens HomeActivity and
 * finishes itself; on failure it records a logout and shows the same failure dialog used for empty
 * input.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evlelor.wml.R;
import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.LoginServices;
import com.evlelor.wml.utils.CustomDialogFragment;

/**
 * Application login page.
 */
public class LoginActivity extends Activity {
	EditText username;
	EditText password;
	LoginServices loginServices;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		loginServices = new LoginServices();

		username = (EditText)findViewById(R.id.loginNameET);
		password = (EditText)findViewById(R.id.passwordET);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onLogOnBtnClick(View v){
		// Both values are trimmed, so input made only of spaces counts as empty.
		String userName = username.getText().toString().trim();
		String pass = password.getText().toString().trim();
		if(userName.length() > 0 && pass.length() > 0){
			LoginAsyncTask task = new LoginAsyncTask();
			// The task reads the credentials by position, user name first, then password.
			task.execute(new String[]{userName, pass});
		}else{
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.message = getString(R.string.dialog_login_fail);
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(), getString(R.string.tag_login_fail));
		}
	}

	@SuppressLint("NewApi")
	public void onRegisterBtnClick(View v){
		CustomDialogFragment customDialog = new CustomDialogFragment();
		customDialog.message = getString(R.string.dialog_register);
		customDialog.button = 1;
		customDialog.textButtonPos = getString(R.string.ok);
		customDialog.show(getFragmentManager(), getString(R.string.tag_register));
	}

	private class LoginAsyncTask extends AsyncTask<String, Void, Integer>{
		/**
		 * The dialog cannot be cancelled, so the user cannot act again until the result arrives.
		 */
		ProgressDialog Asycdialog = new ProgressDialog(LoginActivity.this);

		@Override
		protected void onPreExecute(){
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_login_processingmessage));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... credentials) {
			// Returns an integer code. onPostExecute treats only LOGIN_SUCCESS_SERVER and
			// LOGIN_SUCCESS_LOCAL as success.
			return loginServices.isValid(credentials[0], credentials[1]);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(Integer result){
			Asycdialog.dismiss();
			IAppSettings appSetting = ApplicationSettings.getInstance();
			// Any other code, including LOGIN_FAIL, means failure. The success code is also stored
			// through setLoginBy.
			if(result == LoginServices.LOGIN_SUCCESS_LOCAL || result == LoginServices.LOGIN_SUCCESS_SERVER){
				// The status, the no-login-needed flag and the way the user logged in are all
				// stored before HomeActivity starts.
				appSetting.setLoginStatus(IAppSettings.LOGIN);
				appSetting.setGoToLogin(IAppSettings.NEED_LOGIN_NO);
				appSetting.setLoginBy(result);
				Intent intent = new Intent(getBaseContext(), HomeActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so Back from
				// HomeActivity does not return here.
				finish();
			}else{
				appSetting.setLoginStatus(IAppSettings.LOGOUT);
				CustomDialogFragment customDialog = new CustomDialogFragment();
				customDialog.message = getString(R.string.dialog_login_fail);
				customDialog.button = 1;
				customDialog.textButtonPos = getString(R.string.ok);
				customDialog.show(getFragmentManager(), getString(R.string.tag_login_fail));
			}
		}
	}
}
