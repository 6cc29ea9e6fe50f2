/*
 * Hosts three tabs, search, bookmarks and downloaded journals, each running its own activity
 * through an intent.
 */
package com.evlelor.wml.uis;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.evlelor.wml.R;

public class JournalPackageActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_package);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// TabActivity finds its TabHost in the layout by the id android:id/tabhost.
		TabHost tabHost = getTabHost();

		   // Tab for search
		    TabSpec searchspec = tabHost.newTabSpec("SEARCH");
		    searchspec.setIndicator("SEARCH");
		    Intent searchIntent = new Intent(this, JournalActivity.class);
		    searchspec.setContent(searchIntent);

		    // Tab for bookmarks
		    TabSpec bookmarkspec = tabHost.newTabSpec("BOOKMARK");
		    bookmarkspec.setIndicator("BOOKMARK");
		    Intent bookmarkIntent = new Intent(this, JournalBookmarkActivity.class);
		    bookmarkspec.setContent(bookmarkIntent);

		    // Tab for downloaded journals
		    TabSpec downloadedspec = tabHost.newTabSpec("DOWNLOADED");
		    downloadedspec.setIndicator("DOWNLOADED");
		    Intent downloadedIntent = new Intent(this, JournalDownloadedActivity.class);
		    downloadedspec.setContent(downloadedIntent);

		    // Adding all TabSpec to TabHost
		    tabHost.addTab(searchspec);
		    tabHost.addTab(bookmarkspec);
		    tabHost.addTab(downloadedspec);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to onBackPressed, and true is returned for every key, so this activity
		// consumes all key presses, including ones it does nothing with.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return true;
	}
}
