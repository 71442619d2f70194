/*
 * Stand-in correcting one behaviour of the host, Robolectric, to what Android does: a receiver
 * registered through an Activity gets that Activity as the context of onReceive (Android hands it
 * the registering context's outer context), where Robolectric hands it the Activity's ContextImpl.
 * UsbBroadcast closes the setup screen that registered it through that context. It needs
 * robolectric.createActivityContexts (set by surefire), which gives each Activity a ContextImpl of
 * its own whose outer context is that Activity.
 */
package com.briverix.rexvu.stubs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowOuterContextImpl extends ShadowContextImpl
{
	@RealObject
	private Context real;
	private final Map<BroadcastReceiver, BroadcastReceiver> delivered = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	/** The receiver as registered: one that hands receiver the registering Activity. */
	private BroadcastReceiver toOuter(final BroadcastReceiver receiver)
	{
		final Context outer;
		try
		{
			java.lang.reflect.Method getOuter = real.getClass().getDeclaredMethod("getOuterContext");
			getOuter.setAccessible(true);
			outer = (Context) getOuter.invoke(real);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		if (!(outer instanceof Activity))
			return receiver;
		BroadcastReceiver toActivity = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				receiver.onReceive(outer, intent);
			}
		};
		delivered.put(receiver, toActivity);
		return toActivity;
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		return super.registerReceiver(toOuter(receiver), filter);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags)
	{
		return super.registerReceiver(toOuter(receiver), filter, flags);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler)
	{
		return super.registerReceiver(toOuter(receiver), filter, permission, scheduler);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler,
			int flags)
	{
		return super.registerReceiver(toOuter(receiver), filter, permission, scheduler, flags);
	}

	@Implementation
	@Override
	protected void unregisterReceiver(BroadcastReceiver receiver)
	{
		BroadcastReceiver registered = delivered.remove(receiver);
		super.unregisterReceiver(registered != null ? registered : receiver);
	}
}
