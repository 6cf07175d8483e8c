/*
 * Shows a non-cancelable download dialog with a message, a progress bar and a percentage label,
 * and a cancel button. The button forwards clicks to the registered OnEventListener. It also
 * stores the target file path, so the listener can find and delete that file on cancel.
 */
package com.app.biblemusic;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressBarDialog extends Dialog
{
	private ProgressBar progress_bar;
	private Button cancel_btn;
	private TextView percentage,message;
	private OnEventListener listener;
	private String filePath;
	
	public void setEventListener(OnEventListener listener)
	{
		this.listener=listener;
	}
	
	public ProgressBarDialog(Context context)
	{
		super(context,0);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		// Set dialog to be not cancelable
		setCancelable(false);
		getWindow().setBackgroundDrawable(null);
		
		message=(TextView)findViewById(R.id.message);
		progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
		percentage=(TextView)findViewById(R.id.percentage);
		cancel_btn=(Button)findViewById(R.id.cancel_btn);
		
		cancel_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(listener!=null)
					listener.onCancelClicked();
			}
		});
	}
	
	public void setMessage(String msg)
	{
		message.setText(msg);
	}
	
	public void setFilePath(String path)
	{
		filePath=path;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	
	/**
	 * Updates the bar and the label together; progress 42 shows "42 %".
	 */
	public void setProgress(int progress)
	{
		progress_bar.setProgress(progress);
		percentage.setText(progress+" %");
	}
	
	public void showProgress()
	{
		show();
	}
}
