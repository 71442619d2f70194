/*
 * Edits the saved car number and user name. When emergency mode is saved as on, both fields lose
 * focusability and no keyboard is opened, so the values can be viewed but not changed; otherwise
 * the soft keyboard is forced open. OK writes both fields back and closes the screen.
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

public class UserInfoActivity extends Activity{
	private Button btn_ok;
	private EditText edt_car_number;
	private EditText edt_user_name;
	private InputMethodManager immUser;
	private EmergencyXMLManager xmlManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.userinfoactivity);
        xmlManager 	= new EmergencyXMLManager(this);
		btn_ok 				= (Button)findViewById(R.id.btn_usserinfo);
		edt_car_number     	= (EditText)findViewById(R.id.edt_car_number);
		edt_user_name      	= (EditText)findViewById(R.id.edt_user_name);
		immUser				= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		//읽기 전용모드일때는 편집할수 없다.
        boolean user_emergency_check = xmlManager.loadEmergencyOn();
        Log.i("ftp2","user_emergency_check"+user_emergency_check);
	    // ServiceThread saves emergency mode as off when it ends with -1, which makes these fields
	    // editable again.
	    if(user_emergency_check){
	    	edt_car_number      	.setFocusable(false);
			edt_user_name       	.setFocusable(false);
	    }
	    else{
			immUser.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	    }
		btn_ok.setOnClickListener(onClickOK);//btn_ok의 클릭이벤트 적용
		edt_car_number.setText(xmlManager.loadCarNumber());
		edt_user_name.setText(xmlManager.loadUserName());
		
	}
	
	//OK버튼 처리
	View.OnClickListener onClickOK = new View.OnClickListener() {
		public void onClick(View v) {
			// Both values are saved even when the fields were read-only; in that case the text
			// loaded in onCreate is written back unchanged.
			xmlManager.saveCarNumber(edt_car_number.getText().toString());// xml파일에 저장을 한다.
			xmlManager.saveUserName(edt_user_name.getText().toString());
			// Each field's window token is used to hide the keyboard that onCreate forced open.
			immUser.hideSoftInputFromWindow(edt_car_number.getWindowToken(), 0);
			immUser.hideSoftInputFromWindow(edt_user_name.getWindowToken(), 0);
			finish();
		}
	};

}
