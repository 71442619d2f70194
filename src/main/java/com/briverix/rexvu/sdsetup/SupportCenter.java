/*
 * Shows a titleless support screen that fills two text views with fixed home page and telephone
 * strings at text size 15, logging touches that land inside the window's decor view.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.briverix.rexvu.R;

public class SupportCenter extends Activity {
	private TextView homePage, telNumber;
	
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.supportcenter);
		homePage = (TextView) findViewById(R.id.home_txt);
		telNumber = (TextView) findViewById(R.id.tel_txt);

		String homeStr = "http://www.support.example", telStr = "0000-0000";
		homePage.setText(homeStr);
		homePage.setTextSize(15);

		telNumber.setText(telStr);
		telNumber.setTextSize(15);
	}

	/**
	 * Logs the coordinates only when they fall inside the decor view's hit rectangle, then always
	 * passes the event on, so touch handling is unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (dialogBounds
				.contains((int) event.getX(), (int) event.getY())) {
			Log.d("Montion Event X", (int) event.getX() + "");
			Log.d("Montion Event Y", (int) event.getY() + "");
		}
		return super.dispatchTouchEvent(event);
	}
}
