package com.sys.battery.collectors;

/**
 * 应用层感知事件回调接口
 *
 */
public interface AppActionListener {

    /**
     * 应用层操作回调
     *
     * @param packageName 具体操作的应用层包名
     * @param timestamp 应用层感知到操作的时间
     */
    void onActionHappen(final String packageName, final long timestamp);
}
