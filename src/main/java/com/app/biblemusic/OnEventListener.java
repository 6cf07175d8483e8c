/*
 * Callback with a single hook for a cancel click.
 */
package com.app.biblemusic;

public interface OnEventListener{
	 public void onCancelClicked();	
}
