/*
 * Application subclass that publishes itself and its context through static fields in onCreate. It
 * then starts the network-state, user-database, analytics and content-provider singletons and
 * writes a fresh random id to the app preferences. Other code reaches it through getInstance,
 * reads and writes its public notification fields and visibility flags, and builds storage paths
 * from its helpers. Those paths derive from getExternalStorageDirectory plus the package name,
 * with per-event folders taken from the EventsManager current event.
 */
package com.meldavo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.meldavo.beacons.SensorbergBeaconsBootstrapper;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.EventsListActivity;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.user_database.UserDatabaseHelper;
import com.sensorberg.sdk.bootstrapper.BackgroundDetector;
import com.sensorberg.sdk.bootstrapper.SensorbergApplicationBootstrapper;
import com.sensorberg.sdk.presenter.PresenterConfiguration;

import java.io.File;
import java.util.UUID;

public class MultiEventsApplication extends Application {

    private static MultiEventsApplication multiEventApplication;
    private static Context context;
    public String pushNotificationMessage;
    public String pushNotificationMeglink;
    public String sessionReminder;
    public String sessionReminderEventName;
    public String sessionReminderUuid;
    public String sessionReminderEventIcon;
    public String sessionReminderEventIdentifier;
    private boolean mainActivityVisible;
    private boolean eventsListActivityVisible;
    private boolean hardwareAccelerated;
    private Tracker mTracker;
    public String beaconNotificationContent;
    public String beaconNotificationTitle;
    public String beaconNotificationUri;
    public String beaconNotificationUUID;
    public String BPnotificationContent;
    public String BPnotificationForeignID;
    private SensorbergApplicationBootstrapper sensorbergBootstrapper;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static fields are set before any initializer below runs, so code those initializers
        // call can already use getInstance and getAppContext.
        multiEventApplication = this;
        context = getApplicationContext();
        NetworkStateManager.getInstance();
        UserDatabaseHelper.getInstance(context);
        initializeGoogleAnalytics();
        MultiEventContentProvider.addContentProviderURI();
        // Runs on every process start, so the stored id is replaced by a new random UUID each time
        // the application is created.
        generateFlurryUserId();
    }

    public static MultiEventsApplication getInstance() {
        // Returns the object stored by onCreate. If nothing is stored yet, it constructs one
        // directly, and the platform has not attached that object to a context.
        if(multiEventApplication == null){
            multiEventApplication = new MultiEventsApplication();
        }
        return multiEventApplication;
    }

    public static Context getAppContext(){
        return context;
    }

    public void generateFlurryUserId() {
        String flurryUserId = UUID.randomUUID().toString();
        // commit writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        ApplicationManager.getAppSharedPreferences(this).edit().putString("flurryUserId", flurryUserId).commit();
    }

    public int currentVersionCode(Context context) {
        // Stays 0 when the package lookup throws NameNotFoundException, so callers see 0 instead
        // of an exception.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private GoogleAnalytics getGoogleAnalyticsInstance() {
        return GoogleAnalytics.getInstance(this);
    }

    /**
     * Synchronized so that concurrent first calls share one tracker. When the current event has no
     * analytics key, it returns null and leaves mTracker null, so a later call tries again with
     * whatever key is current then.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            String googleAnalyticsKey = CurrentEventConfigurationProvider.getGoogleAnalyticsKey();
            if (!TextUtils.isEmpty(googleAnalyticsKey)) {
                mTracker = getGoogleAnalyticsInstance().newTracker(googleAnalyticsKey);
            }
        }
        return mTracker;
    }

    private void initializeGoogleAnalytics() {
        try {
            // The dispatch period is in seconds, so 1800 batches hits for up to 30 minutes.
            getGoogleAnalyticsInstance().setLocalDispatchPeriod(1800);
            mTracker = getDefaultTracker();
            // The three settings are applied only to a tracker created here. One created later by
            // getDefaultTracker, after a key becomes available, keeps the library defaults.
            if (mTracker != null) {
                mTracker.enableExceptionReporting(true);
                mTracker.enableAdvertisingIdCollection(false);
                mTracker.enableAutoActivityTracking(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initializeSensorbergBeacons() {
        // Needs EventsManager to already hold the configuration that supplies the beacon key,
        // since the key is read before the bootstrapper connects.
        final String beaconsApiKey = EventsManager.getInstance().getBeaconApiKey();
        sensorbergBootstrapper = new SensorbergBeaconsBootstrapper(this);
        sensorbergBootstrapper.connectToService(beaconsApiKey, new PresenterConfiguration(R.drawable.icon));
        // Both state calls run back to back, so the bootstrapper is left in the background state.
        // From then on only the detector registered below switches it.
        sensorbergBootstrapper.hostApplicationInForeground();
        sensorbergBootstrapper.hostApplicationInBackground();
        // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
        // lifecycle-driven foreground and background switching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            BackgroundDetector backgroundDetector = new BackgroundDetector(sensorbergBootstrapper);
            registerActivityLifecycleCallbacks(backgroundDetector);
        }
    }

    public SensorbergApplicationBootstrapper getSensorbergBootstrapper() {
        return sensorbergBootstrapper;
    }

    public String getBeaconNotificationContent() {
        return beaconNotificationContent;
    }

    public void setBeaconNotificationContent(String beaconNotificationContent) {
        this.beaconNotificationContent = beaconNotificationContent;
    }

    public String getBeaconNotificationTitle() {
        return beaconNotificationTitle;
    }

    public void setBeaconNotificationTitle(String beaconNotificationTitle) {
        this.beaconNotificationTitle = beaconNotificationTitle;
    }

    public String getBeaconNotificationUri() {
        return beaconNotificationUri;
    }

    public void setBeaconNotificationUri(String beaconNotificationUri) {
        this.beaconNotificationUri = beaconNotificationUri;
    }

    public String getBeaconNotificationUUID() {
        return beaconNotificationUUID;
    }

    public void setBeaconNotificationUUID(String beaconNotificationUUID) {
        this.beaconNotificationUUID = beaconNotificationUUID;
    }

    public void setMainActivityVisible(boolean mainActivityVisible) {
        this.mainActivityVisible = mainActivityVisible;
    }

    public boolean isMainActivityVisible() {
        return mainActivityVisible;
    }

    public boolean isEventsListActivityVisible() {
        return eventsListActivityVisible;
    }

    public void setEventsListActivityVisible(boolean eventsListActivityVisible) {
        this.eventsListActivityVisible = eventsListActivityVisible;
    }

    /**
     * These overlay accessors read and write the same mainActivityVisible field as
     * setMainActivityVisible, so setting either flag changes both.
     */
    public void setHomeScreenOverlayActivityVisible(boolean mainActivityVisible) {
        this.mainActivityVisible = mainActivityVisible;
    }

    public boolean isHomeScreenOverlayActivityVisible() {
        return mainActivityVisible;
    }

    public boolean isHardwareAccelerated(Context context) {
        // Acts on the application object reached through the given context, not necessarily on
        // this, so the flag is shared by all callers of either accessor.
        final MultiEventsApplication application = (MultiEventsApplication) context.getApplicationContext();
        return application.hardwareAccelerated;
    }

    public void setHardwareAccelerated(Context context, boolean hardwareAccelerated) {
        final MultiEventsApplication application = (MultiEventsApplication) context.getApplicationContext();
        application.hardwareAccelerated = hardwareAccelerated;
    }

    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; the read-only mounted state and every other state
        // return false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public boolean isApplicationFilesExistsInDocumentsFolder() {
        // Checks "<external root>/documents/<package>" on public external storage. That location
        // can differ from getExternalStoragePath, which uses the app-specific directory whenever
        // storage is mounted.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/documents/" + MultiEventsApplication.getInstance().getApplicationPackage());
        return file.exists();
    }

    public File applicationFileInDocumentsFolder() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/documents/" + MultiEventsApplication.getInstance().getApplicationPackage() + "/");
    }

    public File applicationUserFileInDocumentsFolder() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/documents/" + MultiEventsApplication.getInstance().getApplicationPackage() + "_user_data/");
    }

    public String getExternalStorageDirectory() {
        String externalStoragePath;
        if(isExternalStorageWritable()) {
            // Mounted storage gives the app-specific external files directory. Otherwise the
            // public external root plus "/documents/" is used. Both branches end in a slash, so
            // the package name can be appended directly.
            externalStoragePath = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        } else {
            externalStoragePath = Environment.getExternalStorageDirectory().getPath() + "/documents/";
        }
        return externalStoragePath;
    }

    public String getExternalStoragePath() {
        // For example, with mounted storage this gives "<files dir>/<package>", which is the base
        // for every path helper below.
        return getExternalStorageDirectory() + MultiEventsApplication.getInstance().getApplicationPackage();
    }

    public String getExternalUserDataStoragePath() {
        // "_user_data/" is appended with no separator, giving a sibling folder
        // "<package>_user_data/". getUserDataStoragePath instead gives "<package>/user_data"
        // inside the base folder.
        return getExternalStoragePath() + "_user_data/";
    }

    public String getExternalEventContentStoragePath() {
        return getExternalStoragePath() + "/content";
    }

    public String getExternalAppConfigStoragePath() {
        return getExternalStoragePath() + "/config";
    }

    public String getPermissionsStoragePath() {
        return getExternalStoragePath() + "/permissions";
    }

    public String getUserDataStoragePath() {
        return getExternalStoragePath() + "/user_data";
    }

    public String getExternalEventLogFilePath() {
        return getExternalEventContentStoragePath() + "/log";
    }

    public String getExternalEventNetworkingStoragePath() {
        // Needs a current event; with identifier "e1" this gives "<base>/content/e1/networking".
        // The assets path below follows the same pattern.
        return getExternalEventContentStoragePath() + "/" + EventsManager.getInstance().getCurrentEvent().getIdentifier() + "/networking";
    }

    public String getExternalEventAssetsStoragePath() {
        return getExternalEventContentStoragePath() + "/" + EventsManager.getInstance().getCurrentEvent().getIdentifier() + "/assets";
    }

    public String getExternalEventMessagesStoragePath(String eventIdentifier) {
        // Takes the event identifier as an argument, so unlike the two helpers above it works
        // without a current event.
        return getExternalEventContentStoragePath() + "/" + eventIdentifier + "/assets/messages";
    }

    public String getApplicationPackage() {
        return getApplicationContext().getPackageName();
    }

    public String getContentProvider() {
        return MultiEventsApplication.getInstance().getApplicationPackage() + ".provider.ContentProvider";
    }

    public Uri getContentURI() {
        return Uri.parse("content://" + getContentProvider());
    }

    public void restartApplication(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // popBackStack only enqueues a pop, so the count read in the loop condition does not
        // shrink during the loop. One pop is queued for each entry present at the start.
        for(int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        activity.finish();
        // The intent is built from the static application context but started from the finishing
        // activity, which opens a fresh EventsListActivity.
        Intent destIntent = new Intent(context, EventsListActivity.class);
        activity.startActivity(destIntent);
    }

}
