/*
 * Wraps Android runtime-permission handling for callers that pass arrays of permission names.
 * checkPermissions and filterPermissions read the grant state only on API 23 and above and treat
 * older versions as fully granted. checkPermissionWithRequest builds on checkPermissions to either
 * report success through PermissionListener, return a refusal code when a missing permission
 * offers no rationale, or launch the system request for just the missing permissions.
 * checkPermissionResult interprets a grant-result array such as the one Android delivers to
 * onRequestPermissionsResult and reports through PermissionManagerListener, while
 * openSettingIntent sends the user to the app's system settings page.
 */
package apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * Return codes of checkPermissionWithRequest: PASS when everything is already granted, REQUEST
     * when the system dialog was launched, REFUSE when a missing permission has no rationale to
     * show and nothing was requested.
     */
    public static final int CHECK_PERMISSONS_PASS = 0;
    public static final int CHECK_PERMISSONS_REQUEST = 1;
    public static final int CHECK_PERMISSONS_REFUSE = 2;


    /**
     * onGranted is invoked synchronously by checkPermissionWithRequest when every permission is
     * already held.
     */
    public interface PermissionListener {
        void onShowTip();

        void onGranted();
    }

    /**
     * Returns true below API 23 and for a null or empty array; otherwise true only if each
     * permission is granted, stopping at the first missing one.
     */
    public static final boolean checkPermissions(Context contexts, String[] permissions) {
        boolean _result = true;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permissions != null) && (permissions.length > 0)) {
            for (String _permission : permissions) {
                if (ContextCompat.checkSelfPermission(contexts, _permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return _result;
    }

    /**
     * Returns the permissions not yet granted, in input order; for example a granted CAMERA plus a
     * missing LOCATION yields just LOCATION. Returns null rather than an empty array when all are
     * granted, below API 23, or for null or empty input, so callers must check for null.
     */
    public static final String[] filterPermissions(Context contexts, String[] permissions) {
        String[] _result = null;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permissions != null) && (permissions.length > 0)) {
            ArrayList<String> _array = new ArrayList<>();

            for (String _permission : permissions) {
                if (ContextCompat.checkSelfPermission(contexts, _permission) != PackageManager.PERMISSION_GRANTED) {
                    _array.add(_permission);
                }
            }

            if ((_array != null) && (_array.size() > 0)) {
                _result = new String[_array.size()];
                for (int i = 0; i < _array.size(); i++) {
                    _result[i] = _array.get(i);
                }
            }
        }

        return _result;
    }

    public static final int checkPermissionWithRequest(Activity activity, boolean requestPermission, String[] permissions, int permissionRequestCode, PermissionListener permissionListener) {
        int _result = CHECK_PERMISSONS_PASS;

        // checkPermissions can only be false on API 23 and above with a non-null, non-empty array,
        // so the loops in the else branch can index permissions directly.
        if (checkPermissions(activity, permissions)) {
            if (permissionListener != null) {
                permissionListener.onGranted();
            }
        } else {
            // 需要请求权限

            if (requestPermission) {
                // 第一次弹框已经被禁止了，不需要继续请求了
                for (int i = 0; i < permissions.length; i++) {
                    // If any missing permission has no rationale to show, the whole call returns
                    // REFUSE and nothing is requested. Granted ones have none and are passed over.
                    if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        return CHECK_PERMISSONS_REFUSE;
                    }
                }

            }

            // Collects only the permissions still missing so the system dialog asks for those and
            // not for ones already granted.
            List<String> perLists = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    perLists.add(permissions[i]);
                }
            }

            String[] permissionTemps = new String[perLists.size()];
            for (int j = 0; j < perLists.size(); j++) {
                permissionTemps[j] = perLists.get(j);
            }

            // The request is asynchronous: the user's answer reaches the activity's
            // onRequestPermissionsResult later, tagged with permissionRequestCode.
            ActivityCompat.requestPermissions(activity, permissionTemps, permissionRequestCode);

            // REQUEST means no answer is known yet; the outcome must be read from the later result
            // callback.
            _result = CHECK_PERMISSONS_REQUEST;
        }

        return _result;
    }


    /**
     * Callbacks used by checkPermissionResult to report the overall outcome of a permission
     * request.
     */
    public static interface PermissionManagerListener {
        /**
         * 同意了
         */
        void onGranted();

        /**
         * 拒绝了
         */
        void onDenied();
    }

    /**
     * 检查执行结果
     *
     * @param grantResults 请求结果 编码
     * @return true 同意了，false  拒绝了
     */
    public static final boolean checkPermissionResult(int[] grantResults, PermissionManagerListener listener) {
        boolean _result = true;

        // Null returns true and calls neither listener. An empty array means the request was
        // interrupted, so it counts as refused and calls onDenied.
        if ((grantResults != null) && (grantResults.length >= 0)) {
            _result = grantResults.length > 0;
            // Any single non-granted entry makes the whole result false; for example GRANTED,
            // DENIED, GRANTED gives false and calls onDenied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    _result = false;
                    break;
                }
            }


            if (_result) {
                if (listener != null) {
                    listener.onGranted();
                }

            } else {
                if (listener != null) {
                    listener.onDenied();
                }
            }

        }
        return _result;
    }

    /**
     * Opens this app's details screen in system settings through a package URI; if starting it
     * throws, falls back to the general application settings list, whose own failure is not caught
     * and propagates to the caller.
     */
    public static void openSettingIntent(final Context context) {
        Intent myAppSettings = null;
        try {
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            context.startActivity(myAppSettings);
        } catch (final Exception e) {
            myAppSettings = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            context.startActivity(myAppSettings);
        }
    }

}
