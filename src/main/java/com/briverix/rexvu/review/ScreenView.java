/*
 * Browses screenshot image files kept in a "screenshot" folder under the path that
 * SetupXMLManager.loadSavePath returns, using a Gallery of thumbnails and a large ImageSwitcher.
 * onCreate reads the starting position and file name from the intent and builds the folder path.
 * It then calls getBitmap, which fills the shared listBitmap with the folder's files sorted newest
 * first, and wires the adapter and listeners. Each selection shows the file in the switcher and
 * parses its name for the date, time and camera labels. A long press asks to delete the file, then
 * rescans and reselects. File names are read by position: yyyyMMdd in chars 0-7, HHmmss in chars
 * 9-14 and one camera letter at char 16.
 */
package com.briverix.rexvu.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.briverix.rexvu.R;
import com.briverix.rexvu.accountsetting.SetupXMLManager;
import com.briverix.rexvu.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ScreenView extends Activity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	/**
	 * These parsed name parts are shared state: onCreate, onItemSelected and ScreenAdapter.getView
	 * all overwrite them, so they hold whichever file was parsed last.
	 */
	private String fileDate;
	private String fileTime;
	private String filePos;
	private String folderName;
	private Context context;
	private ImageSwitcher imageswitcher;
	private TextView screenDate;
    private TextView screenTime;
    private TextView screenPos;
    private LinearLayout previewLeft;
    private LinearLayout previewRight;
	private SetupXMLManager setupXMLManager;
	
	/**
	 * Last result of getBitmap: 1 means files were found, -1 means the folder is missing, -2 means
	 * it is empty.
	 */
	private int bitmapReader;
	private String screenshotPath;
	private Gallery screenGallery;
	private ScreenAdapter screenAdapter;
	/**
	 * The one list behind the gallery adapter, the selection handler and deletion; getBitmap
	 * clears it in place or sets it to null when the folder is empty.
	 */
	private ArrayList<ItemBitmap> listBitmap;
	
    
    //BackButton
    View.OnClickListener onClickBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		} 
	};
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.screenview);                 

        Intent intent = getIntent();
        // toString lets the extra be stored as either an int or a string; a missing extra makes
        // get return null and this line throws.
        int position = Integer.parseInt(intent.getExtras().get("Position").toString());
        String imgfile = intent.getExtras().getString("fileName");
        String path = intent.getExtras().getString("screenshotPath");
		Log.i("ji", "Intent Position : " + position);
		Log.i("ji", "Intent FileName : " + imgfile);
		Log.i("ji", "Intent FilePath : " + path);		
        
		screenGallery = (Gallery) findViewById(R.id.screengallery);
        screenDate = (TextView) findViewById(R.id.screendate);
    	screenTime = (TextView) findViewById(R.id.screentime);
    	screenPos = (TextView) findViewById(R.id.screenpos);
    	previewLeft = (LinearLayout) findViewById(R.id.preview_layout_left);
        previewRight = (LinearLayout) findViewById(R.id.preview_layout_right);
    	imageswitcher = (ImageSwitcher)findViewById(R.id.imgswitcher);
    	
    	try {
    		// For a name shorter than 17 characters, substring throws; the exception is only
    		// logged, leaving the fields at whatever value they held before.
    		fileDate = imgfile.substring(0,4) + "-" + imgfile.substring(4,6) + "-" + imgfile.substring(6,8);
    		fileTime = imgfile.substring(9,11) + ":" + imgfile.substring(11,13) + ":" + imgfile.substring(13,15);
    		filePos = imgfile.substring(16,17);
		} catch (Exception e) {
			Log.e("ji", e.getMessage());
		}    	
    	

    	setupXMLManager = new SetupXMLManager(this);
        try {
			String packageName = getPackageName();
			folderName = "screenshot";
			Log.i("ji", "Package Name" + packageName);
			Log.i("ji", "Folder Name" + folderName);			
			// If loadSavePath throws, an alert is shown but startup continues, and getBitmap then
			// runs with screenshotPath still unset.
			screenshotPath = setupXMLManager.loadSavePath() + "/" + folderName;
			Log.i("ji", "Screen Shot Path" + screenshotPath);
		} catch (Exception e) {
			e.printStackTrace();
			msgAlertDialog(getResources().getString(R.string.SD_CARD_ERR));
		}    	
		// Must be assigned before getBitmap, because getBitmap's sort-failure toast uses context.
		context = this;
        //Read Bitmap
		bitmapReader = getBitmap(); 	    
    	// The gallery and switcher are set up only when files exist; otherwise screenAdapter stays
    	// null, which onResume checks for.
    	if(bitmapReader == 1)
    	{
            //Image Slide
            imageswitcher.setFactory(this);
            imageswitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            imageswitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));               


            String camerapos = getCameraPos(filePos);
            screenDate.setText(fileDate);
            screenTime.setText(fileTime);
            screenPos.setText(camerapos);
            
            screenGallery.setSpacing(5);
            screenAdapter = new ScreenAdapter(this);
            screenGallery.setAdapter(screenAdapter);
            screenGallery.setSelection(position);
            
            //Set OnitemSelectedListener
            screenGallery.setOnItemSelectedListener(this);
            
            screenGallery.setOnItemLongClickListener(galleryitemLongClick);
    	}
    }
	
	/**
	 * Maps the camera letter F, B, L or R to a localized label; any other letter gives null, and a
	 * null argument throws.
	 */
	public String getCameraPos(String fp)
	{
		String str = null;
		
		if (fp.equals("F"))
		{
			str = 	getResources().getString(R.string.FRONT);
		}
		else if (fp.equals("B"))
		{
			str = getResources().getString(R.string.REAR);
		}
		else if (fp.equals("L"))
		{
			str = getResources().getString(R.string.LEFT);
		}
		else if (fp.equals("R"))
		{
			str = getResources().getString(R.string.RIGHT);
		}
		
		return str;		
	}
	
	/**
	 * Rescans screenshotPath and rebuilds listBitmap, returning a status code rather than throwing
	 * for a missing or empty folder.
	 */
	public int getBitmap() {
		int isDirectory = 1;	//NOTHING ERR = 1,  NO FILE ERR = -2,  DIRECTORY_ERR = -1
		
    	File f = new File(screenshotPath);
		if(!f.exists()) {
			isDirectory = -1;
		}
		else
		{
			// Only the count is needed here; if there are no entries, listBitmap becomes null so
			// getCount reports zero.
			int fileListLength = f.list().length;
			if(fileListLength < 1)
			{
				listBitmap = null;
				isDirectory = -2;
			}
			else{
				if(listBitmap == null){
					listBitmap = new ArrayList<ItemBitmap>();
				}else {
					listBitmap.clear();
				}				

			    File file[] = f.listFiles();
				Log.i("cs", "FILE LIST : " + Arrays.toString(file));				
				
				//Sort Proccess
				try {
					// If a name can't be parsed, the sort stops partway and the array keeps its
					// partial order; a toast is shown, but every file is still added below.
					file = insertionSort(file);
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					Toast.makeText(context, getResources().getString(R.string.FILE_TYPE_ERR_1) + " 'SD-CARD/" 
							+ folderName + "' " + getResources().getString(R.string.FILE_TYPE_ERR_2), Toast.LENGTH_SHORT).show();
				}
			    
				for(File tempFile : file)
				{
					listBitmap.add(new ItemBitmap(tempFile.getAbsolutePath(), tempFile));
				}
			}			   
		}
		return  isDirectory;
	}
	/**
	 * Insertion sort, newest first. Each element is compared on the integer of chars 0-7, then on
	 * the integer of chars 9-14. With keys 100 then 200, tmp=200 finds arr[0]=100 smaller, so 100
	 * shifts right, giving [200, 100]. The array is sorted in place and also returned.
	 */
	public File[] insertionSort(File[] arr) {
	    for (int i = 1; i < arr.length; i++) {
	        File tmp = arr[i];
	        int j = i;
	        // Since && binds tighter than ||, this is three clauses, each guarded by j > 0: the
	        // earlier date is smaller, the dates match and the earlier time is smaller, or both
	        // match. Equal keys therefore also shift, so ties end up in reverse of their original
	        // order.
	        for(; j > 0 && Integer.parseInt((arr[j-1].getName()).substring(0,8)) < Integer.parseInt((tmp.getName()).substring(0,8)) ||
	        	  j > 0 && Integer.parseInt((arr[j-1].getName()).substring(0,8)) == Integer.parseInt((tmp.getName()).substring(0,8)) && 
	        	  Integer.parseInt((arr[j-1].getName()).substring(9,15)) < Integer.parseInt((tmp.getName()).substring(9,15)) ||
	        	  j > 0 && Integer.parseInt((arr[j-1].getName()).substring(0,8)) == Integer.parseInt((tmp.getName()).substring(0,8)) && 
	        	  Integer.parseInt((arr[j-1].getName()).substring(9,15)) == Integer.parseInt((tmp.getName()).substring(9,15)) ;j--) {	            
	            arr[j] = arr[j-1];
	        }
	        arr[j] = tmp;
	    }
	 
	    return arr;
	}
	
	//SD Card Check
	public int getSDCardStatus() {
		// Reports -1 only when storage is in the MEDIA_SHARED state; every other state, even
		// unmounted, gives 1.
		int SdcardStatus = 1;   //정상 = 1,  SdCard share중 = -1

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
			SdcardStatus = -1;
		} else {
			SdcardStatus = 1;
		}
		
		return SdcardStatus;
	}
	
	private void msgAlertDialog(String msg) 
	{
		// Message-only alert whose single button does nothing beyond closing the dialog.
		new AlertDialog.Builder(this)        
		.setIcon(Utils.getIcon())             
		.setTitle(Utils.GetAppName(this))
		.setMessage(msg)
		.setNeutralButton(getResources().getString(R.string.OK),                     
				new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog, int whichButton) 
					{	
					}
		
	}).show();
}
	
	//Alert Question Delete File
	private void deleteAlertDialog(final File imageFile) 
	{
		new AlertDialog.Builder(this)        
		.setIcon(Utils.getIcon())             
		.setTitle(Utils.GetAppName(this))
		.setMessage(getResources().getString(R.string.DELETE_QUESTION))
		.setNeutralButton(getResources().getString(R.string.OK),                     
				new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog, int whichButton) 
					{	
						// The file is removed from disk first; the list is rebuilt only afterward,
						// and only if storage isn't shared.
						Boolean fileDelete = imageFile.delete();
						if(fileDelete){

							Toast.makeText(context,getResources().getString(R.string.FILE_DEL_OK), Toast.LENGTH_SHORT).show();

							//Check Sd
							if(getSDCardStatus() == -1){
								//Sdcard Status
								Toast.makeText(context,getResources().getString(R.string.SD_CARD_ERR),Toast.LENGTH_SHORT).show();								
							}
							else {
								//Read Bitmap
								bitmapReader = getBitmap();     
								if(bitmapReader == 1)
								{
									// The shown shot may be gone: the one now at the selection is shown.
									int pos = Math.min(screenGallery.getSelectedItemPosition(), listBitmap.size() - 1);
									onItemSelected(screenGallery, null, pos, pos);
								}
								else {
									// The folder became empty or vanished, so placeholder labels
									// are shown and the large image is cleared.
									screenDate.setText("0000-00-00");	//Date
									screenTime.setText("00:00:00");	//Time   
									screenPos.setText("");//Pos
									
									imageswitcher.setImageDrawable(null);	//No image
									
								}
							}
							
						}else {
							Toast.makeText(context,getResources().getString(R.string.FILE_DEL_ERR),Toast.LENGTH_SHORT).show();								
						}
		        		// Runs on every OK path, even a failed delete, so the gallery redraws from
		        		// listBitmap's current contents.
		        		screenAdapter.notifyDataSetChanged();	//All file List Screen Adapter Update                           
		        }
					
		}).setNegativeButton(getResources().getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	} 
	
	/** Reloads the file list when the activity resumes. */
    protected void onResume() {
        super.onResume();
        
    	// Rescans on every resume, which also follows onCreate, so returning from elsewhere picks
    	// up files added or removed meanwhile.
    	bitmapReader = getBitmap();  
        if (screenAdapter != null) {
            screenAdapter.notifyDataSetChanged();
        }

		Log.i("cs", "onResume");

    }
    
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    public class ScreenAdapter extends BaseAdapter 
    {
        private LayoutInflater layoutinflater;
        private Context context;
        
        ScreenAdapter(Context _context)
        {
            layoutinflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context = _context;
        }
        
        public int getCount() 
		{
			// A null list, left by an empty folder, is treated as no items.
			return listBitmap == null ? 0 : listBitmap.size();
		}
        
        public Object getItem(int position) 
		{
			return listBitmap.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		
		/**
		 * Reuses a recycled row when one is given; parsing the name here also overwrites the
		 * activity's fileDate and filePos as a side effect.
		 */
		public View getView(int position, View v, ViewGroup parent) 
		{
			View view;

			if (v == null) 
			{		
				//LayoutSet
				view = layoutinflater.inflate(R.layout.gallery_view, parent, false);			
			}
			else 
			{
				view = v;
			}
			
			String fileName  = listBitmap.get(position).getFile().getName();
	        try {
	        	fileDate = fileName.substring(0,4) + "-" + fileName.substring(4,6) + "-" + fileName.substring(6,8);
	    		filePos = fileName.substring(16,17);
			} catch (Exception e) {
				Log.e("ji", e.getMessage());
			}
			
			//Get item
			ImageView imgView = (ImageView) view.findViewById(R.id.galleryimgView);
			//Options
			BitmapFactory.Options options=new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, so about 1/16 of the pixels, which
			// keeps thumbnails small in memory.
			options.inSampleSize=4;

			// When memory runs out, the view shows no image rather than another file's.
			try
			{
				//Set Image
				imgView.setImageBitmap(BitmapFactory.decodeFile(listBitmap.get(position).getImageName(), options));
			}
			catch (OutOfMemoryError ex) {
				imgView.setImageBitmap(null);
			}
			//Draw
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			//Layout Background
			view.setBackgroundResource(R.drawable.galleryitem_select);
			
			TextView postxtView = (TextView) view.findViewById(R.id.postextView);
			TextView datetxtView = (TextView) view.findViewById(R.id.datetextView);

			
			String camerapos =  getCameraPos(filePos);
			postxtView.setText(camerapos);
			datetxtView.setText(fileDate);

			
			return view;		
		}
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {

		// Decodes the selected file at full size for the large view, unlike the subsampled
		// thumbnails.
		Drawable drawable = new BitmapDrawable(listBitmap.get(position).getImageName());
		
		imageswitcher.setImageDrawable(drawable);
		// Forces the gallery rows to redraw after the selection changes.
		screenAdapter.notifyDataSetChanged();
		
		// Arrow visibility depends on where position falls in listBitmap.
		previewArrow(position);
		try {
			String fileName = listBitmap.get(position).getFile().getName();
			fileDate = fileName.substring(0,4) + "-" + fileName.substring(4,6) + "-" + fileName.substring(6,8);
    		fileTime = fileName.substring(9,11) + ":" + fileName.substring(11,13) + ":" + fileName.substring(13,15);
    		filePos = fileName.substring(16,17);
    		
    		String camerapos = getCameraPos(filePos);
            screenDate.setText(fileDate);
            screenTime.setText(fileTime);
            screenPos.setText(camerapos);
            
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	public View makeView() {
		// Each view the switcher creates fills its frame and stretches the image to fit.
		ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        i.setLayoutParams(new FrameLayout.LayoutParams(
        	FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        
        return i;
	}
	
	/**
	 * Pairs a file's absolute path, used for decoding, with its File, used for the name and for
	 * deletion.
	 */
	private class ItemBitmap{
		private String strBitmap;
		private File file;

		public ItemBitmap(String name, File _file){
			strBitmap = name;
			file = _file;
		}

		public File getFile(){
			return file;
		}

		public void setFile(File _file){
			file = _file;
		}

		public String getImageName(){
			return strBitmap;
		}

	}
	

	/**
	 * Hides the left arrow at the first item, the right arrow at the last, and both when there is
	 * only one item. For example, with 3 items, pos 2 equals len 2, so only the right arrow is
	 * hidden.
	 */
	public void previewArrow(int pos)
	{
		int len = listBitmap.size() - 1;
		
		previewLeft.setVisibility(View.VISIBLE);
		previewRight.setVisibility(View.VISIBLE);
		
		if(pos == 0)
		{
			if(listBitmap.size() == 1)
			{
				previewLeft.setVisibility(View.INVISIBLE);
				previewRight.setVisibility(View.INVISIBLE);
			}
			else
			{
				previewLeft.setVisibility(View.INVISIBLE);	
			}
			
		}	
		else if(pos == len)
		{
			previewRight.setVisibility(View.INVISIBLE);
		}
	}
	
	AdapterView.OnItemLongClickListener galleryitemLongClick = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos,
				long id) {
			// Opens the delete confirmation for the pressed item; returning true marks the long
			// press as handled.
			deleteAlertDialog(listBitmap.get(pos).getFile());
			return true;
		}
	};
	
	

}
