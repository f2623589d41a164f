/*
 * Finds installed packages that request the Internet permission and records them as InternetApp
 * entries through DataManager. scanInstalledApp starts a background AsyncTask that filters the
 * package list and loads each app's name and icon. The task reports progress to the optional
 * listener on the main thread and inserts or updates each app in storage. Apps on a fixed package
 * list start as allowed and the rest need confirmation. When the scan completes, the ever-scanned
 * flag is set in ConfigManager, and shouldScan combines that flag with the stored list to skip
 * repeat scans.
 */
package com.sys.battery.manager;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.sys.battery.database.DataManager;
import com.sys.battery.model.InternetApp;

import java.util.ArrayList;
import java.util.List;

public class LocalAppScaner extends ContextWrapper {
    /**
     * isNetworkAllowDefalut matches these package names exactly. A match makes the scanned app
     * start in STATE_ALLOW_NETWORK.
     */
    public static final String DEFAULT_INTERNET_APPS[] = {"com.google.android.location",
            "com.android.contacts", "com.android.phone", "com.android.browser",
            "com.android.settings", "com.google.android.street", "com.google.android.apps.maps",
            "com.android.email", "com.android.vending",};

    /**
     * Optional, since every callback checks it for null. It must be set before scanInstalledApp
     * for the listener to receive onScanBegin.
     */
    private LocalAppScanListener mScanListener;

    public LocalAppScaner(Context base) {
        super(base);
    }

    public void setScanListener(LocalAppScanListener localAppScanListener) {
        this.mScanListener = localAppScanListener;
    }

    /**
     * scan device for local installed apps
     */
    public void scanInstalledApp() {
        // Each call builds a new task because an AsyncTask instance can execute only once. execute
        // must be called from the main thread.
        ScanTask scanTask = new ScanTask();
        scanTask.execute();
    }

    /**
     * Skips scanning only when an earlier scan completed and the store still holds Internet apps.
     * If either is missing, it asks for a rescan. ConfigManager.init must have run first.
     */
    public boolean shouldScan() {
        boolean shouldScan = false;
        ConfigManager configManager = ConfigManager.getInstance();
        DataManager dataManager = DataManager.getInstance();
        boolean hasApps = dataManager.hasInternetApps();
        if (configManager.isEverScanApp() && hasApps) {
            shouldScan = false;
        } else {
            shouldScan = true;
        }
        return shouldScan;
    }

    public List<InternetApp> getInstalledApps() {
        DataManager dataManager = DataManager.getInstance();
        return dataManager.queryAllInternetApp();
    }

    /**
     * Keeps only packages that request INTERNET, excluding this app's own package. It sets each
     * kept app's initial state from the default allow list.
     */
    private List<InternetApp> filterUserInstallAppList(List<PackageInfo> packageList) {
        List<InternetApp> userInstallAppList = new ArrayList<InternetApp>();
        for (int i = 0, size = packageList.size(); i < size; i++) {
            PackageInfo packageInfo = packageList.get(i);
            if (isInternetPackage(packageInfo) && !getPackageName().equals(packageInfo.packageName)) {
                InternetApp oneApp = InternetApp.createLocalAppInfo(packageInfo);
                boolean isAllowed = isNetworkAllowDefalut(oneApp.getPackageName());
                if (isAllowed) {
                    oneApp.setAppState(InternetApp.STATE_ALLOW_NETWORK);
                } else {
                    oneApp.setAppState(InternetApp.STATE_NEED_CONFIRM);
                }
                userInstallAppList.add(oneApp);
            }
        }
        return userInstallAppList;
    }

    /**
     * A null PackageInfo, or one with no requested permissions, counts as not using the Internet.
     */
    public static boolean isInternetPackage(PackageInfo packageInfo) {
        boolean allowed = false;
        if (packageInfo == null) {
            return allowed;
        }
        String requestedPermissions[] = packageInfo.requestedPermissions;
        if (requestedPermissions == null) {
            return allowed;
        }
        for (int j = 0; j < requestedPermissions.length; j++) {
            if (Manifest.permission.INTERNET.equals(requestedPermissions[j])) {
                allowed = true;
                break;
            }
        }
        return allowed;
    }

    /**
     * An unknown package name is caught and reported as false rather than thrown.
     */
    public static boolean isInternetPackage(Context context, String pkgName) {
        boolean isInternetPackage = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 12608);
            isInternetPackage = isInternetPackage(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInternetPackage;
    }

    public static boolean isNetworkAllowDefalut(String packageName) {
        boolean allow = false;
        for (int i = 0; i < DEFAULT_INTERNET_APPS.length; i++) {
            if (DEFAULT_INTERNET_APPS[i].equals(packageName)) {
                allow = true;
                break;
            }
        }
        return allow;
    }

    public interface LocalAppScanListener {
        public void onScanBegin();

        public void onScanningApp(InternetApp info, int current, int total);

        public void onScanComplete(List<InternetApp> infos);
    }

    /**
     * Carries one progress step to the main thread: the app, its 1-based position and the total
     * count.
     */
    private class UpdateItem {
        public InternetApp mInstalledApp;
        public int mCurrent;
        public int mTotal;
    }

    private class ScanTask extends AsyncTask<Void, UpdateItem, List<InternetApp>> {

        /**
         * Runs on the background thread. Progress is published before the database write, so the
         * listener can see an app before it is stored.
         */
        private List<InternetApp> scanLocalInstalledApp() {
            DataManager dataManager = DataManager.getInstance();
            PackageManager pm = getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(12608);
            List<InternetApp> installAppList = filterUserInstallAppList(packageInfoList);
            int appSize = installAppList.size();

            for (int i = 0; i < appSize; i++) {
                int current = i + 1;
                InternetApp oneAppInfo = installAppList.get(i);
                oneAppInfo.loadNameAndIconSync(pm);
                UpdateItem updateItem = new UpdateItem();
                updateItem.mInstalledApp = oneAppInfo;
                updateItem.mCurrent = current;
                updateItem.mTotal = appSize;
                publishProgress(updateItem);
                // Apps already stored are updated instead of inserted again, so a rescan does not
                // add them a second time.
                if (dataManager.isInternetAppExist(oneAppInfo)) {
                    dataManager.updateInternetApp(oneAppInfo);
                } else {
                    dataManager.insertInternetApp(oneAppInfo);
                }
            }
            return installAppList;
        }

        @Override
        protected List<InternetApp> doInBackground(Void... params) {
            return scanLocalInstalledApp();
        }

        @Override
        protected void onPreExecute() {
            if (mScanListener != null) {
                mScanListener.onScanBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<InternetApp> result) {
            if (mScanListener != null) {
                mScanListener.onScanComplete(result);
            }
            ConfigManager.getInstance().setEverScanApp(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(UpdateItem... values) {
            // Only the first item is read, because each publishProgress call passes exactly one
            // item.
            UpdateItem updateItem = values[0];
            if (mScanListener != null) {
                mScanListener.onScanningApp(updateItem.mInstalledApp, updateItem.mCurrent,
                        updateItem.mTotal);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // A cancelled scan clears the flag, so shouldScan asks for a fresh scan next time.
            ConfigManager.getInstance().setEverScanApp(false);
            super.onCancelled();
        }
    }
}
