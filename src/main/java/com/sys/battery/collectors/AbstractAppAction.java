package com.sys.battery.collectors;

import com.battery.savior.utils.HomeIntentUtil;

/**
 * 感知应用的操作抽象类<br/>
 * 所有的需要感知App操作的类均需要继承该类
 *
 */
public abstract class AbstractAppAction {

    /** 监听应用层变动的 */
    public final AppActionListener mActionListener;

    /**
     * 应用的操作<br/>
     * 由操作的子类实现具体操作判断
     *
     * @param appActionListener 回调接口，完成操作后通知实例
     */
    public AbstractAppAction(AppActionListener appActionListener) {
        // The listener may be null; subclasses check it before every callback, so a null listener
        // leaves an action silent.
        this.mActionListener = appActionListener;
    }

    /**
     * 最近任务/上次匹配的包名是否满足当前操作
     *
     * @param currentPackage 当前/最后一个 应用的包名
     * @return 当前应用层包名是否满足当前操作
     */
    public abstract boolean isMatch(final String currentPackage);

    /**
     * 当前/最后一个 应用发放变化
     *
     * @param currentPackage 当前发生变化的应用包名
     */
    public abstract void onActionHappen(final String currentPackage);

    /**
     * 判断是否是Home应用层
     *
     * @param currentPackage 判定应用的包名
     * @return 是否是桌面应用层
     */
    public boolean isHomeLauncherPackage(final String currentPackage) {
        // Launch and close actions split packages by this one test, so changing it shifts events
        // between the two.
        return HomeIntentUtil.isHomePackage(currentPackage);
    }

}
