/*
 * Counterpart of the close action: reports every package that is not a home launcher, stamped with
 * the current time, so each change reaches exactly one of the two.
 */
package com.sys.battery.collectors;

/**
 * App启动
 *
 */
public class AppLaunchAction extends AbstractAppAction {

    /**
     * App启动
     *
     * @param appActionListener 回调接口
     */
    public AppLaunchAction(AppActionListener appActionListener) {
        super(appActionListener);
    }

    @Override
    public boolean isMatch(final String currentPackage) {
        return !isHomeLauncherPackage(currentPackage);
    }

    @Override
    public void onActionHappen(final String currentPackage) {
        // A null listener silences the action even for a matching package.
        if (mActionListener != null && isMatch(currentPackage)) {
            mActionListener.onActionHappen(currentPackage, System.currentTimeMillis());
        }
    }
}
