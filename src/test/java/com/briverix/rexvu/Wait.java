package com.briverix.rexvu;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, its clock keeping pace with real time, until a condition holds while the
 * app's background threads work.
 */
public final class Wait
{
	private Wait()
	{
	}

	public static void until(String what, BooleanSupplier condition)
	{
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (true)
		{
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean())
				return;
			if (System.nanoTime() > deadline)
				fail("timed out waiting for " + what);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
