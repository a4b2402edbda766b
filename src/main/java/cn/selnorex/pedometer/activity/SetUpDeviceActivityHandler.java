/*
 * Main-thread handler for the unbind result that SetUpDeviceActivity's worker thread posts. On
 * 4820 it clears the static binding flags and the stored binding id, firmware version and MAC. It
 * then disconnects the BLE service if one is held and replaces the screen with MainActivity. On
 * 4821 or 4822 it closes the service link and shows an alert unless the activity is finishing. It
 * reads and writes the activity's mBluetoothLeService and builder fields directly.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;

/**
 * Handles unbind replies; 4820 is success, 4821 failure and 4822 a network error.
 */
class SetUpDeviceActivityHandler extends Handler
{

    SetUpDeviceActivityHandler(SetUpDeviceActivity activity)
    {
        // Created with the activity on the main thread, so messages run there.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        // Unbinding succeeded: clear the stored device and go back to the main screen
        case 4820:
            // The in-memory flags are cleared before the stored binding so both agree before
            // MainActivity starts.
            PublicData.BindingPedometer = false;
            BluetoothLeService.isBindedBefore = false;
            // Runs after BindingPedometer is false, so the unbind button ends up disabled.
            activity.testBinding();
            // An empty bound id marks that no device is bound.
            ConfigHelper.setSharePref(activity, "setting", PublicData.CURRENT_BIND_ID_ITEM, "");
            // Firmware version keys go back to 0 so the next bound device is not compared against
            // old values.
            ConfigHelper.setSharePref(activity, "setting", "CURRENT_VER_MAJOR_ITEM", 0);
            ConfigHelper.setSharePref(activity, "setting", "CURRENT_VER_MINOR_ITEM", 0);
            // The stored MAC is cleared too, so no later connection targets the old band.
            ConfigHelper.setSharePref(activity, "setting", "MAC_KEY", "");
            // The service is null if it never connected or has disconnected; the stored state is
            // reset either way.
            if(activity.mBluetoothLeService != null)
                activity.mBluetoothLeService.disconnect();
            // MainActivity is started before finish so the app keeps a screen in front.
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
            break;
        case 4821:
            // The connection is closed even when the activity is finishing; only the dialog is
            // skipped.
            if(activity.mBluetoothLeService != null)
                activity.mBluetoothLeService.close();
            // Showing a dialog on a finishing activity can throw, so nothing is shown then.
            if(activity.isFinishing()) break;
            // A new builder is kept on the activity each time, replacing any earlier one.
            activity.builder = new android.app.AlertDialog.Builder(activity);
            activity.builder.setTitle(cn.l11.selnorex.pedometer.activity.R.string.tips);
            activity.builder.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
            activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
            activity.builder.show();
            break;
        case 4822:
            // The same steps as 4821, but with the network-error text and the finishing check
            // written as a block.
            if(activity.mBluetoothLeService != null)
                activity.mBluetoothLeService.close();
            if(!activity.isFinishing())
            {
                activity.builder = new android.app.AlertDialog.Builder(activity);
                activity.builder.setTitle(cn.l11.selnorex.pedometer.activity.R.string.tips);
                activity.builder.setMessage(cn.l11.selnorex.pedometer.activity.R.string.NetWorkError);
                activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
                activity.builder.show();
            }
            break;
        default:
            break;
        }
    }

    final SetUpDeviceActivity activity;
}
