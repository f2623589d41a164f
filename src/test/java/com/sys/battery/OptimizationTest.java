/*
 * Drives the home screen's tab bar and the optimization screen under Robolectric. It checks which
 * embedded activity's window sits in the main panel and how the mode rows react to clicks. Each
 * test builds its activity and idles the main looper so posted work runs. It then clicks views and
 * reads results from the LocalActivityManager, the shadow application's started intents and
 * services, and StrategyManager. The saved strategy must be set before the optimization activity
 * is built, because the checked row is asserted straight after setup.
 */
package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.sys.battery.activity.HomePageActivity;
import com.sys.battery.activity.NormalSettingActivity;
import com.sys.battery.activity.OptimizationActivity;
import com.sys.battery.activity.TutorialsActivity;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.service.NormalService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tab switching and the optimization tab's mode list.
 */
public class OptimizationTest extends AppHost {
	/**
	 * Row ids in list order; check() takes an index into this array, so index 2 is the intelligent
	 * row and index 0 is the row the Normal strategy checks.
	 */
	private static final int[] ROWS = { R.id.hpPowerSavingMode, R.id.generalPowerSavingMode,
			R.id.intelligentPowerSavingMode, R.id.superPowerSavingMode,
			R.id.advancedCustomizedPowerSavingMode };

	@Test
	public void tabsAndCurrentStrategyButtonSwapTheScreenInMainPanel() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tab_controller);

		// Tab child 2 shows the embedded activity stored under TAG_INTENT[1], while tab child 4
		// below maps to TAG_INTENT[4], so tab and embedded indexes are not the same.
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity optimization = embedded(home, 1);
		assertTrue(optimization instanceof OptimizationActivity);
		assertTrue(shownInMainPanel(home, optimization));
		assertFalse(shownInMainPanel(home, embedded(home, 0)));

		tabs.getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity tutorials = embedded(home, 4);
		assertTrue(tutorials instanceof TutorialsActivity);
		assertTrue(shownInMainPanel(home, tutorials));
		assertFalse(shownInMainPanel(home, optimization));

		tabs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity battery = embedded(home, 0);
		assertTrue(shownInMainPanel(home, battery));
		assertFalse(shownInMainPanel(home, optimization));

		// The battery screen's current-strategy button must select tab 2 and bring back the same
		// optimization instance built earlier, since the old reference is the one checked.
		battery.findViewById(R.id.current_strategy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getChildAt(2).isSelected());
		assertTrue(shownInMainPanel(home, optimization));
		assertFalse(shownInMainPanel(home, battery));
	}

	@Test
	public void savedStrategyRowIsCheckedAndGeneralOpensItsSettings() {
		StrategyManager.getInstance().setStrategy(Strategy.INTELLIGENT.getValue());
		OptimizationActivity optimization = Robolectric.buildActivity(OptimizationActivity.class)
				.setup().get();
		for (int i = 0; i < ROWS.length; i++) {
			// With INTELLIGENT saved, only row 2 is checked and every other row must read
			// unchecked.
			assertEquals(i == 2, check(optimization, i).isChecked());
		}

		optimization.findViewById(R.id.generalPowerSavingMode).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NormalSettingActivity.class.getName(), next.getComponent().getClassName());
		// The general row opens NormalSettingActivity, passing the GENERAL value and display type
		// 0 as extras.
		assertEquals(Strategy.GENERAL.getValue(),
				next.getIntExtra("normal.set.preference.strategy", -1));
		assertEquals(0, next.getIntExtra("setting.display.type", -1));
	}

	@Test
	public void normalGoesThroughTheDialogWhoseOkExecutesNormal() {
		StrategyManager.getInstance().setStrategy(Strategy.GENERAL.getValue());
		OptimizationActivity optimization = Robolectric.buildActivity(OptimizationActivity.class)
				.setup().get();
		optimization.findViewById(R.id.hpPowerSavingMode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The hp row only opens a confirmation dialog; the saved strategy stays GENERAL until OK
		// is pressed.
		assertEquals(Strategy.GENERAL.getValue(), StrategyManager.getInstance().getStrategy());

		dialog.findViewById(R.id.my_dailog_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Strategy.NORMAL.getValue(), StrategyManager.getInstance().getStrategy());
		assertEquals(NormalService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("Normal mode applied", ShadowToast.getTextOfLatestToast());
		// After OK, row 0 becomes the checked one and the general row 1 is cleared.
		assertTrue(check(optimization, 0).isChecked());
		assertFalse(check(optimization, 1).isChecked());
	}

	/**
	 * Every row holds a checkbox with the same id, so the lookup is narrowed to the row's view
	 * before finding it.
	 */
	private static CheckBox check(Activity optimization, int row) {
		return (CheckBox) optimization.findViewById(ROWS[row])
				.findViewById(R.id.optimizationItemCheckbox);
	}

	private static Activity embedded(HomePageActivity home, int index) {
		return home.getLocalActivityManager()
				.getActivity(BaseIntent.ActivityViewIntent.TAG_INTENT[index]);
	}

	/**
	 * True only when the embedded window's decor view is a direct child of main_panel and is
	 * visible; a detached or hidden decor gives false.
	 */
	private static boolean shownInMainPanel(HomePageActivity home, Activity embedded) {
		View decor = embedded.getWindow().getDecorView();
		return decor.getParent() == home.findViewById(R.id.main_panel)
				&& decor.getVisibility() == View.VISIBLE;
	}
}
