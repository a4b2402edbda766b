/*
 * Application class that sets up shared statics at process start and tracks activities. onCreate
 * publishes itself and the app context, loads the bound device name into PublicData, refreshes a
 * cache and starts the push service that matches the bound model. Lifecycle callbacks push and pop
 * every activity on ActiivtyStack and remember the resumed one for getActivity. startPushService
 * reads the model and MAC from prefs on every call, so it can be called again after a new binding.
 */
package cn.selnorex.pedometer.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;

import apps.utils.ActiivtyStack;
import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;
import cn.selnorex.pedometer.service.MyPushMsgL38iService;
import cn.selnorex.pedometer.service.MyPushMsgService;

/**
 * The application: shared context, the open screens and the one in front.
 */
public class GlobalApp extends Application {
    /**
     * Set in onCreate; null before the Application has been created.
     */
    public static GlobalApp globalApp;
    /**
     * Holds only the resumed activity. After that activity pauses it is null until another
     * resumes.
     */
    private static Activity resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        globalApp = this;
        PublicData.appContext2 = getApplicationContext();
        String device = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        // A missing pref becomes an empty string, so selectDeviceName is never null after start.
        PublicData.selectDeviceName = device == null ? "" : device;
        CommonUtil.refreshCacheRegion(this);
        startPushService(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActiivtyStack.getScreenManager().pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the remembered one, so a late pause of
                // another activity does not wipe the current one.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActiivtyStack.getScreenManager().popActivity(activity);
            }
        });
    }

    /**
     * Runs the push service of the bound watch and stops the other: MyPushMsgL38iService for
     * TX_81 and VIBE, MyPushMsgService for the older bands; at start and when a watch is bound.
     */
    public static void startPushService(Context context) {
        String model = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        String mac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
        boolean l38i = PublicData.isL38i(model);
        // Exact, case-sensitive match against these model strings. A null model matches none of
        // them.
        boolean older = Arrays.asList("TOUCH", "SWIPE", "LITE", "TIME", "LITE WWW").contains(model);
        Intent l38iService = new Intent(context, MyPushMsgL38iService.class);
        Intent olderService = new Intent(context, MyPushMsgService.class);
        // With no stored MAC, or a model in neither group, nothing is started or stopped.
        if (!TextUtils.isEmpty(mac) && (l38i || older)) {
            // Stops the other service first so only the service for the bound model runs.
            context.stopService(l38i ? olderService : l38iService);
            try {
                context.startService(l38i ? l38iService : olderService);
            } catch (IllegalStateException e) { // started while the app is in the background
                Logger.w("GlobalApp", "push service not started: " + e);
            }
        }
    }

    /** The activity in front, or null. */
    public static Activity getActivity() {
        return resumedActivity;
    }
}
