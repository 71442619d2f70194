package com.briverix.rexvu.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.SeekBar;

import com.briverix.rexvu.MenuList;
import com.briverix.rexvu.Phone;
import com.briverix.rexvu.Dialogs;
import com.briverix.rexvu.R;
import com.briverix.rexvu.Wait;
import com.briverix.rexvu.liveviewer.SelectedDeviceInfor;
import com.briverix.rexvu.stubs.DvrStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/** Emergency setup and the watching service on the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTest
{
	/**
	 * Rebuilt for each test from the application context, and read back to check what the screens
	 * and the service stored.
	 */
	private EmergencyXMLManager xml;

	@Before
	public void setUp() throws Exception
	{
		DvrStandIn.start();
		xml = new EmergencyXMLManager(RuntimeEnvironment.getApplication());
		// SelectedDeviceInfor.device is static, so screens and the service built later in the test
		// see "KH655".
		SelectedDeviceInfor.device = "KH655";
	}

	private void storeAll()
	{
		xml.saveTextNumber1("5550100");
		xml.saveCarNumber("12GA3456");
		xml.saveUserName("Kim");
	}

	@Test
	public void theShockLevelIsShownAndStored()
	{
		xml.saveShockInfo(2);
		ShockSetupActivity shock = Robolectric.buildActivity(ShockSetupActivity.class).setup().get();
		SeekBar bar = (SeekBar) shock.findViewById(R.id.sk_shock);
		// Stored level 2 shows as progress 1, and progress 4 is saved as 5, so the bar runs one
		// below the stored level.
		assertEquals(1, bar.getProgress());
		bar.setProgress(4);
		shock.findViewById(R.id.btn_shock).performClick();
		assertEquals(5, xml.loadShockInfo());
	}

	@Test
	public void theNumberAndUserInfoAreStoredShownAgainAndReadOnlyWhileWatching()
	{
		TextMessageSetupActivity text = Robolectric.buildActivity(TextMessageSetupActivity.class).setup().get();
		((EditText) text.findViewById(R.id.edit_number1)).setText("5550100");
		text.findViewById(R.id.btn_textmessage).performClick();
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		((EditText) user.findViewById(R.id.edt_car_number)).setText("12GA3456");
		((EditText) user.findViewById(R.id.edt_user_name)).setText("Kim");
		user.findViewById(R.id.btn_usserinfo).performClick();

		// With watching on, both screens reopen showing the stored values with their fields no
		// longer focusable.
		xml.saveEmergencyOn(true);
		text = Robolectric.buildActivity(TextMessageSetupActivity.class).setup().get();
		assertEquals("5550100", ((EditText) text.findViewById(R.id.edit_number1)).getText().toString());
		assertFalse(text.findViewById(R.id.edit_number1).isFocusable());
		user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("12GA3456", ((EditText) user.findViewById(R.id.edt_car_number)).getText().toString());
		assertEquals("Kim", ((EditText) user.findViewById(R.id.edt_user_name)).getText().toString());
		assertFalse(user.findViewById(R.id.edt_user_name).isFocusable());
	}

	@Test
	public void watchingIsRefusedWithABlankEntryAndOtherwiseStartsAndStopsTheService()
	{
		// MenuList is built first because its shadow is where the service start and stop are read
		// below.
		MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
		EmergencySetupActivity setup = Robolectric.buildActivity(EmergencySetupActivity.class).setup().get();
		xml.saveTextNumber1("5550100");
		// Only the number is stored while the car number and user name are blank, so the click is
		// refused with BLANK_CAR and watching stays off.
		setup.findViewById(R.id.e_alarm).performClick();
		assertEquals(setup.getString(R.string.BLANK_CAR), Dialogs.message());
		assertFalse(xml.loadEmergencyOn());

		storeAll();
		setup.findViewById(R.id.e_alarm).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(xml.loadEmergencyOn());
		// Turning watching on also saves the selected device.
		assertEquals("KH655", xml.loadDevice());
		assertEquals(EmergencyService.class.getName(), shadowOf(menu).getNextStartedService().getComponent().getClassName());

		// A second click on the same control turns watching off and stops the service.
		setup.findViewById(R.id.e_alarm).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(xml.loadEmergencyOn());
		assertEquals(EmergencyService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
	}

	private ServiceController<EmergencyService> watch()
	{
		storeAll();
		xml.saveEmergencyOn(true);
		xml.saveDevice("KH655");
		Phone.onNetwork("KH655");
		// startCommand passes flags 0 and start id 1.
		return Robolectric.buildService(EmergencyService.class).create().startCommand(0, 1);
	}

	private static ShadowSmsManager sms()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SmsManager.class));
	}

	@Test
	public void aKnockOverTheLevelTextsTheNumberOnce() throws Exception
	{
		ServiceController<EmergencyService> service = watch();
		Thread.sleep(2500);
		DvrStandIn.gsensor(400, 20, 1000);
		Wait.until("the text", () -> sms().getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams text = sms().getLastSentTextMessageParams();
		assertEquals("5550100", text.getDestinationAddress());
		// The text must carry both the stored car number and the user name.
		assertTrue(text.getText().contains("12GA3456") && text.getText().contains("Kim"));
		service.destroy();
	}

	@Test
	public void aSecondStartGoesOnWatching() throws Exception
	{
		storeAll();
		xml.saveEmergencyOn(true);
		xml.saveDevice("KH655");
		Phone.onNetwork("KH655");
		ArrayList<Integer> got = new ArrayList<Integer>();
		// ServiceThread is driven directly, and a main-looper handler collects the EMERGENCY_STATE
		// from each message it posts.
		ServiceThread thread = new ServiceThread(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				got.add(msg.getData().getInt("EMERGENCY_STATE"));
			}
		});
		thread.startThx();
		Thread.sleep(2500);
		// A second startThx while the thread is running must not end the watch: a later knock
		// still brings state 1.
		thread.startThx();
		DvrStandIn.gsensor(400, 20, 1000);
		Wait.until("the shock", () -> got.contains(1));
		thread.stopThx();
	}

	@Test
	public void eachStopConditionEndsTheServiceAndStoresOff() throws Exception
	{
		ServiceController<EmergencyService> service = watch();
		// Moving the phone off the DVR's network must make the service stop itself and store
		// watching as off.
		Phone.onNetwork("HomeWiFi");
		Wait.until("the stop", () -> shadowOf(service.get()).isStoppedBySelf());
		assertFalse(xml.loadEmergencyOn());
		service.destroy();

		ServiceController<EmergencyService> lost = watch();
		DvrStandIn.stop();
		Wait.until("the stop", () -> shadowOf(lost.get()).isStoppedBySelf());
		assertFalse(xml.loadEmergencyOn());
		lost.destroy();
		DvrStandIn.start();

		// With watching stored as off, the service stops itself at once. No text was sent in any
		// of the three cases.
		xml.saveEmergencyOn(false);
		ServiceController<EmergencyService> off = Robolectric.buildService(EmergencyService.class).create().startCommand(0, 1);
		Wait.until("the stop", () -> shadowOf(off.get()).isStoppedBySelf());
		off.destroy();
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void theThresholdFollowsTheLevelAndTheFirstReadingIsTheBaseline() throws Exception
	{
		xml.saveShockInfo(1);
		DvrStandIn.gsensor(200, 20, 1000);
		ServiceController<EmergencyService> service = watch();
		xml.saveShockInfo(1);
		Thread.sleep(2500);
		// At level 1, a reading of 200 present from the start raised no text.
		assertNull(sms().getLastSentTextMessageParams());
		xml.saveShockInfo(5);
		// At level 5, a reading of 10 also raises no text.
		DvrStandIn.gsensor(10, 20, 1000);
		Thread.sleep(2500);
		// Idling delivers any send the service posted before the check.
		ShadowLooper.idleMainLooper();
		assertNull(sms().getLastSentTextMessageParams());
		xml.saveShockInfo(1);
		// The same 200 that raised nothing as the first reading does raise a text after the 10, at
		// level 1.
		DvrStandIn.gsensor(200, 20, 1000);
		Wait.until("the text", () -> sms().getLastSentTextMessageParams() != null);
		service.destroy();
	}
}
