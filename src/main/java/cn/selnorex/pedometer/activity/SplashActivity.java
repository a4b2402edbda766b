/*
 * Launch screen. It fades its image in over ANIMATION_MS, and when SplashAnimationListener sees
 * the fade end it requests the permissions from permissions() through PermissionManager. The
 * platform result goes to PermissionManager.checkPermissionResult with this activity as the
 * listener. onGranted and onDenied both open LoginActivity and finish, so launch goes on whatever
 * the user chose.
 */
package cn.selnorex.pedometer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apps.utils.PermissionManager;
import cn.l11.selnorex.pedometer.activity.R;

/**
 * The launcher: a short animation, then the permissions the app's jobs use, then the login screen.
 */
public class SplashActivity extends Activity implements PermissionManager.PermissionListener, PermissionManager.PermissionManagerListener {
    /**
     * Matches the request in initPermissions to its result in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSIONS = 1;
    /**
     * 1500 ms, the fade length; permissions are asked only after it ends.
     */
    private static final long ANIMATION_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Alpha runs from 0.2 to 1.0, so the image starts faint rather than invisible.
        Animation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(ANIMATION_MS);
        // The listener's onAnimationEnd is what moves launch on to the permission request.
        animation.setAnimationListener(new SplashAnimationListener(this));
        findViewById(R.id.iv_splash).startAnimation(animation);
    }

    /** Bluetooth scanning, calls, SMS and contacts for the watch, the camera for its shutter. */
    static String[] permissions() {
        List<String> list = new ArrayList<String>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA));
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist from Android 12 (API 31); older versions
        // cover scanning with location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Manifest.permission.BLUETOOTH_SCAN);
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        // toArray with an empty array returns a new array of exactly the list's size.
        return list.toArray(new String[0]);
    }

    void initPermissions() {
        PermissionManager.checkPermissionWithRequest(this, false, permissions(), REQUEST_PERMISSIONS, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes only go to the platform.
        if (requestCode == REQUEST_PERMISSIONS) {
            PermissionManager.checkPermissionResult(grantResults, this);
        }
    }

    @Override
    public void onGranted() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish drops the splash from the back stack, so Back from login does not replay it.
        finish();
    }

    /** Some permissions were refused: say so and go on; those jobs stay off. */
    @Override
    public void onDenied() {
        // The tip is shown first, then the same path as a full grant runs.
        onShowTip();
        onGranted();
    }

    @Override
    public void onShowTip() {
        Toast.makeText(this, R.string.permission_tip, Toast.LENGTH_LONG).show();
    }
}
