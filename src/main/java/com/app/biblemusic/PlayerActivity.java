/*
 * Streams one song from the URL in the launching intent's Music extra and offers play/pause,
 * 5-second seeks, a draggable seekbar, downloading the song to external storage, and sharing the
 * installed package file. onCreate wires the controls and calls playSong, which resets the
 * MediaPlayer and prepares it asynchronously. onPrepared then starts playback, hides the loading
 * layout and starts a 100 ms handler loop that refreshes the labels and seekbar. The static flags
 * SONG_COMPLETED, BUTTON_PREVIOUS_CLICKED and BUTTON_NEXT_CLICKED are set just before finish().
 * Downloads run in the inner AsyncTask and report to a ProgressBarDialog, whose cancel button
 * calls back onCancelClicked.
 */
package com.app.biblemusic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.datasource.Music;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Acts as its own listener for MediaPlayer completion, preparation and error, for seekbar drags,
 * and for the download dialog's cancel event, so all of these callbacks arrive in this one
 * instance.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener, OnEventListener
{
	private ImageButton btnPlay,btnForward,btnBackward,btnNext,btnPrevious;
	private SeekBar songProgressBar;
	private TextView songTitleLabel,songCurrentDurationLabel,songTotalDurationLabel;
	private ImageView songThumbnailImg;
	private String songTitle="Bible Music";
	private String songPath="";
	private MediaPlayer mp;
	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted here
	 * run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private Utilities utils;
	/**
	 * Step sizes are in milliseconds, so each Forward or Backward tap moves 5 seconds.
	 */
	private int seekForwardTime = 5000;
	private int seekBackwardTime = 5000;
	private int picture;
	
	/**
	 * Static, so the values are shared by every PlayerActivity instance and outlive a single
	 * player; onCreate resets all three.
	 */
	public static boolean SONG_COMPLETED=false;
	public static boolean BUTTON_PREVIOUS_CLICKED=false;
	public static boolean BUTTON_NEXT_CLICKED=false;
	
	private LinearLayout progressLayout;
	private LinearLayout playerLayout;
	private SharedPreferences preference;
	/**
	 * Name of the subfolder under JW-Music where downloads go, read from the "Folder" preference
	 * and defaulting to "Disc".
	 */
	private String subDir;
	private Music music;
	
	private Button download_btn,share_btn,more_btn;
	private ProgressDialog dialog;
	private File musicDir;
	private ProgressBarDialog pDialog;
	private DownloadFile download;
	
	public static final String AD_UNIT_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdView adView;
	private LinearLayout ad_layout;
	 
	/**
	 * Swaps the loading layout in for the player controls while a song is being prepared;
	 * hideProgress swaps them back.
	 */
	private void showProgress()
	{
		progressLayout.setVisibility(View.VISIBLE);
		playerLayout.setVisibility(View.GONE);
	}
	
	private void hideProgress()
	{
		progressLayout.setVisibility(View.GONE);
		playerLayout.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		
		// Clears values left over from a previous player instance before this one starts.
		SONG_COMPLETED=false;
		BUTTON_PREVIOUS_CLICKED=false;
		BUTTON_NEXT_CLICKED=false;
		
		preference=getSharedPreferences("JW", MODE_PRIVATE);
		subDir=preference.getString("Folder", "Disc");
		Log.e("Path", ""+subDir);
		
		// finish() only schedules the close, so the rest of onCreate still runs; without the
		// extra, songTitle and songPath keep their defaults.
		music=(Music)getIntent().getSerializableExtra("Music");
		if(music!=null)
		{
			songTitle=music.Title;
			songPath=music.URL;
		}
		else
		{
			finish();
		}
		
		
		 
		progressLayout=(LinearLayout)findViewById(R.id.progressLayout); 
		playerLayout=(LinearLayout)findViewById(R.id.playerLayout);
		
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songThumbnailImg = (ImageView) findViewById(R.id.songThumbnail);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnNext = (ImageButton) findViewById(R.id.btnNext);

		// One MediaPlayer is created here and reused; playSong calls reset() on it before each new
		// data source.
		mp = new MediaPlayer();
		utils = new Utilities();

		songProgressBar.setOnSeekBarChangeListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnErrorListener(this);

		/**
		 * Play button click event plays a song and changes button to pause
		 * image pauses a song and changes button to play image
		 * */
		btnPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// check for already playing
				if (mp != null && mp.isPlaying())
				{
					if (mp != null)
					{
						mp.pause();
						// Changing button image to play button
						btnPlay.setImageResource(R.drawable.button_play);
					}
				}
				else
				{
					// Resume song
					if (mp != null)
					{
						mp.start();
						// Changing button image to pause button
						btnPlay.setImageResource(R.drawable.button_pause);
					}
				}
			}
		});

		/**
		 * Forward button click event Forwards song specified seconds
		 * */
		btnForward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if (currentPosition + seekForwardTime <= mp.getDuration())
				{
					// forward song
					mp.seekTo(currentPosition + seekForwardTime);
				}
				else
				{
					// forward to end position
					mp.seekTo(mp.getDuration());
				}
			}
		});

		/**
		 * Backward button click event Backward song to specified seconds
		 * */
		btnBackward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if (currentPosition - seekBackwardTime >= 0)
				{
					// backward song
					mp.seekTo(currentPosition - seekBackwardTime);
				}
				else
				{
					// backward to starting position
					mp.seekTo(0);
				}
			}
		});

		download_btn=(Button)findViewById(R.id.download_btn);
		download_btn.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				if(!AppContext.checkConnection(PlayerActivity.this))
				{
					AppContext.showToast(PlayerActivity.this,"Check Your Internet Connection!");
				}
				else
				{
					// The quoted title is used only in the dialog message. The file name comes
					// from the title's hashCode, which can be negative (for example
					// "Song_-123.mp3"). The same title always maps to the same file, which is
					// overwritten on a new download.
					String title="\"" +music.Title+"\"";
					String fileName="Song_"+music.Title.hashCode()+".mp3";
					downloadFile(title,fileName,music.URL);
				}
				
			}
		});
		
		share_btn=(Button)findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				shareAPK();
			}
		});
		
		more_btn=(Button)findViewById(R.id.more_btn);
		more_btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view) {
				Intent i=new Intent(PlayerActivity.this,MoreAppsActivity.class);
				startActivity(i);
			}
		});
		
		// Playback needs a connection because the song is streamed; without one the player shows a
		// toast and closes.
		if(checkConnection())
		{
			showProgress();
			playSong(songTitle, songPath);
		}
		else
		{
			showToast("No Internet Connection Found!");
			finish();
		}
		
		// The banner is built in code and added to the banner layout rather than declared in XML.
		adView=new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		ad_layout=(LinearLayout)findViewById(R.id.banner);
		ad_layout.addView(adView);
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder().build();
		// Load ads into Banner Ads
		adView.loadAd(adRequest);
		
		
		btnPrevious.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				// Previous and Next each set their own flag, clear the other and close the player;
				// onDestroy later clears both flags again.
				BUTTON_PREVIOUS_CLICKED=true;
				BUTTON_NEXT_CLICKED=false;
				finish();
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				BUTTON_NEXT_CLICKED=true;
				BUTTON_PREVIOUS_CLICKED=false;
				finish();
			}
		});
	}
	
	/**
	 * Sets musicDir to JW-Music/<subDir> under external storage and returns true unless an
	 * exception is thrown. DownloadFile reads musicDir, so this must run first.
	 */
	private boolean makeDir()
	{
		boolean done=false;
		try
		{
			File root=Environment.getExternalStorageDirectory();
			File folder=new File(root, "JW-Music/"+subDir);
			folder.mkdirs();
			musicDir=folder;
			done=true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return done;
	}
	
	/**
	 * Copies the app's own package file to JW-Music.apk at the external storage root on a worker
	 * thread and then offers it through emailAPK. The finally block dismisses the blocking dialog
	 * on success and on failure.
	 */
	private void shareAPK()
	{
		final File apk=new File(getPackageCodePath());
		
		if(apk!=null && apk.exists())
		{
			dialog=ProgressDialog.show(PlayerActivity.this, "", "Sharing APK File...", true);
			dialog.setCancelable(false);
			Thread thread=new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try
					{
						File root=Environment.getExternalStorageDirectory();
						File temp=new File(root, "JW-Music.apk");
						
						try(InputStream in=new FileInputStream(apk);
							OutputStream out=new FileOutputStream(temp))
						{
							// Copies in 1024-byte chunks until read reports no more data.
							byte[] buf = new byte[1024];
							int len = 0;
					          while ((len = in.read(buf)) > 0) 
					          {
					            out.write(buf, 0, len);
					          }
						}
				          emailAPK(temp);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						// showToast posts to the UI thread, so it is usable from this worker
						// thread.
						showToast("Sharing Failed.Try Again.");
					}
					finally
					{
						if(dialog!=null)
							dialog.dismiss();
					}
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent with the Android package MIME type and the file as
	 * EXTRA_STREAM, and shows a chooser so the user picks the target app.
	 */
	private void emailAPK(File apk)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sharingIntent.setType("application/vnd.android.package-archive");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "JW-Music Android App");
		sharingIntent.putExtra("android.intent.extra.TEXT", "This is the JW-Music Android App.It contains \"Music for Christian Worship\".Install and Enjoy!!!");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk));
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	private boolean checkConnection()
	{
		return AppContext.checkConnection(this);
	}
	
	/**
	 * Wraps the toast in runOnUiThread, so worker threads such as the share thread can call it.
	 */
	private void showToast(final String msg)
	{
		runOnUiThread(new Runnable() 
		{
			
			@Override
			public void run() {
				AppContext.showToast(PlayerActivity.this, msg);
			}
		});
	}
	
	/**
	 * Fuction to play a song
	 * @param songTitle - title of song
	 * @param path - path of song
	 * */
	public void playSong(String songTitle, String path)
	{
		try 
		{
			// reset() returns the reused player to its idle state, which is required before
			// setDataSource accepts a new path.
			SONG_COMPLETED=false;
			// Play song
			mp.reset();
			mp.setDataSource(path);
			// This returns at once. Playback continues in onPrepared, or onError reports a failure.
			mp.prepareAsync();

		} catch (Exception e)
		{
			e.printStackTrace();
			hideProgress();
			showToast("Failed to Play Music.Try Again");
		}
	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar()
	{
		// Starts the refresh loop; mUpdateTimeTask reposts itself, so one call keeps it running
		// until removeCallbacks stops it.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Runnable that updates the timer labels and seekbar
	 * */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Reads the time straight from mp on each pass and reschedules itself every 100 ms. It
			// stops only through removeCallbacks, when a seekbar drag starts, when a drag ends and
			// before the restart, or in onDestroy.
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();

			// Displaying Total Duration time
			songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
			// Displaying time completed playing
			songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration, totalDuration);
			songProgressBar.setProgress(progress);

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
	{

	}

	/**
	 * When user starts moving the progress handler
	 * */@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	  /**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Removing again before updateProgressBar keeps a single copy of the loop queued. Without
		// it, two self-reposting copies could run at once. The 0–100 seekbar value is then
		// converted to milliseconds of this track before seeking.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * On Song Playing completed
	 * if play all is enabled, close the player so the next song can be played
	 * */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		// Only with play-all enabled in MusicActivity does completion mark the song done and close
		// the player. Otherwise the player stays open at the end of the track. Both button flags
		// are cleared either way.
		if(MusicActivity.PLAY_ALL_SONG_ENABLED)
		{
			SONG_COMPLETED=true;
			finish();
		}
		
		BUTTON_PREVIOUS_CLICKED=false;
		BUTTON_NEXT_CLICKED=false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		BUTTON_PREVIOUS_CLICKED=false;
		BUTTON_NEXT_CLICKED=false;
		// The loop is removed before mp is released and nulled, so a pending run cannot call the
		// released or null player.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if(mp!=null)
		{
			mp.release();
			mp=null;
		}
		
		if(adView!=null)
		{
			adView.destroy();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Called on the main thread by the player, so the loading layout can be hidden and the
		// toast shown here.
		hideProgress();
		showToast("Failed to Play Music.Try Again");
		// False makes the player call onCompletion too, so play-all goes on to the next song.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// This mp is the callback parameter, which shadows the field; it is the player set up in
		// onCreate.
		if(mp!=null)
		{
			try
			{
				mp.start();
				songTitleLabel.setText(songTitle);
				btnPlay.setImageResource(R.drawable.button_pause);
				songProgressBar.setProgress(0);
				// A maximum of 100 makes the seekbar a percentage scale, matching what
				// mUpdateTimeTask and onStopTrackingTouch exchange with utils.
				songProgressBar.setMax(100);
	
				// Updating progress bar
				updateProgressBar();
				hideProgress();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				hideProgress();
				showToast("Failed to Play Music.Try Again");
			}
		}
	}
	
	private void downloadFile(String title,String fileName,String path)
	{
		// makeDir must succeed first, because the task builds its target path from musicDir.
		if(makeDir())
		{
			download=new DownloadFile(title,fileName,path);
			download.execute("");
		}
		else
		{
			AppContext.showToast(PlayerActivity.this,"No Memory Card Found");
		}
	}
	
	/**
	 * The dialog keeps the target path so onCancelClicked can delete the partial file later. It is
	 * registered with this activity as its listener.
	 */
	private void showProgressBar(String msg,String path)
	{
		pDialog=new ProgressBarDialog(PlayerActivity.this);
		pDialog.setFilePath(path);
		pDialog.setEventListener(this);
		pDialog.setMessage("Downloading "+msg+" to "+path);
		pDialog.show();
	}
	
	private void dismissProgressBar()
	{
		if(pDialog!=null)
			pDialog.dismiss();
	}
	
	@Override
	public void onCancelClicked()
	{
		// cancel(true) interrupts the worker, and the read loop also stops at its next chunk. The
		// partly written file is then deleted, and the toast appears only if the delete succeeded.
		if(download!=null)
		{
			download.cancel(true);
			download=null;
		}
		
		if(pDialog!=null)
		{
			String filePath=pDialog.getFilePath();
			pDialog.dismiss();
			File file=new File(filePath);
			boolean isDeleted=file.delete();
			if(isDeleted)
			{
				AppContext.showToast(PlayerActivity.this,"Download Canceled");
			}
		}
	}
	
	/**
	 * An inner, non-static class, so it reads the activity's musicDir and pDialog directly.
	 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread.
	 */
	class DownloadFile extends AsyncTask<String, String, String>
	{
		private String title,fileName,url;
		
		public DownloadFile(String title,String name,String url)
		{
			this.title=title;
			this.fileName=name;
			this.url=url;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Builds the same path that doInBackground writes to, so the dialog's stored path
			// matches the file on disk.
			String path=musicDir.getAbsoluteFile()+"/"+fileName;
			showProgressBar(title, path);
		}

		@Override
		protected String doInBackground(String... args) 
		{
			String filePath;
	        try 
	        {	        	
	            URL mUrl = new URL(url);
	            URLConnection conection = mUrl.openConnection();
	            conection.connect();
	            // getContentLength returns -1 when the server sends no length. The loop then
	            // publishes no progress and the bar stays where it is.
	            int lenghtOfFile = conection.getContentLength();
	            InputStream input = new BufferedInputStream(mUrl.openStream(), 8192);
	                      
	            filePath=musicDir.getAbsoluteFile()+"/"+fileName;
	            OutputStream output = new FileOutputStream(filePath);
	            byte data[] = new byte[1024];
	            
	            long total = 0;
	            int count;
	            // A canceled download stops at the next chunk.
	            while ((count = input.read(data)) != -1 && !isCancelled()) {
	                // The product is computed in long so large files do not overflow: 512000 of
	                // 1024000 bytes gives 51200000 / 1024000 = 50.
	                total += count;
	                //publishing the progress, when the server gives the length....
	                if(lenghtOfFile>0)
	                publishProgress(""+(int)((total*100)/lenghtOfFile));
	                output.write(data, 0, count);
	            }

	            // A canceled download also leaves the loop and reaches this point, but AsyncTask
	            // then calls onCancelled instead of onPostExecute, so no success toast is shown.
	            output.flush();
	            output.close();
	            input.close();
	            return filePath;
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace(); 
	            // A null result tells onPostExecute to show the failure toast.
	            filePath=null;
	        }
	        return filePath;
		}
		
		 @Override
		 protected void onProgressUpdate(String... progress) 
		 {
	        // The percentage travels as a string through publishProgress and is parsed back to an
	        // int for the dialog.
	        pDialog.setProgress(Integer.parseInt(progress[0]));
	    }
		 
		 @Override
	    protected void onPostExecute(String filePath)
		{
			// The dialog is closed first, whether the download succeeded or failed.
			dismissProgressBar();
			if(filePath!=null)
				AppContext.showToast(PlayerActivity.this,"Downloaded Successfully!");
			else
				AppContext.showToast(PlayerActivity.this,"Download Failed.Try Again.");
		}
	}
}
