/*
 * Runs a camera preview that the watch fires as a remote shutter. The surface callbacks own the
 * camera: surfaceCreated opens it, starts the preview and starts the focus loop, and
 * surfaceDestroyed stops that loop and releases the camera. A shutter broadcast is acknowledged to
 * the watch and then calls takePicture. The safeToTakePicture flag lets only one picture through
 * at a time. The JPEG is written to a new path, and CameraActivityHandler is told with 1002 and
 * reads filePath.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

import apps.utils.CaremaUtil;
import apps.utils.Logger;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.selnorex.pedometer.service.BluetoothLeL38IService;

/**
 * The watch as the camera's remote: a preview of the camera; the watch's shutter frame (6F D1 ...,
 * on the watch-started functions' channel, which OtherFunctionUtil leaves alone) takes a picture,
 * acknowledged to the watch, and the saved picture's path goes to CameraActivityHandler as 1002.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * True only while a preview runs and no picture is in flight. It is cleared before takePicture
     * and set again after the save, whether the save worked or not, so a second shutter frame
     * during a capture is ignored.
     */
    boolean safeToTakePicture;
    Camera mCamera;
    /** 0 the back camera */
    int cameraPosition = 0;
    Handler handler;
    String filePath;
    private final BroadcastReceiver shutterReceiver = new ShutterReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        handler = new CameraActivityHandler(this);
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
        // Registered here and unregistered in onDestroy, so shutter frames are heard for the whole
        // life of the activity, even before the surface exists; takePicture does nothing while
        // mCamera is null.
        registerReceiver(shutterReceiver, new IntentFilter(BluetoothLeL38IService.ACTION_DATA_OTHER_FUNCTION_AVAILABLE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(shutterReceiver);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening or attaching fails, this returns before startPreview and leaves
            // safeToTakePicture false, so later shutter frames take no picture.
            mCamera = Camera.open(cameraPosition);
            mCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            Logger.e("CameraActivity", "no preview: " + e);
            return;
        }
        mCamera.startPreview();
        safeToTakePicture = true;
        startFocus();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pending focus messages are dropped before the camera goes; the loop restarts only
        // through startFocus from the next surfaceCreated.
        handler.removeMessages(1001);
        safeToTakePicture = false;
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /** Focuses now and every 3 s after (CameraActivityHandler, 1001). */
    void startFocus() {
        handler.removeMessages(1001);
        handler.sendEmptyMessage(1001);
    }

    private void takePicture() {
        if (mCamera != null && safeToTakePicture) {
            safeToTakePicture = false;
            // Only the JPEG callback is given, so savePicture receives the finished picture's
            // bytes.
            mCamera.takePicture(null, null, this::savePicture);
        }
    }

    private void savePicture(byte[] jpeg, Camera camera) {
        String path = CaremaUtil.getImgPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg);
        } catch (IOException e) {
            Logger.e("CameraActivity", "picture not saved: " + e);
            safeToTakePicture = true;
            return;
        }
        // filePath is set only after a complete write, so the 1002 message never points at a
        // failed file.
        filePath = path;
        safeToTakePicture = true;
        handler.sendEmptyMessage(1002);
    }

    private class ShutterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] frame = intent.getByteArrayExtra(BluetoothLeL38IService.EXTRA_DATA);
            // Frames shorter than two bytes or with another header belong to other watch functions
            // and are ignored. The acknowledgement goes out before the capture, even when
            // takePicture then skips it because a capture is still busy.
            if (frame != null && frame.length > 1 && frame[0] == 0x6F && frame[1] == (byte) 0xD1) {
                BluetoothUtil.getInstance().sendCamereaData8003();
                takePicture();
            }
        }
    }
}
