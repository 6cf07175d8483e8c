/*
 * Shows the songs of one album, read from an XML asset named by the "Source" intent extra, and
 * starts PlayerActivity with the chosen Music. The asset is parsed by MusicParser on a background
 * thread, and the results reach the views through a Handler posting to the main thread. Tapping a
 * row or its play icon plays one song, while Play All starts at index 0. Sequencing lives in
 * static fields: this class's CURRENT_SONG_INDEX and PLAY_ALL_SONG_ENABLED plus PlayerActivity's
 * completion and next/previous flags, which onResume reads when the player returns here.
 */
package com.app.biblemusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.datasource.Music;
import com.app.datasource.MusicParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MusicActivity extends Activity {	
	/**
	 * Static so they outlive the trip to PlayerActivity and can be reset by AppContext.doSetup.
	 */
	public static boolean PLAY_ALL_SONG_ENABLED = false;
	public static int CURRENT_SONG_INDEX = 0;
	
	private ListView mListView;	
	private TextView headerText,discText;	
	
	private ArrayList<Music> musicList = new ArrayList<Music>();
	/**
	 * Created with the activity on the main thread, so runnables posted from the loader thread run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private DataAdapter adapter;
	private String index,header,disc;	
	private Button button_play_all;
	private LinearLayout progressLayout,playerLayout;
	
	//Ad
	public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";	
	private AdView adView;
	private LinearLayout ad_layout;
	
	private void showProgress(){
		progressLayout.setVisibility(View.VISIBLE);
		playerLayout.setVisibility(View.GONE);
	}
	private void hideProgress(){
		progressLayout.setVisibility(View.GONE);
		playerLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.music_list);
		
		headerText = (TextView)findViewById(R.id.header);
		discText = (TextView)findViewById(R.id.disc_title);
		mListView = (ListView)findViewById(R.id.listview);		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a connection only a toast is shown; the index and the play-all flag keep
				// their values.
				if(!AppContext.checkConnection(MusicActivity.this))
			   		showToast("Check Your Internet Connection!");
			   	else{
			   		CURRENT_SONG_INDEX = position;
			   		// A single pick turns off play-all so that a finished song does not advance
			   		// the list in onResume.
			   		PLAY_ALL_SONG_ENABLED = false;
					Music music = musicList.get(position);
					Intent mMusicIntent = new Intent(MusicActivity.this, PlayerActivity.class);
					mMusicIntent.putExtra("Music", music);
					startActivity(mMusicIntent);									
			   	}				
			}
		});		
		
		// Cleared on every create so a play-all run from an earlier visit does not carry over.
		PLAY_ALL_SONG_ENABLED = false;
		button_play_all = (Button)findViewById(R.id.play_all_btn);		
		button_play_all.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PLAY_ALL_SONG_ENABLED = true;
				CURRENT_SONG_INDEX = 0;
				playSong(CURRENT_SONG_INDEX);
			}
		});
		
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		playerLayout = (LinearLayout)findViewById(R.id.playerLayout);
		
		String source = getIntent().getStringExtra("Source");
		// The progress view stays up until showMusic swaps it for the list after parsing.
		showProgress();
		getMusicFromAsset(source);	
		
		
		//Ad
		adView = new AdView(this);
	    // A smart banner is built in code, added to the banner layout, then loaded with a default
	    // request.
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);
	    ad_layout = (LinearLayout)findViewById(R.id.banner);
	    ad_layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// On return from the player, a completed song advances only during play-all, while the
		// next and previous flags act regardless of it.
		if(PLAY_ALL_SONG_ENABLED){
			if(PlayerActivity.SONG_COMPLETED){
				playNextSong();
			}					
		}	
		if(PlayerActivity.BUTTON_NEXT_CLICKED){			
			playNextSong();
		}
		if(PlayerActivity.BUTTON_PREVIOUS_CLICKED){			
			playPreviousSong();
		}
	}
	
	private void playNextSong(){
		if(musicList!=null && musicList.size()>0){
			// Advances only if another item follows: with 5 songs, index 3 moves to 4, but at
			// index 4 play-all is switched off and nothing starts.
			if(CURRENT_SONG_INDEX>=0 && CURRENT_SONG_INDEX<musicList.size()-1){		
				CURRENT_SONG_INDEX++;
				playSong(CURRENT_SONG_INDEX);
			}else{
				PLAY_ALL_SONG_ENABLED = false;
			}
		}		
	}
	private void playPreviousSong(){
		if(musicList!=null && musicList.size()>0){
			// At index 0 there is no previous song, so nothing happens.
			if(CURRENT_SONG_INDEX>0 && CURRENT_SONG_INDEX<musicList.size()){
				CURRENT_SONG_INDEX--;
				playSong(CURRENT_SONG_INDEX);
			}
		}		
	}
	private void playSong(int index){
		try{
			// An out-of-range index throws here and is only logged.
			Music music = musicList.get(index);			
			Intent mMusicIntent = new Intent(this, PlayerActivity.class);
			mMusicIntent.putExtra("Music", music);
			startActivity(mMusicIntent);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void playAllSong(){
		try{
			if(musicList!=null && musicList.size()>0){
				if(CURRENT_SONG_INDEX>=0 && CURRENT_SONG_INDEX<musicList.size()){
					Music music = musicList.get(++CURRENT_SONG_INDEX);			
					Intent mMusicIntent = new Intent(this, PlayerActivity.class);
					mMusicIntent.putExtra("Music", music);
					startActivity(mMusicIntent);
				}else{
					PLAY_ALL_SONG_ENABLED = false;
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void getMusicFromAsset(final String source){
		Thread myThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				try{
					SAXParserFactory spf = SAXParserFactory.newInstance();					
					spf.setNamespaceAware(true);
					MusicParser myParserHandler = new MusicParser();
					SAXParser sp = spf.newSAXParser();
					// try-with-resources closes the asset stream even when parsing throws.
					try(InputStream is = getAssets().open(source)){
						sp.parse(is, myParserHandler);
					}
					index = myParserHandler.getIndex();
					header = myParserHandler.getHeader();
					disc = myParserHandler.getDisc();
					// The parser's list replaces the initial empty one; until then no adapter is
					// set and the next/previous helpers see size 0.
					musicList = myParserHandler.getMusicList();
					showMusic();
				}catch(Exception e){
					e.printStackTrace();
					showToast(e.getMessage());
					// Any load or parse error shows its message and closes the screen.
					finish();
				}				
			}
		});
		myThread.start();
	}	

	private void showToast(final String msg){
		handler.post(new Runnable() {			
			@Override
			public void run() {
				AppContext.showToast(MusicActivity.this, msg);			
			}
		});
	}
	private void showMusic(){
		handler.post(new Runnable() {			
			@Override
			public void run() {
				hideProgress();
				// An empty list still gets its header, disc title and adapter, along with the
				// toast.
				if(musicList.size()==0)
					showToast("No Music Found!");
				headerText.setText(header);
				discText.setText(disc);
				adapter = new DataAdapter(MusicActivity.this);
				mListView.setAdapter(adapter);
			}
		});
	}
	
	/**
	 * Caches a row's subviews in the view tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
	    TextView no;
	    TextView title;
	    ImageView play;
	}
	
	private String getSongNo(int position){
		String no = "";
		try{
			// Numbering starts at the parsed index value: index "5" gives "5", "6", "7" for
			// positions 0 to 2, while a missing or non-numeric index leaves an empty string.
			no = ""+(Integer.parseInt(index)+position);	
		}catch(Exception e){
			e.printStackTrace();
		}		
		return no;
	}
	
	private View.OnClickListener onPlayClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {			
		   if(!AppContext.checkConnection(MusicActivity.this))
		   		showToast("Check Your Internet Connection!");
		   else{
		   		// The row position is carried in the icon's view id, which getView sets.
		   		int position = v.getId();				
				CURRENT_SONG_INDEX = position ;
				PLAY_ALL_SONG_ENABLED = false;
				
				Music music = musicList.get(position);				
				Intent mMusicIntent = new Intent(MusicActivity.this, PlayerActivity.class);
				mMusicIntent.putExtra("Music", music);
				startActivity(mMusicIntent);							
		   }
		}
	};	
	
	private class DataAdapter extends BaseAdapter {
	    private LayoutInflater inflater;
	    public DataAdapter(Context context) {
	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() { return  musicList.size(); }
	    @Override
	    public Object getItem(int i)  {  return i;  }    
	    @Override
	    public long getItemId(int i) { return i; }

	    @Override
	    public View getView(int position, View convertView, ViewGroup viewGroup) {
	        ViewHolder holder;
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.list_item, null);
	            holder.no = (TextView) convertView.findViewById(R.id.no);
	            holder.title = (TextView) convertView.findViewById(R.id.title);	            
	            holder.play = (ImageView) convertView.findViewById(R.id.play_btn);	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();	            
	        }
	        Music music = musicList.get(position);
	        // The display number is stored on the Music object itself, not only in the view.
	        music.No = getSongNo(position);
	        holder.no.setText(music.No);
	        holder.title.setText(music.Title);
	        // Id and listener are set again on every bind because a recycled row still holds the
	        // previous position.
	        holder.play.setId(position);
	        holder.play.setOnClickListener(onPlayClick);
	        holder.play.setVisibility(View.VISIBLE);
	        
	        return convertView;
	    }	    
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Releases the banner created in onCreate.
		if (adView != null) {
		      adView.destroy();
		 }
	}
}
