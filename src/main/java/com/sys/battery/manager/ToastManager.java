/*
 * Shows short messages through one reused Toast, replacing its text instead of queuing new toasts,
 * and drops that Toast 2000 ms after the latest show so the next call builds a fresh one.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastManager {
    private Context mContext;
    private Toast mToast;

    private static final int MSG_DESTORY_TOAST = 0;

    public ToastManager(Context context) {
        mContext = context;
    }

    public void show(String info) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(info);
        mToast.show();

        // Removing the pending message first restarts the 2000 ms countdown from this call.
        mHandler.removeMessages(MSG_DESTORY_TOAST);
        mHandler.sendEmptyMessageDelayed(MSG_DESTORY_TOAST, 2000);
    }

    public void cancel() {
        mHandler.removeMessages(MSG_DESTORY_TOAST);
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this ToastManager,
     * so the delayed cancel runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DESTORY_TOAST:
                    mToast.cancel();
                    mToast = null;
                    break;

                default:
                    break;
            }
        } 
    };
}
