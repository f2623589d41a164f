/*
 * Watches the top running task on each collector tick and, when its package differs from the last
 * one seen, passes it to every registered action, which decides whether to notify its listener.
 * preLaunchedApp is the only state carried between ticks, and one shared instance is handed out by
 * getInstance.
 */
package com.sys.battery.collectors;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.utils.LogHelper;
import com.sys.battery.core.BaseIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * 感知应用启动
 *
 */
public class AppCollector extends AbstractCollector {
	/**
	 * 上次检测到的前台应用名
	 */
	private String preLaunchedApp;

	/**
	 * 感知应用的行为动作列表
	 */
	private final ArrayList<AbstractAppAction> mAppActionList;

	/**
	 * Protected so callers go through getInstance; the action list starts empty, so ticks detect
	 * changes but notify no one until addAction is called.
	 */
	protected AppCollector(Context context) {
		super(context);

		mAppActionList = new ArrayList<AbstractAppAction>();
		preLaunchedApp = "";
	}

	/**
	 * Collector的唯一实例
	 */
	private static AppCollector mInstance;

	/**
	 * The context from the first call is kept for the process lifetime; contexts passed later are
	 * ignored.
	 */
	public static AppCollector getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppCollector(context);
		}
		return mInstance;
	}

    @Override
    protected void onCollectBegin() {

    }

    @Override
    protected boolean onCollecting() {
		String currentPackage = getForegroundApp(getBaseContext());

		// for debug
		LogHelper.d(BaseIntent.TAG, "currentPackage=" + currentPackage);

		// An empty result (this app in front or no task) neither fires nor resets preLaunchedApp,
		// so going A, this app, A again fires no second event for A.
		if (!TextUtils.isEmpty(currentPackage) && !currentPackage.equals(preLaunchedApp)) {
			catchEvent(currentPackage);

			// Updated only after the actions have run, so an action sees the previous value still
			// stored.
			preLaunchedApp = currentPackage;
			return true;
		}
		return false;
    }

    @Override
    protected void onCollectFinish(boolean hasChanged) {

    }

    @Override
    protected void onCollectCancel() {

    }

	/**
	 * 获取当前前台应用名称
	 * 
	 * @param [in] context
	 * @return 返回当前前台应用包名，如果当前前台应用是本应用，则返回空字符串
	 */
	private static String getForegroundApp(Context context) {
        String topApp = "";
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the top task is requested. The list is empty where the platform shows no task, and
		// that tick is skipped like one with this app in front.
		List<ActivityManager.RunningTaskInfo> task = actManager.getRunningTasks(1);
		if (task.isEmpty()) {
			return topApp;
		}
		ActivityManager.RunningTaskInfo rti = task.get(0);
        String topAppPackageName =  rti.topActivity.getPackageName();

        // This app's own package is reported as empty so it never counts as a launch or close.
        if (!topAppPackageName.equals(context.getPackageName())){
            topApp = topAppPackageName;
        }
        return topApp;
	}

	/**
	 * 检测事件触发
	 *
	 * @param currentPackage 变化的应用名字包
	 */
	private void catchEvent(final String currentPackage) {
		AbstractAppAction appAction;

		// Each action receives every change; the launch and close actions split them by the
		// home-launcher check.
		int count = mAppActionList.size();
		for (int i = 0; i < count; i++) {
			appAction = mAppActionList.get(i);
			appAction.onActionHappen(currentPackage);
		}
	}

	/**
	 * 添加应用层操作感知对象
	 * 
	 * @param appAction
	 *            应用层操作对象
	 */
	public void addAction(final AbstractAppAction appAction) {
		mAppActionList.add(appAction);
	}

	/**
	 * 移除所有应用操作感知对象
	 */
	public void removeAllAction() {
		mAppActionList.clear();
	}
}
