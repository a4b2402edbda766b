package cn.selnorex.pedometer.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apps.utils.ActiivtyStack;
import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;
import cn.selnorex.pedometer.service.MyPushMsgL38iService;

/**
 * The application: shared context, the open screens and the one in front.
 */
public class GlobalApp extends Application {
    public static GlobalApp globalApp;
    private static Activity resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        globalApp = this;
        PublicData.appContext2 = getApplicationContext();
        String device = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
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

    /** Starts the service that pushes calls, SMS and app notifications to the bound TX_81 / VIBE
     * watch; at start and when a watch is bound. */
    public static void startPushService(Context context) {
        String device = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        String mac = (String) ConfigHelper.getSharePref(context, "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
        if (!TextUtils.isEmpty(mac) && ("TX_81".equals(device) || "VIBE".equals(device))) {
            context.startService(new Intent(context, MyPushMsgL38iService.class));
        }
    }

    /** The activity in front, or null. */
    public static Activity getActivity() {
        return resumedActivity;
    }
}
