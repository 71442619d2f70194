/*
 * Edits the first saved text-message phone number. All five numbers are loaded, but only the first
 * is shown and only the first is saved on OK. While emergency mode is saved as on, the field
 * cannot take focus, so the number stays read-only; otherwise the soft keyboard is forced open.
 */
package com.briverix.rexvu.emergency;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.briverix.rexvu.R;

public class TextMessageSetupActivity extends Activity{
	private InputMethodManager immText;
	private EditText edit_number;
	private Button btn_ok;
	private String[] phone_number;
	private EmergencyXMLManager xmlManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.textmessageactivity);
        xmlManager 	= new EmergencyXMLManager(this);
		btn_ok = (Button)findViewById(R.id.btn_textmessage);
		btn_ok.setOnClickListener(onBtnClick);
		//핸드폰입력부
		immText = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);		
		// Slots 1 to 4 are loaded here but never shown or changed.
		phone_number = new String[5];
		phone_number[0] = xmlManager.loadTextNumber1();
		phone_number[1] = xmlManager.loadTextNumber2();
		phone_number[2] = xmlManager.loadTextNumber3();
		phone_number[3] = xmlManager.loadTextNumber4();
		phone_number[4] = xmlManager.loadTextNumber5();
		edit_number = (EditText)this.findViewById(R.id.edit_number1);
		boolean msg_emergency_check = xmlManager.loadEmergencyOn();
		Log.i("ftp2","msg_emergency_check"+msg_emergency_check);
		if(msg_emergency_check) edit_number.setFocusable(false);
		else immText.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		edit_number.setText(phone_number[0]);
	}
	
	View.OnClickListener onBtnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the first slot is written back. The keyboard forced open in onCreate is hidden
			// before the screen closes.
			phone_number[0] = edit_number.getText().toString();
			xmlManager.saveTextNumber1(phone_number[0]);
			immText.hideSoftInputFromWindow(edit_number.getWindowToken(), 0);
			finish();
		}
	};
}
