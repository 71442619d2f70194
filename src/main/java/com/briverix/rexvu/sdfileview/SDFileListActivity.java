/*
 * Lists the video files found on the device's storage, filters and sorts them by fields taken from
 * their names, and plays, deletes or hands a chosen file to YouTube's upload intent. onCreate
 * finds the storage root with SDCardReader and reads every file into arr_file. insertFile then
 * copies the entries whose names contain the tokens built by multiToggleButton into list_item,
 * which is the same list LocalPlayAdapter shows. DrawThumb loads thumbnails in the background and
 * signals h_update_image to redraw. Toggle clicks, the sort menu, long-press delete and the return
 * from FileDeleteActivity rerun insertFile on this shared state.
 */
package com.briverix.rexvu.sdfileview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.briverix.rexvu.R;
import com.briverix.rexvu.filectrl.DrawThumb;
import com.briverix.rexvu.filectrl.FileDeleteActivity;
import com.briverix.rexvu.filectrl.LocalFileInfo;
import com.briverix.rexvu.filectrl.SDCardReader;
import com.briverix.rexvu.filectrl.StorageInfo;
import com.briverix.rexvu.util.Utils;
import com.google.android.youtube.player.YouTubeIntents;

import java.io.File;
import java.util.ArrayList;

/**
 * 사용단말에 들어있는 모든 파일 보여주는 액티비티
 *
 */

public class SDFileListActivity extends Activity implements View.OnClickListener {
	private Button btn_title_back;
	private Button btn_title_menu;
	private TextView tv_title_name;
	
	/**
	 * Every file read from storage, reordered by sortFile when insertFile is asked to. It is null
	 * when readFile finds no storage, and insertFile then does nothing.
	 */
	private ArrayList<LocalFileInfo> arr_file = null;

	private ToggleButton btn_all, btn_driving, btn_parking, btn_normal, btn_motion, btn_shock;
	private ToggleButton toggle_temp;
	private ListView list_file;
	/**
	 * The filtered entries on screen. The adapter is built over this same list, so
	 * list_adapter.add and list_item.clear change one list, and click positions index into it.
	 */
	private ArrayList<LocalFileInfo> list_item;
	private LocalPlayAdapter list_adapter;
	private SDCardReader sd_reader;
	
	/**
	 * The last single filter token. It keeps its value between insertFile calls and is only
	 * replaced when exactly one token is passed; "" means show everything.
	 */
	private String state_event = "";
	private String sdcard_path = "";
	/**
	 * Set when FileDeleteActivity is started, so that onResume reads the files again.
	 */
	private boolean is_reload = false;
	
	private final int ASC = 0;
	private final int DESC = 1;
	/**
	 * Order used by sortFile. It starts newest-first (DESC) and is flipped by the sort menu item.
	 */
	private int sort_type = DESC;
	private DrawThumb draw_thumb;

	/**
	 * When true, a tap on a row uploads the file instead of playing it.
	 */
	private boolean isUploadflags=false;
	
	/**
	 * Codes passed to showNoFileDialog. Any value other than MESSAGE_NOFILE shows the insert-card
	 * message.
	 */
	private int MESSAGE_NOFILE = 0;
	private int MESSAGE_NOSD = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ftpfilelistactivity);
        setTitle(getResources().getString(R.string.MY_FOLDER_PATH));
        
	    RelativeLayout rl =(RelativeLayout)this.findViewById(R.id.sel_date_layout);
	    
        btn_title_back = (Button)findViewById(R.id.btn_title_back);
        btn_title_menu = (Button)findViewById(R.id.btn_title_menu);
        tv_title_name = (TextView)findViewById(R.id.title_name);
        tv_title_name.setText(R.string.SD_CARD);
        btn_title_back.setOnClickListener(this);
        btn_title_menu.setOnClickListener(this);
        
        sd_reader = new SDCardReader(this);
        StorageInfo sd_info = sd_reader.findStorage();
        // With no storage found, sdcard_path is null, and readFile below is what decides whether
        // the no-card dialog appears.
        if(sd_info == null)
        	sdcard_path = null;
        else
        	sdcard_path = sd_info.getPath();
        
        btn_all = (ToggleButton)findViewById(R.id.btn_all);
        btn_all.setOnClickListener(this);
        btn_driving = (ToggleButton)findViewById(R.id.btn_driving);
        btn_driving.setOnClickListener(this);
        btn_parking = (ToggleButton)findViewById(R.id.btn_parking);
        btn_parking.setOnClickListener(this);
        btn_normal = (ToggleButton)findViewById(R.id.btn_normal);
        btn_normal.setOnClickListener(this);
        btn_shock = (ToggleButton)findViewById(R.id.btn_shock);
        btn_shock.setOnClickListener(this);
        btn_motion = (ToggleButton)findViewById(R.id.btn_motion);
        btn_motion.setOnClickListener(this);
        

        // The screen opens on "all". The sub-filters stay disabled until driving or parking is
        // chosen, because onClick enables only the ones that apply to each.
        btn_all.setChecked(true);
        btn_normal.setEnabled(false);
        btn_shock.setEnabled(false);
        btn_motion.setEnabled(false);
        
        list_file = (ListView)findViewById(R.id.list_play);
        list_item = new ArrayList<LocalFileInfo>();
        list_adapter = new LocalPlayAdapter(this, list_item);
        list_file.setAdapter(list_adapter);
        list_file.setItemsCanFocus(false);
        list_file.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list_file.setOnItemClickListener(onItemClick);
        list_file.setOnItemLongClickListener(onListLongClick);
        
        setTitle(getResources().getString(R.string.SD_CARD));
        
        draw_thumb = new DrawThumb();
        
        // A null list means no storage and an empty list means no files. Both dialogs close the
        // activity when OK is pressed, but the empty list is still set up below.
        arr_file = sd_reader.readFile();
        if(arr_file == null)
        	showNoFileDialog(MESSAGE_NOSD);
        else if(arr_file.size() <= 0)
        	showNoFileDialog(MESSAGE_NOFILE);
        
        // true sorts arr_file into the default newest-first order before the first fill.
        insertFile(multiToggleButton(), true);
        
		super.onCreate(savedInstanceState);
	}
	
	private void showNoFileDialog(int msg_num) {
		String msg = "";
		if(msg_num == MESSAGE_NOFILE)
			msg = getString(R.string.NO_FILE);
		else
			msg = getString(R.string.INSERT_SDCARD);
		// The dialog is not cancelable, so the only way out is OK, which finishes the activity.
		new AlertDialog.Builder(this).setIcon(Utils.getIcon()).setTitle(Utils.GetAppName(this))
		.setMessage(msg)
		.setCancelable(false)
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SDFileListActivity.this.finish();
			}
		}).show();
	}
	
	/**
	 * Passed to DrawThumb.start. Any message it receives only redraws the list so new thumbnails
	 * appear; the message content is ignored.
	 */
	Handler h_update_image = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list_adapter.notifyDataSetChanged();
		};
	};
	
	/**
	 * 
	 * @param event String형 Array 
	 * @param redraw_bitmap 파일 목록을 시간기준으로 다시 정렬할것인지의 여부를 지정해준다.
	 * 
	 */
	public void insertFile(ArrayList<String> event, boolean redraw_bitmap) {
		// The list is left untouched when there is no file array or no filter token at all.
		if(arr_file == null || event.size() == 0) return;
		if(redraw_bitmap)
			arr_file = sortFile();
		for(int i=0; i<event.size(); i++)
			Log.i("ji", "event.get(i).toString\n"+ event.get(i));

		// With several tokens state_event keeps its earlier value. The filtering below then uses
		// the tokens after index 0 and ignores the base token.
		if(event.size() == 1) {
			state_event = event.get(0);
			Log.i("ji", "state_event : "+ state_event);
		}
		// Halts the previous thumbnail run, which was started on list_item, before that list is
		// cleared and refilled.
		draw_thumb.stop();
		list_item.clear();
		for(LocalFileInfo item: arr_file) {
			// The branches are checked in this order: "nothing" stops and leaves the list empty,
			// "" adds every file, a single token adds names containing it, and otherwise any later
			// token matches.
			if(state_event.equals("nothing")) {
				list_adapter.notifyDataSetChanged();
				return;
			} else if(state_event.equals("")) {
				list_adapter.add(item);
			} else if(event.size() == 1) {
				if ((item.getFileName()).indexOf(state_event) > -1)
					list_adapter.add(item);
			} else {
				// An item is added once for each token its name contains, so a name holding two of
				// the tokens is listed twice.
				for (int i = 1; i < event.size(); i++) {
					if ((item.getFileName()).indexOf(event.get(i)) > -1)
						list_adapter.add(item);
				}
			}
		}
		list_adapter.notifyDataSetChanged();
		// Restarts thumbnail drawing over the freshly filled list_item, reporting through
		// h_update_image.
		draw_thumb.start(list_item, h_update_image, sdcard_path, true);
	}// insertFile
	
	/**
	 * 배열의 파일을 시간기준으로 정렬후 반환한다.
	 * @return 
	 */
	public ArrayList<LocalFileInfo> sortFile() {
		if(arr_file == null) return null;
		// Works on a copy, so arr_file changes only when the caller assigns the result.
		ArrayList<LocalFileInfo> all_file = (ArrayList<LocalFileInfo>)arr_file.clone();
		// Insertion sort: entries before hopFile are already in order, and each pass slots one
		// more entry into that sorted prefix.
		for(int hopFile = 1; hopFile < all_file.size(); hopFile++) {
			long date = 0;
			int insert_destination = 0;
			LocalFileInfo temp = null;
			
			// Key is name characters 0–7 followed by 9–14, parsed as a long. A name starting
			// "12345678_901234" gives 12345678901234. Shorter names or non-digits there throw.
			String hop_date = all_file.get(hopFile).getFileName().substring(0, 8) + all_file.get(hopFile).getFileName().substring(9, 15);
			long temp_hop_date = Long.parseLong(hop_date);
			
			int count=0;
			// Counts prefix entries that belong before the new one (>= for DESC, <= for ASC).
			// Equal keys keep their earlier position, so the sort is stable.
			while(count < hopFile) {
				date = 0;
				String detect_date = all_file.get(count).getFileName().substring(0, 8) + all_file.get(count).getFileName().substring(9, 15);
				date = Long.parseLong(detect_date);
				if(sort_type == DESC) {
					if(date >= temp_hop_date) insert_destination ++;
				} else if(sort_type == ASC) {
					if(date <= temp_hop_date) insert_destination ++;
				}
				count ++;
			}
			
			// Shifts prefix entries from insert_destination up one slot, then drops the saved
			// entry in. Example: DESC prefix [30,10] and new key 20 give a count of 1, so 10 moves
			// right and the result is [30,20,10].
			count = count-1;
			temp = all_file.get(hopFile);
			while(count >= insert_destination) {
				all_file.set(count+1, all_file.get(count));
				count --;
			}
			all_file.set(insert_destination, temp);
		}
		return all_file;
	}
	
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
			LocalFileInfo file = list_item.get(pos);
			// The folder from SDCardReader.parseFTPPath for this name sits between the storage
			// root and the file name, both here and in delete.
			String path = SDCardReader.parseFTPPath(file.getFileName());
			if(!isUploadflags) {
				File nfile  = new File(sdcard_path + path + file.getFileName());
				Intent it = new Intent(Intent.ACTION_VIEW);
				// Hands a file URI typed as AVI video to whatever player the system picks.
				it.setDataAndType(Uri.fromFile(nfile), "video/avi");
				startActivity(it);
			}else{
				// Upload needs a content URI for the same file, which SDCardReader resolves before
				// YouTubeIntents builds the upload intent. Starting it pauses this activity, and
				// onPause turns upload mode off.
				String sdUristr= SDCardReader.getVideoContentUriFromFilePath(SDFileListActivity.this, (sdcard_path + path + file.getFileName()));

				Log.i("ji","sdUristr : "+sdUristr);
				Intent intent = YouTubeIntents.createUploadIntent(SDFileListActivity.this, Uri.parse(sdUristr));
				startActivity(intent);
			}
		}//onItemClick
	};
	
	AdapterView.OnItemLongClickListener onListLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
			// final so the delete dialog's listener can capture the entry tapped.
			final LocalFileInfo file = list_item.get(pos);
			new AlertDialog.Builder(SDFileListActivity.this)
			.setIcon(Utils.getIcon())
			.setTitle(Utils.GetAppName(SDFileListActivity.this))
			.setMessage(SDFileListActivity.this.getResources().getText(R.string.DELETE_QUESTION))
			.setNeutralButton(SDFileListActivity.this.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String path = SDCardReader.parseFTPPath(file.getFileName());
					File nfile  = new File(sdcard_path + path + file.getFileName());
					// The delete result is not checked; the list below is reread either way.
					nfile.delete();
					// After a delete, the file list is read again from storage, the current filter
					// is reapplied, and it is sorted again in the chosen order.
					arr_file = sd_reader.readFile();
					if(arr_file == null)
			        	showNoFileDialog(MESSAGE_NOSD);
			        else if(arr_file.size() <= 0)
			        	showNoFileDialog(MESSAGE_NOFILE);
					insertFile(multiToggleButton(), true);
				}
			}).setNegativeButton(SDFileListActivity.this.getResources().getString(R.string.CANCEL), null).show();
			
			// Returning true consumes the long press, so no ordinary click (play/upload) fires as
			// well.
			return true;
		}//onItemLongClick
	};
	
	private class LocalPlayAdapter extends ArrayAdapter<LocalFileInfo> {
		private LayoutInflater mInflater;
		public LocalPlayAdapter(Context context, ArrayList<LocalFileInfo> object) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, object);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}//LocalPlayAdapter
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			// Reuses a recycled row when the ListView offers one and inflates only otherwise.
			if(convertView == null) {
				itemView = mInflater.inflate(R.layout.ftpfilelist_item, null);
			} else {
				itemView = convertView;
			}
			
			LocalFileInfo data = getItem(position);
			if(!data.equals("")) {
				ImageView img = (ImageView)itemView.findViewById(R.id.id_icon);
				TextView file_name = (TextView)itemView.findViewById(R.id.file_name);
				TextView file_size = (TextView)itemView.findViewById(R.id.file_size);
				
				// Byte count string to MB rounded to two decimals, with KB under 1 MB. "524288"
				// gives 0.5, so it shows "512.0KB". "1048000" rounds up to 1.0 and shows "1.0MB".
				float f_file_size = (float)Math.round(Float.parseFloat(data.getFileSize()) / 1024 /1024 * 100) / 100;
				String size = "";
				if(f_file_size < 1) {
					f_file_size = (float)Math.round(Float.parseFloat(data.getFileSize()) / 1024 * 100) / 100;
					size = f_file_size + "KB";
				} else
					size = f_file_size + "MB";
				
				
				img.setImageBitmap(data.getFileImg());
				file_size.setText(size);
				file_name.setText(data.getFileName());
			}
			
			return itemView;
		}//getView
	}//LocalPlayAdapter
	
	@Override
	public void onClick(View v) {
		ArrayList<String> evt = new ArrayList<String>();
		switch(v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.btn_title_menu:
			openOptionsMenu();
			break;
		case R.id.btn_all:
			// All, driving and parking act as a radio group: tapping the checked one unchecks it,
			// so it is checked again here without refiltering.
			if(btn_all.isChecked()) {
				btn_driving.setChecked(false);
				btn_parking.setChecked(false);
				btn_normal.setEnabled(false);
				btn_shock.setEnabled(false);
				btn_motion.setEnabled(false);
				// false keeps the current order and only refilters.
				insertFile(multiToggleButton(), false);
			} else
				btn_all.setChecked(true);
			break;
		case R.id.btn_driving:
			if(btn_driving.isChecked()) {
				btn_all.setChecked(false);
				btn_parking.setChecked(false);
				btn_normal.setChecked(false);
				btn_shock.setChecked(false);
				btn_motion.setChecked(false);
				// Driving enables the normal and shock sub-filters, while parking enables shock
				// and motion, matching the tokens multiToggleButton builds for each.
				btn_normal.setEnabled(true);
				btn_shock.setEnabled(true);
				btn_motion.setEnabled(false);
				insertFile(multiToggleButton(), false);
			} else				
				btn_driving.setChecked(true);
			break;
		case R.id.btn_parking:
			if(btn_parking.isChecked()) {
				btn_all.setChecked(false);
				btn_driving.setChecked(false);
				btn_normal.setChecked(false);
				btn_shock.setChecked(false);
				btn_motion.setChecked(false);
				btn_normal.setEnabled(false);
				btn_shock.setEnabled(true);
				btn_motion.setEnabled(true);
				insertFile(multiToggleButton(), false);
			} else
				btn_parking.setChecked(true);
			break;
		// Sub-filter toggles only refilter with the combined tokens.
		case R.id.btn_normal:
			insertFile(multiToggleButton(), false);
			break;
		case R.id.btn_motion:
			insertFile(multiToggleButton(), false);
			break;
		case R.id.btn_shock:
			insertFile(multiToggleButton(), false);
			break;
		default:
			insertFile(multiToggleButton(), false);
			break;
		}
	}
	
	/**
	 * 다중선택 버튼 검색 String 파라미터로 보냄
	 * @return
	 */
	public ArrayList<String> multiToggleButton() {
		// Builds the filter tokens for insertFile. For "all" the result is [""]. For driving plus
		// normal it is ["D","ND","DN"]: the first entry is skipped when there are several tokens,
		// so "D" alone filters only when no sub-filter is checked.
		ArrayList<String> arlist = new ArrayList<String>();
		// Reading "all" also unchecks every other toggle, so this call changes the UI as well as
		// building tokens.
		if(btn_all.isChecked()) {
			btn_driving.setChecked(false);
			btn_parking.setChecked(false);
			btn_normal.setChecked(false);
			btn_shock.setChecked(false);
			btn_motion.setChecked(false);
			arlist.add("");
		} else {
			if(btn_driving.isChecked()) {
				arlist.add("D");
				if(btn_normal.isChecked()) {
					arlist.add("ND");
					arlist.add("DN");
				}
				if(btn_shock.isChecked()) {
					arlist.add("SD");
					arlist.add("DS");
				}
			} else
				Log.i("ji","btn_driving false : "+btn_driving.isChecked());
			if(btn_parking.isChecked()) {
				// Parking tokens mirror the driving ones: motion adds "MP"/"PM" and shock adds
				// "SP"/"PS".
				arlist.add("P");
				if(btn_motion.isChecked()) {
					arlist.add("MP");
					arlist.add("PM");
				}
				if(btn_shock.isChecked()) {
					arlist.add("SP");
					arlist.add("PS");
				}
			} else
				Log.i("ji","btn_parking false : "+btn_parking.isChecked());
		}
		return arlist;
	}
	
	@Override
	protected void onResume() {
		// is_reload is set when FileDeleteActivity is started, so the list is reread on return to
		// pick up files deleted there, in the chosen order.
		if(is_reload) {
			arr_file = sd_reader.readFile();
			if(arr_file == null)
	        	showNoFileDialog(MESSAGE_NOSD);
	        else if(arr_file.size() <= 0)
	        	showNoFileDialog(MESSAGE_NOFILE);
			insertFile(multiToggleButton(), true);
			// Cleared so that later ordinary resumes do not reread storage.
			is_reload = false;
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Upload mode ends whenever the screen is paused, including when the upload or player
		// activity it started comes up.
		isUploadflags=false;
	}
	
	@Override
	protected void onDestroy() {
		// Stops background thumbnail work along with the activity.
		draw_thumb.stop();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1–3 are matched by number in onOptionsItemSelected.
		menu.add(0, 1, 0, getResources().getString(R.string.SORT_FILE));
		menu.add(0, 2, 0, getResources().getString(R.string.DELETE));
		menu.add(0, 3, 0, getResources().getString(R.string.YOUTUBE_UPLOAD));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1) {
			// Flips the order, then refills with sorting on. Every branch below makes the same
			// call, so the result does not depend on which toggle is referenced.
			sort_type = sort_type == ASC ? DESC : ASC;
			if(toggle_temp == null)
				insertFile(multiToggleButton(), true);
			else if(toggle_temp.getId() == R.id.btn_all) {
				insertFile(multiToggleButton(), true);
			} else if(toggle_temp.getId() == R.id.btn_driving) {
				insertFile(multiToggleButton(), true);
			} else if(toggle_temp.getId() == R.id.btn_parking) {
				insertFile(multiToggleButton(), true);
			} else if(toggle_temp.getId() == R.id.btn_normal) {
				insertFile(multiToggleButton(), true);
			} else if(toggle_temp.getId() == R.id.btn_motion) {
				insertFile(multiToggleButton(), true);
			} else if(toggle_temp.getId() == R.id.btn_shock) {
				insertFile(multiToggleButton(), true);
			}
		} else if(item.getItemId() == 2) {
			// Sends the names currently shown, a storage flag and the root path. is_reload makes
			// onResume reread the files after deletions there.
			Intent it = new Intent(this, FileDeleteActivity.class);
			ArrayList<String> arr = new ArrayList<String>();
			for(LocalFileInfo item_info: list_item)
				arr.add(item_info.getFileName());
			it.putStringArrayListExtra("FILE_NAME", arr);
			it.putExtra("IS_SDCARD", true);
			it.putExtra("FOLDER_PATH", sdcard_path);
			startActivity(it);
			is_reload = true;
		} else if(item.getItemId() == 3){
			// Turns upload mode on, so the next row tap uploads instead of playing.
			isUploadflags=true;
			Toast.makeText(this, getResources().getString(R.string.YOUTUBE_UPLOAD_CHOICE_VIDEO), Toast.LENGTH_SHORT).show();

		}
		return super.onOptionsItemSelected(item);
	}
}
