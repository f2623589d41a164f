/*
 * Opens HomePageActivity and switches to the tutorials tab by clicking the fifth tab control. The
 * main looper is then idled so the switch runs, and the tab's activity is fetched from the
 * LocalActivityManager by its tag. The test builds each of the 13 pager pages directly through the
 * adapter. It checks that every title is different, every page has an image, and only the first
 * page hides the steps block. It then checks that the navigation dots follow the current page.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sys.battery.activity.HomePageActivity;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseIntent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

/**
 * The tutorials tab's pager and its dots.
 */
public class TutorialsTest extends AppHost {

	@Test
	public void tutorialsTabHoldsThirteenTitledPagesAndDotsFollowThePage() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		((ViewGroup) home.findViewById(R.id.tab_controller)).getChildAt(4).performClick();
		// The tab switch is not complete until the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		Activity tutorials = home.getLocalActivityManager()
				.getActivity(BaseIntent.ActivityViewIntent.TAG_INTENT[BaseIntent.ActivityViewIntent.INDEX_TUTORIALS]);
		assertEquals("Tutorials", ((TextView) tutorials.findViewById(R.id.customTitle)).getText());

		ViewPager pager = (ViewPager) tutorials.findViewById(R.id.tutorials_view_pager);
		PagerAdapter adapter = pager.getAdapter();
		assertEquals(13, adapter.getCount());
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < 13; i++) {
			// instantiateItem builds each page without scrolling the pager to it.
			View page = (View) adapter.instantiateItem(pager, i);
			titles.add(((TextView) page.findViewById(R.id.tutorials_titles)).getText().toString());
			assertNotNull(((ImageView) page.findViewById(R.id.tutorials_image)).getDrawable());
			int stepBlock = page.findViewById(R.id.tips_linearlayout).getVisibility();
			// Page 0 is the only page without the steps block.
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, stepBlock);
		}
		assertEquals(13, titles.size());

		ViewGroup dots = (ViewGroup) tutorials.findViewById(R.id.tutorials_navigation);
		assertEquals(13, dots.getChildCount());
		// After moving to page 2, exactly that dot is selected and the other 12 are not.
		pager.setCurrentItem(2);
		for (int i = 0; i < 13; i++) {
			assertEquals(i == 2, dots.getChildAt(i).isSelected());
		}
	}
}
