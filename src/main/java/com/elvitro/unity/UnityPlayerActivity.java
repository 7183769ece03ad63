/*
 * Hosts the Unity player as the app's main screen and bridges Unity script calls to Android
 * services: permissions, sign-in, analytics, sharing, media saving, audio, brightness, Bluetooth
 * and camera capture. Unity calls methods on the static instance, and results return
 * asynchronously through UnityPlayer.UnitySendMessage to named Unity objects, many of them posted
 * to the UI thread first. A native audio-analysis library gets this activity as its callback
 * target in onCreate and reports tuner, chord, recognition, volume and delay results through the
 * on*Finish methods. Camera capture runs through a MediaController singleton whose preview follows
 * the activity lifecycle while capture is active. Receivers and a settings observer registered in
 * onCreate push message counts, headset state and volume to Unity and are unregistered in
 * onDestroy.
 */
package com.elvitro.unity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.elvitro.Util.FileHelper;
import com.elvitro.Util.LogG;
import com.elvitro.Util.PreferencesHelper;
import com.elvitro.base.BaseActivity;
import com.elvitro.music.IMusicApplication;
import com.elvitro.music.WebViewActivity;
import com.elvitro.music.util.ListUtil;
import com.loveplusplus.update.DownloadService;
import com.jalnovel.android.R;
import com.unity3d.player.UnityPlayer;
import com.video.capture.IVideoProcess;
import com.video.capture.MediaController;
import com.video.capture.OnFrameAvailableCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UnityPlayerActivity extends BaseActivity implements OnTuneListener, IVideoProcess {
	private static final String TAG = "UnityPlayerActivity";
	/**
	 * Set in onCreate to the latest instance and never cleared here; the static helpers and native
	 * callbacks reach the activity through it, and several of them check it for null before
	 * posting to the UI thread.
	 */
	public static UnityPlayerActivity instance = null;
	public UnityPlayer mUnityPlayer;
	private AudioManager mAm;
	/**
	 * Every runtime permission the app asks for; requestPermission(int) uses this set for any type
	 * code other than 1 to 5.
	 */
	final String[] permissionArrALL = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
			, Manifest.permission.ACCESS_FINE_LOCATION};
	/**
	 * Subsets chosen by requestPermission(int): type 1 asks for storage, 2 for location, 3 for
	 * camera plus microphone, 4 for microphone only and 5 for camera only.
	 */
	final String[] permissionArrFirst = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	final String[] permissionArrSecond = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
	final String[] permissionArrRuntime = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
	final String[] permissionArrRuntimeAudio = new String[]{Manifest.permission.RECORD_AUDIO};
	final String[] permissionArrRuntimeCamera = new String[]{Manifest.permission.CAMERA};

	public String mChannel = "JalnoVel";
	private static final String FirstLauncherFlag = "first_time_launched";
	/**
	 * Loaded from preferences in onCreate before checkPermission writes false, so it stays true
	 * for the whole first session on API 23+. While it is true, a denied permission with no
	 * rationale to show is not counted as permanently refused.
	 */
	private boolean bFirstTime = true;

	/**
	 * Last known permission result: set by the microphone probe on older setups, otherwise by
	 * requestPermissionMarshmallow and by a fully granted request result; getRecordPermisson
	 * returns it unchanged.
	 */
	private boolean hasPermission = true;

	/**
	 * Limits the location explanation dialog to one showing per activity instance; it is set but
	 * never reset here.
	 */
	private boolean bShowAskDialog = false;
	/**
	 * Request codes that onActivityResult and onRequestPermissionsResult dispatch on; each must
	 * stay distinct from the others.
	 */
	private static final int PERMISSION_REQUEST = 111;
	private static final int PERMISSION_REFRESH = 110;
	private static final int TAKE_SMALL_PICTURE = 101;
	private static final int CROP_SMALL_PICTURE = 103;
	private static final int RC_SIGN_IN = 9001;

	/**
	 * Cache for isNotchScreenDevice: once the check flag is set, the stored result is returned
	 * without measuring the display again for the rest of the process.
	 */
	private static volatile boolean mHasCheckAllScreen;
	private static volatile boolean mIsAllScreenDevice;

	private static String countryCode;

	/**
	 * Cached package version values; zero and empty mean not yet looked up, so a failed lookup is
	 * simply retried on the next call.
	 */
	private int versionCode = 0;
	private String versionName = "";
	/**
	 * Replaced in onCreate by the app's real target SDK; runtime permission requests are only made
	 * when both this and the device are at API 23 or higher.
	 */
	int targetSdk = Build.VERSION_CODES.O;
	/**
	 * The last permission set passed to requestPermission(String[]); onActivityResult requests it
	 * again when the user comes back from the settings screen.
	 */
	String[] curPermissionArr = null;


	/**
	 * Brightness on the 0 to 255 system scale, seeded from the system setting in onCreate and then
	 * tracked by updateBrightness.
	 */
	private int currentBright;
	/**
	 * Fraction of full brightness added or removed by each updateBrightness call.
	 */
	float brightStep = 0.1f;
	private SettingsContentObserver mObserver;
	final String CALL_PERMISSION_FLAG = "first_ask_callphone_flag";

	/**
	 * Unread notice state stored by setUnreadNoticeCount; readNotice resets only the count.
	 */
	public static String noticeContent = "";
	public static int noticeCount = 0;
	public static long noticeTime = 0;


	/**
	 * The first two actions are handled by mReceiver; the third is only sent, by onDelayCalFinish.
	 */
	public static final String MESSAGE_RECEIVER_ACTION_UPDATE = "com.elvitro.unity.MessageBroadcastReceiver";
	public static final String MESSAGE_BROADCASTRECEIVER_ACTION_COUNT = "com.elvitro.unity.MessageBroadcastReceiver.count";
	public static final String MESSAGE_BROADCASTRECEIVER_ACTION_DELAY_CAL = "message_broadcastreceiver_action_delay_cal";

	/**
	 * Running message total for the count action; reset to zero when an update broadcast reports
	 * zero.
	 */
	private static int msgCount = 0;

	static {
		// Loaded when the class is initialized, before any instance exists, so the native
		// setCallBack called in onCreate can be bound.
		System.loadLibrary("AudioAnalyze");
		System.loadLibrary("AudioAcoustic");
		System.loadLibrary("native-lib");
	}

	/**
	 * An update broadcast sends its own "data" count to Unity, while a count broadcast adds its
	 * "count" to msgCount and sends the running total: with msgCount at 3, a count of 2 sends "5".
	 * An update carrying zero also resets the total, so later count broadcasts start again from
	 * zero.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MESSAGE_RECEIVER_ACTION_UPDATE.equals(action)) {
				Log.d(TAG, "onReceive: ");
				int count = intent.getIntExtra("data", 0);
				if (count == 0) {
					msgCount = 0;
				}
				UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onGetMessageCount", String.valueOf(count));
			} else if (MESSAGE_BROADCASTRECEIVER_ACTION_COUNT.equals(action)) {
				Log.d(TAG, "MESSAGE_BROADCASTRECEIVER_ACTION_COUNT: ");
				int count = intent.getIntExtra("count", 0);
				msgCount += count;
				UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onGetMessageCount", String
						.valueOf(msgCount));
			}
		}
	};

	/**
	 * Steps window brightness up by brightStep for a positive dL and down for zero or negative,
	 * clamped to 0..1. With no override, a system value of 128 gives 0.502, then 0.602, stored as
	 * 153. The change is posted to the UI thread, so a caller on another thread gets currentBright
	 * from before this step; a caller already on the UI thread gets the new value, since
	 * runOnUiThread then runs the task at once.
	 */
	public int updateBrightness(float dL) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// A window with no brightness override holds a negative value, so any non-positive
				// value falls back to the stored system brightness as the base.
				float sBright = params.screenBrightness > 0 ? params.screenBrightness : (float) currentBright / 255;
				float v = sBright + brightStep * (dL > 0 ? 1 : -1);
				if (v > 1)
					v = 1;
				else if (v < 0)
					v = 0;
				params.screenBrightness = v;
				getWindow().setAttributes(params);
				currentBright = (int) (params.screenBrightness * 255);
			}
		});
		return currentBright;
	}

	/**
	 * Moves the music stream one step with the system volume panel shown and returns the resulting
	 * level on the stream's own scale, whose top is getMaxVolume.
	 */
	public int updateVolume(boolean add) {
		if (add) mAm.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
				AudioManager.FLAG_SHOW_UI);
		else mAm.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);

		return mAm.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Reads the system brightness setting, normally 0 to 255; any failure to read it yields 0.
	 */
	public int getSystemBrightness() {
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		return brightness;
	}

	public String getChannel() {
		return mChannel;
	}

	/**
	 * Returns the certificate SHA-1 fingerprint computed by UnityUtil and logs it.
	 */
	public String getSign() {
		String sign = UnityUtil.getCertificateSHA1Fingerprint(this);
		LogG.dv("Sign____________________" + sign);
		return sign;
	}

	/**
	 * Builds the sign-in client asking for email, ID, profile and an ID token for the given web
	 * client ID; a value made only of digits is replaced by the server_client_id string resource.
	 * It must run before GG_SignIn or GG_SignOut, which both use mGoogleSignInClient.
	 */
	void GG_SignInit(String webClientId) {
		if (TextUtils.isDigitsOnly(webClientId)) {
			webClientId = getString(R.string.server_client_id);
		}

		// Configure sign-in to request the user's ID, email address, and basic profile.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestId()
				.requestProfile()
				.requestIdToken(webClientId)
				.build();

		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

	}

	private GoogleSignInClient mGoogleSignInClient;

	/**
	 * Turns the finished sign-in task into one message to AndroidCallbackHelper.onGG_Callback: on
	 * success the string from account.zac(), on ApiException a JSON object holding only the status
	 * code, so status 7 sends {"error": 7}. Both sends are posted to the UI thread.
	 */
	private void handleSignInResult(final Task<GoogleSignInAccount> completedTask) {
		try {
			final GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			final String json = account.zac();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "onGG_Callback", json);
				}
			});

		} catch (ApiException e) {
			Log.e("", "signInResult:failed code=" + e.getStatusCode() + "   " + e.getLocalizedMessage() + " " + e.getMessage() + "    " + e.toString());
			// The ApiException status code indicates the detailed failure reason.

			final String msg = String.format("{\"error\": %d}", e.getStatusCode());
			Log.e(TAG, "google login error msg:" + msg);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "onGG_Callback", msg);
				}
			});
		}
	}

	void test() {
	}

	/**
	 * Launches the sign-in screen; its result arrives in onActivityResult under RC_SIGN_IN and is
	 * passed on to handleSignInResult.
	 */
	void GG_SignIn() {

		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Created in onCreate; the Log* methods below do nothing until then.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Appends a line to the crash report log.
	 */
	void LogError(String msg) {
		Crashlytics.log(msg);
	}

	/**
	 * Sets the same user ID on analytics and on crash reports, but only once analytics has been
	 * created.
	 */
	void LogSetUserId(String userId) {
		if (mFirebaseAnalytics != null) {
			Log.d("LogSetUserId", userId);
			mFirebaseAnalytics.setUserId(userId);
			Crashlytics.setUserIdentifier(userId);

		}
	}

	void LogSetUserAttr(String name, String attr) {
		if (mFirebaseAnalytics != null) {
			Log.d("LogSetUserAttr", name + "  " + attr);
			mFirebaseAnalytics.setUserProperty(name, attr);
		}
	}

	/**
	 * Logs one analytics event carrying a single string parameter named by key.
	 */
	void LogEvent(String name, String key, String value) {
		if (mFirebaseAnalytics != null) {
			Log.d("LogEvent", "name=" + name + " key=" + key + " value=" + value);
			Bundle params = new Bundle();
			params.putString(key, value);
			mFirebaseAnalytics.logEvent(name, params);
		}
	}

	/**
	 * Signs out through the client built by GG_SignInit; the completion listener is empty, so
	 * Unity receives no callback.
	 */
	void GG_SignOut() {
		mGoogleSignInClient.signOut()
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
					}
				});
	}

	/**
	 * Fetches the instance ID token asynchronously and sends it to
	 * NativeBridgeHelper.onPushCallback; on failure or an empty token only a log line is written
	 * and Unity is not called.
	 */
	void GG_GetPushToken() {
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.e(TAG, "getInstanceId failed", task.getException());
							return;
						}
						String token = task.getResult().getToken();
						Log.e(TAG, "GG_GetPushToken " + token);
						if (!TextUtils.isEmpty(token)) {
							UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onPushCallback", token);
						}
					}
				});
	}


	/**
	 * Order matters here: the no-title feature is requested before super.onCreate and before any
	 * content is set, as the framework requires, and instance is assigned before the Unity player
	 * is created so anything calling back during creation finds this activity. The receivers and
	 * observer registered here are released in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		instance = this;
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		IntentFilter myIntentFilter = new IntentFilter(MESSAGE_RECEIVER_ACTION_UPDATE);
		myIntentFilter.addAction(MESSAGE_BROADCASTRECEIVER_ACTION_COUNT);
		//注册广播
		registerReceiver(mReceiver, myIntentFilter);
		registerHeadsetStatusReceiver();
		registerVolumeChangeReceiver();


		mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		String recordpath = UnityUtil.getCacheDirectory(this) + File.separator + "record.pcm";
		Log.d(TAG, "path: " + recordpath);
		// Gives the native audio code this activity as its OnTuneListener and a PCM recording path
		// in the cache directory; the on*Finish callbacks further down are invoked from there.
		setCallBack(this, recordpath);

		// Read before checkPermission, which on API 23+ stores false, so this launch still counts
		// as the first.
		bFirstTime = PreferencesHelper.getInstance().getBoolean(FirstLauncherFlag, true);
		currentBright = getSystemBrightness();
		targetSdk = this.getApplication().getApplicationInfo().targetSdkVersion;
		checkPermission();

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


		LogG.dv("______________" + Build.DEVICE);
		LogG.di("notch", hasNotchInScreen() ? "yes" : "no");
	}

	public native void setCallBack(OnTuneListener listener, String recordPath);

	void randomCheckNoticePermission() {
		Random random = new Random();
		int i = random.nextInt(10);
		if (i != 6) return;
	}

	/**
	 * With runtime permissions available it only records that the first launch has passed, leaving
	 * the actual requests to requestPermission; on older setups permissions are granted at
	 * install, so it probes the microphone directly instead.
	 */
	void checkPermission() {

		if (targetSdk >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PreferencesHelper.getInstance().putBoolean(FirstLauncherFlag, false);
		} else {
			hasPermission = checkAudioRecordPermission(this);
		}
	}

	/**
	 * Maps a type code to a permission set and requests it: 1 storage, 2 location, 3 camera and
	 * microphone, 4 microphone, 5 camera, anything else all five. When runtime permissions do not
	 * apply, nothing is requested and true is returned.
	 */
	public boolean requestPermission(int type) {
		boolean ret = true;
		if (targetSdk >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (type == 5) {
				ret = requestPermission(permissionArrRuntimeCamera);
			} else if (type == 4) {
				ret = requestPermission(permissionArrRuntimeAudio);
			} else if (type == 3) {
				ret = requestPermission(permissionArrRuntime);
			} else if (type == 2) {
				ret = requestPermission(permissionArrSecond);
			} else if (type == 1) {
				ret = requestPermission(permissionArrFirst);
			} else {
				ret = requestPermission(permissionArrALL);
			}
		}
		return ret;
	}


	/**
	 * Remembers the set in curPermissionArr so it can be retried after the settings screen, then
	 * requests it; returns true without asking when runtime permissions do not apply.
	 */
	public boolean requestPermission(String[] permissionArr) {

		boolean ret = true;
		if (targetSdk >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			curPermissionArr = permissionArr;
			ret = requestPermissionMarshmallow(curPermissionArr);
		}
		return ret;
	}

	/**
	 * Requests only the permissions in the set that are currently denied, so it returns true only
	 * when nothing was missing; when a request is made it returns false at once and the user's
	 * answer arrives later in onRequestPermissionsResult. A denied permission with no rationale to
	 * show counts as permanently refused only after the first launch, and for location that shows
	 * the explanation dialog at most once.
	 */
	boolean requestPermissionMarshmallow(String[] permissionArr) {
		List<String> lackedPermission = new ArrayList<String>();
		List<String> deniedList = new ArrayList<String>();
		hasPermission = true;
		for (int i = 0; i < permissionArr.length; i++) {
			if (checkSelfPermission(permissionArr[i]) == PackageManager.PERMISSION_DENIED) {
				hasPermission = false;
				lackedPermission.add(permissionArr[i]);
				if (!this.shouldShowRequestPermissionRationale(permissionArr[i])) {
					if (!bFirstTime) {
						deniedList.add(permissionArr[i]);
						if (!bShowAskDialog && permissionArr[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
							bShowAskDialog = true;
							showAskPermissionDialog();
						}
					}
				}
			}
		}
		if (!lackedPermission.isEmpty()) {
			String[] requestPermission = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermission);
			// Asynchronous; the user's choices come back under PERMISSION_REQUEST.
			requestPermissions(requestPermission, PERMISSION_REQUEST);
		} else {
			hasPermission = true;
		}
		return hasPermission;
	}

	/**
	 * Opens a vendor permission screen where one is known, otherwise the standard app details
	 * screen. If the first intent cannot be started, it retries with the standard screen. The
	 * result comes back as PERMISSION_REFRESH.
	 */
	public static void goPermissionSet(Activity activity) {
		// Each of the four vendor branches puts a fixed package name in the extra rather than
		// activity.getPackageName(); devices of other makes on API 9 and later get the standard
		// app details screen.
		Intent intent = new Intent();
		String manufacturer = Build.MANUFACTURER;
		if ("Huawei".equalsIgnoreCase(manufacturer)) {
			intent.putExtra("packageName", "com.jalnovel.android");
			intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
		} else if ("Meizu".equalsIgnoreCase(manufacturer)) {
			intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("packageName", "com.jalnovel.android");
		} else if ("Sony".equalsIgnoreCase(manufacturer)) {
			intent = new Intent();
			intent.putExtra("packageName", "com.jalnovel.android");
			intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
		} else if ("OPPO".equalsIgnoreCase(manufacturer)) {
			intent.putExtra("packageName", "com.jalnovel.android");
			intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
		}

		// The chosen screen is tried once; if it cannot be started, the standard details screen is
		// built and started, and an exception from that second start propagates to the caller.
		try {
			activity.startActivityForResult(intent, PERMISSION_REFRESH);
		} catch (Exception e) {
			e.printStackTrace();
			intent = new Intent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
			}
			activity.startActivityForResult(intent, PERMISSION_REFRESH);
		}
	}

	/**
	 * Handles only PERMISSION_REQUEST. A fully granted result, or an empty result array, sets
	 * hasPermission; on any denial it keeps the false set while requesting. The loop stops at the
	 * first denied permission that can no longer be prompted for, showing the location dialog if
	 * that permission is location and the dialog has not been shown yet.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST:
				if (grantResults.length > 0) {


					List<String> deniedList = new ArrayList<String>();
					for (int j = 0; j < grantResults.length; j++) {
						if (grantResults[j] != PackageManager.PERMISSION_GRANTED)
							deniedList.add(permissions[j]);
					}
					if (deniedList.isEmpty()) {
						hasPermission = true;
					} else {
						for (String permission : deniedList) {
							if (!this.shouldShowRequestPermissionRationale(permission)) {
								if (!bShowAskDialog && permission.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
									bShowAskDialog = true;
									showAskPermissionDialog();
								}
								return;
							}
						}
					}
				} else {
					hasPermission = true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Type 0 shares the image file at path as a PNG through a file URI and does nothing if the
	 * file is missing; any other type shares plain text made of content, a space and path, with
	 * content also as the subject.
	 */
	public void share(String path, String content, int type) {
		if (type == 0) {
			File file = new File(path);
			if (!file.exists()) return;
			Uri imageUri = Uri.fromFile(file);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/png");
			startActivity(Intent.createChooser(shareIntent, content));
		} else {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, content); // 分享的主题
			shareIntent.putExtra(Intent.EXTRA_TEXT, content + " " + path); // 分享的内容
			startActivity(Intent.createChooser(shareIntent, "Share JalnoVel"));
		}
	}

	/**
	 * The branch depends only on img: a non-empty img shares that image, otherwise url is shared
	 * as text; type does not affect which branch runs.
	 */
	void share(int type, String img, String content, String url) {
		if (!TextUtils.isEmpty(img))
			share(img, content, 0);
		else
			share(url, content, 1);
	}

	/**
	 * Looks the version name up once and caches it; if the lookup fails the empty result is
	 * returned and the lookup is tried again next time.
	 */
	public String getVersion() {
		if (!TextUtils.isEmpty(versionName)) {
			return versionName;
		} else {
			String versionName = "";
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.versionName = versionName;
		}
		return versionName;
	}

	/**
	 * Same caching as getVersion, with zero as the not-yet-loaded value.
	 */
	public int getVersionCode() {
		if (versionCode != 0) return versionCode;
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.versionCode = versionCode;
		return versionCode;
	}

	/**
	 * Uses the model name, falling back to the build display ID when the model is empty.
	 */
	public String getDeviceInfo() {
		String info = Build.MODEL;
		if (TextUtils.isEmpty(info)) {
			info = Build.DISPLAY;
		}
		return info;
	}

	public static String getCountryCode() {
		return IMusicApplication.getDeviceInfo();
	}

	public boolean isMobileNetWork() {
		return UnityUtil.isMobile(this);
	}

	/**
	 * Gets the default adapter lazily; it is null on devices without Bluetooth, which makes the
	 * result false.
	 */
	public boolean isBlueToothEnable() {
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		boolean bEnable = false;
		if (bluetoothAdapter != null) {
			bEnable = bluetoothAdapter.isEnabled();
			LogG.dv("Bluetooth " + bluetoothAdapter.getName() + "_____" +
					(bluetoothAdapter.isEnabled() ? "Enable" : "Disable"));
		}

		return bEnable;
	}

	/**
	 * Shows the location explanation only on API 23+, where runtime permissions exist; the OK
	 * button just closes it.
	 */
	void showAskPermissionDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Functionality Limited");
			builder.setMessage("Permission denied, JalnoVel may NOT be able to discover your smart ukulele. Please go to Settings -> Applications -> Permissions and grant permission access to JalnoVel. Please note that we DO NOT collect your location data, it's only for scanning bluetooth devices.");
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			builder.show();
		}
	}

	private BluetoothAdapter bluetoothAdapter = null;

	/**
	 * Asks the system to turn Bluetooth on; the user's choice is not reported back from here.
	 */
	public void enableBluetooth() {
		if (!isBlueToothEnable()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enableBtIntent);
		}
	}

	public void checkBlueTooth() {
		if (!isBlueToothEnable()) {
			enableBluetooth();
		}
	}

	public void setUnreadNoticeCount(int count, long time, String ncontent) {
		noticeCount = count;
		noticeTime = time;
		noticeContent = ncontent;
	}

	/**
	 * Posts "true" or "false" to BluePanel.onBlueToothEnabled; instance must already be set.
	 */
	public static void tellUnityBlueToothEnabled(final boolean flag) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("BluePanel", "onBlueToothEnabled", flag ? "true" : "false");
			}
		});
	}

	/**
	 * Tells Unity on the UI thread that the chat connection conflict flag is set.
	 */
	public void onConnectionConflict() {
		LogG.dv("onConnectionConflict_____________");
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("NativeBridgeHelper", "setEmChatConnectConflictFlag", "true");
			}
		});
	}

	public void OpenChatWithUID(String id) {

	}

	/**
	 * Opens DelayCalActivity with the same fade transition that openWebView uses.
	 */
	public void OpenDelayCal() {
		Intent intent = new Intent(UnityPlayerActivity.this, DelayCalActivity.class);
		startActivity(intent);
		UnityPlayerActivity.this.overridePendingTransition(R.anim.alpha_in,
				R.anim.alpha_out);
	}

	public void loginEaseMob(String username, String pwd, String token, String ret) {

	}

	public void logoutEaseMob() {

	}

	public void registerJMsg(String usrName, String PWD, String AvatarImagePath, String ret) {

	}

	public void updateUserInfo(String name, String img, String path, String ret) {

	}

	void updateNickNameToJM(String nickName) {

	}

	/**
	 * Forwards a payment result string to PayHelper.OnPayResult on the UI thread; dropped when no
	 * activity exists yet.
	 */
	public static void payResultToUnity(final String msg) {
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("PayHelper", "OnPayResult", msg);
				}
			});
		}
	}

	public static void payFeedbackToUnity(final String msg) {
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onPayFeedback", msg);
				}
			});
		}
	}

	/**
	 * Packs both numbers as "status-value", so 2 and 5 become "2-5", for MainScene.callFromJava.
	 */
	public static void nativeCallUnity(int status, int value) {
		final String statusStr = String.format("%d-%d", status, value);
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("MainScene", "callFromJava", statusStr);
				}
			});
		}
	}

	/**
	 * Tells the Unity download manager that connectivity changed; the message carries no payload.
	 */
	public static void netWorkChanged() {
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("LessonDownloadManager", "netWorkChanged", "");
				}
			});
		}
	}

	/**
	 * Sends param to Unity directly on the calling thread, unlike the static helpers above, which
	 * post to the UI thread.
	 */
	public void openUnity(String param) {
		if (instance != null) {
			UnityPlayer.UnitySendMessage("NativeBridgeHelper", "openUnity", param);
		}
	}

	/**
	 * Paired with unregisterHeadsetStatusReceiver in onDestroy.
	 */
	private void registerHeadsetStatusReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mHeadsetReceiver, intentFilter);
	}

	private void unregisterHeadsetStatusReceiver() {
		unregisterReceiver(mHeadsetReceiver);
	}

	/**
	 * Headset plug broadcasts carry "state", forwarded as text, "1" when plugged and "0" when
	 * unplugged; broadcasts without the extra are ignored.
	 */
	private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
				final int state = intent.getIntExtra("state", 0);
				if (instance != null) {
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "headsetStatusCallFromJava", String.valueOf(state));
						}
					});
				}
			}
		}
	};

	/**
	 * Watches all of Settings.System including descendants, through the application context, so
	 * the observer fires for any system setting change and not only for volume.
	 */
	private void registerVolumeChangeReceiver() {
		mObserver = new SettingsContentObserver(this, new Handler());
		getApplicationContext().getContentResolver().
				registerContentObserver(Settings.System.CONTENT_URI, true, mObserver);
	}

	private void unregisterVolumeChangeReceiver() {
		getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);
	}

	/**
	 * For every change notification it reads the current music stream volume and sends it to
	 * AndroidCallbackHelper.volumeChangeFromJava, even when the volume itself did not change. It
	 * runs on the main looper through the Handler created in registerVolumeChangeReceiver.
	 */
	public class SettingsContentObserver extends ContentObserver {

		Context context;

		public SettingsContentObserver(Context c, Handler handler) {
			super(handler);
			context = c;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			LogG.dv("currVolume:" + currentVolume);
			if (instance != null) {
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "volumeChangeFromJava", String.valueOf(currentVolume));
					}
				});
			}

		}
	}

	/**
	 * Reads the extras that JmpToUnity puts on the intent; only action "jump" is handled, sending
	 * "type|value|ins_type" to NativeBridgeHelper.onMessageClick, so type "a", value "b" and no
	 * ins_type give "a|b|null". Intents without extras or without an action are ignored.
	 */
	void jmpTo(Intent intent) {
		if (intent == null) return;
		if (intent.getExtras() == null) return;

		Bundle bundle = intent.getExtras();

		String action = bundle.getString("action");
		if (TextUtils.isEmpty(action)) return;
		String type = bundle.getString("type");
		String value = bundle.getString("value");
		String instType = bundle.getString("ins_type");

		switch (action) {
			case "jump":
				String msg = type + "|" + value + "|" + instType;
				LogG.dv(type + value);
				UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onMessageClick", msg);
				break;
		}
	}

	public void nativeInfo_payWithCharge(String info) {
		LogG.dv(info);
	}

	public boolean hasNotchInScreen() {
		return isNotchScreenDevice(getApplicationContext());
	}

	/**
	 * Treats a screen as tall when its long side divided by its short side is at least 1.97, using
	 * the real size including system bars: 1080 by 2160 gives 2.0 and counts, 1080 by 1920 gives
	 * about 1.78 and does not. The result is worked out once per process; the flag is set before
	 * measuring, so below API 21 or with no window manager false is cached.
	 */
	public static boolean isNotchScreenDevice(Context context) {
		if (mHasCheckAllScreen) {
			return mIsAllScreenDevice;
		}
		mHasCheckAllScreen = true;
		mIsAllScreenDevice = false;
		// 低于 API 21的，都不会是全面屏。。。
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return mIsAllScreenDevice;
		}

		WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		if (windowManager != null) {

			Display display = windowManager.getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			float width;
			float height;

			if (point.x < point.y) {
				width = point.x;
				height = point.y;
			} else {
				width = point.y;
				height = point.x;
			}
			LogG.di("--aaa--", height + "_" + width);
			if (height / width >= 1.97f) {
				mIsAllScreenDevice = true;
			}
		}
		return mIsAllScreenDevice;

	}

	/**
	 * Returns the cached flag only; it does not ask the system again.
	 */
	public boolean getRecordPermisson() {
		return hasPermission;
	}


	public void gotoPermissionSetting() {
		goPermissionSet(UnityPlayerActivity.this);
	}

	/**
	 * Probes microphone access by preparing and starting a real recorder into an empty temporary
	 * file in the external cache, or the internal cache when storage is not mounted. Only a
	 * RuntimeException marks access as missing, since a busy or blocked recorder can pass prepare
	 * yet throw on start; IOException and other failures leave the result true. The recorder is
	 * always released and the temporary file, if created, deleted.
	 */
	public boolean checkAudioRecordPermission(Context context) {
		boolean result = true;

		MediaRecorder mr = new MediaRecorder();
		File file = null;
		try {
			String path = "";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				path = context.getExternalCacheDir().getAbsolutePath();
			} else {
				path = context.getCacheDir().getAbsolutePath();
			}
			File dir = new File(path);
			if (!dir.exists()) dir.mkdirs();

			file = new File(path + File.separator + System.currentTimeMillis());

			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mr.setOutputFile(file.getAbsolutePath());
			file.createNewFile();
			mr.prepare();

			mr.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					Log.i("RecordVoiceController", "recorder prepare failed!");
					LogError("Recorder prepare failed!");
				}
			});
			mr.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// 被占用时也可通过mr.prepare()，但start时报错RuntimeException
			LogG.dv("录音权限异常....");
			LogError("录音权限异常:" + Build.DEVICE);
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// stop throws when start never succeeded; that case is expected here and only logged.
		try {
			mr.stop();
		} catch (Exception e) {
			Log.d("RecordVoice", "Catch exception: stop recorder failed!");
		} finally {
			mr.release();
		}

		if (file != null) {
			file.delete();
		}

		return result;
	}

	/**
	 * Starts this activity carrying the four extras that jmpTo reads; when the intent is delivered
	 * through onNewIntent, jmpTo forwards it to Unity.
	 */
	public static void JmpToUnity(Context context, String action, String type, String value, String insType) {
		Intent intent = new Intent(context, UnityPlayerActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("type", type);
		intent.putExtra("value", value);
		intent.putExtra("ins_type", insType);
		context.startActivity(intent);
	}

	/**
	 * Sends the download progress as text directly on the calling thread.
	 */
	public void setDownloadApkProgress(int progress) {
		LogG.dv("setDownloadApkProgress________________" + progress);
		UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onDownloadApkProgress", "" + progress);
	}

	/**
	 * Clears the unread count in noticeCount and tells Unity which notice ID was read last.
	 */
	public void readNotice(int lastId) {
		LogG.dv("readNotice________________" + lastId);
		noticeCount = 0;
		UnityPlayer.UnitySendMessage("NativeBridgeHelper", "readNotice", "" + lastId);
	}

	/**
	 * Only intents delivered to an existing instance reach jmpTo; the launch intent seen by
	 * onCreate is not passed to it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		jmpTo(intent);
	}

	public String getRequestHeaderDictStr() {
		return UnityUtil.getHeadJson();
	}

	public boolean hasNavigationBar() {
		return UnityUtil.checkDeviceHasNavigationBar(getApplicationContext());
	}

	public void updateApk(String url) {
		DownloadService.GoDownload(getApplicationContext(), url);
	}


	/**
	 * 1 when a wired headset is connected, otherwise 0.
	 */
	public int getHeadsetStatus() {
		return mAm.isWiredHeadsetOn() ? 1 : 0;
	}

	public int getCurrentVolume() {
		return mAm.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public int getMaxVolume() {
		return mAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}


	/**
	 * Dispatches on request code: sign-in results go to handleSignInResult, a return from the
	 * permission settings screen repeats the last request, and the gallery pick and crop steps
	 * started by openPic report to NativeBridgeHelper. The pick sends the chosen URI and starts
	 * the crop; the crop sends filePath only when it succeeded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: ");
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		} else if (requestCode == PERMISSION_REFRESH) {
			LogG.dv("", "OnRefresh_____________" + resultCode);
			// Repeats the last permission request after the user returns from settings, if one
			// has been made.
			if (curPermissionArr != null) requestPermission(curPermissionArr);
		} else if (requestCode == TAKE_SMALL_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Unity receives the original selection before, and regardless of, the outcome
					// of the crop.
					Uri uri = data.getData();
					if (instance != null) {
						UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onPictureUrl", uri.toString());
					}
					cropImageUri(uri.toString());
				}
			}
		} else if (requestCode == CROP_SMALL_PICTURE) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			if (instance != null) {
				UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onImagePicked", filePath);
			}
		}
	}


	/**
	 * Set by openPic: the crop writes into imageUri and its result reports filePath, so openPic
	 * must have run before these results arrive.
	 */
	private Uri imageUri;
	private String filePath;

	/**
	 * Prepares a file in the app's external files directory named with the current time in
	 * milliseconds, then opens the gallery picker; cropping follows in onActivityResult.
	 */
	public void openPic() {
		File file = new File(getExternalFilesDir(null), "avatar" + System.currentTimeMillis());
		imageUri = Uri.fromFile(file);
		filePath = file.getAbsolutePath();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, TAKE_SMALL_PICTURE);
	}

	/**
	 * Asks a crop activity for a square 500 by 500 JPEG written to imageUri instead of returned as
	 * data, with face detection off.
	 */
	private void cropImageUri(String filePath) {
		Uri uri = Uri.parse(filePath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP_SMALL_PICTURE);
	}

	void toastMsg(int id) {
		toastMsg(IMusicApplication.getInstance().getString(id));
	}

	/**
	 * Long toast at the bottom of the screen, raised 180 pixels, created with the application
	 * context.
	 */
	void toastMsg(String str) {
		Toast toast = Toast.makeText(IMusicApplication.getInstance(), str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 180);
		toast.show();
	}

	/**
	 * msg always starts the text, and msg2 and msg3 are added on their own lines only when
	 * non-empty, so ("a", "", "c") shows a and c on two lines.
	 */
	public void showMsg(String msg, String msg2, String msg3) {
		String source = msg;
		if ((msg2 != null && msg2.length() != 0))
			source += "\n" + msg2;
		if ((msg3 != null && msg3.length() != 0))
			source += "\n" + msg3;
		toastMsg(source);
	}

	/**
	 * Share platform codes as Unity passes them to ShareUrl.
	 */
	public final int SSDKPlatformTypeSinaWeibo = 1;
	public final int SSDKPlatformSubTypeQZone = 6;
	public final int SSDKPlatformSubTypeWechatSession = 22;
	public final int SSDKPlatformSubTypeWechatTimeline = 23;
	public final int SSDKPlatformSubTypeQQFriend = 24;


	public void sendTextToTeacher(String avatar, String info) {
		LogG.dv(avatar + ": " + info);
	}

	public void sendWorkToTeacher(String service_work_id, String info, String work_filename, String work_img, String work_url) {
		LogG.dv(service_work_id + info + work_filename + work_img + work_url);

	}

	/**
	 * Maps the platform code to a share type, unknown codes giving 0, then shares shareUrl and msg
	 * as plain text through the system chooser, because the image argument passed on is empty.
	 */
	public void ShareUrl(String shareUrl, String msg, int type) {
		int iType = 0;
		switch (type) {
			case SSDKPlatformTypeSinaWeibo:
				iType = 0;
				break;
			case SSDKPlatformSubTypeQQFriend:
				iType = 2;
				break;
			case SSDKPlatformSubTypeWechatTimeline:
				iType = 3;
				break;
			case SSDKPlatformSubTypeQZone:
				iType = 4;
				break;
			case SSDKPlatformSubTypeWechatSession:
				iType = 1;
				break;
		}
		share(iType, "", msg, shareUrl);
	}

	public void nativeBridge_openURL(String url, int type) {
		openWebView(url, type);
	}

	/**
	 * Tries a direct package lookup first, which throws when the package is absent, then falls
	 * back to a case-insensitive scan of every installed package.
	 */
	public boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (!ListUtil.isEmpty(pinfo)) {
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A URL whose query has out=1 opens in an external app through ACTION_VIEW; any other URL
	 * opens in WebViewActivity with the given type. Both paths end with the fade transition.
	 */
	void openWebView(String url, int type) {
		Log.e("web", url);
		String openOutBrowser = Uri.parse(url).getQueryParameter("out");
		if (openOutBrowser != null && openOutBrowser.equals("1")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} else {
			Intent intent = WebViewActivity.newInstance(UnityPlayerActivity.this, url, type);
			startActivity(intent);
		}
		UnityPlayerActivity.this.overridePendingTransition(R.anim.alpha_in,
				R.anim.alpha_out);

	}

	/**
	 * Copies the image at workId into the public DCIM directory under the name absPath, on a
	 * worker thread. When the copy finishes it runs on the UI thread, adds the image to the media
	 * store, requests a media scan and sends the new path to NativeBridgeHelper.onSaveFile; if the
	 * source is missing or the copy fails, nothing is sent.
	 */
	public void savePhotoAlbum(String workId, String absPath) {
		String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath();
		boolean exists = new File(workId).exists();

		if (exists) {
			final String newImg = savePath + File.separator + absPath;
			File f = new File(savePath);
			if (!f.exists()) f.mkdir();

			copyFile(workId, newImg, this, new FileHelper.CopyFileCallback() {
				@Override
				public void copyCallback(Uri uri) {
					LogG.dv("CopyFile________________________" + uri.getPath());
					try {
						MediaStore.Images.Media.insertImage(UnityPlayerActivity.this.getContentResolver(),
								newImg, absPath, null);
						Uri uri2 = Uri.fromFile(new File(newImg));
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri2);
						sendBroadcast(intent);
						UnityPlayer.UnitySendMessage("NativeBridgeHelper", "onSaveFile", newImg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Same copy into DCIM as savePhotoAlbum, but Unity gets saveVideoFinished with "1" as soon as
	 * the copy ends, before any scanning; failures in the scan steps that follow are only logged.
	 */
	public void saveVideoAlbum(String workId, String absPath) {
		String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.getAbsolutePath();
		boolean exists = new File(workId).exists();

		if (exists) {
			final String newImg = savePath + File.separator + absPath;
			Log.i("Unity", "------------dst  " + newImg);
			Log.i("Unity", "------------src  " + workId);
			File f = new File(savePath);
			if (!f.exists()) f.mkdir();

			copyFile(workId, newImg, this, new FileHelper.CopyFileCallback() {
				@Override
				public void copyCallback(Uri uri) {
					Log.d(TAG, "CopyFile________________________" + uri.getPath());
					UnityPlayer.UnitySendMessage("NativeBridgeHelper", "saveVideoFinished", "1");

					try {
						MediaScannerConnection msc = new MediaScannerConnection(UnityPlayerActivity.instance, null);
						msc.connect();

						if (msc != null && msc.isConnected()) {
							msc.scanFile(newImg, "video/mp4");
						}
						msc.disconnect();

						MediaStore.Images.Media.insertImage(UnityPlayerActivity.this.getContentResolver(),
								newImg, absPath, null);
						Uri uri2 = Uri.fromFile(new File(newImg));
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri2);
						sendBroadcast(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Streams oldPath into newPath in 1024-byte blocks on a new thread, overwriting any existing
	 * file, and posts callback to the activity's UI thread only after both streams are closed; an
	 * I/O error is logged and the callback never runs.
	 */
	public void copyFile(final String oldPath, final String newPath, final Activity activity, final FileHelper.CopyFileCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int byteread = 0;
					File oldfile = new File(oldPath);
					FileInputStream inStream = new FileInputStream(oldfile);
					final File tempFile = new File(newPath);
					FileOutputStream fs = new FileOutputStream(tempFile);
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) > 0) {
						fs.write(buffer, 0, byteread);
					}
					inStream.close();
					fs.close();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.copyCallback(Uri.fromFile(tempFile));
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Opens this app's store page through a market URI; if that cannot be started, a toast is
	 * shown and url opens in a browser chooser instead, which is the only use of url.
	 */
	public void openAppMarket(String url) {
		try {
			String str = "market://details?id=" + getPackageName();
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(str));
			startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Open app store failed: ", Toast.LENGTH_SHORT).show();
			launchWebBrowse(url);
		}
	}

	// 使用系统浏览器打开网页
	public void launchWebBrowse(String url) {
		// A chooser is always shown; if nothing can view the URL, the failure is only logged.
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_uri_browsers = Uri.parse(url);
			intent.setData(content_uri_browsers);
			startActivity(Intent.createChooser(intent, "Please select a browser"));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e("", "ActivityNotFoundException_________");
		}
	}

	/**
	 * Opens the system uninstall prompt for this package; the user still has to confirm.
	 */
	public void deleteSelf() {
		try {
			//通过intent卸载应用
			Uri uri = Uri.parse("package:" + this.getPackageName());
			Intent it = new Intent(Intent.ACTION_DELETE, uri);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the text under the clip label "playerId", posted to the UI thread.
	 */
	public void CopyTextToClipboard(final String copyText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager) UnityPlayerActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("playerId", copyText);
				cmb.setPrimaryClip(clipData);
			}
		});


	}

	/**
	 * Undoes the three registrations made in onCreate, then shuts the Unity player down before the
	 * activity itself is destroyed.
	 */
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		unregisterHeadsetStatusReceiver();
		unregisterVolumeChangeReceiver();
		mUnityPlayer.quit();
		super.onDestroy();
	}

	/**
	 * The camera preview is stopped before Unity pauses, and only while capture is active;
	 * isForeground is a public static flag tracking this activity's visibility.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause: ");
		if (mediaController != null && isCaptureVideo) {
			mediaController.stopPreview();
		}
		super.onPause();
		isForeground = false;
		mUnityPlayer.pause();
	}

	public static boolean isForeground = false;

	/**
	 * Mirrors onPause: the preview restarts first when capture was active, then the activity and
	 * the Unity player resume.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume: ");
		if (mediaController != null && isCaptureVideo) {
			mediaController.resumePreview(UnityPlayerActivity.this, 0);
		}
		super.onResume();
		isForeground = true;
		mUnityPlayer.resume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * Multi-character key events go straight to Unity; others take the normal dispatch path, which
	 * ends in onKeyDown and onKeyUp below, and those forward to Unity too.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}


	/**
	 * Formats as "freq-offset" with six decimals, so 440 and -2.5 give "440.000000--2.500000"; the
	 * second dash is the sign of the negative offset.
	 */
	@Override
	public void onTuneFinish(final float freq, final float offset) {
		final String freqStr = String.format("%f-%f", freq, offset);
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "tunerCallFromJava", freqStr);
				}
			});
		}
	}

	/**
	 * Writes the first count entries of both arrays as two comma lists and sends
	 * "chordId-count-isFixed-ints-floats"; counts outside 1 to 6 send nothing. For chordId 3,
	 * count 2, isFixed 1, array {5, 7} and array2 {0.5, 0.25} the message is
	 * "3-2-1-5,7-0.500000,0.250000". Each array must hold at least count entries.
	 */
	@Override
	public void onChordFinish(final int[] array, final float[] array2, final int chordId, final int count, final int isFixed) {
		String staveStr = "";
		String staveStr2 = "";
		if (count == 6) {
			staveStr = String.format("%d,%d,%d,%d,%d,%d", array[0], array[1], array[2], array[3], array[4], array[5]);
			staveStr2 = String.format("%f,%f,%f,%f,%f,%f", array2[0], array2[1], array2[2], array2[3], array2[4], array2[5]);
		} else if (count == 5) {
			staveStr = String.format("%d,%d,%d,%d,%d", array[0], array[1], array[2], array[3], array[4]);
			staveStr2 = String.format("%f,%f,%f,%f,%f", array2[0], array2[1], array2[2], array2[3], array2[4]);
		} else if (count == 4) {
			staveStr = String.format("%d,%d,%d,%d", array[0], array[1], array[2], array[3]);
			staveStr2 = String.format("%f,%f,%f,%f", array2[0], array2[1], array2[2], array2[3]);
		} else if (count == 3) {
			staveStr = String.format("%d,%d,%d", array[0], array[1], array[2]);
			staveStr2 = String.format("%f,%f,%f", array2[0], array2[1], array2[2]);
		} else if (count == 2) {
			staveStr = String.format("%d,%d", array[0], array[1]);
			staveStr2 = String.format("%f,%f", array2[0], array2[1]);
		} else if (count == 1) {
			staveStr = String.format("%d", array[0]);
			staveStr2 = String.format("%f", array2[0]);
		} else {
			return;
		}
		final String chordStr = String.format("%d-%d-%d-%s-%s", chordId, count, isFixed, staveStr, staveStr2);
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "chordCallFromJava", chordStr);
				}
			});
		}
	}

	/**
	 * Sends the four values joined by asterisks, for example "0*3*1*1".
	 */
	@Override
	public void onRecognizeFinish(final int hasErr, final int errPosition, final int type, final int isKeep) {
		final String recognizeStr = String.format("%d*%d*%d*%d", hasErr, errPosition, type, isKeep);
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "staveCallFromJava", recognizeStr);
				}
			});
		}
	}

	/**
	 * Sends the volume with six decimals, such as "0.750000".
	 */
	@Override
	public void onVolumeCalFinish(final float vol) {
		final String volStr = String.format("%f", vol);
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "volumeCallFromJava", volStr);
				}
			});
		}
	}

	/**
	 * First broadcasts the delay-calibration action, which mReceiver does not listen for, then
	 * sends "min-max" with six decimals each to Unity.
	 */
	@Override
	public void onDelayCalFinish(final float minDelay, final float maxDelay) {
		LogG.dv("adb " + maxDelay);
		sendBroadcast(new Intent(MESSAGE_BROADCASTRECEIVER_ACTION_DELAY_CAL));

		final String result = String.format("%f-%f", minDelay, maxDelay);
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("AndroidCallbackHelper", "audioDelayCallFromJava", result);
				}
			});
		}
	}

	/**
	 * True between videoProcessStart and videoProcessStop or videoProcessClear; onPause and
	 * onResume touch the preview only while it is set.
	 */
	private boolean isCaptureVideo = false;

	/**
	 * Must be called first: it fetches the MediaController singleton, creates it in the given mode
	 * and returns its output texture for Unity. Every other video method except videoProcessStop
	 * and videoProcessResume uses mediaController directly.
	 */
	@Override
	public int videoProcessCreate(int mode) {
		Log.d(TAG, "videoProcessCreate: ");
		mediaController = MediaController.getInstance();
		mediaController.create(this, mode);
		return mediaController.getOutputTexture();
	}

	/**
	 * Starts the preview and marks capture active so the lifecycle methods pause and resume it;
	 * returns the output texture again.
	 */
	@Override
	public int videoProcessStart() {
		Log.d(TAG, "videoProcessStart: ");

		mediaController.startPreview();
		isCaptureVideo = true;
		return mediaController.getOutputTexture();
	}

	@Override
	public void videoProcessStop() {
		Log.d(TAG, "videoProcessStop: ");

		if (mediaController != null) {
			mediaController.stopPreview();
			isCaptureVideo = false;
		}
	}

	@Override
	public void videoProcessResume() {
		Log.d(TAG, "videoProcessResume: ");
		if (mediaController != null) {
			mediaController.resumePreview(UnityPlayerActivity.this, 0);
		}
	}

	@Override
	public void videoProcessClear() {
		Log.d(TAG, "videoProcessClear: ");
		isCaptureVideo = false;
		mediaController.clear();
	}

	@Override
	public void setFrameCallback(OnFrameAvailableCallback callback) {
		Log.d(TAG, "setFrameCallback: ");
		mediaController.setFrameCallback(callback);
	}

	/**
	 * Recording into path runs on top of the started preview; the pause, resume and end calls
	 * below act on this recording.
	 */
	@Override
	public void videoProcessStartCaptureWithPath(String path) {
		Log.d(TAG, "videoProcessStartCaptureWithPath: " + path);
		mediaController.startRecord(path);
	}

	@Override
	public void videoProcessPauseCapture() {
		Log.d(TAG, "videoProcessPauseCapture: ");
		mediaController.pauseRecord();
	}

	@Override
	public void videoProcessResumeCapture() {
		Log.d(TAG, "videoProcessResumeCapture: ");
		mediaController.resumeRecord();
	}

	@Override
	public void videoProcessEndCapture() {
		Log.d(TAG, "videoProcessEndCapture: ");
		mediaController.stopRecord();
	}

	@Override
	public long videoProcessGetCurrentTime() {
		return 0;
	}

	/**
	 * Null until videoProcessCreate runs.
	 */
	private MediaController mediaController;

	/**
	 * Forwarded to the controller, so videoProcessCreate must have run first.
	 */
	@Override
	public void setRecordSize(int width, int height) {
		Log.d(TAG, "setRecordSize: " + width + "-" + height);
		mediaController.setRecordSize(width, height);
	}

	public void openWXApp(String appid, String url) {
	}

	public boolean isWechatInstalled() {
		return false;
	}

	public void setEaseMobSound(boolean flag) {
	}

	/**
	 * Switches cameras through the controller, passing this activity.
	 */
	@Override
	public void videoProcessChangeCamera() {
		mediaController.changeCamera(this);
	}

	public int getNativeTestType() {
		return 0;
	}

	public boolean isDebugBuild() {
		return false;
	}

	public long getBuildTime() {
		return 0L;
	}
}
