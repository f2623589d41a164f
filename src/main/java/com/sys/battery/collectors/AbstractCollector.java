/*
 * Runs one periodic collection job on a background Timer and reports its phases to subclasses
 * through a Handler. The Handler is built with no Looper, so it binds to the thread that
 * constructs the collector; onCollectBegin, onCollectFinish and onCollectCancel run there, while
 * onCollecting runs on the Timer thread. collect starts at most one Timer and cancel stops it, and
 * the non-null Timer field is the only running flag the class keeps.
 */
package com.sys.battery.collectors;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 信息收集器
 *
 */
public abstract class AbstractCollector extends ContextWrapper {

    /**
     * Period in milliseconds between ticks; with the one-second start delay below, ticks fall near
     * 1s, 4s, 7s and so on after collect.
     */
    private static final int COLLECT_INTERVAL = 3000;// 收集数据时间间隔

    /**
     * Bundle key that carries the onCollecting result from the Timer thread to the Handler thread.
     */
    private static final String EXTRA_COLLECT_RESULT = "collect_result";

    private static final int MSG_COLLECT_BEGIN = 10;
    private static final int MSG_COLLECTING = 20;
    private static final int MSG_COLLECT_FINISH = 30;
    private static final int MSG_COLLECT_CANCEL = 40;

    private Timer mCollectionTimer;

    /**
     * A Handler created this way needs a Looper on the constructing thread, or construction fails.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_COLLECT_BEGIN:
                    onCollectBegin();
                    break;
                // Nothing in this class sends MSG_COLLECTING, so it is ignored.
                case MSG_COLLECTING:
                    break;
                case MSG_COLLECT_FINISH:
                    Bundle data = msg.getData();
                    boolean result = false;
                    // A message without a bundle counts as "no change".
                    if (data != null) {
                        result = data.getBoolean(EXTRA_COLLECT_RESULT, false);
                    }
                    onCollectFinish(result);
                    break;
                case MSG_COLLECT_CANCEL:
                    onCollectCancel();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    protected AbstractCollector(Context base) {
        super(base);
    }

    /**
     * 收集数据<br/>
     */
    public final void collect() {

        // Repeated calls while a Timer exists do nothing, so only one collection task ever runs
        // per collector.
        if (mCollectionTimer == null) {
            TimerTask collectionTask = new TimerTask() {

                @Override
                public void run() {
                    // Only queued, so onCollecting may start before onCollectBegin has run on the
                    // Handler thread.
                    mHandler.sendEmptyMessage(MSG_COLLECT_BEGIN);

                    boolean collectResult = onCollecting();
                    Message finishMessage = mHandler.obtainMessage(MSG_COLLECT_FINISH);
                    Bundle data = new Bundle();
                    data.putBoolean(EXTRA_COLLECT_RESULT, collectResult);
                    finishMessage.setData(data);

                    mHandler.sendMessage(finishMessage);
                }
            };

            mCollectionTimer = new Timer();
            // Fixed-delay scheduling: each next run is timed from the actual start of the previous
            // one, so a slow tick pushes later ones back.
            mCollectionTimer.schedule(collectionTask, 1*1000, COLLECT_INTERVAL);
        }
    }

    /**
     * 取消当前收集任务<br/>
     */
    public final void cancel() {
        // Timer.cancel stops future runs but lets a run already in progress finish, so one finish
        // message can still arrive after onCollectCancel.
        if (mCollectionTimer != null) {
            mCollectionTimer.cancel();
        }

        // A cancelled Timer cannot be scheduled again; clearing the field lets the next collect
        // create a fresh one.
        mCollectionTimer = null;

        // Sent even when no Timer was running, so onCollectCancel can be called on an idle
        // collector.
        mHandler.sendEmptyMessage(MSG_COLLECT_CANCEL);
    }

    /**
     * 本收集器是否处于运行状态<br/>
     *
     * @return 本收集器是否处于运行状态<br/>
     */
    public final boolean isRunning() {
        // True once collect has been called until cancel, not only while a tick is executing.
        return mCollectionTimer != null;
    }

    /**
     * 数据收集开始<br/>
     */
    protected abstract void onCollectBegin();

    /**
     * 收集数据中<br/>
     *
     * @return 是否检测到变化
     */
    protected abstract boolean onCollecting();

    /**
     * 数据收集结束<br/>
     *
     * @param hasChanged 一个收集周期期间内数据收集过程中是否发生数据变化
     */
    protected abstract void onCollectFinish(boolean hasChanged);

    /**
     * 取消收集数据<br/>
     */
    protected abstract void onCollectCancel();

}
