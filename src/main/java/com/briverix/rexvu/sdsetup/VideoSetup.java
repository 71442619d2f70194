/*
 * Edits per-channel video recording settings (resolution, frame rate, quality, plus mirror and
 * flip on four-channel units) stored in the setup INI file opened through SetupFile.
 * channelDivision picks the two- or four-channel layout and a camera code from the SYSTEM/MODEL
 * entry or, without one, from the file's channel count. initChannel or init4Channel then builds
 * the widgets, and getVideoData or get4CHVideoData loads every channel into working slots plus an
 * untouched copy. Each channel-spinner selection first stores the on-screen values into the
 * previous channel's slot via setCurrentInfo, then shows the new one. Confirm stores the visible
 * channel, writes all channels back and flags changes; Cancel just closes.
 */
package com.briverix.rexvu.sdsetup;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.briverix.rexvu.R;
import com.briverix.rexvu.util.UsbBroadcast;

public class VideoSetup extends Activity implements OnItemSelectedListener {
	/**
	 * Backing arrays for the two-channel driving and parking frame-rate spinners, filled with "1"
	 * up to N; initChannel sizes them 30 and 20, and on FULLHD_FULLHD units onItemSelected resizes
	 * them to 30/20 for the front channel and 15/15 for the rear.
	 */
	private String[] framelistDriving;
	private String[] framelistParking;
	
	/**
	 * groupResolDriving belongs to the two-channel layout, groupMirror and groupFlip to the
	 * four-channel one; whichever set the chosen layout doesn't use stays null.
	 */
	private RadioGroup groupResolDriving;
	private RadioGroup groupMirror;
	private RadioGroup groupFlip;
	
	/**
	 * Driving-resolution radio buttons, disabled for HD_HD units and, on FULLHD_HD units, for
	 * every channel but the front.
	 */
	private RadioButton dFHDBtn;
	private RadioButton dHDBtn;	

	private Button videoConfirmbtn;
	private Button videoCancelbtn;
	/**
	 * frame_sp_driving and frame_sp_parking serve the two-channel layout, frame_sp and resol_sp
	 * the four-channel one; the unused pair stays null.
	 */
	private Spinner frame_sp_driving, frame_sp_parking;
	private Spinner frame_sp, resol_sp;
	/**
	 * channel_sp and quality_sp exist in both layouts; channel_sp is the only spinner whose
	 * selection reaches onItemSelected.
	 */
	private Spinner channel_sp, quality_sp;

	/**
	 * Built while the activity object is constructed, so OptionActivity.mSDpath and fileName must
	 * already be set by then; used for every read, while the save methods open their own
	 * SetupFile.
	 */
	private SetupFile setupVideo = new SetupFile(
			OptionActivity.mSDpath, OptionActivity.fileName);

	/**
	 * isModel records whether the file has a SYSTEM/MODEL entry; modelName is that entry trimmed,
	 * or empty without one.
	 */
	private boolean isModel, isWiFi;
	private String modelName;
	
	/**
	 * Keys read inside each channel section; the P-suffixed keys fill the ResolutionP and
	 * FrameRateP slots, the latter shown in the parking frame-rate spinner, and MIRROR and FLIP
	 * are used only by the four-channel layout.
	 */
	private String sec_resol = "RESOLUTION";
	private String sec_framerate = "FRAMERATE";
	private String sec_resol_w = "RESOLUTIONP";
	private String sec_framerate_w = "FRAMERATEP";
	private String sec_quality = "QUALITY";
	private String sec_mirror = "MIRROR";
	private String sec_flip = "FLIP";
	
	/**
	 * Slot index i maps to INI section chSection[i], so slot 0 is CH1; the two-channel code uses
	 * only CH1 and CH2.
	 */
	private String[] chSection = { "CH1", "CH2", "CH3", "CH4" };
	
	/**
	 * Camera codes stored in qualityOfCamera: the first three select the two-channel layout with
	 * different resolution and frame-rate limits, the last three the four-channel layout.
	 */
	private final int	FULLHD_FULLHD	= 0;
	private final int	FULLHD_HD		= 1;
	private final int	HD_HD			= 2;
	private final int	MODEL_775		= 3;
	private final int	MODEL_745		= 4;
	private final int	MODEL_755		= 5;
	
	/**
	 * Stays -1 when the file has no MODEL entry, so no model-specific rule applies and maxChannel
	 * alone picks the layout.
	 */
	private int qualityOfCamera = -1;
	
	/**
	 * Working values per channel, changed by setCurrentInfo and written out on confirm; sci holds
	 * two channels, sci_4ch four.
	 */
	private SelectChannelInfo[]		sci = new SelectChannelInfo[2];
	/**
	 * Copies taken at load time and not edited afterwards, compared field by field on save to
	 * decide whether anything changed.
	 */
	private SelectChannelInfo[]		old_sci = new SelectChannelInfo[2];
	private SelectChannelInfo[]		sci_4ch = new SelectChannelInfo[4];
	private SelectChannelInfo[]		old_sci_4ch = new SelectChannelInfo[4];

	/**
	 * Set only when there is no MODEL entry: 4 for a four-channel file, otherwise forced to 2; it
	 * remains 0 on the MODEL path, where qualityOfCamera decides instead.
	 */
	private int maxChannel = 0;
	/**
	 * Channel whose values the widgets are showing; starts at 0 because the load methods show
	 * channel 0 first, and setCurrentInfo writes the widgets back into this slot before a switch
	 * or a save.
	 */
	private int old_selected_ch = 0;

	/**
	 * Receiver for media eject and mount broadcasts, registered only while the activity is
	 * resumed.
	 */
	private UsbBroadcast videoBroad = new UsbBroadcast();
	
	/**
	 * Sets up the screen in three steps: window options, then channelDivision chooses, fills and
	 * shows a layout, then the two buttons are wired.
	 */
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance); 

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must precede the findViewById calls below, since every path through channelDivision
		// calls setContentView, and must follow requestWindowFeature, which Android only accepts
		// before content is set.
		channelDivision();
		
		videoConfirmbtn = (Button) findViewById(R.id.videoConfirmbutton);
		videoConfirmbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The branch test mirrors channelDivision, so the save method used matches the
				// layout on screen: on the MODEL path by camera code, otherwise by channel count.
				if (isModel) {
					if ((qualityOfCamera == MODEL_745) || (qualityOfCamera == MODEL_755) || (qualityOfCamera == MODEL_775)) {
						Log.i("ji","maxChannel : 4");
						// Stores the visible channel's widget values first; without it, edits made
						// since the last channel switch would not reach the slot being saved.
						setCurrentInfo(old_selected_ch);
						save4CHVideoSetup();
						printToastMsg();
					}
					else {
						Log.i("ji","maxChannel : 2");
						setCurrentInfo(old_selected_ch);
						saveVideoSetup();
						printToastMsg();
					}
				}
				else {
					if (maxChannel == 4) {
						Log.i("ji","maxChannel : 4");
						setCurrentInfo(old_selected_ch);
						save4CHVideoSetup();
						printToastMsg();
					}
					else {
						Log.i("ji","maxChannel : 2");
						setCurrentInfo(old_selected_ch);
						saveVideoSetup();
						printToastMsg();
					}
				}
				
				// Closes the screen whether or not anything was written or changed.
				finish();

			}
		});

		videoCancelbtn = (Button) findViewById(R.id.videoCancelbutton);
		videoCancelbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaves without saving; slot edits made by channel switches go with the activity.
				finish();
			}
		});
	}
	
	/**
	 * Fires when the channel spinner changes, including the selection Android reports once after
	 * the spinner is first laid out, where position 0 writes the just-loaded channel 0 back into
	 * its own slot. It saves the widgets into old_selected_ch's slot, loads slot position into the
	 * widgets, then records position as the new old_selected_ch.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position,
			long id) {
		
		if(position>=0){		
			Log.d("VideoSetup", "position : " + position);
			// Saves before the widgets are overwritten; the previous channel's edits would be lost
			// otherwise.
			setCurrentInfo(old_selected_ch);
			// Without a MODEL entry, a 4-channel file is told by its channel count.
			if ((qualityOfCamera == MODEL_745) || (qualityOfCamera == MODEL_755) || (qualityOfCamera == MODEL_775) || (maxChannel == 4)) {
				if(sci_4ch == null){
					Log.d("VideoSetup", "sci is null");
					return;
				}else{
					if(sci_4ch[position].getResolution() == null){
						Log.d("VideoSetup", "sci getResolution is null");
						return;
					}
				}
				// The frame list holds "1" to "30", so rate r sits at index r-1; a stored "25"
				// selects index 24, and a value that fails to parse falls back to 15, index 14.
				int frame_rate = 15;
				try {
					frame_rate = Integer.parseInt(sci_4ch[position].getFrameRate());
				}
				catch (NumberFormatException e) {
					frame_rate = 15;
				}
				
				try {
					frame_sp.setSelection(frame_rate - 1);
				}
				catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				// Stored quality keys map to spinner positions 0, 1, 2 regardless of the localized
				// labels shown; a value matching none leaves the spinner where it was.
				String[] qlist = {"STANDARD","HIGH","SUPER"};
				int idx;
				for (idx = 0; idx < 3; idx++) {
					if (sci_4ch[position].getQuality().equals(qlist[idx])) {
						try {
							quality_sp.setSelection(idx);
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Only the front and rear channels offer resolutions above 704x480
				if (qualityOfCamera == MODEL_775) {		
					// Replacing the adapter resets the selection to the first entry, so a stored
					// front or rear resolution not in the list shows as 1920x1080.
					if ((position == 0) || (position == 1)) {
						String[] resollist = {"1920x1080","1280x720","704x480"};
						
						ArrayAdapter<String> resolAdapter = new ArrayAdapter<String>(
								VideoSetup.this, android.R.layout.simple_spinner_item,
								resollist);
						resolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						resol_sp.setAdapter(resolAdapter);
						resol_sp.setEnabled(true);
						for (int num = 0; num < resollist.length; num++) {
							if (resollist[num].equals(sci_4ch[position].getResolution())) {
								if (num > (resol_sp.getCount() - 1))
									num = (resol_sp.getCount() - 1);
								try {
									resol_sp.setSelection(num);
								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								}
							}
						}
					}
					else {
						// Side channels get a one-entry list and a disabled spinner, so
						// setCurrentInfo always stores 704x480 for them.
						String[] resollist = {"704x480"};
						
						ArrayAdapter<String> resolAdapter = new ArrayAdapter<String>(
								VideoSetup.this, android.R.layout.simple_spinner_item,
								resollist);
						resolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
						resol_sp.setAdapter(resolAdapter);
						resol_sp.setEnabled(false);
					}
				}
				
				// Only a trimmed "OFF" selects the not-used button; any other stored value shows
				// as in use.
				int tmp;
				if (sci_4ch[position].getMirror().trim().equals("OFF")) {
					tmp = R.id.mirror_not_use;
				} else {
					tmp = R.id.mirror_use;
				}
				groupMirror.check(tmp);

				if (sci_4ch[position].getFlip().trim().equals("OFF")) {
					tmp = R.id.flip_not_use;
				} else {
					tmp = R.id.flip_use;
				}
				groupFlip.check(tmp);
			}
			else {		// two-channel models
				if(sci == null){
					Log.d("VideoSetup", "sci is null");
					return;
				}else{
					if(sci[position].getResolution() == null){
						Log.d("VideoSetup", "sci getResolution is null");
						return;
					}
				}
				
				// FULLHD_HD units let only the front channel (position 0) choose its driving
				// resolution; on the rear the radios show the stored value but can't be changed.
				if(qualityOfCamera == FULLHD_HD){
					if(channel_sp.getSelectedItemPosition() == 0){
						dFHDBtn.setEnabled(true);
						dHDBtn.setEnabled(true);
					}
					else{
						dFHDBtn.setEnabled(false);
						dHDBtn.setEnabled(false);
					}
				}
				
				Log.d("onItemSelected", "thisResolD : "+sci[position].getResolution().trim()+" / "+"thisResolP : "+sci[position].getResolutionP().trim());			
				
				// Exact lowercase match here, unlike the case-insensitive check in getVideoData; a
				// value matching neither leaves the radio group as it was.
				if("1920x1080".equals(sci[position].getResolution().trim())){
					Log.d("onItemSelected", "Driving : 1920X1080!!!!"); groupResolDriving.check(R.id.fullhd_btn_driving);
				} else if("1280x720".equals(sci[position].getResolution().trim())){
					Log.d("onItemSelected", "Driving : 1280x720!!!!"); groupResolDriving.check(R.id.hd_btn_driving);
				}				
				
				// Only FULLHD_FULLHD units change the frame-rate ranges per channel; every other
				// two-channel case keeps the 30 and 20 entries from initChannel.
				if (qualityOfCamera == FULLHD_FULLHD) {
					if (position == 0) { // front
						// channel
						framelistDriving = new String[30];
						framelistParking = new String[20];
					} else { // rear
						framelistDriving = new String[15];
						framelistParking = new String[15];
					}
				}
				
				// Defaults used only if parsing below fails before replacing them.
				int drive = 25;
				int parking = 20;

				for (int idx = 0; idx < framelistDriving.length; idx++) {
					framelistDriving[idx] = String.valueOf(idx+1);
				}

				ArrayAdapter<String> frameAdapterDriving = new ArrayAdapter<String>(
						VideoSetup.this, android.R.layout.simple_spinner_item,
						framelistDriving);
				frameAdapterDriving
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				frame_sp_driving.setAdapter(frameAdapterDriving);
				
				for (int idx = 0; idx < framelistParking.length; idx++) {
					framelistParking[idx] = String.valueOf(idx+1);
				}

				ArrayAdapter<String> frameAdapterParking = new ArrayAdapter<String>(
						VideoSetup.this, android.R.layout.simple_spinner_item,
						framelistParking);
				frameAdapterParking
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				frame_sp_parking.setAdapter(frameAdapterParking);

				// Stored rates above the list length are clamped to the last entry; a rear channel
				// on a FULLHD_FULLHD unit storing "30" against 15 entries selects "15", index 14.
				try{
					drive = Integer.parseInt(sci[position].getFrameRate());
					parking = Integer.parseInt(sci[position].getFrameRateP());
					
					if(drive > frame_sp_driving.getCount())
						drive = frame_sp_driving.getCount();
					
					if(parking > frame_sp_parking.getCount())
						parking = frame_sp_parking.getCount();
					
				} catch(NumberFormatException e){
					e.printStackTrace();
				} catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
				
				try{
					// Rates are 1-based while spinner positions are 0-based, hence the minus one.
					frame_sp_driving.setSelection(drive - 1);
					frame_sp_parking.setSelection(parking - 1);
				} catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
				
				String[] qlist = {"STANDARD","HIGH","SUPER"};
				for(int idx=0; idx < 3; idx++){					
					if(sci[position].getQuality().equals(qlist[idx])){						
						try{
							quality_sp.setSelection(idx);
						} catch(IndexOutOfBoundsException e){
							e.printStackTrace();
						}						
					}
				}
			}
			
			// Recorded last so the next selection saves the widgets into this channel's slot; the
			// early returns above leave it unchanged.
			old_selected_ch = position;
		}
	}
	
	/**
	 * Builds the four-channel widgets that get4CHVideoData and setCurrentInfo read, so it must run
	 * after setContentView with the four-channel layout and after qualityOfCamera is set. Only
	 * MODEL_775 units get a choosable resolution list; all others, including four-channel files
	 * without a MODEL entry, get a single disabled 704x480 entry.
	 */
	public void init4Channel() {
		
		groupMirror = (RadioGroup) findViewById(R.id.mirror_btn);
		groupFlip = (RadioGroup) findViewById(R.id.flip_btn);
		
		String[] framelist = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};

		ArrayAdapter<String> frameAdapter = new ArrayAdapter<String>(
				VideoSetup.this, android.R.layout.simple_spinner_item, framelist);
		frameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		frame_sp = (Spinner) findViewById(R.id.framerate);
		frame_sp.setAdapter(frameAdapter);
		
		resol_sp = (Spinner) findViewById(R.id.resolution_spin);
		String[] resollist;
		if (qualityOfCamera == MODEL_775) {
			resollist = new String[]{"1920x1080","1280x720","704x480"};
		}
		else {
			resollist = new String[]{"704x480"};
			resol_sp.setEnabled(false);
		}
		ArrayAdapter<String> resolAdapter = new ArrayAdapter<String>(
				VideoSetup.this, android.R.layout.simple_spinner_item, resollist);
		resolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		resol_sp.setAdapter(resolAdapter);

		// Labels come from string resources, but setCurrentInfo maps positions back to STANDARD,
		// HIGH and SUPER, so this order must stay the same.
		String[] qualitylist = {getResources().getString(R.string.STANDARD_QUALITY),getResources().getString(R.string.HIGH_QUALITY),getResources().getString(R.string.SUPER_QUALITY)};
		ArrayAdapter<String> qualityAdapter = new ArrayAdapter<String>(
				VideoSetup.this, android.R.layout.simple_spinner_item,
				qualitylist);
		qualityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		quality_sp = (Spinner) findViewById(R.id.quality_spin);
		quality_sp.setAdapter(qualityAdapter);
	}

	/**
	 * Builds the two-channel widgets and registers this activity as the channel spinner's
	 * listener; qualityOfCamera must already be set, because HD_HD units get the HD radio checked
	 * and both radios disabled at the end, which setCurrentInfo then stores as 1280x720.
	 */
	public void initChannel() {
		
		groupResolDriving = (RadioGroup)findViewById(R.id.resolution_btn_driving);
		
		dFHDBtn = (RadioButton) findViewById(R.id.fullhd_btn_driving);
		dHDBtn = (RadioButton) findViewById(R.id.hd_btn_driving);		
		
		String[] channellist = {getResources().getString(R.string.FRONT),getResources().getString(R.string.REAR)};
		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(
				VideoSetup.this, android.R.layout.simple_spinner_item,
				channellist);
		channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		channel_sp = (Spinner) findViewById(R.id.channel_spin);
		channel_sp.setAdapter(channelAdapter);
		channel_sp.setOnItemSelectedListener(VideoSetup.this);
		
		// Initial ranges: 30 driving and 20 parking rates, counting from "1".
		framelistDriving = new String[30];
			
		for (int idx = 0; idx < framelistDriving.length; idx++) {
			framelistDriving[idx] = String.valueOf(idx+1);
		}

		ArrayAdapter<String> frameAdapterDriving = new ArrayAdapter<String>(
				VideoSetup.this, android.R.layout.simple_spinner_item,
				framelistDriving);
		frameAdapterDriving.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		frame_sp_driving = (Spinner) findViewById(R.id.framerate_driving);
		frame_sp_driving.setAdapter(frameAdapterDriving);
		
		framelistParking = new String[20];
			
		for (int idx = 0; idx < framelistParking.length; idx++) {
			framelistParking[idx] = String.valueOf(idx+1);
		}

		ArrayAdapter<String> frameAdapterParking = new ArrayAdapter<String>(
				VideoSetup.this, android.R.layout.simple_spinner_item,
				framelistParking);
		frameAdapterParking.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		frame_sp_parking = (Spinner) findViewById(R.id.framerate_parking);
		frame_sp_parking.setAdapter(frameAdapterParking);

		String[] qualitylist = {getResources().getString(R.string.STANDARD_QUALITY),getResources().getString(R.string.HIGH_QUALITY),getResources().getString(R.string.SUPER_QUALITY)};
		ArrayAdapter<String> qualityAdapter = new ArrayAdapter<String>(
				VideoSetup.this, android.R.layout.simple_spinner_item,
				qualitylist);
		qualityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		quality_sp = (Spinner) findViewById(R.id.quality_spin);
		quality_sp.setAdapter(qualityAdapter);
		
		if(qualityOfCamera == HD_HD){
			groupResolDriving.check(R.id.hd_btn_driving);
			
			dFHDBtn.setEnabled(false);
			dHDBtn.setEnabled(false);
		}
	}
	
	/**
	 * Chooses the layout and camera code, then builds and loads it; each path calls setContentView
	 * once, followed by the matching init and load calls. On the MODEL path a name containing
	 * H745, H755, or H775/H975/MX-400 (tested in that order) selects four channels; H685/H985
	 * gives FULLHD_FULLHD, H655/H955 gives HD_HD, and any other name FULLHD_HD. Without a MODEL
	 * entry the file's channel count decides.
	 */
	public void channelDivision() {
		isModel = setupVideo.checkSection("SYSTEM", "MODEL");					Log.i("ji","isModel : "+isModel);
		isWiFi = setupVideo.checkSection("WIFI", "TIMEOUT");					Log.i("ji","isWiFi : "+isWiFi);
		modelName = isModel ? setupVideo.getINI("SYSTEM", "MODEL").trim() : "";
		if (isModel) {
			Log.i("ji","videosetup modelName : "+modelName);
			
			// Substring tests, so any model name merely containing H745 counts as H745, and the
			// first match wins.
			if (modelName.indexOf("H745") > -1) qualityOfCamera = MODEL_745; 
			else if (modelName.indexOf("H755") > -1) qualityOfCamera = MODEL_755;
			else if ((modelName.indexOf("H775") > -1)
					|| (modelName.indexOf("H975") > -1)
					|| (modelName.indexOf("MX-400") > -1)) {
				qualityOfCamera = MODEL_775;
			}
			else {
				// Slots must exist before getVideoData writes into them.
				for (int idx = 0; idx < sci.length; idx++) {
					sci[idx] = new SelectChannelInfo();
					old_sci[idx] = new SelectChannelInfo();
				}
				
				setContentView(R.layout.videosetup);
				
				if ((modelName.indexOf("H685") > -1) 
						|| (modelName.indexOf("H985") > -1)){
					qualityOfCamera = FULLHD_FULLHD;
				} else if ((modelName.indexOf("H655") > -1) 
						|| (modelName.indexOf("H955") > -1)){
					qualityOfCamera = HD_HD;
				} else {
					qualityOfCamera = FULLHD_HD;
				}
				
				// qualityOfCamera is assigned just above because initChannel reads it.
				initChannel();
				getVideoData();
			}
			
			// False after the two-channel branch above, whose codes are FULLHD_FULLHD, HD_HD or
			// FULLHD_HD.
			if ((qualityOfCamera == MODEL_745) || (qualityOfCamera == MODEL_755) ||  (qualityOfCamera == MODEL_775)) {
				for (int idx = 0; idx < sci_4ch.length; idx++) {
					sci_4ch[idx] = new SelectChannelInfo();
					old_sci_4ch[idx] = new SelectChannelInfo();
				}
				
				setContentView(R.layout.videosetup_4ch);
				
				String[] channellist = {getResources().getString(R.string.FRONT),getResources().getString(R.string.REAR),getResources().getString(R.string.LEFT),getResources().getString(R.string.RIGHT)};
				ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(
						VideoSetup.this, android.R.layout.simple_spinner_item,
						channellist);
				channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				channel_sp = (Spinner) findViewById(R.id.channel_spin);
				channel_sp.setAdapter(channelAdapter);
				channel_sp.setOnItemSelectedListener(VideoSetup.this);

				init4Channel();
				get4CHVideoData();
				return;
			}
		}
		else {
			// Any count other than 4, such as 0 or 3, is treated as a two-channel file.
			maxChannel = setupVideo.getMaxchannel();
			Log.i("vs","getMaxchannel : "+maxChannel);
			if (maxChannel == 4) {
				for (int idx = 0; idx < sci_4ch.length; idx++) {
					sci_4ch[idx] = new SelectChannelInfo();
					old_sci_4ch[idx] = new SelectChannelInfo();
				}
				
				setContentView(R.layout.videosetup_4ch);

				String[] channellist = {getResources().getString(R.string.FRONT),getResources().getString(R.string.REAR),getResources().getString(R.string.LEFT),getResources().getString(R.string.RIGHT)};
				ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(
						VideoSetup.this, android.R.layout.simple_spinner_item,
						channellist);
				channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				channel_sp = (Spinner) findViewById(R.id.channel_spin);
				channel_sp.setAdapter(channelAdapter);
				channel_sp.setOnItemSelectedListener(VideoSetup.this);

				init4Channel();
				get4CHVideoData();
			}
			else {
				maxChannel = 2;
				
				setContentView(R.layout.videosetup);
			
				for (int idx = 0; idx < sci.length; idx++) {
					sci[idx] = new SelectChannelInfo();
					old_sci[idx] = new SelectChannelInfo();
				}
				
				initChannel();
				getVideoData();
			}
		}
	}

	/**
	 * Loads CH1 and CH2 into sci with each value trimmed, copies them into old_sci for change
	 * detection, then shows channel 0 in the widgets.
	 */
	public void getVideoData() {
		int idx=0;
		
		for (idx = 0; idx < sci.length; idx++) {
			sci[idx].setResolution(setupVideo.getINI(chSection[idx],sec_resol).trim());
			sci[idx].setFrameRate(setupVideo.getINI(chSection[idx],sec_framerate).trim());
			sci[idx].setResolutionP(setupVideo.getINI(chSection[idx],sec_resol_w).trim());
			sci[idx].setFrameRateP(setupVideo.getINI(chSection[idx],sec_framerate_w).trim());
			sci[idx].setQuality(setupVideo.getINI(chSection[idx],sec_quality).trim());

			old_sci[idx].setResolution(sci[idx].getResolution());
			old_sci[idx].setFrameRate(sci[idx].getFrameRate());
			old_sci[idx].setResolutionP(sci[idx].getResolutionP());
			old_sci[idx].setFrameRateP(sci[idx].getFrameRateP());
			old_sci[idx].setQuality(sci[idx].getQuality());
		}
		
		// Either case of the "x" is taken, as the DVR writes a lowercase one.
		if("1920X1080".equalsIgnoreCase(sci[0].getResolution().trim())){
			groupResolDriving.check(R.id.fullhd_btn_driving);
		} else if("1280X720".equalsIgnoreCase(sci[0].getResolution().trim())){
			groupResolDriving.check(R.id.hd_btn_driving);
		}
		
		// Resets both spinners to "1", which stays shown if a stored rate fails to parse below.
		frame_sp_driving.setSelection(0);
		frame_sp_parking.setSelection(0);
		
		try{
			// If the driving rate parses but the parking rate doesn't, the exception skips both
			// selections, so the driving spinner is left at "1" as well.
			int drive = Integer.parseInt(sci[0].getFrameRate());
			int parking = Integer.parseInt(sci[0].getFrameRateP());			
			
			// Clamping example: a stored "60" against 30 entries becomes 30, index 29.
			if(drive > frame_sp_driving.getCount())
				drive = frame_sp_driving.getCount();
			
			if(parking > frame_sp_parking.getCount())
				parking = frame_sp_parking.getCount();			
			
			frame_sp_driving.setSelection(drive - 1);
			frame_sp_parking.setSelection(parking - 1);
		} catch(NumberFormatException e){
			e.printStackTrace();
		} catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		
		// An unmatched quality keeps the spinner at position 0, STANDARD.
		String[] qlist = {"STANDARD","HIGH","SUPER"};		
		for(idx=0; idx < 3; idx++){
			if (qlist[idx].equals(sci[0].getQuality())) {
				quality_sp.setSelection(idx);
			}
		}
	}

	/**
	 * Loads CH1 to CH4 into sci_4ch with five trimmed values each, copies them into old_sci_4ch,
	 * then shows channel 0's mirror, flip, resolution, frame rate and quality; init4Channel must
	 * already have created those views.
	 */
	public void get4CHVideoData() {
		int idx = 0;
		String a;

		for (idx = 0; idx < sci_4ch.length; idx++) {
			sci_4ch[idx].setResolution(setupVideo.getINI(chSection[idx],sec_resol).trim());
			sci_4ch[idx].setFrameRate(setupVideo.getINI(chSection[idx],sec_framerate).trim());
			sci_4ch[idx].setQuality(setupVideo.getINI(chSection[idx],sec_quality).trim());
			sci_4ch[idx].setMirror(setupVideo.getINI(chSection[idx],sec_mirror).trim());
			sci_4ch[idx].setFlip(setupVideo.getINI(chSection[idx],sec_flip).trim());

			old_sci_4ch[idx].setResolution(sci_4ch[idx].getResolution());
			old_sci_4ch[idx].setFrameRate(sci_4ch[idx].getFrameRate());
			old_sci_4ch[idx].setQuality(sci_4ch[idx].getQuality());
			old_sci_4ch[idx].setMirror(sci_4ch[idx].getMirror());
			old_sci_4ch[idx].setFlip(sci_4ch[idx].getFlip());
			Log.i("VideoSetup", "========================================  "+idx);
			Log.i("ji", "getResolution: "+sci_4ch[idx].getResolution());
			Log.i("VideoSetup", "getframeRate: "+sci_4ch[idx].getFrameRate()+"\ngetQuality: "+sci_4ch[idx].getQuality()+"\ngetMirror: "+sci_4ch[idx].getMirror() + "\ngetFlip: " + sci_4ch[idx].getFlip());
		}

		if (sci_4ch[0].getMirror().trim().equals("OFF")) {
			groupMirror.check(R.id.mirror_not_use);
		} else {
			groupMirror.check(R.id.mirror_use);
		}
		
		if (sci_4ch[0].getFlip().trim().equals("OFF")) {
			groupFlip.check(R.id.flip_not_use);
		} else {
			groupFlip.check(R.id.flip_use);
		}
		
		// Select the first channel's resolution
		try {			
			// The resolution is lowercased before comparison, and anything unrecognized selects
			// "704x480", the last entry of the list that init4Channel built.
			if ("1920x1080".equals(sci_4ch[0].getResolution().trim().toLowerCase())) {
				resol_sp.setSelection(0);
			} else if ("1280x720".equals(sci_4ch[0].getResolution().trim().toLowerCase())) {
				resol_sp.setSelection(1);
			} else {
				resol_sp.setSelection(resol_sp.getCount() - 1);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// String comparison against "1" to "30": a stored "05" or "31" matches nothing and the
		// spinner stays at "1".
		for (idx = 1; idx <= 30; idx++) {
			a = String.valueOf(idx);
			if (sci_4ch[0].getFrameRate().equals(a)) {
				try {
					frame_sp.setSelection(idx - 1);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}

		String[] qlist = {"STANDARD","HIGH","SUPER"};
		for (idx = 0; idx < 3; idx++) {
			if (sci_4ch[0].getQuality().equals(qlist[idx])) {
				try {
					quality_sp.setSelection(idx);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies the widgets into the slot for channel, using the same four-channel test as
	 * onItemSelected. Quality positions 0 and 1 map to STANDARD and HIGH, and any other position
	 * to SUPER. A NullPointerException from a missing view or slot is only printed, and fields
	 * already set before it stay set.
	 */
	public void setCurrentInfo(int channel) {
		Log.d("VideoSetup", "channel :" + channel);
		
		try{			
			if ((qualityOfCamera == MODEL_745) || (qualityOfCamera == MODEL_755) || (qualityOfCamera == MODEL_775) || (maxChannel == 4)) {					
				int tempNum = frame_sp.getSelectedItemPosition();		// frame-rate
				String strFrameRate = frame_sp.getItemAtPosition(tempNum).toString();

				tempNum = quality_sp.getSelectedItemPosition();			// quality
				String strQuality;
				if (tempNum == 0) {
					strQuality = "STANDARD";
				} else if (tempNum == 1) {
					strQuality = "HIGH";
				} else {
					strQuality = "SUPER";
				}

				String strResolution = resol_sp.getItemAtPosition(resol_sp.getSelectedItemPosition()).toString();
				
				sci_4ch[channel].setResolution(strResolution);
				sci_4ch[channel].setFrameRate(strFrameRate);
				sci_4ch[channel].setQuality(strQuality);
				String tempString;
				// No checked button also counts as ON, since only the not-used id gives OFF.
				if ((groupMirror.getCheckedRadioButtonId()) == R.id.mirror_not_use) {
					tempString = "OFF";
				} else {
					tempString = "ON";
				}
				sci_4ch[channel].setMirror(tempString);
				// side channels fall back to 704x480 while front or rear records in Full HD
				if (("1920x1080".equals(sci_4ch[0].getResolution()))
					|| ("1920x1080".equals(sci_4ch[1].getResolution()))) {
					// Both side slots are overwritten even when another channel is being edited,
					// so the save writes 704x480 for CH3 and CH4.
					sci_4ch[2].setResolution("704x480");
					sci_4ch[3].setResolution("704x480");
				}
				if ((groupFlip.getCheckedRadioButtonId()) == R.id.flip_not_use) {
					tempString = "OFF";
				} else {
					tempString = "ON";
				}
				sci_4ch[channel].setFlip(tempString);
			}
			else {		// two-channel models
				int tempNum = frame_sp_driving.getSelectedItemPosition();			
				
				String strFrameRate = frame_sp_driving.getItemAtPosition(tempNum).toString();
				
				tempNum = frame_sp_parking.getSelectedItemPosition();
				String strFrameRateP = frame_sp_parking.getItemAtPosition(tempNum).toString();
				
				tempNum = quality_sp.getSelectedItemPosition();
				String strQuality;
				if(tempNum == 0){
					strQuality = "STANDARD";
				} else if(tempNum == 1){
					strQuality = "HIGH";
				} else{
					strQuality = "SUPER";
				}
							
				// The two-channel resolution is binary: anything but the HD radio, including no
				// selection, stores 1920x1080. ResolutionP isn't set here, so the value read from
				// the file is written back unchanged.
				String strResolDrive = "1920x1080";
			
				if ((groupResolDriving.getCheckedRadioButtonId()) == R.id.hd_btn_driving) {
					strResolDrive = "1280x720";					
				}			
				
				sci[channel].setResolution(strResolDrive);
				sci[channel].setFrameRate(strFrameRate);
				sci[channel].setFrameRateP(strFrameRateP);
				sci[channel].setQuality(strQuality);
			}			
		} catch (NullPointerException e){
			e.printStackTrace();
		}		
	}

	/**
	 * Opens the file afresh and, for CH1 and CH2, compares every field with the load-time copy,
	 * setting OptionActivity.is_change on any difference, then writes all five keys whether
	 * changed or not. The flag is only ever set to true here. Any exception, such as from a null
	 * field, stops the loop and is only printed, so later keys and channels are not written.
	 */
	public void saveVideoSetup() {
		try {
			String resolutionString; 
			String framerateString; 
			String resolutionPString; 
			String frameratePString; 
			String qualityString;

			SetupFile ini = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);

			for (int idx = 0; idx < sci.length; idx++) {
				if (!sci[idx].getFrameRate().equals(old_sci[idx].getFrameRate())) {
					OptionActivity.is_change = true;
				}
				if (!sci[idx].getResolution().equals(old_sci[idx].getResolution())) {
					OptionActivity.is_change = true;
				}
				if (!sci[idx].getFrameRateP().equals(old_sci[idx].getFrameRateP())) {
					OptionActivity.is_change = true;
				}
				if (!sci[idx].getResolutionP().equals(old_sci[idx].getResolutionP())) {
					OptionActivity.is_change = true;
				}
				if (!sci[idx].getQuality().equals(old_sci[idx].getQuality())) {
					OptionActivity.is_change = true;
				}
				
				Log.d("SaveFile", sci[idx].getResolution() + " / " + sci[idx].getResolutionP() + " / " + sci[idx].getFrameRate() +" / "+sci[idx].getFrameRateP()+ " / " + sci[idx].getQuality());
				
				resolutionString = sci[idx].getResolution();
				framerateString = sci[idx].getFrameRate();
				resolutionPString = sci[idx].getResolutionP();
				frameratePString = sci[idx].getFrameRateP();
				qualityString = sci[idx].getQuality();
				
				ini.setINI(chSection[idx], sec_resol, resolutionString);
				ini.setINI(chSection[idx], sec_framerate, framerateString);
				ini.setINI(chSection[idx], sec_resol_w, resolutionPString);
				ini.setINI(chSection[idx], sec_framerate_w, frameratePString);
				ini.setINI(chSection[idx], sec_quality, qualityString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like saveVideoSetup over CH1 to CH4 with the mirror and flip keys instead of the
	 * P-suffixed ones; mirror and flip are compared after trimming, the other fields as stored.
	 */
	public void save4CHVideoSetup() {
		try {
			String resolutionString; 
			String framerateString; 
			String qualityString;
			String mirrorString;
			String flipString;
			
			SetupFile ini = new SetupFile(OptionActivity.mSDpath, OptionActivity.fileName);
			for (int idx = 0; idx < sci_4ch.length; idx++) {
				Log.i("VideoSetup", "================================== Index: "+ idx);
				Log.i("VideoSetup", "getResolution: "+sci_4ch[idx].getResolution());
				Log.i("VideoSetup", "getframeRate: "+sci_4ch[idx].getFrameRate());
				Log.i("VideoSetup", "getQuality: "+sci_4ch[idx].getQuality());

				if (!sci_4ch[idx].getFrameRate().equals(old_sci_4ch[idx].getFrameRate())) {
					OptionActivity.is_change = true;
				}
				if (!sci_4ch[idx].getResolution().equals(old_sci_4ch[idx].getResolution())) {
					OptionActivity.is_change = true;
				}
				if (!sci_4ch[idx].getQuality().equals(old_sci_4ch[idx].getQuality())) {
					OptionActivity.is_change = true;
				}
				if (!sci_4ch[idx].getMirror().trim().equals(old_sci_4ch[idx].getMirror().trim())) {
					OptionActivity.is_change = true;
				}
				if (!sci_4ch[idx].getFlip().trim().equals(old_sci_4ch[idx].getFlip().trim())) {
					OptionActivity.is_change = true;
				}

				resolutionString = sci_4ch[idx].getResolution();
				framerateString = sci_4ch[idx].getFrameRate();
				qualityString = sci_4ch[idx].getQuality();
				mirrorString = sci_4ch[idx].getMirror();
				flipString = sci_4ch[idx].getFlip();

				ini.setINI(chSection[idx], sec_resol, resolutionString);
				ini.setINI(chSection[idx], sec_framerate, framerateString);
				ini.setINI(chSection[idx], sec_quality, qualityString);
				ini.setINI(chSection[idx], sec_mirror, mirrorString);
				ini.setINI(chSection[idx], sec_flip, flipString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		//Nothing to do
	}
	
	/**
	 * Shows the saved message only outside the Wi-Fi setup flow and only when is_change is true;
	 * since this class never clears that static flag, a true value from before this screen also
	 * triggers it.
	 */
	public void printToastMsg() {
		if (!(OptionActivity.is_wifi_setup) && OptionActivity.is_change) {		
			Toast.makeText(this, getResources().getString(R.string.SAVE), Toast.LENGTH_SHORT).show();
		}
		Log.i("vs","Is_WIFI_Setup : "+OptionActivity.is_wifi_setup);
		Log.i("vs","Is_Change : "+OptionActivity.is_change);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Media broadcasts carry a file: URI, so without the data scheme the filter would match
		// none of them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addDataScheme("file");
		registerReceiver(videoBroad, intentFilter);
	}

	@Override
	protected void onPause() {
		// Balances the registration in onResume so the receiver is registered only while in the
		// foreground; unregistering a receiver that isn't registered would throw.
		super.onPause();

		unregisterReceiver(videoBroad);
	}
}
