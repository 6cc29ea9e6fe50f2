package com.evlelor.wml.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evlelor.wml.R;
import com.evlelor.wml.uis.HomeActivity;
import com.evlelor.wml.uis.JournalDownloadedActivity;

/**
 * Message dialog with one (OK) or two (OK and Cancel) buttons. The tag it is shown under tells
 * what OK does: the logout and delete-journal confirmations call back into their activity, any
 * other dialog just closes.
 */
public class CustomDialogFragment extends DialogFragment {
	public String dialogTitle;
	public String message;
	public int button = 1;
	public String textButtonPos;
	public String textButtonNeg;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String tag = getTag();
		String text = message;
		// A missing message falls back to the no-internet text only under that tag; any other
		// dialog keeps a null message.
		if (text == null && getString(R.string.tag_no_internet).equals(tag)) {
			text = getString(R.string.dialog_no_internet);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(dialogTitle).setMessage(text);
		builder.setPositiveButton(textButtonPos, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tag is read at click time, and each cast requires the dialog to be shown
				// from that activity.
				if (getString(R.string.tag_ty_logout).equals(getTag())) {
					((HomeActivity) getActivity()).logout();
				} else if (getString(R.string.tag_delete_journal).equals(getTag())) {
					((JournalDownloadedActivity) getActivity()).onClickDeleteJournal();
				}
			}
		});
		// Any value but 2 shows OK alone; Cancel has no listener and only closes.
		if (button == 2) {
			builder.setNegativeButton(textButtonNeg, null);
		}
		return builder.create();
	}
}
