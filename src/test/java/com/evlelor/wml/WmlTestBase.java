package com.evlelor.wml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.services.ApplicationSettings;
import com.evlelor.wml.stubs.WmlServer;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up for the app's tests: one stand-in server for the whole run, the app's settings
 * pointed at it, AsyncTasks run in order, and helpers that act as a user on the screens.
 */
public abstract class WmlTestBase {
	protected static WmlServer server;
	protected ApplicationSettings settings;

	/** Starts the stand-in server once and points the app's settings at it. */
	public static WmlServer startServer() throws Exception {
		// Only the first call creates the server. Address and port are set on every call because
		// serverAnswers(false) may have left the port at "1".
		if (server == null) server = new WmlServer(Paths.get("stubs", "data"));
		ApplicationSettings.getInstance().setServerAddress("127.0.0.1");
		ApplicationSettings.getInstance().setPortNumber(String.valueOf(server.port()));
		return server;
	}

	/**
	 * Robolectric gives each test a new external storage folder, while the app fixes its wml
	 * folder in static fields when each class loads. Loading those classes in one test keeps them
	 * on one folder, as on a device; each test then starts with that folder empty.
	 */
	private static File wml;

	@Before
	public void setUpServer() throws Exception {
		if (wml == null) {
			// Passing true runs each static initializer now, so all these classes fix the first
			// test's folder. A class that fixes the folder but is missing here would load later on
			// another test's folder.
			for (String c : new String[] {"uis.HomeActivity", "uis.JournalActivity", "uis.JournalBookmarkActivity",
					"uis.JournalDownloadedActivity", "uis.MSCActivity", "dbs.DB"})
				Class.forName("com.evlelor.wml." + c, true, getClass().getClassLoader());
			wml = new File(ApplicationSettings.FOLDERPATH_APP_EXT);
		}
		// The delete happens before anything runs, so files from an earlier test never show up in
		// this one.
		delete(wml);
		// AsyncTask background work runs on the calling thread, so tasks finish in the order they
		// are executed and their results are posted before the next idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		startServer();
		// The server lives for the whole run, so its logs are cleared here for last() and request
		// checks to see only this test's traffic.
		server.requests.clear();
		server.received.clear();
		settings = ApplicationSettings.getInstance();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		// listFiles() gives null for a plain file, which ends the recursion. Failed deletes are
		// ignored.
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/** Stores a logged-in seed user, as a server login does. */
	protected void loggedInAs(String idMd, String name, String userName, String email, String psrNik) {
		settings.setIdMD(idMd);
		settings.setName(name);
		settings.setUsername(userName);
		settings.setEmail(email);
		settings.setPSRNIK(psrNik);
		settings.setLoginStatus(IAppSettings.LOGIN);
	}

	/** Points the app at the stand-in server, or at a port where nothing listens. */
	protected void serverAnswers(boolean answers) {
		settings.setPortNumber(answers ? String.valueOf(server.port()) : "1");
	}

	/** Takes the device's network away, as NetworkService sees it. */
	protected void offline() {
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The parameters of the last request to path. */
	protected static Map<String, String> last(String path) {
		List<Map<String, String>> all = server.received.get(path);
		// A path never requested gives null here and throws.
		return all.get(all.size() - 1);
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible. idle() then runs
		// what those steps posted to the main looper.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	/** The next activity the given one started, or null. */
	protected static Intent next(Activity activity) {
		// Each call takes the intent off Robolectric's queue, so a second call gives the following
		// one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = next(from);
		// This throws if the activity started nothing.
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The row view at position, as the list's adapter binds it. */
	protected static View row(ListView list, int position) {
		// With a null convertView the adapter inflates a fresh row, which is not the view shown in
		// the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** The first text of each row of the list. */
	protected static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		// A row with no visible text makes get(0) throw.
		for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(texts(row(list, i)).get(0));
		return texts;
	}

	protected static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The visible texts in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Invisible and gone views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) return out;
		// A TextView's own text wins. An empty TextView falls back to its content description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		else if (view.getContentDescription() != null)
			out.add(view.getContentDescription().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** The dialog shown under tag, or null. */
	protected static AlertDialog dialog(Activity activity, String tag) {
		// This runs a show() committed just before, which would otherwise not be found by tag yet.
		activity.getFragmentManager().executePendingTransactions();
		DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		return f == null ? null : (AlertDialog) f.getDialog();
	}

	protected static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
