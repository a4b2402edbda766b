/*
 * Lists the bindable watch models. The chosen name goes into static PublicData, and
 * DeviceSearchingActivity is opened to look for that model.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import apps.utils.PublicData;
import cn.l11.selnorex.pedometer.activity.R;

/**
 * The models that can be bound; the one chosen becomes PublicData.selectDeviceName and the search
 * for it starts.
 */
public class SelectDeviceActivity extends Activity {
    /**
     * The list adapter is built from this same array, so a clicked row's position is its index
     * here.
     */
    static final String[] MODELS = {"TX_81", "VIBE", "TOUCH", "SWIPE", "LITE", "TIME", "LITE WWW"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        ListView lv_device = findViewById(R.id.lv_device);
        lv_device.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MODELS));
        lv_device.setOnItemClickListener((parent, view, position, id) -> {
            // Written before startActivity, so the value is already in place when the next screen
            // opens.
            PublicData.selectDeviceName = MODELS[position];
            startActivity(new Intent(this, DeviceSearchingActivity.class));
        });
    }
}
