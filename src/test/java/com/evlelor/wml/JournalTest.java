/*
 * Exercises the journal screens through JournalPackageActivity's three tabs. Each test starts
 * logged in with the tab host open, then starts a tab's activity from the intent recorded in its
 * spec. It taps through categories, subcategories and journal rows, and clicks the row buttons
 * found by their view tags. Results are checked in the list rows, the server's requests, the files
 * folder, the downloaded table in DB and the toasts. Downloads and bookmarks made in the search
 * tab are then checked in the other tabs.
 */
package com.evlelor.wml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evlelor.wml.dbs.DB;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.uis.HomeActivity;
import com.evlelor.wml.uis.JournalActivity;
import com.evlelor.wml.uis.JournalBookmarkActivity;
import com.evlelor.wml.uis.JournalDownloadedActivity;
import com.evlelor.wml.uis.JournalPackageActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The journal library and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest extends WmlTestBase {
	/**
	 * The category rows the test server returns, in list order.
	 */
	private static final List<String> CATEGORIES = Arrays.asList("Cardiology", "Oncology");
	private JournalPackageActivity tabs;
	/**
	 * Folder where downloaded journals and abstracts are written, under the app's external folder.
	 */
	private File files;

	@Before
	public void openJournals() throws Exception {
		loggedInAs("MD001", "Dina Pratama", "dina", "dina@wml.example", "PSR100");
		HomeActivity home = open(HomeActivity.class, new Intent());
		// Opening the journals requests the categories and subcategories at once, as the first
		// test asserts.
		click(home.findViewById(R.id.btnJournal));
		tabs = follow(home);
		files = new File(ApplicationSettings.FOLDERPATH_APP_EXT, "files");
	}

	/** Opens a tab's activity: Robolectric's TabHost records the spec but starts nothing. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T tab(String tag) throws Exception {
		// The tab spec's content is an intent; the class named by its component is loaded by
		// reflection and opened with that same intent.
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.journalList);
	}

	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.sortText)).setText(text);
		// idle runs the pending main-looper work, so the filtered list is in place before its rows
		// are read.
		idle();
	}

	private static void search(JournalActivity journals, String text) {
		type(journals, text);
		click(journals.findViewById(R.id.btnSearch));
	}

	private static void clickInRow(ListView list, int position, String tag) {
		click(row(list, position).findViewWithTag(tag));
	}

	/** The search tab showing the Hypertension journals. */
	private JournalActivity hypertension() throws Exception {
		// Row 0 of the categories is Cardiology, and row 1 of its subcategories is Hypertension.
		JournalActivity journals = tab("SEARCH");
		tapRow(list(journals), 0);
		tapRow(list(journals), 1);
		return journals;
	}

	private void assertViews(Activity from, File pdf) {
		Intent view = next(from);
		// A file opens through an ACTION_VIEW intent whose data path is the saved file; absolute
		// paths are compared so that relative and absolute forms match.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pdf.getAbsolutePath(), new File(view.getData().getPath()).getAbsolutePath());
	}

	@Test
	public void browseCategoriesSubcategoriesAndJournalsAndStepBack() throws Exception {
		assertEquals(Arrays.asList("journal/getCategory", "journal/getSubCategory"), server.requests);
		for (String tag : new String[] {"SEARCH", "BOOKMARK", "DOWNLOADED"})
			assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag(tag));
		JournalActivity journals = tab("SEARCH");
		ListView list = list(journals);
		assertEquals(CATEGORIES, rows(list));

		// Tapping a category lists its subcategories; tapping a subcategory fetches journals with
		// the subcategory name sent as the category.
		tapRow(list, 0);
		assertEquals(Arrays.asList("Heart Failure", "Hypertension"), rows(list));
		tapRow(list, 1);
		assertEquals("Hypertension", last("journal/getJournal").get("category"));
		assertEquals(Arrays.asList("Hypertension Review", "Hypertension in Elderly Patients"), rows(list));
		// Cardiology has two subcategories, so back steps to them, then to the categories.
		click(journals.findViewById(R.id.btnBack));
		assertEquals(Arrays.asList("Heart Failure", "Hypertension"), rows(list));
		click(journals.findViewById(R.id.btnBack));
		assertEquals(CATEGORIES, rows(list));

		// Oncology has one subcategory: its journals come at once, and back skips the subcategory.
		tapRow(list, 1);
		assertEquals("Oncology", last("journal/getJournal").get("category"));
		assertEquals(Collections.singletonList("Breast Cancer Advances"), rows(list));
		click(journals.findViewById(R.id.btnBack));
		assertEquals(CATEGORIES, rows(list));
		click(journals.findViewById(R.id.btnBack));
		// Back on the category page finishes the activity.
		assertTrue(journals.isFinishing());
	}

	@Test
	public void searchNeedsThreeLettersAndKeepsToTheCurrentCategory() throws Exception {
		JournalActivity journals = tab("SEARCH");
		ListView list = list(journals);
		// Two letters fall under the three-letter minimum, so a dialog shows and no title search
		// is sent.
		search(journals, "he");
		assertNotNull(dialog(journals, journals.getString(R.string.tag_spesific_search_jnl)));
		assertFalse(server.requests.contains("journal/getJournalByTitle"));

		tapRow(list, 0);
		search(journals, "review");
		// Inside a category the search is limited to that category and matches regardless of
		// letter case.
		assertEquals("Cardiology", last("journal/getJournalByTitle").get("category"));
		assertEquals(Collections.singletonList("Hypertension Review"), rows(list));

		// A search from the category page spans every category, whatever was opened before.
		click(journals.findViewById(R.id.btnBack));
		click(journals.findViewById(R.id.btnBack));
		// Opening Oncology and backing out again shows that the category page sends an empty
		// category, not the last one opened.
		tapRow(list, 1);
		click(journals.findViewById(R.id.btnBack));
		search(journals, "CANCER");
		assertEquals("", last("journal/getJournalByTitle").get("category"));
		assertEquals(Collections.singletonList("Breast Cancer Advances"), rows(list));
	}

	@Test
	public void downloadSavesOpensAndRecordsTheJournal() throws Exception {
		JournalActivity journals = hypertension();
		File pdf = new File(files, "Hypertension Review.pdf");
		// A download the server does not answer leaves no file and no record behind.
		serverAnswers(false);
		clickInRow(list(journals), 0, "download");
		// The failure shows a toast and leaves neither a partial file nor a DB row.
		assertEquals("File not found.. Please check your connection!", ShadowToast.getTextOfLatestToast());
		assertFalse(pdf.exists());
		assertEquals(0, new DB(journals).getDownloaded().length);
		serverAnswers(true);

		clickInRow(list(journals), 0, "download");
		// The download asks for the journal by its id, and the saved bytes equal the served file
		// exactly.
		assertEquals("102", last("File/GetFile").get("id"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/cardiology.pdf")), Files.readAllBytes(pdf.toPath()));
		assertViews(journals, pdf);
		assertEquals("Hypertension Review", new DB(journals).getDownloaded()[0].JnlTitle);

		// Once saved, the file opens without another request; the title fetches the abstract.
		server.requests.clear();
		clickInRow(list(journals), 0, "download");
		// The saved file is found under the name built from the title plus .pdf, so no request is
		// made.
		assertTrue(server.requests.isEmpty());
		assertViews(journals, pdf);
		clickInRow(list(journals), 1, "view");
		// The abstract is saved as Abstract- plus the title, beside the full texts.
		File abstractPdf = new File(files, "Abstract-Hypertension in Elderly Patients.pdf");
		assertTrue(abstractPdf.isFile());
		assertViews(journals, abstractPdf);
		// The saved files land under the external folder, not in a relative mnt folder.
		assertFalse(new File("mnt").exists());
	}

	@Test
	public void bookmarksAreListedFilteredAndRemoved() throws Exception {
		JournalActivity journals = hypertension();
		clickInRow(list(journals), 0, "bookmark");
		clickInRow(list(journals), 1, "bookmark");
		JournalBookmarkActivity bookmarks = tab("BOOKMARK");
		ListView list = list(bookmarks);
		// Bookmarks appear in the order they were made.
		assertEquals(Arrays.asList("Hypertension Review", "Hypertension in Elderly Patients"), rows(list));
		// The filter matches the typed text regardless of letter case, narrowing the list to one
		// row.
		type(bookmarks, "hypertension r");
		assertEquals(Collections.singletonList("Hypertension Review"), rows(list));
		// The filter is cleared first, so row 0 is the first bookmark.
		type(bookmarks, "");
		clickInRow(list, 0, "unbookmark");
		assertEquals(Collections.singletonList("Hypertension in Elderly Patients"), rows(list));

		File pdf = new File(files, "Hypertension in Elderly Patients.pdf");
		serverAnswers(false);
		// Downloading from the bookmark tab follows the same rules as the search tab: no file on
		// failure, and a saved and opened file on success.
		clickInRow(list, 0, "download");
		assertFalse(pdf.exists());
		serverAnswers(true);
		clickInRow(list, 0, "download");
		assertTrue(pdf.isFile());
		assertViews(bookmarks, pdf);
	}

	@Test
	public void requestSendsTheUserAndTheJournal() throws Exception {
		JournalActivity journals = tab("SEARCH");
		tapRow(list(journals), 1);
		// Among the Oncology journals, row 0 is the journal with id 201; the request carries the
		// stored MD id and PSR NIK.
		clickInRow(list(journals), 0, "req_journal");
		Map<String, String> sent = last("journal/requestJournal");
		assertEquals("MD001", sent.get("id_md"));
		assertEquals("PSR100", sent.get("psr_nik"));
		assertEquals("201", sent.get("id_journal"));
		assertEquals("Request Journal Success!", ShadowToast.getTextOfLatestToast());

		serverAnswers(false);
		clickInRow(list(journals), 0, "req_journal");
		// A failed request is reported only by the toast.
		assertEquals("Request Journal Failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadedJournalsAreListedFilteredOpenedAndDeleted() throws Exception {
		JournalActivity journals = hypertension();
		clickInRow(list(journals), 0, "download");
		clickInRow(list(journals), 1, "download");
		JournalDownloadedActivity downloaded = tab("DOWNLOADED");
		ListView list = list(downloaded);
		assertEquals(Arrays.asList("Hypertension Review", "Hypertension in Elderly Patients"), rows(list));
		type(downloaded, "HYPERTENSION R");
		assertEquals(Collections.singletonList("Hypertension Review"), rows(list));
		type(downloaded, "");

		// Opening and deleting a journal on the device need no network.
		offline();
		File pdf = new File(files, "Hypertension Review.pdf");
		// Opening reads the file saved earlier, and the ACTION_VIEW intent points at it.
		clickInRow(list, 0, "open");
		assertViews(downloaded, pdf);
		clickInRow(list, 0, "delete");
		AlertDialog confirm = dialog(downloaded, downloaded.getString(R.string.tag_delete_journal));
		// OK on the delete dialog calls JournalDownloadedActivity.onClickDeleteJournal through the
		// dialog's tag. After that the row and its file are gone, while the other journal's file
		// stays.
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Collections.singletonList("Hypertension in Elderly Patients"), rows(list));
		assertFalse(pdf.exists());
		assertTrue(new File(files, "Hypertension in Elderly Patients.pdf").exists());
	}
}
