/*
 * Settings screen built from an XML preference resource: it binds each preference by its key and
 * sends every click through one listener. Those clicks become config writes, notification schedule
 * changes, share or email intents, or a mobile-data restore. Preferences are looked up once in
 * onCreate, and their checked state and the version summary are refreshed from ConfigManager on
 * every resume, so the fields set in initStartupPrefCategory must exist before onResume runs. The
 * restore runs on an AsyncTask that shows a non-cancelable progress dialog before the work and
 * dismisses it afterwards; onDestroy dismisses it as well.
 */
package com.sys.battery.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.sys.battery.control.DeviceControler;
import com.sys.battery.control.R;
import com.sys.battery.manager.ConfigManager;
import com.sys.battery.manager.ScheduleManager;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
    private Preference mSharePref;

    private Preference mVersionPref;

    private Preference mRestorePref;

    private Preference mContactUsPref;

    /**
     * Created anew for each restore run and kept so that onPostExecute or onDestroy can dismiss
     * it; null until the first restore starts.
     */
    private ProgressDialog mRestoreProgressDialog;

    private CheckBoxPreference mShowNotificationPref;

    private CheckBoxPreference mLowBatteryNotificationPref;

    /**
     * Singletons fetched in onCreate: initStartUpPrefs reads saved state from the config, and the
     * click handler writes it back and drives the schedule.
     */
    private ConfigManager mConfigManager;

    private ScheduleManager mScheduleManager;

    /**
     * MIME type shared by the email and share intents; it is static because the static shareApp
     * uses it too.
     */
    private static final String TYPE_TEXT_PLAIN = "text/plain";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call in initStartupPrefCategory, or those lookups
        // find nothing.
        addPreferencesFromResource(R.xml.setting_preference);
        mConfigManager = ConfigManager.getInstance();
        mScheduleManager = ScheduleManager.getInstance();

        initContentView();
    }

    @Override
    protected void onResume()
    {
        // Runs on every resume, so the checkboxes and version summary are re-read from stored
        // config each time the screen returns to the foreground.
        initPrefs();
        super.onResume();
    }

    private void initPrefs()
    {

        initStartUpPrefs();
    }

    private void initStartUpPrefs()
    {
        // 状态栏显示重要信息
        mShowNotificationPref.setChecked(mConfigManager.isNotificationEnable());
        // 低电量时是否显示弹窗
        mLowBatteryNotificationPref.setChecked(mConfigManager.isShowLowBatteryDialog());
        // 设置版本号
        mVersionPref.setSummary(getVersionName());
    }

    /**
     * Returns the installed package's versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    private String getVersionName()
    {
        String versionName = "";
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    private void initContentView()
    {
        initStartupPrefCategory();
    }

    private void initStartupPrefCategory()
    {
        // Each lookup uses the same key string resource that onPreferenceClick compares against. A
        // key absent from the XML makes findPreference return null, and the listener call on it
        // then throws.
        mShowNotificationPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_show_notification));
        mShowNotificationPref.setOnPreferenceClickListener(this);

        mLowBatteryNotificationPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_low_battery_notification));
        mLowBatteryNotificationPref.setOnPreferenceClickListener(this);

        mRestorePref = findPreference(getString(R.string.pref_key_restore_mobile_network));
        mRestorePref.setOnPreferenceClickListener(this);


        mVersionPref = findPreference(getString(R.string.pref_key_version));
        mVersionPref.setOnPreferenceClickListener(this);

        mContactUsPref = findPreference(getString(R.string.pref_key_contact_us));
        mContactUsPref.setOnPreferenceClickListener(this);

        mSharePref = findPreference(getString(R.string.pref_key_share));
        mSharePref.setOnPreferenceClickListener(this);
    }

    /**
     * Compares the clicked key with each key string in turn, and keys with no branch do nothing.
     * It always returns true, which marks the click as handled.
     */
    public boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();
        if (key.equals(getString(R.string.pref_key_show_notification)))
        {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            // Stores the new checked state first, then starts or stops the notification schedule
            // to match it.
            mConfigManager.setNotificationEnable(checkBoxPreference.isChecked());
            if (checkBoxPreference.isChecked())
            {
                mScheduleManager.refreshNotificationSchedule(null);
            } else
            {
                mScheduleManager.stopNotificationSchedule();
            }

        } else if (key.equals(getString(R.string.pref_key_low_battery_notification)))
        {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            mConfigManager.setIsShowLowBatteryDialog(checkBoxPreference.isChecked());
        } else if (key.equals(getString(R.string.pref_key_restore_mobile_network)))
        {
            showRestoreDialog();
        } else if (key.equals(getString(R.string.pref_key_contact_us)))
        {
            sendEmail();

        } else if (key.equals(getString(R.string.pref_key_share)))
        {
            // Passes the base context rather than the activity, which is why shareApp sets
            // FLAG_ACTIVITY_NEW_TASK.
            shareApp(getBaseContext());
        }
        return true;
    }

    /**
     * Opens an ACTION_SEND intent addressed to the configured report address. Any exception from
     * startActivity, including no app to handle it, is caught and only logged.
     */
    private void sendEmail()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String[] tos = { getString(R.string.crash_report_email) };
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
            intent.setType(TYPE_TEXT_PLAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            System.gc();
        }
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context)
    {
        // Falls back to an empty string when the package lookup fails, so the share title and body
        // can still be formatted.
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        try
        {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = (String) applicationInfo.loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        } finally
        {
            System.gc();
        }
        return appName;
    }

    /**
     * Builds a plain-text share whose subject and body are formatted from string resources, using
     * the app label and, in the body, the package name. Only ActivityNotFoundException is caught.
     */
    public static void shareApp(Context context)
    {
        try
        {
            String appName = getAppName(context);

            String title = context.getString(R.string.share_title, appName);
            String body = context.getString(R.string.share_body, appName, context.getPackageName());
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType(TYPE_TEXT_PLAIN);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // 增加flags解决以下问题
            // android.util.AndroidRuntimeException: Calling startActivity() from outside of an
            // Activity context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you
            // want?
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before restoring: only the positive button starts a RestoreTask, and
     * cancel just closes the dialog.
     */
    private void showRestoreDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setMessage(getText(R.string.restore_tips));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A new task is made on each confirm because an AsyncTask instance can be executed
                // only once.
                RestoreTask restoreTask = new RestoreTask();
                restoreTask.execute();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showRestoreProgressDialog()
    {
        // Skips showing the dialog when the activity is already finishing; any exception from
        // building or showing it is caught and logged.
        if (!isFinishing())
        {
            try
            {
                mRestoreProgressDialog = new ProgressDialog(this);
                mRestoreProgressDialog.setTitle(R.string.app_name);
                mRestoreProgressDialog.setMessage(getText(R.string.restore_message));
                mRestoreProgressDialog.setCancelable(false);
                mRestoreProgressDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // A restore still running when the screen goes would otherwise leak the dialog's window.
        dismissRestoreProgressDialog();
        super.onDestroy();
    }

    private void dismissRestoreProgressDialog()
    {
        try
        {
            // Works when no dialog was ever created or it is already closed; exceptions from
            // dismiss are only logged.
            if (mRestoreProgressDialog != null && mRestoreProgressDialog.isShowing())
            {
                mRestoreProgressDialog.dismiss();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inner class so its callbacks can reach the activity's dialog helpers. onPreExecute and
     * onPostExecute run on the UI thread, before and after doInBackground.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs off the UI thread and is given the base context rather than the activity.
            DeviceControler.forceEnableMobileData(SettingActivity.this.getBaseContext());
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            showRestoreProgressDialog();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            dismissRestoreProgressDialog();
            // The success toast is shown whenever the task completes, because doInBackground
            // reports no outcome.
            Toast.makeText(SettingActivity.this.getBaseContext(), R.string.restore_success, Toast.LENGTH_LONG).show();
        }
    }
}
