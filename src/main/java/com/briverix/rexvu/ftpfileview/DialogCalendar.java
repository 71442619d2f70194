/*
 * Lets the user pick one day and returns it to the calling activity as an int of the form
 * yyyyMMdd. onCreate reads IS_START, DATE_S and DATE_E from the starting intent. It opens the
 * picker on the start or end date to match, or on today's date when either value has fewer than
 * eight digits. Confirm runs calendarNumCheck, which builds the number through getDateNum and
 * finishes with a result; cancel finishes without setting one.
 */
package com.briverix.rexvu.ftpfileview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.briverix.rexvu.R;
import com.briverix.rexvu.util.Define;

import java.util.Calendar;

/**
 * Date-picker dialog that returns the chosen day as a yyyyMMdd integer with result code
 * Define.STATE_BACKUP_CALENDAR,
 * echoing IS_START back so the caller knows which end of the range was picked.
 */
public class DialogCalendar extends Activity implements DatePicker.OnDateChangedListener, View.OnClickListener {

    /**
     * Read only when confirm is pressed; onDateChanged does nothing, so the chosen date lives only
     * in this widget.
     */
    private DatePicker pickerDate;
    /**
     * Which end of the range is being edited; true when the extra is absent, and sent back
     * unchanged in the result.
     */
    private boolean isStart;
    /**
     * Decimal text of the DATE_S extra; an absent extra becomes "0", which fails the eight-digit
     * check below.
     */
    private String dateS;
    private String dateE;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            /* Keep the dialog open on outside touch */
            this.setFinishOnTouchOutside(false);
        }
        pickerDate = (DatePicker) findViewById(R.id.picker_date);
        Button btnConfirm = (Button) findViewById(R.id.confirm_button);
        Button btnCancel = (Button) findViewById(R.id.cancel_button);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        Intent intent = getIntent();
        // Defaults to true, so a caller that omits IS_START edits the start date.
        isStart = intent.getBooleanExtra("IS_START", true);
        dateS = String.valueOf(intent.getIntExtra("DATE_S", 0));
        dateE = String.valueOf(intent.getIntExtra("DATE_E", 0));
        // [DEBUG]
        Log.d(getLocalClassName(), "dateS : " + dateS + " / dateE : " + dateE);

        /* DateCheck */
        if (dateS.length() > 7 && dateE.length() > 7) {
            // Characters 0-3 are the year, 4-5 the month and 6-7 the day; anything past the eighth
            // character is ignored.
            try {
                int sYear = Integer.parseInt(dateS.substring(0, 4));
                int sMonth = Integer.parseInt(dateS.substring(4, 6));
                int sDay = Integer.parseInt(dateS.substring(6, 8));

                int eYear = Integer.parseInt(dateE.substring(0, 4));
                int eMonth = Integer.parseInt(dateE.substring(4, 6));
                int eDay = Integer.parseInt(dateE.substring(6, 8));

                if (isStart) {
                    // DatePicker months are zero-based, so a stored month of 3 is passed as 2.
                    pickerDate.init(sYear, sMonth - 1, sDay, this);
                } else {
                    pickerDate.init(eYear, eMonth - 1, eDay, this);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // Calendar.MONTH is already zero-based like DatePicker, so no adjustment is needed
            // here.
            Calendar c = Calendar.getInstance();
            int cYear = c.get(Calendar.YEAR);
            int cMonth = c.get(Calendar.MONTH);
            int cDay = c.get(Calendar.DAY_OF_MONTH);

            pickerDate.init(cYear, cMonth, cDay, this);
        }
    }

    /**
     * Zero-pads month and day to two digits, so picker month 8 and day 7 become "09" and "07"
     * after the year.
     */
    private String getDateNum() {
        String strMonthS;
        int m = pickerDate.getMonth() + 1;
        if (m > 9) {
            strMonthS = "" + m;
        } else {
            strMonthS = "0" + m;
        }
        String dayS;
        int d = pickerDate.getDayOfMonth();
        if (d > 9) {
            dayS = "" + d;
        } else {
            dayS = "0" + d;
        }
        String dateNumS = "" + pickerDate.getYear() + strMonthS + dayS;
        // [DEBUG]
        Log.d(getLocalClassName(), dateNumS);
        return dateNumS;
    }

    /**
     * If parsing fails DATE stays 0; an eight-digit value is far below Integer.MAX_VALUE, so it
     * always fits in an int.
     */
    private void calendarNumCheck() {
        int dateNum = 0;
        try {
            dateNum = Integer.parseInt(getDateNum());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtra("DATE", dateNum);
        intent.putExtra("IS_START", isStart);
        // The caller must match this result code to read DATE and IS_START.
        setResult(Define.STATE_BACKUP_CALENDAR, intent);
        finish();
    }

    /**
     * Required because this activity is passed as the listener to init; the date is read from the
     * picker only on confirm.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                calendarNumCheck();
                break;
            // Finishes without setResult, so the caller gets the default canceled result and no
            // DATE.
            case R.id.cancel_button:
                finish();
                break;
            default:
                break;
        }
    }
}
