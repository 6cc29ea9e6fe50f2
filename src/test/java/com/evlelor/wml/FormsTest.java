/*
 * Drives the PV report, message and no-network paths through the screens under Robolectric. Each
 * test logs a user in through the base class, opens HomeActivity, clicks a menu button and follows
 * the started intent into the next activity. It then fills fields and checks what the test server
 * received and which tagged dialog appeared. serverAnswers(false) and offline() switch the failure
 * cases on partway through a test, so later steps rely on the state left by earlier ones.
 */
package com.evlelor.wml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evlelor.wml.uis.HomeActivity;
import com.evlelor.wml.uis.MessageActivity;
import com.evlelor.wml.uis.PVActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The PV report, the message, and the screens without a network. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends WmlTestBase {

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the date dialog behind a button, sets it and confirms; the picker's month is
	 * zero-based, so the text field shows a month one higher than the value passed.
	 */
	private static void pickDate(PVActivity pv, int button, int year, int month, int day) {
		click(pv.findViewById(button));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
	}

	@Test
	public void pvReportSendsEveryFieldAndAnEmptyAgeAsZero() throws Exception {
		loggedInAs("MD002", "Budi Santoso", "budi", "budi@wml.example", "PSR200");
		HomeActivity home = open(HomeActivity.class, new Intent());
		click(home.findViewById(R.id.btnPv));
		PVActivity pv = follow(home);
		fill(pv, R.id.etNamaPelapor, "Dr. Sari");
		fill(pv, R.id.etJabatan, "Physician");
		fill(pv, R.id.etContactNo, "0811-222");
		fill(pv, R.id.etInisialPasien, "AB");
		fill(pv, R.id.etUmur, "42");
		fill(pv, R.id.etDiagnosis, "Otitis");
		fill(pv, R.id.etPenjelasan, "Rash after dose two");
		fill(pv, R.id.etNamaObat, "Amoxicillin 500");
		fill(pv, R.id.etDosisPerHAri, "3 x 1");
		fill(pv, R.id.etCaraPemberian, "Oral");
		// A report without a complaint type is refused.
		click(pv.findViewById(R.id.btnSubmit));
		// The refusal comes before any request, so the server holds no entry for the PV path yet.
		assertNotNull(dialog(pv, pv.getString(R.string.tag_pv_uncomplete)));
		assertNull(server.received.get("pv/submitPV"));
		// The complaint radios sit in the first child of linearRadio; clicking the third button
		// (index 2) is what makes the report send complaint "2".
		RadioGroup complaints = (RadioGroup) ((LinearLayout) pv.findViewById(R.id.linearRadio)).getChildAt(0);
		click(complaints.getChildAt(2));
		click(pv.findViewById(R.id.radioFemale));
		pickDate(pv, R.id.btnDateAwal, 2026, 10, 3);
		pickDate(pv, R.id.btnDateAkhir, 2026, 10, 9);
		// The picked day comes first and the year last, and this text is sent unchanged as
		// start_medication and end_medication.
		assertEquals("3/11/2026", text(pv, R.id.etTglMulaiPemberianObat));
		assertEquals("9/11/2026", text(pv, R.id.etTglAkhirPemberianObat));
		click(pv.findViewById(R.id.btnSubmit));

		Map<String, String> sent = last("pv/submitPV");
		assertEquals("Dr. Sari", sent.get("complainant_name"));
		assertEquals("Physician", sent.get("position"));
		assertEquals("0811-222", sent.get("contact_no"));
		assertEquals("2", sent.get("complaint"));
		assertEquals("AB", sent.get("initial_patient"));
		assertEquals("42", sent.get("age_patient"));
		assertEquals("Female", sent.get("sex_patient"));
		assertEquals("Otitis", sent.get("diagnosis"));
		assertEquals("Rash after dose two", sent.get("explanation_case"));
		assertEquals("Amoxicillin 500", sent.get("drug_name"));
		assertEquals("3 x 1", sent.get("daily_dose"));
		assertEquals("Oral", sent.get("how_to_give"));
		assertEquals("3/11/2026", sent.get("start_medication"));
		assertEquals("9/11/2026", sent.get("end_medication"));
		// submitted_by carries the login name given to loggedInAs, not the display name or the
		// email.
		assertEquals("budi", sent.get("submitted_by"));
		AlertDialog thanks = dialog(pv, pv.getString(R.string.tag_ty_pv));
		assertEquals(pv.getString(R.string.dialog_ty_pv), message(thanks));

		// A blank age is sent as "0" rather than refused, while every other field keeps its
		// earlier text.
		fill(pv, R.id.etUmur, "");
		click(pv.findViewById(R.id.btnSubmit));
		assertEquals("0", last("pv/submitPV").get("age_patient"));

		// With the server not answering, the same form yields the send-fail dialog instead of the
		// thanks dialog.
		serverAnswers(false);
		click(pv.findViewById(R.id.btnSubmit));
		assertNotNull(dialog(pv, pv.getString(R.string.tag_send_fail)));
	}

	@Test
	public void messageIsSentFromTheStoredEmailAndEmptyFieldsAreRefused() throws Exception {
		loggedInAs("MD001", "Dina Pratama", "dina", "dina@wml.example", "PSR100");
		HomeActivity home = open(HomeActivity.class, new Intent());
		click(home.findViewById(R.id.btnMessage));
		MessageActivity message = follow(home);
		// The email field is filled in from the stored login when the screen opens.
		assertEquals("dina@wml.example", text(message, R.id.etEmail));

		click(message.findViewById(R.id.btnSend));
		assertNotNull(dialog(message, message.getString(R.string.tag_pv_uncomplete)));
		// An empty message is refused with the same incomplete tag as the PV form, and nothing is
		// sent.
		assertTrue(server.requests.isEmpty());

		fill(message, R.id.etMessage, "Please send more samples.");
		click(message.findViewById(R.id.btnSend));
		Map<String, String> sent = last("message/sendMessage");
		assertEquals("dina@wml.example", sent.get("sender"));
		assertEquals("Please send more samples.", sent.get("message"));
		assertEquals(message.getString(R.string.dialog_ty_message),
				message(dialog(message, message.getString(R.string.tag_ty_message))));

		// A message the server does not take is not thanked for.
		serverAnswers(false);
		click(message.findViewById(R.id.btnSend));
		assertEquals(message.getString(R.string.dialog_send_fail),
				message(dialog(message, message.getString(R.string.tag_send_fail))));
	}

	@Test
	public void withoutNetworkEveryCheckedActionShowsTheNoInternetDialog() throws Exception {
		loggedInAs("MD001", "Dina Pratama", "dina", "dina@wml.example", "PSR100");
		HomeActivity home = open(HomeActivity.class, new Intent());
		click(home.findViewById(R.id.btnPv));
		PVActivity pv = follow(home);
		click(home.findViewById(R.id.btnMessage));
		MessageActivity message = follow(home);
		fill(message, R.id.etMessage, "Hello");
		// offline() comes after both forms are open, so their activities exist and only the later
		// clicks meet the missing network.
		offline();

		String tag = home.getString(R.string.tag_no_internet);
		// Each of these home buttons shows the no-internet dialog; CustomDialogFragment does
		// nothing on OK for that tag, so the dialog only closes and next(home) stays null.
		for (int id : new int[] {R.id.btnJournal, R.id.btnPv, R.id.btnProducts, R.id.btnMSC, R.id.btnNews}) {
			click(home.findViewById(id));
			AlertDialog noInternet = dialog(home, tag);
			assertEquals(home.getString(R.string.dialog_no_internet), message(noInternet));
			click(noInternet.getButton(AlertDialog.BUTTON_POSITIVE));
			assertNull(next(home));
		}
		click(pv.findViewById(R.id.btnSubmit));
		assertNotNull(dialog(pv, tag));
		click(message.findViewById(R.id.btnSend));
		assertNotNull(dialog(message, tag));
		// No checked action reaches the server while offline, including the two submits.
		assertTrue(server.requests.isEmpty());
	}
}
