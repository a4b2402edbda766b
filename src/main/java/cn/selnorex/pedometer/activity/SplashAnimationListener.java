/*
 * Connects the splash fade to the rest of launch: when the fade ends, onAnimationEnd calls
 * SplashActivity.initPermissions.
 */
package cn.selnorex.pedometer.activity;

import android.view.animation.Animation;

/**
 * Splash animation listener; permissions are requested only once the animation has ended.
 */
class SplashAnimationListener
    implements android.view.animation.Animation.AnimationListener
{

    SplashAnimationListener(SplashActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation)
    {
        // SplashActivity never sets a repeat count, so the fade plays once and this runs once per
        // launch.
        activity.initPermissions();
    }

    /**
     * Repeat and start need no handling.
     */
    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    /**
     * The splash activity whose permission step is started.
     */
    final SplashActivity activity;
}
