/*
 * Reads the bundled catalogue with a SAX handler, shows each disc's title in a plain list and, on
 * a tap, passes the chosen disc on to the song list. Titles are added in catalogue order, so a
 * row's position is also the disc's index in discList.
 */
package com.app.biblemusic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.datasource.Disc;
import com.app.datasource.DiscParser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * The launcher: lists the discs of the asset discs.xml. A tap stores the disc's Dir as "Folder",
 * the download folder PlayerActivity reads, and opens the disc's song list.
 */
public class DiscActivity extends ListActivity {
	/**
	 * Starts empty so that a failed parse still leaves a list to iterate, giving an empty screen
	 * rather than a crash.
	 */
	private ArrayList<Disc> discList = new ArrayList<Disc>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			DiscParser myParserHandler = new DiscParser();
			try(InputStream is = getAssets().open("discs.xml")){
				spf.newSAXParser().parse(is, myParserHandler);
			}
			// Reached only when the whole parse succeeded; a failure part-way keeps the empty
			// list.
			discList = myParserHandler.getDiscList();
		}catch(Exception e){
			e.printStackTrace();
			AppContext.showToast(this, e.getMessage());
		}
		ArrayList<String> titles = new ArrayList<String>();
		for(Disc disc : discList)
			titles.add(disc.Title);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Disc disc = discList.get(position);
		AppContext.doSetup();
		// commit writes synchronously, so the folder is stored before the song list and the player
		// start.
		getSharedPreferences("JW", MODE_PRIVATE).edit().putString("Folder", disc.Dir).commit();
		Intent mMusicIntent = new Intent(this, MusicActivity.class);
		mMusicIntent.putExtra("Source", disc.Source);
		startActivity(mMusicIntent);
	}
}
