/*
 * Lets the user pick a shock level from 1 to 5 on a seek bar and saves it; ServiceThread turns the
 * saved level into its shock threshold.
 */
package com.briverix.rexvu.emergency;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.briverix.rexvu.R;

public class ShockSetupActivity extends Activity{
	private Button btn_ok;
	private SeekBar sk_shock;
	private EmergencyXMLManager xmlManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.shocksetupactivity);
        
        xmlManager 	= new EmergencyXMLManager(this);
        int mPos = xmlManager.loadShockInfo();
		btn_ok = (Button)findViewById(R.id.btn_shock);
		btn_ok.setOnClickListener(onClickOK);
		sk_shock = (SeekBar)findViewById(R.id.sk_shock);
		// Progress runs from 0 to 4 and is shifted by one on load and on save, so stored levels
		// are 1 to 5.
		sk_shock.setMax(4);
		sk_shock.setOnSeekBarChangeListener(onSeekChange);
		sk_shock.setProgress(mPos-1);
	}
	/**
	 * The chosen level is read only when OK is pressed, so these callbacks stay empty.
	 */
	SeekBar.OnSeekBarChangeListener onSeekChange=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
	View.OnClickListener onClickOK = new View.OnClickListener() {
		public void onClick(View v) {
			// Progress 2 saves level 3, which ServiceThread turns into a threshold of 250.
			int nPos = sk_shock.getProgress() + 1;
			xmlManager.saveShockInfo(nPos);
			finish();
		}
	};
}
