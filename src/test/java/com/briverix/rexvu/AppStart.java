/*
 * Launches, under Robolectric, each activity the manifest declares as a launcher of this package,
 * after starting DvrStandIn and FirmwareServerStandIn. For each one it prints the texts of the
 * visible TextViews in the window. It then draws the window into target/screen-<simple name>.png.
 */
package com.briverix.rexvu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.rexvu.stubs.DvrStandIn;
import com.briverix.rexvu.stubs.FirmwareServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches each of the manifest's launcher activities in turn under
 * Robolectric with the stand-ins of stubs/, prints the texts its screen shows and writes
 * target/screen-<Activity>.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		DvrStandIn.start();
		FirmwareServerStandIn.start();
		// setPackage limits the query to this app's own launcher entries.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo launcher : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
		{
			Intent intent = new Intent(main).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
			// setup() runs create, start, post-create, resume and visible. idleMainLooper then
			// runs whatever the screen posted, so the printed texts and the picture show its
			// settled state.
			Activity activity = Robolectric.buildActivity(start, intent).setup().get();
			ShadowLooper.idleMainLooper();

			View screen = activity.getWindow().getDecorView();
			System.out.println("Started " + start.getName() + "; the screen shows:");
			printTexts(screen);
			// Under the NATIVE graphics mode set on the class, drawing the decor view produces
			// real pixels for the PNG.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			String file = "target/screen-" + start.getSimpleName() + ".png";
			// The path is relative to the working directory. If the target folder is missing,
			// FileOutputStream throws and the test fails.
			try (FileOutputStream out = new FileOutputStream(file))
			{
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file);
		}
	}

	private static void printTexts(View view)
	{
		// A view that is not VISIBLE is skipped together with everything inside it, so hidden
		// layouts print nothing.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
