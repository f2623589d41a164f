/*
 * Runs the app's launch path from end to end and asserts nothing; its results are console output
 * and an image. The next-activity intent is captured into a field during polling and then used to
 * build the home screen. The battery broadcast is sent before the view tree is printed and drawn.
 */
package com.sys.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sys.battery.activity.HomePageActivity;
import com.sys.battery.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app (run it with mvn -q test -Dtest=StartApp): launches
 * LoadingActivity, lets its scan and one-second delay run, follows the started HomePageActivity,
 * runs the services the app started, prints the visible screen's texts and writes
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {
	/**
	 * Set from inside the polling lambda, which cannot assign a local variable.
	 */
	private Intent mNext;

	@Test
	public void start() throws Exception {
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		runUntil(() -> (mNext = shadowOf(loading).getNextStartedActivity()) != null);
		System.out.println("started: " + mNext);
		// Home is built from the captured intent so it gets whatever extras the loading screen
		// passed.
		Activity home = Robolectric.buildActivity(HomePageActivity.class, mNext).setup().get();
		for (Service service : startServices()) {
			System.out.println("service: " + service.getClass().getSimpleName());
		}
		// The battery state that the device broadcasts.
		send(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

		View decor = home.getWindow().getDecorView();
		printTexts(decor);
		// The decor is measured and laid out at exactly 480 by 800 before drawing; a view that has
		// not been laid out has no size and draws nothing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown is false if the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped; empty texts are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
