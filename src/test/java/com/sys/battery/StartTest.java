package com.sys.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sys.battery.activity.HomePageActivity;
import com.sys.battery.activity.LoadingActivity;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.service.BalancedService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 1: the start, from LoadingActivity to HomePageActivity.
 */
public class StartTest extends AppHost {
	private Intent mNext;

	@Test
	public void startScansInternetAppsExecutesSavedStrategyAndOpensHome() throws Exception {
		installInternetPackage("org.example.browser", null);
		StrategyManager.getInstance().setStrategy(Strategy.GENERAL.getValue());

		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		runUntil(() -> (mNext = shadowOf(loading).getNextStartedActivity()) != null);

		assertNotNull(DataManager.getInstance().queryInternetAppByPkgName("org.example.browser"));
		assertEquals(BalancedService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(HomePageActivity.class.getName(), mNext.getComponent().getClassName());
	}
}
