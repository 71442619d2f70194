/*
 * Shows the screenshots in a folder under the configured save path as a grid of thumbnails, and
 * lets the user open one in ScreenView or delete one, a marked selection, or all of them.
 * getBitmap rebuilds listBitmap from the folder, with names sorted in descending order by
 * insertionSort. Each resume, delete or cancel reloads that list and notifies GridAdapter, which
 * draws its cells from it. The static isDelete flag switches the grid between viewing and
 * selection mode: in selection mode a tap toggles the item's own delete mark, which the
 * select-delete dialog then acts on.
 */
package com.briverix.rexvu.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ReView
 * 캡쳐 화면 목록 액티비티
 */

public class ReView extends Activity implements View.OnClickListener {

	/**
	 * Folder listed by getBitmap, built in onCreate as the save path from SetupXMLManager plus
	 * "/screenshot".
	 */
	private String screenshotPath;
	/**
	 * Backing list for GridAdapter; getBitmap sets it to null when the folder is empty, so readers
	 * check for null.
	 */
	private ArrayList<ItemBitmap> listBitmap = new ArrayList<ItemBitmap>();
	private GridAdapter gridAdapter;
	private GridView gridview;

	private Button btn_title_back;
	private Button btn_title_menu;

	private Button selectdeleteBtn;
	private Button selectcancelBtn;

	/**
	 * True while selection mode is on; being static it is shared by every instance, and onPause
	 * resets it.
	 */
	private static boolean isDelete = false;

	/**
	 * Holds the last getBitmap result: 1 loaded, -1 missing folder, -2 empty folder.
	 */
	private int bitmapReader;
	private SetupXMLManager setupXMLManager;
	private String folderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.review);

		setupXMLManager = new SetupXMLManager(this);

		// Any failure while building the path or wiring the views shows a dialog that closes the
		// activity.
		try {
			String packageName = getPackageName();
			folderName = "screenshot";

			Log.i("Package Name", packageName);
			Log.i("Folder Name", folderName);
			screenshotPath = setupXMLManager.loadSavePath() + "/" + folderName;
			Log.i("Screen Shot Path", screenshotPath);

			btn_title_back = (Button) findViewById(R.id.btn_title_back);
			btn_title_back.setOnClickListener(this);

			btn_title_menu = (Button) findViewById(R.id.btn_title_menu);
			btn_title_menu.setOnClickListener(this);

			selectdeleteBtn = (Button) findViewById(R.id.sel_del_btn);
			selectcancelBtn = (Button) findViewById(R.id.sel_cancel_btn);

			selectcancelBtn.setOnClickListener(this);
			selectdeleteBtn.setOnClickListener(this);

			selectdeleteBtn.setVisibility(View.INVISIBLE);
			selectcancelBtn.setVisibility(View.INVISIBLE);

			gridview = (GridView) findViewById(R.id.gridView);
			gridAdapter = new GridAdapter(this);
			gridview.setAdapter(gridAdapter);
			gridview.setOnItemLongClickListener(griditemLongClick);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("File Not Found Exception", e.getMessage());
			exitActivityDialog(getResources().getString(R.string.SD_CARD_ERR));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so files changed while the activity was paused show up.
		bitmapReader = getBitmap();
		gridAdapter.notifyDataSetChanged();
		Log.i("cs", "onResume");
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_title_back:
			this.finish();
			break;

		case R.id.btn_title_menu:
			this.openOptionsMenu();
			break;

		case R.id.sel_del_btn:

			// The delete dialog opens only when at least one item carries a delete mark; otherwise
			// a no-item alert is shown.
			int count = 0;
			for (int i = 0; listBitmap != null && i < listBitmap.size(); i++) {
				if (listBitmap.get(i).getDelete())
					count++;
			}

			if (count > 0) {
				deleteSelectDialog();
			} else {
				alert(R.string.NO_ITEM);
			}
			break;

		case R.id.sel_cancel_btn:

			isDelete = false;
			selectdeleteBtn.setVisibility(View.INVISIBLE);
			selectcancelBtn.setVisibility(View.INVISIBLE);

			// Reloading builds new ItemBitmap objects, which drops every delete mark made in this
			// selection session.
			bitmapReader = getBitmap();
			gridAdapter.notifyDataSetChanged();
			break;
		}
	}

	public void alert(int str_id) {
		new AlertDialog.Builder(this).setIcon(Utils.getIcon())
				.setTitle(Utils.GetAppName(this)).setMessage(getResources().getText(str_id))
				.setNeutralButton(getResources().getString(R.string.OK), null)
				.show();
	}

	// 여기서 부터 메뉴키 구현
	// 옵션 메뉴가 최초로 로딩 되기 때문에 여기에서 아이템들을 추가한다.
	public boolean onCreateOptionsMenu(Menu menu) {
		// 첫번째 파라미퍼 그룹키
		// 두번째 파라미터 메뉴키
		// 세번째 파라미터 순서
		// 네번째 파라미퍼 타이틀
		menu.add(0, 1, 0, R.string.SELECT_DELETE);
		// Ids 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 2, 0, R.string.ALL_DELETE);

		return true;
	}

	// 여기에서 메뉴가 선택되었을때 처리해야 할 코딩들을 한다.
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;

		// 메뉴 아이디에 따라서 처리
		switch (item.getItemId()) {
		// 선택삭제
		case 1:

			// Selection mode starts only when there is at least one screenshot; checkDeleteFile
			// alerts otherwise.
			if (checkDeleteFile()) {
				isDelete = true;
				selectdeleteBtn.setVisibility(View.VISIBLE);
				selectcancelBtn.setVisibility(View.VISIBLE);
				gridAdapter.notifyDataSetChanged();
				value = super.onOptionsItemSelected(item);
			}
			break;

		// 전체삭제
		case 2:

			if (checkDeleteFile()) {
				deleteAllDialog();
				value = super.onOptionsItemSelected(item);
			}
			break;

		default:
			value = super.onOptionsItemSelected(item);
		}
		return value;
	}

	public boolean checkDeleteFile() {
		boolean isFiles = false;

		// Null means getBitmap found an empty folder; a missing folder leaves the list empty
		// instead.
		if (listBitmap == null) {
			alert(R.string.NOT_DELETE);
		} else if (listBitmap.size() <= 0) {
			alert(R.string.NOT_DELETE);
		} else {
			isFiles = true;
		}
		return isFiles;
	}

	class GridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater layoutinflater;

		public GridAdapter(Context ctx) {
			context = ctx;
			layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Null counts as no items, matching the empty-folder case of getBitmap.
			return listBitmap == null ? 0 : listBitmap.size();
		}

		public Object getItem(int position) {
			return listBitmap.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Log.i("cs", "getView position: " + position);
			
			View v = convertView;

			if (v == null) {
				v = layoutinflater.inflate(R.layout.grid_view, parent, false);
			}

			ImageView imgView = (ImageView) v.findViewById(R.id.gridimgView);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, a sixteenth of the pixels, to keep
			// thumbnails small.
			o.inSampleSize = 4;
			try {
				Bitmap im = BitmapFactory.decodeFile(listBitmap.get(position)
						.getImageName(), o);
				imgView.setImageBitmap(im);
			} catch (OutOfMemoryError e) {
				// a recycled cell must not keep another shot's picture
				imgView.setImageBitmap(null);
			}

			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setBackgroundResource(R.drawable.griditem_select);
			final CheckBox gridcheckdel = (CheckBox) v
					.findViewById(R.id.gridcheckDelete);

			Log.i("cs", "isCheckable : " + isDelete);
			
			// Cells are redrawn on notifyDataSetChanged, so checkbox visibility follows the
			// current mode.
			if (isDelete) {
				gridcheckdel.setVisibility(View.VISIBLE);
			} else {
				gridcheckdel.setVisibility(View.INVISIBLE);
			}

			Log.i("cs", "getView pos: " + position + " isCheck: " + gridcheckdel.isChecked());
			
			// The checkbox only displays the item's mark, and taps go to the cell; setChecked
			// restores the mark because a recycled cell still holds the previous item's state.
			gridcheckdel.setClickable(false);
			gridcheckdel.setChecked(listBitmap.get(position).getDelete());

			v.setFocusable(false);
			v.setClickable(false);
			// The clickable cell takes the touches, so it hands its long press to the grid's listener.
			v.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					return griditemLongClick.onItemLongClick(gridview, view, position, position);
				}
			});
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// In selection mode a tap flips this item's mark; otherwise it opens
					// ScreenView with request code 100, handled in onActivityResult.
					if (isDelete) {
						listBitmap.get(position).setDelete(
								!listBitmap.get(position).getDelete());
						gridcheckdel.setChecked(listBitmap.get(position).getDelete());
					} else {
						
						// Passes the bare file name, the folder path and the item's position in
						// the sorted list.
						String fileName = listBitmap.get(position).getFile().getName();
						
						Intent intent = new Intent(ReView.this, ScreenView.class);
						intent.putExtra("fileName", fileName);
						intent.putExtra("Position", position);
						intent.putExtra("screenshotPath", screenshotPath);
						startActivityForResult(intent, 100);
					}
				}
			});
			v.setFocusableInTouchMode(false);
			return v;
		}
	}

	private class ItemBitmap {
		private String strBitmap;
		private File file;

		/**
		 * Per-item delete mark; inside ItemBitmap this field hides the activity's static isDelete
		 * of the same name.
		 */
		private boolean isDelete = false;

		public ItemBitmap(String name, File _file) {
			this.strBitmap = name;
			this.file = _file;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File _file) {
			this.file = _file;
		}

		public String getImageName() {
			return strBitmap;
		}

		public void setDelete(boolean b) {
			isDelete = b;
		}

		public boolean getDelete() {
			return isDelete;
		}
	}

	/**
	 * Returns -1 if the folder does not exist, leaving the list empty; -2 if it holds no files,
	 * setting the list to null; and 1 after filling it with every file in sorted order.
	 */
	public int getBitmap() {

		if (listBitmap == null)
			listBitmap = new ArrayList<ItemBitmap>();
		else
			listBitmap.clear();

		File file = new File(screenshotPath);

		if (!(file.exists())) {
			// error 존재하지 않는 폴더
			return -1;
		} else {

			if (file.list().length < 1) {
				listBitmap = null;
				// 파일이 없습니다.
				return -2;
			}

			// 파일 목록 불러오기
			File[] files = file.listFiles();

			Log.i("cs", "FILE LIST : " + Arrays.toString(files));
			
			try {
				// A name too short or not numeric where insertionSort parses it throws, and the
				// dialog then closes the activity; the loop below still fills the list from the
				// array in whatever order the sort reached.
				files = insertionSort(files); // 파일이름별로 정렬
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				String errmsg = "";
				errmsg = getResources().getString(R.string.FILE_TYPE_ERR_1);
				errmsg += " 'SD-CARD/" + folderName + "' ";
				errmsg += getResources().getString(R.string.FILE_TYPE_ERR_2);

				exitActivityDialog(errmsg);
			}

			for (File tempFile : files) {
				listBitmap.add(new ItemBitmap(tempFile.getAbsolutePath(),
						tempFile));
			}
		}

		return 1;
	}

	public int getSDCardStatus() {

		// Only MEDIA_SHARED, storage lent out over USB, counts as unavailable; every other state
		// returns 1.
		String sdStatus = Environment.getExternalStorageState();
		int returnValue = 1;

		if (sdStatus.equals(Environment.MEDIA_SHARED)) {
			// 사용불가능
			returnValue = -1;
		}

		return returnValue;
	}

	private void exitActivityDialog(String msg) {

		// Not cancelable, so the only way out is OK, which finishes the activity.
		new AlertDialog.Builder(this)
				.setIcon(Utils.getIcon())
				.setTitle(Utils.GetAppName(this))
				.setMessage(msg)
				.setCancelable(false)
				.setNeutralButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ReView.this.finish();
							}
						}).show();
	}

	private void msgAlertDialog(String msg) {

		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setNeutralButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
   
	private void deleteClickDialog(final File imageFile) {

		new AlertDialog.Builder(this)
				.setIcon(Utils.getIcon())
				.setTitle(Utils.GetAppName(this))
				.setMessage(getResources().getString(R.string.DELETE_QUESTION))
				.setNeutralButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The adapter is refreshed whether the delete succeeded or not.
								Boolean flag = imageFile.delete();

								if (flag) {
									Toast.makeText(
											ReView.this,
											getResources().getString(
													R.string.FILE_DEL_OK),
											Toast.LENGTH_SHORT).show();

									// After a success, shared storage shows a closing dialog
									// instead of reloading the list.
									if (getSDCardStatus() == -1) {
										exitActivityDialog(getResources()
												.getString(R.string.SD_CARD_ERR));
									} else {
										bitmapReader = getBitmap();
									}

								} else {
									Toast.makeText(
											ReView.this,
											getResources().getString(
													R.string.FILE_DEL_ERR),
											Toast.LENGTH_SHORT).show();
								}
								gridAdapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(getResources().getString(R.string.CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {							
						}
						}).show();
	}

	/* 전체삭제 다이얼로그 */
	public void deleteAllDialog() {

		new AlertDialog.Builder(this)
				.setIcon(Utils.getIcon())
				.setTitle(Utils.GetAppName(this))
				.setMessage(getResources().getString(R.string.DELETE_QUESTION))
				.setPositiveButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes every listed file without checking each result, then
								// reloads, so anything that failed to delete reappears.
								for (int i = 0; i < listBitmap.size(); i++) {
									listBitmap.get(i).file.delete();
								}
								listBitmap.clear();
								bitmapReader = getBitmap();
								gridAdapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(getResources().getString(R.string.CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	public void deleteSelectDialog() {

		new AlertDialog.Builder(this)
				.setIcon(Utils.getIcon())
				.setTitle(Utils.GetAppName(this))
				.setMessage(getResources().getString(R.string.DELETE_QUESTION))
				.setPositiveButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Reads the item's own mark field; selection mode stays on after
								// the delete, and the reload clears all marks.
								for (int i = 0; i < listBitmap.size(); i++) {

									if (listBitmap.get(i).isDelete) {
										listBitmap.get(i).getFile().delete();
									}
								}
								bitmapReader = getBitmap();
								gridAdapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(getResources().getString(R.string.CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	/* 파일 이름의 날짜/시간 기준 내림차순 삽입 정렬 */
	public File[] insertionSort(File[] arr) {

		// Orders by the number in name characters 0 to 7, then by characters 9 to 14, both
		// descending; character 8 is skipped. For example, a name starting 00000002 moves ahead of
		// one starting 00000001. Equal keys also shift, so ties end up in reverse of their input
		// order. A name too short or non-numeric where it is parsed throws
		// StringIndexOutOfBoundsException or NumberFormatException, both caught by getBitmap.
		for (int last = 1; last < arr.length; last++) {

			File tmp = arr[last];

			int i;
			for (i = last; i > 0
					&& (Integer.parseInt(arr[i - 1].getName().substring(0, 8)) < Integer
							.parseInt(tmp.getName().substring(0, 8)))
					|| (i > 0
							&& Integer.parseInt(arr[i - 1].getName().substring(
									0, 8)) == Integer.parseInt(tmp.getName()
									.substring(0, 8)) && Integer.parseInt(arr[i - 1]
							.getName().substring(9, 15)) < Integer
							.parseInt(tmp.getName().substring(9, 15)))
					|| (i > 0
							&& Integer.parseInt(arr[i - 1].getName()
									.substring(0, 8)) == Integer.parseInt(tmp
									.getName().substring(0, 8)) && Integer
							.parseInt(arr[i - 1].getName().substring(9, 15)) == Integer
							.parseInt(tmp.getName().substring(9, 15))); i--) {

				arr[i] = arr[i - 1];
			}
			arr[i] = tmp;
		}
		return arr;
	}

	AdapterView.OnItemLongClickListener griditemLongClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapterview, View view,
				int position, long id) {

			// A long press, on the grid or through the cell listener in getView, asks to delete
			// that single file.
			deleteClickDialog(listBitmap.get(position).getFile());

			return true;
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends selection mode for the next time the grid draws.
		isDelete = false;
		Log.i("cs", "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("cs", "onDestroy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// RESULT_OK from the ScreenView started with code 100 closes this list as well.
		if (resultCode == RESULT_OK && requestCode == 100) {
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
