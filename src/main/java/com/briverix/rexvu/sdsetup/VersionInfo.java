/*
 * Shows a titleless dialog that reads VERSION from the SYSTEM section of the INI file and shows it
 * reformatted, logging touches inside the decor view while dispatching them as usual.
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

/**
 * 펌웨어 버전을 표시하는 대화창입니다.
 */
public class VersionInfo extends Activity {

	private TextView firmVersion;
	private SetupFile setupVersion = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);
	private String versionSection = "SYSTEM", versionKey = "VERSION";


	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.versioninfo);
		firmVersion = (TextView) findViewById(R.id.firm_ver_txt);
		String versionStr = setupVersion.getINI(versionSection, versionKey);
		// Drops the first character and splits the next three into major and minor parts, so a
		// value of 1234 shows as v2.34; the value needs at least four characters or substring
		// throws.
		versionStr = "v" + versionStr.substring(1, 2) + "." + versionStr.substring(2,4);
		firmVersion.setText(versionStr);
	}

	/**
	 * Coordinates are logged only inside the decor view's hit rectangle; every event still reaches
	 * the normal dispatch.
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
