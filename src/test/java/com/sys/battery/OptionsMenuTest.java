/*
 * Builds the home activity, inflates its options menu into a RoboMenu fake and selects each of the
 * six items by title. It checks what each item leaves behind: a started intent, a static flag or a
 * finishing activity. Started intents are taken from the shadow application in order, so each
 * item's intent is read before the next item is selected.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.sys.battery.activity.FAQActivity;
import com.sys.battery.activity.HomePageActivity;
import com.sys.battery.activity.SettingActivity;
import com.sys.battery.control.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.InputStream;

/**
 * Each item of the home screen's options menu.
 */
public class OptionsMenuTest extends AppHost {

	@Test
	public void eachMenuItemDoesItsPart() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Six items are expected, so an extra or missing item fails here before any title lookup.
		assertEquals(6, menu.size());

		select(home, menu, "FAQ");
		Intent faqIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(FAQActivity.class.getName(), faqIntent.getComponent().getClassName());
		// The FAQ activity is built from the exact intent the menu started; its page must then be
		// the bundled asset, with the error view gone.
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, faqIntent).setup().get();
		WebView page = (WebView) faq.findViewById(R.id.faq_info);
		assertEquals("file:///android_asset/faq.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, faq.findViewById(R.id.error_msg).getVisibility());
		// The asset itself is read to prove it exists and holds markup, not just that a URL was
		// loaded.
		try (InputStream html = app.getAssets().open("faq.html")) {
			assertTrue(new String(html.readAllBytes(), "UTF-8").contains("<h3>"));
		}

		select(home, menu, "Setting");
		Intent settingIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
		// Only checks that the settings screen starts from its intent without throwing.
		Robolectric.buildActivity(SettingActivity.class, settingIntent).setup();

		// Checked before Help, so the true value afterwards can only come from that click.
		assertFalse(HomePageActivity.isNoticeLayoutVisible());
		select(home, menu, "Help");
		assertTrue(HomePageActivity.isNoticeLayoutVisible());

		select(home, menu, "Share");
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

		select(home, menu, "Rate us");
		assertEquals("market://details?id=" + app.getPackageName(),
				shadowOf(app).getNextStartedActivity().getDataString());

		select(home, menu, "Quit");
		assertTrue(home.isFinishing());
	}

	/**
	 * Finds the item by title and calls the handler directly, as a tap would; an unknown title
	 * throws, so a renamed item fails loudly.
	 */
	private static void select(HomePageActivity home, RoboMenu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				home.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
