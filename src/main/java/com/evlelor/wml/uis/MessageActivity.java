/*
 * Lets the user send a message, with a reply email address, to the server. onCreate fills in the
 * email saved in ApplicationSettings. onSendBtnClick first checks for a network connection, then
 * checks that both fields are filled. Only when both checks pass does it store the values in the
 * shared messageModel field and start SendMessageAsynctask. The task shows a progress dialog,
 * sends messageModel off the UI thread through MessageService, and reports the outcome in a
 * dialog.
 */
package com.evlelor.wml.uis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evlelor.wml.R;
import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.models.MessageModel;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.services.MessageService;
import com.evlelor.wml.utils.CustomDialogFragment;
import com.evlelor.wml.utils.NetworkService;

public class MessageActivity extends Activity {

	MessageModel messageModel;
	ProgressDialog Asycdialog;
	private CustomDialogFragment customDialog;

	EditText etEmail, etMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		IAppSettings appSetting = ApplicationSettings.getInstance();

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		etEmail = (EditText) findViewById(R.id.etEmail);
		etEmail.setText(appSetting.getEmail());
		etMessage = (EditText) findViewById(R.id.etMessage);

	}

	@SuppressLint("NewApi")
	public void onSendBtnClick(View v) {
		String email = etEmail.getText().toString();
		String message = etMessage.getText().toString();

		NetworkService ns = new NetworkService();
		if (ns.isNetworkAvailable() == true) {
			// Only exactly empty strings fail this check; whitespace-only text such as "  " passes
			// and is sent.
			if (!email.equals("") && !message.equals("")) {
				// messageModel is set before the task starts because doInBackground reads this
				// field instead of taking parameters.
				messageModel = new MessageModel();
				messageModel.sender = email;
				messageModel.message = message;

				SendMessageAsynctask sendMessageAsync = new SendMessageAsynctask();
				sendMessageAsync.execute();
			} else {
				customDialog = new CustomDialogFragment();
				customDialog.dialogTitle = getString(R.string.dialog_submit_fail_tittle);
				customDialog.message = getString(R.string.dialog_submit_fail);
				customDialog.button = 1;
				customDialog.textButtonPos = getString(R.string.ok);
				customDialog.show(getFragmentManager(),
						getString(R.string.tag_pv_uncomplete));
			}

		} else {
			// The no-network dialog sets no title or message, only the OK button and its own tag.
			CustomDialogFragment customDialog = new CustomDialogFragment();
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(),
					getString(R.string.tag_no_internet));
		}

	}

	/**
	 * Sends messageModel in the background, then shows the thank-you dialog, or the send-fail
	 * dialog when the server did not take it.
	 */
	private class SendMessageAsynctask extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {

			// Stored in the activity field so that onPostExecute can dismiss it.
			Asycdialog = new ProgressDialog(MessageActivity.this);
			Asycdialog.setTitle(getString(R.string.dialog_processing_header));
			Asycdialog.setMessage(getString(R.string.dialog_send_message));
			Asycdialog.setCancelable(false);
			Asycdialog.setIndeterminate(true);
			Asycdialog.show();
		}

		/**
		 * Returns whether the server took the message.
		 */
		protected Boolean doInBackground(String... params) {

			MessageService messageService = new MessageService(getBaseContext());
			return messageService.SendMessage(messageModel);
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(Boolean v) {
			if (Asycdialog != null) {
				Asycdialog.dismiss();
			}

			customDialog = new CustomDialogFragment();
			// The Boolean is unboxed here. False shows the send-fail dialog and returns before the
			// thank-you text is set.
			if (!v) {
				customDialog.dialogTitle = getString(R.string.dialog_submit_fail_tittle);
				customDialog.message = getString(R.string.dialog_send_fail);
				customDialog.button = 1;
				customDialog.textButtonPos = getString(R.string.ok);
				customDialog.show(getFragmentManager(), getString(R.string.tag_send_fail));
				return;
			}
			customDialog.dialogTitle = getString(R.string.dialog_thankyou);
			customDialog.message = getString(R.string.dialog_ty_message);
			customDialog.button = 1;
			customDialog.textButtonPos = getString(R.string.ok);
			customDialog.show(getFragmentManager(),
					getString(R.string.tag_ty_message));
		}
	}

}
