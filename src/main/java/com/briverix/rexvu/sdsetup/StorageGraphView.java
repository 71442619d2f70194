/*
 * Draws one bar split into four adjacent colored segments whose widths are percentages of the view
 * width: park motion, park shock, drive normal and drive shock. The constructor reads the four
 * shares from an array, and setGraph replaces them and redraws. Each draw reports the segment
 * boundaries back to the hosting StorageSetup, so the context must be a StorageSetup or the
 * constructor's cast fails.
 */
package com.briverix.rexvu.sdsetup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.briverix.rexvu.util.Define;

public class StorageGraphView extends View implements View.OnTouchListener {

	private Paint[] mPaint = new Paint[4];
	private Context context;
	private StorageSetup parent;

	private int parkMotion;
	private int parkShock;
	private int driveNormal;
	private int driveShock;
	
	public StorageGraphView(Context _context, int[] storageStatus) {
		super(_context);

		context = _context;
		parent = ((StorageSetup) context);

		
		for(int j =0 ; j < storageStatus.length ; j++){
			Log.d("StorageGraphView", "storageStatus["+j+"] : "+storageStatus[j]);
		}
		
		// An array with fewer than four entries throws at the first missing index; the shares not
		// yet read keep their default 0 and draw with zero width.
		try {
			parkMotion = storageStatus[0];
			parkShock = storageStatus[1];
			driveNormal = storageStatus[2];
			driveShock = storageStatus[3];
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		init();
	}

	private void init() {
		for (int i = 0; i < mPaint.length; i++) {
			mPaint[i] = new Paint();
			mPaint[i].setAntiAlias(true);
		}

		mPaint[0].setColor(Define.COLOR_P_MOTION);
		mPaint[1].setColor(Define.COLOR_P_SHOCK);
		mPaint[2].setColor(Define.COLOR_D_NORMAL);
		mPaint[3].setColor(Define.COLOR_D_SHOCK);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float x1, x2, x3, x4, y1, y2;
		x1 = 0;
		// The canvas is the view's own, so the bars span 0 to its height.
		y1 = this.getHeight();
		y2 = 0;

		// Each share is a percent of the width: width 400 and parkMotion 25 put x2 at 100. Shares
		// summing past 100 run off the right edge.
		x2 = x1 + (this.getWidth() / 100f) * parkMotion;
		x3 = x2 + (this.getWidth() / 100f) * parkShock;
		x4 = x3 + (this.getWidth() / 100f) * driveNormal;
		float x5 = x4 + (this.getWidth() / 100f) * driveShock;

		canvas.drawRect(x1, y2, x2, y1, mPaint[0]);
		canvas.drawRect(x2, y2, x3, y1, mPaint[1]);
		canvas.drawRect(x3, y2, x4, y1, mPaint[2]);
		canvas.drawRect(x4, y2, x5, y1, mPaint[3]);

		// x2: 파킹 모션 끝, x3: 파킹 쇼크 끝, x4: 드라이브 노말 끝
		parent.setGraphLocation(this.getWidth(), x2, x3, x4);
	}
	public void setGraph(int pMotion, int pShock, int dNormal, int dShock){
		parkMotion = pMotion;
		parkShock = pShock;
		driveNormal = dNormal;
		driveShock = dShock;
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
