/*
 * Shared static helpers: a network check, a toast shown on the UI thread with a custom layout, and
 * a reset of the playback flags that MusicActivity and PlayerActivity keep as static fields to
 * decide what plays next.
 */
package com.app.biblemusic;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AppContext {
	public static String NETWORK_MSG = "Check Internet Connection";
	public static boolean checkConnection(Context context){
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, so the result is true
		// only when one exists and is connected or connecting.
		if(activeNetwork !=null && activeNetwork.isConnectedOrConnecting()) 
			result = true;
		else
			result = false;
		return result;
	}
	public static void showToast(final Activity activty,final String msg){
		// Posted through runOnUiThread so worker threads can call it; the message is placed in the
		// custom layout's text view.
		activty.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activty, msg, Toast.LENGTH_LONG);
				LayoutInflater infalter = LayoutInflater.from(activty);				
				View toastLayout = infalter.inflate(R.layout.toast_custom, null);
				TextView text = (TextView) toastLayout.findViewById(R.id.icon_text);
				text.setText(msg);
				toast.setView(toastLayout);
				toast.show();				
			}
		});		
	}
	
	public static void doSetup(){
		MusicActivity.PLAY_ALL_SONG_ENABLED = false;
		MusicActivity.CURRENT_SONG_INDEX = 0;		
		PlayerActivity.SONG_COMPLETED = false;
		PlayerActivity.BUTTON_NEXT_CLICKED = false;
		PlayerActivity.BUTTON_PREVIOUS_CLICKED = false;
	}
}
