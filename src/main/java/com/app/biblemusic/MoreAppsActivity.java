/*
 * Only relays: it launches the store search and finishes at once, so Back returns to the screen
 * that opened it.
 */
package com.app.biblemusic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the app store's search for this app's name, then closes.
 */
public class MoreAppsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + getString(R.string.app_name))));
		finish();
	}
}
