/*
 * Reports a package, stamped with the current time, only when it is a home launcher package,
 * meaning the user has returned to the desktop.
 */
package com.sys.battery.collectors;

/**
 * App关闭
 *
 */
public class AppCloseAction extends AbstractAppAction {

    /**
     * App关闭<br/>
     * 即无后台任务，手机显示桌面<br/>
     *
     * @param appActionListener 回调接口
     */
    public AppCloseAction(AppActionListener appActionListener) {
        super(appActionListener);
    }

    @Override
    public boolean isMatch(final String currentPackage) {
        return isHomeLauncherPackage(currentPackage);
    }

    @Override
    public void onActionHappen(final String currentPackage) {
        // With no listener nothing is reported, even for a home package.
        if (mActionListener != null && isMatch(currentPackage)) {
            mActionListener.onActionHappen(currentPackage, System.currentTimeMillis());
        }
    }
}
