/*
 * Checks a version server for newer pedometer firmware, downloads the update package into the
 * app's files directory and then opens DfuUpdateFirmware to flash it. Network work runs on plain
 * threads: CheckNewFirmWare fetches the version JSON, parseServerNewFW stores the server version
 * and URL and decides whether an update is due, and goToUpdate starts GetNordicZip, which may
 * chain into GetFreescaleBin. Worker threads post the message codes below to mHandler to build
 * dialogs or launch the DFU screen. State passes through instance fields (server URL, progress
 * dialog, againCheck) and the static fields of PublicData and GlobalVar. Entry points are
 * startUpdate, goToUpdateAgainCheck and goToUpdate.
 */
package apps.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.selnorex.pedometer.activity.DfuUpdateFirmware;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.l11.selnorex.pedometer.activity.R;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:总的升级工具类
 */
@Instrumented
public class UploadUtil {
	private final static String TAG = "UploadUtil";
	// 主蓝牙的协议版本对应的服务器最后比对的版本号
	public String nordicVersion;
	/**
	 * Local secondary-chip version read from the FREESCALE_VERSION preference by every
	 * constructor; it only names the fallback .bin file in GetFreescaleBin.
	 */
	public String freescaleVersion;
	/**
	 * Written by mHandler whenever it shows a dialog and dismissed from the worker threads, so it
	 * always refers to the most recently shown dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The next four values are message codes for mHandler; UPDATESUCCESS is the request code given
	 * to startActivityForResult.
	 */
	private static final int UPDATEZIP_OK = 1111;
	private static final int GET_FIRVERSIONING = 2222;
	private static final int ISUPDATE = 3333;
	private static final int UPDATEING = 4444;
	private final int UPDATESUCCESS = 5555;
	private static final int REQUEST_ENABLE_BT = 3111;
	/**
	 * Set only by goToUpdateAgainCheck and cleared by parseServerNewFW, which then compares all
	 * three version parts instead of calling updateFirmware.
	 */
	private boolean againCheck = false;
	private BluetoothDevice device;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs UploadUtil; the constructor must run on a thread with a looper, normally the
	 * UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEZIP_OK:
				if (mContext != null) {
					Intent intent = new Intent(mContext,
							DfuUpdateFirmware.class);
					intent.putExtra("DEVICE_NAME", deviceName);
					intent.putExtra("DEVICE_MAC", deviceMac);
					intent.putExtra("DEVICE", device);
					// The calling activity is finished right after the DFU screen starts, so the
					// result for UPDATESUCCESS is not delivered back to it.
					mContext.startActivityForResult(intent, UPDATESUCCESS);
					mContext.finish();
				}

				break;
			case GET_FIRVERSIONING:
				if (mContext != null) {
					progressDialog = DialogUtil
							.showMsg(
									mContext,
									mContext.getString(R.string.get_firversioning));
					if (progressDialog != null)
						progressDialog.show();
				}
				break;
			case ISUPDATE:
				if (mContext != null) {
					Logger.i(TAG, "callbabck" + callbabck);
					// With a CallBack the decision to update is left to the caller; without one
					// the download starts at once through goToUpdate.
					if (callbabck == null)
						goToUpdate();
					else
						callbabck.onNeedUpdate();

				}
				break;
			case UPDATEING:
				if (mContext != null) {
					progressDialog = DialogUtil.updateing(mContext);
					if (progressDialog != null)
						progressDialog.show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Used as the Context for preferences, files, dialogs and toasts, and as the activity that is
	 * finished once the DFU screen opens.
	 */
	private Activity mContext;
	/**
	 * These four fields start as empty strings, and the null checks on them depend on that;
	 * parseServerNewFW fills in the Nordic pair.
	 */
	public String serverNordicVersion = "";
	public String serverNordicUrl = "";
	public String serverFreescaleVersion = "";
	public String serverFreescaleUrl = "";
	private String deviceName;
	private String deviceMac;

	/**
	 * 检查最新的版本号
	 */
	Runnable CheckNewFirmWare = new Runnable() {
		@Override
		public void run() {
			Logger.d(TAG, "---CheckNewFireWare---");

			// The default request URL comes from StringUtil; it is replaced below for TX_81
			// bindings or when a BluetoothDevice was supplied.
			String CHECK_VERSION_URL = StringUtil
					.getCheckVersionStr(mContext);
			String localVersion = (String) ConfigHelper.getSharePref(mContext,
					"setting", "SOFT_VERSION", ConfigHelper.DATA_STRING);
			String usertype = (String) ConfigHelper.getSharePref(mContext,
					"setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);

			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(mContext, R.raw.server);
			String defaultUrl = pu
					.getPropsObj()
					.getProperty(
							"server.upload",
							"http://fw-server.example/common/api/check_version");
			// usertype must not be null here. The fixed query reports the current
			// GlobalVar.allVersion, which parseServerNewFW then replaces with the server's version
			// string.
			if (usertype.equals("TX_81") || device != null) {
				CHECK_VERSION_URL = defaultUrl
						+ "?deviceName=L38ITX&deviceType=L38ITX&version="
						+ GlobalVar.allVersion;
			}

			Logger.d(TAG, "请求地址：" + CHECK_VERSION_URL);
			HttpUtil mHttpUtil = new HttpUtil(mContext);
			mHttpUtil.httpGetReq(CHECK_VERSION_URL);
			// httpGetReq fills httpResponseResult on this worker thread, and the body is parsed
			// here as well, so parseServerNewFW runs off the UI thread.
			String respondBody = mHttpUtil.httpResponseResult;
			Logger.d(TAG, "返回json：" + respondBody);
			parseServerNewFW(respondBody);

		}
	};

	/**
	 * 下载ZIP升级包
	 */
	Runnable GetNordicZip = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(UPDATEING);
			Logger.e(TAG, "serverNordicUrl=" + serverNordicUrl);
			// A usable URL needs a slash so that a file name can be cut from its last segment.
			if (!"".equals(serverNordicUrl)
					&& (serverNordicUrl.lastIndexOf("/")) != -1) {
				// The substring keeps the leading slash: for a URL ending in /Nordic_2.zip this
				// gives "/Nordic_2.zip".
				PublicData.nordicZipName = serverNordicUrl
						.substring(serverNordicUrl.lastIndexOf("/"));
				Logger.i(TAG, "下载nordic的url : " + serverNordicUrl + " 名称是:"
						+ PublicData.nordicZipName);
				// A name without "Nordic" falls back to "Nordic.zip". Otherwise the leading slash
				// is stripped, so "/Nordic_2.zip" becomes "Nordic_2.zip", the file name that
				// PublicData.nordicZipName passes on.
				if (TextUtils.isEmpty(PublicData.nordicZipName)
						|| !PublicData.nordicZipName.contains("Nordic")) {
					PublicData.nordicZipName = "Nordic.zip";
				} else {
					PublicData.nordicZipName = PublicData.nordicZipName.substring(0, 1).equals("/") ? PublicData.nordicZipName
							.substring(1) : PublicData.nordicZipName;
				}
				Logger.i(TAG, "下载nordic的url : " + serverNordicUrl + " 名称是:"
						+ PublicData.nordicZipName);
				try {
					URL updateUrl = new URL(serverNordicUrl);
					HttpURLConnection httpconn = (HttpURLConnection) URLConnectionInstrumentation
							.openConnection(updateUrl.openConnection());
					httpconn.connect();
					if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						File zipFile = new File(mContext
								.getApplicationContext().getFilesDir(),
								PublicData.nordicZipName);
						// Any earlier download with the same name is deleted first, so a partial
						// file from a failed run is never reused.
						if (zipFile.exists()) {
							zipFile.delete();
						}
						InputStream ins = httpconn.getInputStream();
						boolean createNewFile = zipFile.createNewFile();
						OutputStream os = new FileOutputStream(zipFile);
						Logger.i(TAG,
								"下载成功!!!d" + createNewFile + "-----"
										+ zipFile.getPath());
						int bytesRead = 0;
						// The body is copied in 4 KiB chunks until read returns -1; only a 200
						// response reaches this point.
						byte[] buffer = new byte[4 * 1024];
						while ((bytesRead = ins.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						os.flush();
						os.close();
						ins.close();
						httpconn.disconnect();
						Logger.i(TAG, "下载" + PublicData.nordicZipName
								+ "成功!!!");

						// updateStep 1, set by goToUpdate and updateFirmware, means only the
						// Nordic package is needed; any other value chains to the Freescale
						// download on a new thread.
						if (PublicData.updateStep == 1) {
							if (progressDialog != null)
								progressDialog.dismiss();
							mHandler.sendEmptyMessage(UPDATEZIP_OK);
						} else {
							new Thread(GetFreescaleBin).start();
						}
					} else {
						// On a non-200 reply the stored name is cleared so that later steps do not
						// pick up a file that was never written.
						if (progressDialog != null)
							progressDialog.dismiss();
						PublicData.nordicZipName = "";
						if (mContext != null)
							showNetWorkError();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (progressDialog != null)
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				PublicData.nordicZipName = "";
				if (mContext != null)
					showNetWorkError();
			}
		}
	};

	/**
	 * 下载Freescale升级文件
	 */
	Runnable GetFreescaleBin = new Runnable() {
		@Override
		public void run() {
			if (PublicData.updateStep == 2) {
				mHandler.sendEmptyMessage(UPDATEING);
			}
			// The name is cut from the last slash of serverFreescaleUrl, in the same way as the
			// Nordic name above.
			PublicData.freescaleBinName = serverFreescaleUrl
					.substring(serverFreescaleUrl.lastIndexOf("/"));
			// Example: with freescaleVersion "X" and no "kl17" in the name, the file is saved as
			// "kl17.X.bin".
			if (TextUtils.isEmpty(PublicData.freescaleBinName)
					|| !PublicData.freescaleBinName.contains("kl17")) {
				PublicData.freescaleBinName = "kl17." + freescaleVersion
						+ ".bin";
			} else {
				PublicData.freescaleBinName = PublicData.freescaleBinName
						.substring(0, 1)
						.equals("/") ? PublicData.freescaleBinName
						.substring(1) : PublicData.freescaleBinName;
			}
			Logger.i(TAG, "下载freescale的url : " + serverFreescaleUrl
					+ " 名称是:" + PublicData.freescaleBinName);
			try {
				URL updateUrl = new URL(serverFreescaleUrl);
				HttpURLConnection httpconn = (HttpURLConnection) URLConnectionInstrumentation
						.openConnection(updateUrl.openConnection());
				httpconn.connect();
				if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					File zipFile = new File(mContext.getFilesDir(),
							PublicData.freescaleBinName);
					if (zipFile.exists()) {
						zipFile.delete();
					}
					InputStream ins = httpconn.getInputStream();
					zipFile.createNewFile();
					OutputStream os = new FileOutputStream(zipFile);
					int bytesRead = 0;
					byte[] buffer = new byte[4 * 1024];
					while ((bytesRead = ins.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
					os.flush();
					os.close();
					ins.close();
					httpconn.disconnect();
					Logger.i(TAG, "下载" + PublicData.freescaleBinName
							+ "成功!!!");

					// On success the DFU screen is opened even though the Nordic step skipped it;
					// both files then sit in the files directory.
					mHandler.sendEmptyMessage(UPDATEZIP_OK);
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
					if (mContext != null)
						showNetWorkError();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dialog is dismissed on every path, including success and exceptions.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	};

	public interface CallBack {
		void onNeedUpdate();
	}

	/**
	 * Set only by the two-argument constructor; when null, mHandler and updateFirmware fall back
	 * to starting the update and showing toasts themselves.
	 */
	private CallBack callbabck;

	/** The network error toast, on the UI thread: the downloads run on their own threads. */
	private void showNetWorkError() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext,
						mContext.getString(R.string.NetWorkError),
						Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Reads a value of the given ConfigHelper type from the "setting" preference store.
	 */
	private Object getSharePref(String key, int dataType) {
		return ConfigHelper
				.getSharePref(mContext, "setting", key, dataType);
	}

	/**
	 * Both version fields are loaded from preferences at construction, so values saved after this
	 * point are not seen by this instance.
	 */
	public UploadUtil(Activity context) {
		super();
		this.mContext = context;
		nordicVersion = (String) getSharePref("SOFT_VERSION", ConfigHelper.DATA_STRING);
		freescaleVersion = (String) getSharePref("FREESCALE_VERSION", ConfigHelper.DATA_STRING);
	}

	/**
	 * Supplying a name and MAC makes goToUpdate skip the confirmation dialog, and a non-null
	 * device selects the fixed check URL in CheckNewFirmWare.
	 */
	public UploadUtil(Activity context, String devicename, String deviceMac,
			BluetoothDevice device) {
		super();
		this.mContext = context;
		this.deviceName = devicename;
		this.deviceMac = deviceMac;
		this.device = device;
		nordicVersion = (String) getSharePref("SOFT_VERSION", ConfigHelper.DATA_STRING);
		freescaleVersion = (String) getSharePref("FREESCALE_VERSION", ConfigHelper.DATA_STRING);

	}

	public UploadUtil(Activity context, CallBack callbabck) {
		this(context);
		this.callbabck = callbabck;
	}

	/**
	 * The updating dialog is requested before the check thread starts; parseServerNewFW dismisses
	 * it when againCheck is set.
	 */
	public void goToUpdateAgainCheck() {
		Logger.i(TAG, "准备升级...goToUpdateAgainCheck");
		againCheck = true;
		
		mHandler.sendEmptyMessage(UPDATEING);
		new Thread(CheckNewFirmWare).start();
	}

	/**
	 * 下载ZIP升级文件
	 */
	public void goToUpdate() {
		Logger.e(TAG, "进入gotoUpdate");
		// goToUpdate always starts as a Nordic-only update, so GetNordicZip goes straight to the
		// DFU screen unless updateStep is changed before the download finishes.
		PublicData.updateStep = 1;
		if (PublicData
				.isBindingPedometer(mContext, false)) {
			// Without a known device the user is asked first. The download starts only from the
			// button labelled with android.R.string.yes (set as the negative button); the other
			// button just closes the dialog.
			if (TextUtils.isEmpty(deviceMac) || TextUtils.isEmpty(deviceName)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext
						.getString(R.string.download_it_now));
				builder.setPositiveButton(
						mContext.getString(android.R.string.no), null);
				builder.setNegativeButton(
						mContext.getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final BluetoothManager bluetoothManager = (BluetoothManager) mContext
										.getSystemService(Context.BLUETOOTH_SERVICE);

								final BluetoothAdapter mBluetoothAdapter = bluetoothManager
										.getAdapter();

								// Checks if Bluetooth is supported on the
								// device.
								if (mBluetoothAdapter == null) {
									if (mContext != null)
										Toast.makeText(
												mContext,
												R.string.error_bluetooth_not_supported,
												Toast.LENGTH_SHORT).show();
								} else {
									// When Bluetooth is off only a toast is shown; nothing is
									// queued to run once it is turned on.
									if (!mBluetoothAdapter.isEnabled())
										Toast.makeText(
												mContext,
												R.string.open_bluetooth_device,
												Toast.LENGTH_SHORT).show();
									else
										new Thread(GetNordicZip).start();
								}
							}
						});
				builder.show();
			} else {
				final BluetoothManager bluetoothManager = (BluetoothManager) mContext
						.getSystemService(Context.BLUETOOTH_SERVICE);

				final BluetoothAdapter mBluetoothAdapter = bluetoothManager
						.getAdapter();

				// Checks if Bluetooth is supported on the device.
				if (mBluetoothAdapter == null) {
					if (mContext != null)
						Toast.makeText(
								mContext,
								R.string.error_bluetooth_not_supported,
								Toast.LENGTH_SHORT).show();
				} else if (!mBluetoothAdapter.isEnabled()) {
					Toast.makeText(
							mContext,
							R.string.open_bluetooth_device,
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(GetNordicZip).start();
				}
			}
		}
	}

	private void updateFirmware() {

		// nordicVersion must be a plain float string, for example "1.5".
		float vNordic = Float.parseFloat(nordicVersion);
		int ret = 0;

		// PublicData.serverNordicVersion holds only the N part by now. Example: local "1.5" and
		// server "N1.6R2H3" compare 1.6 > 1.5, so ret becomes 1.
		if (Float.valueOf(PublicData.serverNordicVersion) > Float.valueOf(vNordic))
			ret++;
		Logger.i(TAG, "ret : " + ret);
		if (ret > 0) {
			// ret can only be 0 or 1, so an update is always flagged as Nordic-only.
			PublicData.updateStep = ret;
			mHandler.sendEmptyMessage(ISUPDATE);
		} else {
			if (mContext != null)
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The "already newest" toast is only shown when no CallBack is set,
						// because the caller then owns the user feedback.
						if (callbabck == null)
							Toast.makeText(mContext,
									mContext.getString(R.string.the_new_version),
									Toast.LENGTH_SHORT)
									.show();

					}

				});

		}

	}

	/**
	 * Nothing happens unless a pedometer is bound; no dialog is shown before the check starts.
	 */
	public void startUpdate() {
		if (PublicData
				.isBindingPedometer(mContext, false)) {
			new Thread(CheckNewFirmWare).start();
		}

	}

	private void parseServerNewFW(String dataSourceToPaser) {
		try {
			// A body without all three keys, such as an HTML error page, is rejected before JSON
			// parsing and reported as a failed setting.
			if (dataSourceToPaser.indexOf("\"result\"") == -1
					|| dataSourceToPaser.indexOf("\"message\"") == -1
					|| dataSourceToPaser.indexOf("\"data\"") == -1) {
				if (progressDialog != null)
					progressDialog.dismiss();
				if (mContext != null)
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Toast.makeText(mContext, R.string.setting_failed,
									Toast.LENGTH_SHORT).show();
						}
					});

				return;
			}

			JSONObject jsonObj = JSONObjectInstrumentation.init(dataSourceToPaser);
			String result = jsonObj.getString("result");
			Logger.e(TAG, "11111111111111>>result:" + result);
			// Only result "0" counts as success; any other value dismisses the dialog and shows
			// setting_failed.
			if ("0".equals(result)) {
				JSONObject jsondata = jsonObj.getJSONObject("data");
				String server_newver = jsondata.getString("version");
				String updateUrl = jsondata.getString("updateurl"); // 存放升级文件的地址
				Logger.i(TAG, "data" + jsondata);
				Logger.i(TAG, "server_newver" + server_newver);
				Logger.i(TAG, "updateUrl" + updateUrl);
				Logger.i(TAG, "nordicVersion" + nordicVersion);
				if (!TextUtils.isEmpty(server_newver)) {

					// A blank version leaves all stored server fields unchanged and skips the
					// update decision.
					serverNordicVersion = server_newver;
					PublicData.serverNordicVersion = serverNordicVersion;
					serverNordicUrl = updateUrl;
					Logger.i(TAG, "againCheck" + againCheck);
					// 更新本地资源版本号
					GlobalVar.allVersion = server_newver;

					// The version string must contain N, R and H in that order; each part is the
					// text between its letter and the next one. Example: "N1.6R2H3" gives n "1.6",
					// r "2" and h "3".
					int nIndex = server_newver.trim().indexOf("N");
					int rIndex = server_newver.trim().indexOf("R");
					int hIndex = server_newver.trim().indexOf("H");
					String n = server_newver.trim().substring(nIndex + 1,
							rIndex);
					String r = server_newver.trim().substring(rIndex + 1,
							hIndex);
					String h = server_newver.trim().substring(hIndex + 1,
							server_newver.trim().length());

					Logger.i(TAG, "n" + n);
					Logger.i(TAG, "r" + r);
					Logger.i(TAG, "h" + h);

					// This overwrites the full string stored a few lines above with just the N
					// part, which is what updateFirmware compares.
					PublicData.serverNordicVersion = n;
					PublicData.serverHeartrateVersion = h;
					PublicData.serverResMapVersion = r;

					// The comparison runs on the UI thread because goToUpdate may show an
					// AlertDialog.
					if (againCheck) {
						againCheck = false;
						if (progressDialog != null)
							progressDialog.dismiss();
						if (mContext != null)
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Logger.i(TAG,
											"serverNordicVersion++"
													+ serverNordicVersion);

									String localNordicVersion = (String) ConfigHelper
											.getSharePref(mContext, "setting",
													"SOFT_VERSION", ConfigHelper.DATA_STRING);
									Logger.i(TAG, "localNordicVersion++"
											+ localNordicVersion);

									// 比较n r h
									float softVersion = Float
											.parseFloat(TextUtils
													.isEmpty(PublicData.softVersion) ? "0"
													: PublicData.softVersion);
									float resMapVersion = Float
											.parseFloat(TextUtils
													.isEmpty(PublicData.resMapVersion) ? "0"
													: PublicData.resMapVersion);

									float heartrateVersion = Float
											.parseFloat(TextUtils
													.isEmpty(PublicData.heartrateVersion) ? "0"
													: PublicData.heartrateVersion);

									// Empty values count as 0, so a part that the device never
									// reported is always treated as out of date when the server
									// has a positive number for it.
									float serverNordicVersion = Float
											.parseFloat(TextUtils
													.isEmpty(PublicData.serverNordicVersion) ? "0"
													: PublicData.serverNordicVersion);



									float serverResMapVersion = Float
											.parseFloat(TextUtils
													.isEmpty(PublicData.serverResMapVersion) ? "0"
													: PublicData.serverResMapVersion);

									float serverHeartrateVersion = Float
											.parseFloat(TextUtils
													.isEmpty(PublicData.serverHeartrateVersion) ? "0"
													: PublicData.serverHeartrateVersion);

									// Each flag is true only when the server part is strictly
									// greater; equal versions do not trigger an update.
									PublicData.nordicUpVersion = !(serverNordicVersion
											- softVersion <= 0) ? true
											: false;
									PublicData.resMapUpVersion = !(serverResMapVersion
											- resMapVersion <= 0) ? true
											: false;
									PublicData.heartrateUpVersion = !(serverHeartrateVersion
											- heartrateVersion <= 0) ? true
											: false;

									Logger.i(TAG,
											"PublicData.nordicUpVersion++"
													+ PublicData.nordicUpVersion);
									Logger.i(TAG,
											"PublicData.resMapUpVersion++"
													+ PublicData.resMapUpVersion);
									Logger.i(TAG,
											"PublicData.heartrateUpVersion++"
													+ PublicData.heartrateUpVersion);
									// With a known device the Nordic flag is forced on and the
									// update starts even when every version matches.
									if (!TextUtils.isEmpty(deviceMac)
											&& !TextUtils.isEmpty(deviceName)) {
										PublicData.nordicUpVersion = true;
										goToUpdate();
									} else if (PublicData.nordicUpVersion
											|| PublicData.resMapUpVersion
											|| PublicData.heartrateUpVersion) {
										goToUpdate();
									} else {
										Toast.makeText(
												mContext,
												mContext.getString(R.string.the_new_version),

												Toast.LENGTH_SHORT).show();
									}
								}
							});
					} else {
						// Without againCheck only the Nordic part is compared, against the version
						// loaded from preferences at construction.
						updateFirmware();
					}

				}
				Logger.d("TAG", "Check Server FW ver :" + server_newver);
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				if (mContext != null) {
					Logger.d("TAG", "failed :");
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.d("TAG", "failed :");

							Toast.makeText(
									GlobalApp.globalApp
											.getApplicationContext(),
									R.string.setting_failed, Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}

		} catch (JSONException e1) {
			// Malformed JSON and missing data keys end up here and show the same toast as a
			// non-zero result.
			if (progressDialog != null)
				progressDialog.dismiss();
			if (mContext != null)

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, R.string.setting_failed,
								Toast.LENGTH_SHORT).show();
					}
				});
		}
	}

}
