/*
 * Runs the camera screen's repeating focus loop and records where a taken picture was saved. Code
 * 1001 restarts the preview and autofocus when the camera is usable, then posts 1001 again after
 * 3000 ms through the activity's handler, so the loop keeps itself going. Code 1002 shows a
 * success toast, stores filePath under the "PICTURE_FILE_PATh" preference and calls startFocus().
 * The other codes are only logged.
 */
package cn.selnorex.pedometer.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;

import cn.l11.selnorex.pedometer.activity.R;

class CameraActivityHandler extends Handler {
	final CameraActivity activity;

	CameraActivityHandler(CameraActivity cameraactivity) {
		super();
		this.activity = cameraactivity;
	}

	public void handleMessage(Message message) {
		Logger.i("", "handleMessage");
		if (message.what == 1001)// 拍照发送焦点信息
		{
			Logger.i("", "safeToTakePicture=" + activity.safeToTakePicture);
			// Logging only. Reading parameters here requires a non-null camera, which the check
			// guarantees.
			if (activity.mCamera != null) {
				Logger.i("",
						"safeToTakePicture="
								+ activity.mCamera.getParameters().getFlashMode());
				Logger.i("",
						"!TextUtils.isEmpty(mCamera.getParameters().getFlashMode())="
								+ !TextUtils.isEmpty(activity.mCamera
										.getParameters().getFlashMode()));
			}
			// Position 0 needs only an open camera and the safe flag. Any other position also
			// needs a non-empty flash mode, so a camera reporting no flash mode skips this round.
			if (activity.cameraPosition == 0) {
				if (activity.mCamera != null && activity.safeToTakePicture) {
					Logger.i("", "handleMessage--------------111111111");
					activity.mCamera.startPreview();
					activity.mCamera.autoFocus(null);
				}

			} else {
				if (activity.mCamera != null && activity.safeToTakePicture
						&& !TextUtils.isEmpty(activity.mCamera.getParameters()
								.getFlashMode())) {
					Logger.i("", "handleMessage--------------111111111");
					activity.mCamera.startPreview();
					activity.mCamera.autoFocus(null);
				}
			}
			// Reposted whether or not focus ran, so the 3000 ms cycle continues even while the
			// camera is null or unsafe.
			activity.handler.sendEmptyMessageDelayed(1001, 3000);

		} else if (message.what == 1002)// 拍照内容
		{
			// 拍照成功后开始发焦点信息
			int currentapiVersion = android.os.Build.VERSION.SDK_INT;
			// The API level read just above is used only in the log line below.
			Toast.makeText(activity, R.string.setting_success, Toast.LENGTH_LONG).show();
			Logger.i("", "........" + currentapiVersion);
			// 吧当前选择的路径包括名字存入sp

			ConfigHelper.setSharePref(activity, "setting", "PICTURE_FILE_PATh",
					activity.filePath);


			activity.startFocus();

		}

	}

}
