/*
 * Lists the AVI files in the configured save folder as a multi-choice list and deletes the checked
 * ones after the user confirms. onResume and each confirmed delete call LoadFile, which rebuilds
 * the rows from the folder. deleteRow lists the same folder again with the same filter and maps
 * each checked row position to a file by index, so rows and files must come back in the same
 * order. A missing or empty folder at delete time leads to an error dialog.
 */
package com.briverix.rexvu.localfileview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.filectrl.AVIFileFilter;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class LocalFileDeleteActivity extends Activity
{
	SetupXMLManager setupXMLManager;
	ListView list_file;
	/**
	 * Backing list for sAdapter; LoadFile adds rows to it directly, so the adapter shows whatever
	 * it holds.
	 */
	ArrayList<String> arrlist;
	ArrayAdapter<String> sAdapter;
	Button btn_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.devicedelete);
		
		setupXMLManager = new SetupXMLManager(this);
		list_file = (ListView) findViewById(R.id.listdelete);
		
		btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(onClickDelete);
		
		arrlist = new ArrayList<String> ();
		sAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, arrlist);
		
		list_file.setAdapter(sAdapter);
		list_file.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		LoadFile();
		super.onResume();
	}
	
	public int deleteRow()
	{
		int ret = 0;
		// ArrayAdapter uses each item's position as its id, so these ids serve below as indexes
		// into the file array.
		long[] check_item_idx = list_file.getCheckItemIds();
		
        File files = new File(setupXMLManager.loadSavePath());
        File[] file = files.listFiles(new AVIFileFilter());

        // A null listing (missing or unreadable folder) or an empty one gives -1. Otherwise 0 is
        // returned, whether or not each delete succeeds.
        if (file == null || file.length <= 0)
        {
        	ret = -1;
        }
        else
        {
			for (int i = 0 ; i < check_item_idx.length; i++)
			{
				 int idx = (int)check_item_idx[i];
				 
				 if (idx > -1)
				 {
					 file[idx].delete();
				 }
			}
        }

        return ret;
	}
	
	public void LoadFile() {
		// Clears rows and checked state before refilling, so an old selection cannot point at a
		// file whose position has changed.
		sAdapter.clear();
		list_file.clearChoices();
		sAdapter.notifyDataSetChanged();
       
        File files = new File(setupXMLManager.loadSavePath());
        File[] file = files.listFiles(new AVIFileFilter());

        if (file != null && file.length > 0) {
       
            // Rows are added in listFiles order, the same order that deleteRow relies on for its
            // index mapping.
            for (int i = 0; i < file.length; i++) {
                arrlist.add(parseAviName(file[i].getName()));
            }

        }     
    }
	
	/**
	 * Turns an EDR recording name into a readable label.
	 */
	public String parseAviName(String file_name) {

        // Only names containing both .avi and EDR are rewritten; any other name is returned
        // unchanged.
        if (file_name.indexOf(".avi") >= 0) {

            if (file_name.indexOf("EDR") >= 0) {
                // Character 3 is the camera position code: 0 front, 1 rear, 2 left, 3 right. Any
                // other code leaves the label empty.
                String temp = file_name.substring(3, 4);
                String where = "";

                if (temp.equals("0")) {
                    where = getResources().getString(R.string.FRONT);
                } else if (temp.equals("1")) {
                    where = getResources().getString(R.string.REAR);
                } else if (temp.equals("2")) {
                    where = getResources().getString(R.string.LEFT);
                } else if (temp.equals("3")) {
                    where = getResources().getString(R.string.RIGHT);
                }

                // The fixed offsets assume the form EDRn_YYYYMMDD_hhmmss.avi, with separators at
                // positions 4 and 13. A name shorter than 20 characters makes substring throw.
                String year = file_name.substring(5, 9);
                String month = file_name.substring(9, 11);
                String day = file_name.substring(11, 13);
                String hour = file_name.substring(14, 16);
                String min = file_name.substring(16, 18);
                String sec = file_name.substring(18, 20);

                // Builds the label as position, then year/month/day, then hour:min:sec, keeping
                // the .avi ending.
                String new_name = where + " " + year + "/" + month + "/" + day
                        + " " + hour + ":" + min + ":" + sec + ".avi";

                file_name = new_name;
            }
        }
        return file_name;
    }
	
	// 삭제 확인창.
    private void deleteCheck() {
        new AlertDialog.Builder(this) .setIcon(Utils.getIcon())
                .setTitle(Utils.GetAppName(this))
                .setMessage(getResources().getString(R.string.DELETE_QUESTION))
                .setNeutralButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the -1 result for an empty or missing folder shows an error
                                // dialog.
                                if (deleteRow() == -1) {
                                    errorDialog(getResources().getString(R.string.DELETE_FAIL),
                                            getResources().getString(R.string.FILE_DEL_ERR));
                                }  
                                // The list is reloaded after every attempt, so deleted files drop
                                // out and all checks are cleared.
                                LoadFile();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.CANCEL), null).show();
    }
	
	// 에러 다이얼로그
    private void errorDialog(String title, String msg) {
        new AlertDialog.Builder(this) .setIcon(Utils.getIcon())
                .setTitle(Utils.GetAppName(this))
                .setMessage(msg)
                .setNeutralButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }
    
    /**
     * The button only opens the confirmation dialog; nothing is removed until OK is pressed there.
     */
    View.OnClickListener onClickDelete = new View.OnClickListener() { 
	    public void onClick(View v) {   
	    	deleteCheck();
	    }

	};
}
