package com.elvitro.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elvitro.Util.DownPicUtil;
import com.elvitro.Util.LogG;
import com.elvitro.Util.SavePictureInterface;
import com.elvitro.base.BaseActivity;
import com.elvitro.music.util.ListUtil;
import com.elvitro.music.util.ToastUtil;
import com.elvitro.unity.UnityPlayerActivity;
import com.elvitro.unity.UnityUtil;
import com.jalnovel.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import pay.PayActivity;




public class WebViewActivity extends BaseActivity {
	WebView webView;
	/**
	 * Taken from the "url" extra; finish appends "&reason=..." to it as feedback, so in mode 1 it
	 * is treated as already having a query string.
	 */
	String webUrl;
	View vbar;
	myWebViewClient mWebViewClient;
	/**
	 * Position of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
	 * drag.
	 */
	int lastX, lastY;

	/**
	 * The toolbar's back, close and refresh buttons, looked up in onCreate.
	 */
	@SuppressWarnings("deprecation")
	View vClose, vRefresh, vBack;
	/**
	 * 0 by default; any value above 0 hides the close button, and exactly 1 also turns on the
	 * purchase feedback in finish.
	 */
	int webMode = 0;

	/**
	 * Builds the launch Intent with mode 0, so the close button stays visible and finish sends no
	 * purchase feedback.
	 */
	public static Intent newInstance(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("mode", 0);
		return intent;
	}

	/**
	 * Same as the two-argument form but with an explicit mode; see webMode for what values above 0
	 * change.
	 */
	public static Intent newInstance(Context context, String url, int mode) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("mode", mode);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the status bar twice over: through the window flag and through the decor view's
		// system UI flags.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);

		getWindow().setFormat(PixelFormat.RGBX_8888);
		
        // From API 28, lets content extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 
        { 
            	WindowManager.LayoutParams lp = getWindow().getAttributes(); 
            	
            	lp.layoutInDisplayCutoutMode = 
            	WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            	getWindow().setAttributes(lp);
        	LogG.dv("__innnnnn----"); 
        }
        
		// Also hides the navigation bar, with immersive sticky behaviour where the API allows it.
		setHideVirtualKey(getWindow());
		setContentView(R.layout.activity_web_view);
		webView = findViewById(R.id.web_view);

		vBack = findViewById(R.id.fl_back);
		vClose = findViewById(R.id.fl_close);
		vRefresh = findViewById(R.id.fl_refresh);
		vbar = findViewById(R.id.bar);
		

		// Both extras are written by newInstance; a missing mode falls back to 0.
		webUrl = getIntent().getStringExtra("url");
		webMode = getIntent().getIntExtra("mode", 0);
		
		// Result has the form "<default agent>/<package name>/Android/<version name>", which the
		// served pages receive with each request.
		userAgent = webView.getSettings().getUserAgentString();
		userAgent = userAgent + "/"+getPackageName() + "/Android/"+UnityUtil.getVersionName();
		webView.getSettings().setUserAgentString(userAgent);
		
		LogG.dv("ua____________"+webView.getSettings().getUserAgentString());
		
		// With a null or empty URL nothing loads and the orientation is left as the manifest sets
		// it.
		if (!TextUtils.isEmpty(webUrl)) {
			webView.loadUrl(webUrl);
			adjustOrientation(webUrl);
		}
		mWebViewClient = new myWebViewClient();

		vClose.setOnClickListener(closeListener);
		vRefresh.setOnClickListener(refreshListener);
		vBack.setOnClickListener(backListener);

		// With the close button gone, back is the only toolbar way out of the activity.
		if (webMode > 0)
			vClose.setVisibility(View.GONE);

		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(new myWebChromeClient());
		// Each name becomes a global object in page scripts; only methods marked
		// @JavascriptInterface are reachable from them.
		webView.addJavascriptInterface(new TestJSInterface(), "TestJSInterface");
		webView.addJavascriptInterface(new JSInterfaceOnlyData(), "JSInterfaceOnlyData");
		webView.addJavascriptInterface(new ShareJSInterface(), "ShareJSInterface");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setDisplayZoomControls(false);
		// No HTTP cache is used, so every load and reload goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setAppCacheEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.getSettings().setMediaPlaybackRequiresUserGesture(true);

		// Long presses are always consumed, because the listener returns true whether or not an
		// image was hit.
		webView.setOnLongClickListener(longClickListener);

		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.setOnTouchListener(onWebViewTouch);

		amount = channel = goodsId = "";
		
		// Turns the folder name in savePicturePath into an absolute path under the public DCIM
		// folder, for example "<DCIM>/JalnoVel".
		File parentDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		savePicturePath = parentDir.getAbsolutePath() + File.separator + savePicturePath;
		
	}

	private static final int PERMISSION_REQUEST = 111;
	// A tap (touch released close to where it started) toggles the toolbar.
	View.OnTouchListener onWebViewTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
				if (checkRect(lastX, lastY, x, y)) {
					showHiddenBar();
				}
				break;
			default:
				break;
			}

			// Returning false leaves the event unconsumed, so the WebView still scrolls and
			// handles clicks normally.
			return false;
		}
	};
	/**
	 * Flips the toolbar visibility again; showHiddenBar posts it so the bar returns to its earlier
	 * state by itself.
	 */
	Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			if (vbar.getVisibility() == View.VISIBLE)
				vbar.setVisibility(View.GONE);
			else
				vbar.setVisibility(View.VISIBLE);
		}
	};

	// True when both points are less than 24px apart on each axis.
	boolean checkRect(int x1, int y1, int x2, int y2) {
		// Example: a press at (100,100) and a release at (120,90) give gaps of 20 and 10, both
		// under 24, so it is a tap; a release at (130,100) gives 30 and is not.
		int b = 24;
		return (Math.abs(Math.abs(x1) - Math.abs(x2)) < b && Math.abs(Math
				.abs(y1) - Math.abs(y2)) < b);
	}

	// Toggles the toolbar now and toggles it back after a delay.
	void showHiddenBar() {
		// Removing the pending toggle first means repeated taps restart the timer instead of
		// stacking flips.
		vbar.removeCallbacks(delayRun);
		if (vbar.getVisibility() == View.VISIBLE)
			vbar.setVisibility(View.GONE);
		else
			vbar.setVisibility(View.VISIBLE);
		// After 3601 ms delayRun flips the bar back, so a tap that shows the bar also hides it
		// again.
		vbar.postDelayed(delayRun, 3600 + 1);
	}

	/**
	 * Decodes one level of percent-encoding as UTF-8; on any failure, null input included, it logs
	 * and returns "" instead of null.
	 */
	String URLDecode(String str) {
		String decoded = "";
		try {
			decoded = URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogG.dv(decoded);
		return decoded;
	}

	// The pay payload is Base64 of a twice URL-encoded string.
	String decodePay(String payload) {
		String decoded = "";
		try {
			// Base64 first, then two URL-decoding passes; for example "a%2520b" becomes "a%20b"
			// and then "a b". A failure returns the last stage reached, which is "" when the
			// Base64 step itself fails.
			byte dataByte[] = Base64.decode(payload, Base64.DEFAULT);
			decoded = new String(dataByte);
			decoded = URLDecoder.decode(decoded, "UTF-8");
			decoded = URLDecoder.decode(decoded, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogG.dv(decoded);
		return decoded;
	}

	View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Steps back through WebView history and finishes the activity only when no history is
			// left.
			if (webView.canGoBack())
				webView.goBack();
			else
				finish();
		}
	};

	View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			webView.reload();
		}
	};
	/**
	 * Kept in a field so the dialog's Yes handler can read the hit URL after the long press has
	 * returned.
	 */
	WebView.HitTestResult hitTestResult;
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			hitTestResult = webView.getHitTestResult();
			// Only plain images and linked images open the save dialog; a long press anywhere else
			// does nothing.
			if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
					|| hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
				builder.setTitle("Save image");
				builder.setMessage("Sure to save image to album?");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes",
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// getExtra holds the image URL or inline data URI; an empty value
								// means there is nothing to save.
								String imgUrl = hitTestResult.getExtra();
								if (TextUtils.isEmpty(imgUrl))
									return;
								// Inline data URIs are decoded in place; any other URL is
								// downloaded into savePicturePath and reported to mSavedImpl.
								if (imgUrl.startsWith("data:image/"))
									saveImage(imgUrl);
								else
									DownPicUtil.downPic(imgUrl, savePicturePath,
											mSavedImpl);
							}
						});
				builder.setNegativeButton("Cancel",
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
			return true;
		}
	};


	public void setHideVirtualKey(Window window) {
		int sdkInt = Build.VERSION.SDK_INT;
		int statusBar = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		// Immersive sticky mode needs API 19, so older versions fall back to low profile.
		if (sdkInt >= Build.VERSION_CODES.KITKAT) {
			statusBar = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | statusBar);
	}

	// Adds a downloaded picture to the media store and announces it.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the full file path posted by mSavedImpl; its last segment becomes the
			// media store title, so "/x/DCIM/JalnoVel/a.jpg" gives "a.jpg".
			super.handleMessage(msg);
			String fileName = (String) msg.obj;
			String[] tmp = fileName.split("/");
			fileName = tmp[tmp.length - 1];
			try {
				// insertImage adds a copy to the media store; the scan broadcast then asks the
				// media scanner to index the original file as well.
				MediaStore.Images.Media.insertImage(getApplicationContext()
						.getContentResolver(), (String) msg.obj, fileName, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			getApplicationContext().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://" + msg.obj)));
			ToastUtil.shortToast(WebViewActivity.this, "Saved to album.");
		}
	};

	/**
	 * Hands every download URL to an outside app through ACTION_VIEW; nothing is downloaded inside
	 * the WebView.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * onBuyClick only sets isBuyClick, which finish checks before it sends purchase feedback; its
	 * argument is not read.
	 */
	class TestJSInterface {
		@JavascriptInterface
		public void onBuyClick(String msg) {
			isBuyClick = true;
		}

		@JavascriptInterface
		public void hello(String msg) {
			ToastUtil.longToast(WebViewActivity.this, msg);
		}
	}

	class JSInterfaceOnlyData {
		@JavascriptInterface
		public void hello(String msg) {
			ToastUtil.longToast(WebViewActivity.this, msg);
		}

		@JavascriptInterface
		public void callPay(String msg) {
			Log.e("CallPay", msg);
			if (!TextUtils.isEmpty(msg)) {

			}
		}
	}

	/**
	 * Each overload logs its arguments and forwards them to the activity's share method that takes
	 * the same parameters.
	 */
	class ShareJSInterface {
		@JavascriptInterface
		public void share(String imagePath, int shareType) {
			LogG.dv("share_______" + imagePath);
			WebViewActivity.this.share(imagePath, shareType);
		}

		@JavascriptInterface
		public void share(String content, int shareType, int platform) {
			LogG.dv("share__Type: " + platform + "_____" + content);
			WebViewActivity.this.share(content, shareType, platform);

		}

		@JavascriptInterface
		public void share(String imagePath, int shareType, int platform,
				String title) {
			LogG.dv("share__Type: " + platform + "_____" + imagePath);
			WebViewActivity.this
					.share(imagePath, shareType, platform, title);
		}
	}

	/**
	 * Starts as a bare folder name; onCreate prefixes the DCIM path, so the value is relative
	 * until then.
	 */
	String savePicturePath = "JalnoVel";
	/**
	 * Callback for DownPicUtil.downPic: msg is the saved file's path, and only a file that exists
	 * is passed on to handler for the media store step.
	 */
	SavePictureInterface mSavedImpl = new SavePictureInterface() {

		@Override
		public void onSaved(String msg) {
			if (!TextUtils.isEmpty(msg)) {
				LogG.dv(msg);
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File file = new File(msg);
				LogG.dv(dir.getAbsolutePath());
				if (file.exists()) {
					ToastUtil.shortToast(WebViewActivity.this, "Saved to album");
					Message message = Message.obtain();
					message.obj = msg;
					handler.sendMessage(message);
				} else {
					LogG.dv("DownLoad_________________Err");
				}
			}
		}

	};
	private String userAgent = "";

	/**
	 * Receives the whole "tel:..." URL, which ACTION_DIAL opens in the dialer with the number
	 * filled in but not called.
	 */
	public void callTelephone(String number) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(number)));
	}

	public void share(String imagePath, int shareType) {
		// shareType 0 sends the string as text through a chooser; any other value treats it as a
		// file path and sends the file as a PNG stream, returning quietly if the file is missing.
		if (shareType == 0) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, imagePath);
			intent.setType("text/html");
			startActivity(Intent.createChooser(intent, "Share"));
		} else {
			File file = new File(imagePath);
			if (!file.exists())
				return;

			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/png");
			startActivity(Intent.createChooser(intent, "Share"));
		}
	}

	/**
	 * Platform codes that page scripts pass through ShareJSInterface; ShareImage and ShareUrl
	 * compare against them.
	 */
	final public int SSDKPlatformTypeSinaWeibo = 1;
	final public int SSDKPlatformSubTypeQZone = 6;
	final public int SSDKPlatformSubTypeWechatSession = 22;
	final public int SSDKPlatformSubTypeWechatTimeline = 23;
	final public int SSDKPlatformSubTypeQQFriend = 24;

	/**
	 * shareType 0 shares imagePath as a link titled "JalnoVel"; any other value shares it as an
	 * image file.
	 */
	public void share(String imagePath, int shareType, int platform) {
		if (shareType == 0)
			ShareUrl(imagePath, "JalnoVel", platform);
		else
			ShareImage(imagePath, platform);
	}

	/**
	 * Same as the three-argument form, but the link title comes from the caller.
	 */
	public void share(String imagePath, int shareType, int platform, String title) {
		if (shareType == 0)
			ShareUrl(imagePath, title, platform);
		else
			ShareImage(imagePath, platform);
	}

	// Maps the share SDK platform type to the internal share mode.
	public void ShareImage(String path, int type) {
		// Example: 23 gives mode 3 and 22 gives mode 1, while SSDKPlatformTypeSinaWeibo (1) and
		// unknown codes keep mode 0.
		int mode = 0;
		if (type == SSDKPlatformTypeSinaWeibo) {
		} else if (type == SSDKPlatformSubTypeQQFriend) {
			mode = 2;
		} else if (type == SSDKPlatformSubTypeWechatTimeline) {
			mode = 3;
		} else if (type == SSDKPlatformSubTypeQZone) {
			mode = 4;
		} else if (type == SSDKPlatformSubTypeWechatSession) {
			mode = 1;
		}
		// The path fills the image argument while title and URL stay empty, so the final share
		// overload sends the file.
		share(mode, path, "", "");
	}

	public void ShareUrl(String imagePath, String title, int type) {
		int mode = 0;
		if (type == SSDKPlatformTypeSinaWeibo) {
		} else if (type == SSDKPlatformSubTypeQQFriend) {
			mode = 2;
		} else if (type == SSDKPlatformSubTypeWechatTimeline) {
			mode = 3;
		} else if (type == SSDKPlatformSubTypeQZone) {
			mode = 4;
		} else if (type == SSDKPlatformSubTypeWechatSession) {
			mode = 1;
		}
		// imagePath is passed as the url argument with an empty image path, so the final share
		// overload sends "title url" as text.
		share(mode, "", title, imagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 1010 is the request code that checkInstall uses when it starts PayActivity.
		if (requestCode == 1010) {
			if (resultCode == Activity.RESULT_OK) {
				String payResult = intent.getExtras().getString("pay_result");
				String exterInvokeUrl = intent.getExtras().getString(
						"extra_msg");
				String errorMsg = intent.getExtras().getString("error_msg");
				LogG.re("ActivityResult______________________" + payResult);
				// tips starts as the outcome code (0 success, 5 cancel, -1 anything else), and
				// reason keeps the same code for finish.
				String tips = "0";
				if (payResult.equalsIgnoreCase("success")) {
					reason = 0;
					isBuySuccess = true;
					// finish only marks the activity as finishing; the code below still runs, and
					// since isBuySuccess is set, finish sends no feedback.
					finish();
				} else {
					if (payResult.equalsIgnoreCase("cancel")) {
						reason = 5;
						tips = "5";
					} else {
						reason = -1;
						tips = -1 + "";
						ToastUtil.longToast(this, "Status: " + payResult
								+ " Error: " + errorMsg);
					}
				}
				// The amount and channel are added only when both are set, and the goods id only
				// in that case. Example: a cancel with amount "1.0", channel "x" and goods "g1"
				// gives "5-1.0-x-g1", and a success with no amount gives just "0".
				if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(channel)) {
					tips += "-" + amount + "-" + channel;
					if (!TextUtils.isEmpty(goodsId)) {
						tips += "-" + goodsId;
					}
				}
				LogG.dv("pay___________" + tips);
				// Goes through the static UnityPlayerActivity.instance, which has to be set by
				// this point.
				UnityPlayerActivity.instance.payResultToUnity(tips);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtil.shortToast(this, "Cancelled.");
			}
		}
	}

	/**
	 * Shows three layout buttons for setting orientation by hand: A for sensor (it also calls
	 * openWXApp), H for landscape and V for portrait.
	 */
	void initTestCode() {
		btA = findViewById(R.id.btA);
		btV = findViewById(R.id.btV);
		btH = findViewById(R.id.btH);
		btA.setVisibility(View.VISIBLE);
		btV.setVisibility(View.VISIBLE);
		btH.setVisibility(View.VISIBLE);
		btA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setAuto();
				openWXApp();
			}
		});
		btH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setHorizontal();
			}
		});
		btV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setVertical();
			}
		});
	}

	void setVertical() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	void setHorizontal() {
		// Sensor landscape allows either landscape direction.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	void setAuto() {
		// Follows the device sensor in every orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Saves an inline "data:image/..." picture to the album.
	public void saveImage(String data) {
		// Any exception, such as a data URI with no comma, ends in the "Save failed" toast, and so
		// does a bitmap that cannot be decoded.
		try {
			Bitmap bitmap = webData2bitmap(data);
			if (bitmap != null) {
				// The name has the form "AIMusic_yyyyMMddHHmmss.png" in local time, so two saves
				// in the same second write to one file and the later one replaces it.
				save2Album(bitmap, "AIMusic_"
						+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())
						+ ".png");
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.longToast(WebViewActivity.this, "Save failed");
					}
				});
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.longToast(WebViewActivity.this, "Save failed");
				}
			});
			e.printStackTrace();
		}
	}

	public Bitmap webData2bitmap(String data) {
		// Uses the part between the first and second comma, which is the Base64 data of
		// "data:image/...;base64,..." because Base64 holds no commas; decodeByteArray returns null
		// for bytes that are not an image.
		byte[] imageBytes = Base64.decode(data.split(",")[1], Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	}

	private void save2Album(Bitmap bitmap, String fileName) {
		// Writes to the top of DCIM and not to savePicturePath; quality 100 has no effect for PNG,
		// which is lossless.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.longToast(WebViewActivity.this, "Saved to album.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.reload();
		// Loading about:blank before destroy stops the current page; the WebView must not be used
		// after destroy.
		webView.loadUrl("about:blank");
		webView.removeAllViews();
		webView.destroy();
	}

	class myWebViewClient extends WebViewClient {

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogG.dv(url);
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			// getUrl needs API 21 and getDescription API 23; on older versions desc stays null and
			// only the error object is logged.
			if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				LogG.dv(request.getUrl().toString());
			if (error != null) {
				String desc = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					desc = error.getDescription().toString();
				}
				LogG.dv("desc: " + desc + "  errCode :" + error);
			}
		}

		public void onReceivedClientCertRequest(WebView view,
				ClientCertRequest request) {
			// The default handling cancels the request, so no client certificate is sent; the host
			// is only logged.
			super.onReceivedClientCertRequest(view, request);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				LogG.dv(request.getHost());
		}

		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// The default handling cancels the auth request, so pages that need HTTP
			// authentication fail to load.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			LogG.dv(host);
		}

		// Handles the app's own schemes; every other URL is loaded in place.
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The branch returns true even when no app can open the URL, so the page never
			// navigates to it.
			if (url.startsWith(taobaoPf)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Log.e("", "TaobaoActivityNotFoundException_________");
				}
				return true;
			}

			if (url.startsWith(openPf)) {
				String content = url.substring(openPf.length());
				String openStr = URLDecode(content);
				LogG.dv(openStr);
				finish();
				UnityPlayerActivity.instance.openUnity(openStr);
				return true;
			} else if (url.startsWith(payPf)) {
				String content = url.substring(payPf.length());
				Log.e("CallPay", content);

				String payContent = decodePay(content);
				if (!TextUtils.isEmpty(payContent)) {
					try {
						// Expected payload: {"amount": cents, "channel": text, "goods": [[id,
						// ...], ...]}. A missing key throws and is only logged, so PayActivity is
						// not started, though fields read before it are already overwritten.
						JSONObject object = new JSONObject(payContent);
						int price = object.getInt("amount");
						// Cents become currency units as a float string; for example 199 gives
						// "1.99".
						amount = (price * 1f / 100f) + "";
						channel = object.getString("channel");
						JSONArray array = object.getJSONArray("goods");
						if (array != null && array.length() > 0) {
							// Only the first item of the first inner array becomes goodsId; an
							// empty goods array leaves the previous value.
							JSONArray array2 = array.getJSONArray(0);
							goodsId = array2.getString(0);
						}
						// Starts PayActivity with the parsed fields; its result comes back in
						// onActivityResult.
						checkInstall(channel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			} else if (url.startsWith(prefix)) {
				UnityUtil.toastMsg("Loading...");
				String itemId = url.substring(prefix.length());
				LogG.dv("OpenItem___" + itemId);
				launchTaobao(itemId);
				return true;
			} else if (url.endsWith(".apk")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			} else if (url.startsWith(telPf)) {
				callTelephone(url);
				return true;
			} else {
				// The orientation comes from the target URL's "node" parameter and is set before
				// the page loads.
				adjustOrientation(url);
			}
			// Loading by hand and returning true replaces the default navigation for every
			// ordinary URL.
			webView.loadUrl(url);
			return true;
		}
	}

	public boolean isAppInstalled(String packageName) {
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			// Asks for the package directly first; if that throws, it scans the full installed
			// list ignoring case, and returns false when neither finds it.
			info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info != null)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<PackageInfo> list = manager.getInstalledPackages(0);
		if (!ListUtil.isEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).packageName.equalsIgnoreCase(packageName))
					return true;
			}
		}
		return false;
	}

	public void checkInstall(String packName) {
		// packName is sent as the "channel" extra, and request code 1010 routes the result to
		// onActivityResult.
		startActivityForResult(new Intent(this, PayActivity.class).putExtra("amount", amount)
				.putExtra("channel", packName).putExtra("goods", goodsId), 1010);
	}

	// Opens the item in the Taobao app, falling back to Tmall and then the browser.
	void launchTaobao(String itemId) {
		String url = "http://h5.m.taobao.com/awp/core/detail.htm?id=" + itemId;

		String appUrl = "taobao://item.taobao.com/item.htm?id=" + itemId;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(appUrl);
		intent.setData(content_url);
		try {
			// Naming one explicit activity means a missing app surfaces as
			// ActivityNotFoundException, which starts the fallback chain.
			intent.setClassName("com.taobao.taobao",
					"com.taobao.tao.detail.activity.DetailActivity");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e("", "TaobaoActivityNotFoundException_________");
			if (!launchTmall(itemId))
				launchWebBrowse(url);
		}
	}

	boolean launchTmall(String itemId) {
		// Returns true when the activity started and false when it is absent, which tells
		// launchTaobao to fall back to the browser.
		String appUrl = "tmall://tmallclient/?{\"action\":\"item:id=" + itemId
				+ "\"}";

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(appUrl);
		intent.setData(content_url);
		try {
			intent.setClassName("com.tmall.wireless",
					"com.tmall.wireless.detail.ui.TMItemDetailsActivity");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e("", "TmallActivityNotFoundException_________");
			return false;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	void launchWebBrowse(String url) {
		try {
			Intent intent_web = new Intent();
			intent_web.setAction(Intent.ACTION_VIEW);
			Uri url_web = Uri.parse(url);
			intent_web.setData(url_web);
			// A missing handler is only logged; the chooser lets the user pick which app opens the
			// page.
			startActivity(Intent.createChooser(intent_web,
					"Please select a browser"));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e("", "ActivityNotFoundException_________");
		}
	}

	class myWebChromeClient extends WebChromeClient {

		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(WebViewActivity.this);
			b.setMessage(message);
			b.setTitle("提示");
			b.setPositiveButton("OK", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Confirming in the dismiss listener covers the OK button and any other dismissal, so
			// the page's alert() call always returns.
			b.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					result.confirm();
				}
			});

			b.create().show();
			// Returning true tells the WebView the alert is handled here, so no default dialog
			// appears.
			return true;
		}
	}

	// The "node" query parameter picks the screen orientation.
	void adjustOrientation(String url) {
		String node = "";
		try {
			node = Uri.parse(url).getQueryParameter("node");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any other value selects landscape, including a missing node parameter or a parse
		// failure; matching ignores case, so "node=Vertical" gives portrait.
		if ("vertical".equalsIgnoreCase(node))
			setVertical();
		else if ("auto".equalsIgnoreCase(node))
			setAuto();
		else
			setHorizontal();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				// Before going back it reads the URL of the previous history entry, so the
				// orientation fits the page being returned to.
				if (webView.canGoBack()) {
					try {
					WebBackForwardList list= webView.copyBackForwardList();
					int index=list.getCurrentIndex();
					if (list.getSize()>1)
					{
						// canGoBack means the current index is at least 1, so index-1 is the
						// previous entry; any error only skips the orientation change.
						String url=list.getItemAtIndex(index-1).getUrl();
						LogG.dv("Goback______________"+index
								+"_______"+url);
						adjustOrientation(url);
					}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					webView.goBack();
					return true;
				} else {
					// With no history left, back finishes the activity.
					finish();
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * URL prefixes checked in shouldOverrideUrlLoading; only the first matching branch there runs.
	 */
	String prefix = "jalnovel://item?id=", telPf = "tel:", taobaoPf = "tbopen://", payPf = "pay://", openPf = "open://";
	String amount = "", channel = "", goodsId = "";

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * isBuyClick is set from the page through onBuyClick, isBuySuccess on a successful payment,
	 * and reason holds the last payment code (0, 5 or -1).
	 */
	boolean isBuyClick = false, isBuySuccess = false;
	int reason = 0;
	
	@Override
	public void finish() {
		super.finish();
		// Feedback goes to Unity only in mode 1, after a buy click, and when no payment succeeded.
		// Example: after a cancel it sends "<webUrl>&reason=5", and with no payment attempted
		// reason stays 0.
		if (!isBuySuccess && webMode == 1 && isBuyClick) {
			String feedback = webUrl + "&reason=" + reason;
			UnityPlayerActivity.instance.payFeedbackToUnity(feedback);
		}
	}
	final String CALL_PERMISSION_FLAG = "first_ask_callphone_flag";

	void openWXApp() {
	}
	
	void launchQQ() {
	}

	void share(int iShareFlag, String imagePath, String title, String url) {
		// A non-empty imagePath wins and is shared as a file; otherwise title and url are joined
		// with a space and shared as text.
		if (!TextUtils.isEmpty(imagePath))
			share(imagePath, 1);
		else
			share(title + " " + url, 0);
	}

	/**
	 * Assigned only in initTestCode.
	 */
	Button btA, btV, btH;

}
