/*
 * Screen listing apps for the super mode's network configuration, where each row toggles an app
 * between allowed-network and need-confirm. The list is built once in initView from DataManager's
 * configured and unconfigured queries, with a static header item in front. Toggled rows are
 * collected in mChangedApp, and nothing is written until apply. Apply makes UpdateTask save the
 * set in the background behind a non-cancelable progress dialog and then finish the activity;
 * cancel finishes without saving.
 */
package com.sys.battery.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.battery.savior.utils.ActivityJumpHelper;
import com.sys.battery.control.R;
import com.sys.battery.core.BaseActivity;
import com.sys.battery.core.BaseIntent;
import com.sys.battery.database.DataManager;
import com.sys.battery.manager.Strategy;
import com.sys.battery.manager.StrategyManager;
import com.sys.battery.model.InternetApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperPowerDetailsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Static placeholder entry carrying the header package name; the click listener recognizes it
     * by that package name and ignores it.
     */
    private static InternetApp mInternetAppTextItem = new InternetApp(WhiteListAdapter.APP_TEXT_PACKAGE);

    private ListView mConfigureListView;

    private WhiteListAdapter mAppsAdapter;

    private DataManager mDataManager;

    /**
     * Holds the toggled rows. The same item toggled twice is added once and is saved with whatever
     * state it has at apply time.
     */
    private HashSet<InternetApp> mChangedApp = new HashSet<InternetApp>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView()
    {
        setContentView(R.layout.configure_details);
        ((TextView) findViewById(R.id.setting_title)).setText(R.string.configiured_apps);
        mConfigureListView = (ListView) findViewById(R.id.configured_app);
        mConfigureListView.setCacheColorHint(0);

        mDataManager = DataManager.getInstance();

        List<InternetApp> configuredApps = mDataManager.queryConfigApps();
        List<InternetApp> unConfiguredApps = mDataManager.queryUnConfigApps();

        List<InternetApp> mAllList = mergeList(configuredApps, unConfiguredApps);

        mAppsAdapter = new WhiteListAdapter(this, mAllList);
        mConfigureListView.setAdapter(mAppsAdapter);
        mConfigureListView.setOnItemClickListener(new MyListener());
    }

    /**
     * 合并列表：首项为标题项，其后依次为已配置和未配置的应用
     */
    private static List<InternetApp> mergeList(List<InternetApp> configuredApps, List<InternetApp> unConfigureApps)
    {
        // For example, two configured and three unconfigured apps give six entries: the header at
        // position 0, configured apps at 1 and 2, and unconfigured apps at 3 to 5.
        List<InternetApp> mAllList = new ArrayList<InternetApp>();
        mAllList.add(mInternetAppTextItem);
        mAllList.addAll(configuredApps);
        mAllList.addAll(unConfigureApps);
        return mAllList;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back redirects to the super-power screen only when super is the active strategy;
            // either way the key is passed on to the default handling.
            int strategy = StrategyManager.getInstance().getStrategy();
            if (strategy == Strategy.SUPER.getValue())
            {
                ActivityJumpHelper.showSelectedActivity(this, BaseIntent.ActivityViewIntent.ACTION_SHOW_SUPER_POWER);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_apply:
                UpdateTask updateTask = new UpdateTask();
                // Apply with no toggled rows still runs the task, which passes an empty set to
                // updateInternetApps.
                updateTask.execute(mChangedApp);
                break;
            case R.id.btn_cancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    private void onTaskOver()
    {
        this.finish();
    }

    private class MyListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            InternetApp mInternetApp = (InternetApp) parent.getItemAtPosition(position);
            // Clicks on the header row are ignored. For other rows, allow-network becomes
            // need-confirm, and any other state becomes allow-network.
            if (!WhiteListAdapter.APP_TEXT_PACKAGE.equals(mInternetApp.getPackageName()))
            {
                // 取相反值
                if (mInternetApp.getAppState() == InternetApp.STATE_ALLOW_NETWORK)
                {
                    mInternetApp.setAppState(InternetApp.STATE_NEED_CONFIRM);
                } else
                {
                    mInternetApp.setAppState(InternetApp.STATE_ALLOW_NETWORK);
                }
                // Redraws just the clicked row and records the app for the next apply.
                mAppsAdapter.updateItem(view, mInternetApp);
                mChangedApp.add(mInternetApp);
            }
        }

    }

    private class UpdateTask extends AsyncTask<Set<InternetApp>, Void, Long>
    {
        private ProgressDialog mProgressDialog;

        @Override
        protected Long doInBackground(Set<InternetApp>... params)
        {
            // Guards the varargs. The result is always null, because onPostExecute only needs to
            // know the save is done.
            if (params != null && params.length >= 1)
            {
                mDataManager.updateInternetApps(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            try
            {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                System.gc();
            }
            // Finishes the activity whether or not dismissing the dialog threw.
            onTaskOver();
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // Shown on the UI thread before the save starts; setCancelable(false) stops the
                // back key from closing it during the save.
                mProgressDialog = new ProgressDialog(SuperPowerDetailsActivity.this);
                mProgressDialog.setMessage(getString(R.string.saving_changes));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
