/*
 * Hosts the app's main screen. onCreate first loads the native player libraries that match the CPU
 * and builds the rest of the screen only when they load. It then wires the title buttons,
 * registers a connectivity receiver and calls checkNetwork. With a usable network, checkNetwork
 * calls initial(), which shows the index view and starts a repeating version check. After that,
 * tab switches, channel picks, playback requests and background results all arrive as messages on
 * openViewHandler. The handler swaps the single child of the main content layout and records it in
 * _currentView, which the Back key then uses to decide where to go. Web results come back through
 * RequestComplete, which posts to the same handler, so dialogs and playback are started from
 * handler code.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.model.PlayItem;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.player.Anchor3JNICpudetect;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.ChannelType;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.DownloadHelper;
import com.sina.videocompanion.util.LiveType;
import com.sina.videocompanion.util.MyDialog;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.ThreadPool;
import com.sina.videocompanion.util.UserVideoType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements AsyncRequest
{
	/**
	 * Set at the very start of onCreate and cleared in onDestroy. Other screens reach the live
	 * activity through getCurrentInstance, and the handler, the receiver and the dialog helpers
	 * check it for null or finishing before they touch the UI.
	 */
	private static MainActivity _instance = null;
	private MenuView _bottomMenuView;
	private Timer _checkVersionTask;
	/**
	 * Written true only when a channel list is shown, and false on the index, live and top
	 * screens. It is static, so it outlives this instance.
	 */
	public static boolean _isChannelView = false;
	private TextView _searchImage;
	private TextView _settingImage;
	private TextView _backbutton;
	private TextView _uploadImage;
	
	public static final int MESSAGE_CONNECTIONCHANGED = 100;
	public static final int MESSAGE_UPGRADEVERSION = 101;
	public static final int MESSAGE_HIDELOADING = 102;
	public static final int MESSAGE_SET = 103;
	
	public static final int MESSAGE_REFRESH_CHANNELVIEW = 400;
	public static final int MESSAGE_REFRESH_INDEXVIEW = 401;
	public static final int MESSAGE_REFRESH_MAIN = 402;
	
	public static final int MESSAGE_NOVIDEOINFO = 500;
	
	public static final int MESSAGE_SEARCH = 602;
	
	public static final int MESSAGE_LIVE_NBA = 700;
	public static final int MESSAGE_LIVE_INTERVIEW = 701;
	public static final int MESSAGE_LIVE_TV = 702;
	public static final int MESSAGE_LIVE_FOOTBALL = 7001;
	public static final int MESSAGE_LIVE_OTHER = 7011;
	
	public static final int TASK_PLAYERBEGIN = 703;
	public static final int TASK_GET_PLAYLIST = 704;
	public static final int REQUEST_GETPLAYLIST = 705;
	public static final int MESSAGE_INDEX = 706;
	public static final int MESSAGE_GETPLAYLIST = 707;
	public static final int MESSAGE_PLAYNEXT = 708;
	public static final int MESSAGE_PLAYPRE = 709;
	public static final int MESSAGE_PLAY = 710;
	public static final int MESSAGE_PLAYLISTGETM3U8 = 711;
	public static final int TASK_GET_VIEOINFO = 712;
	public static final int MESSAGE_GETREATPLAYLIST = 713;
	
	/**
	 * Set by checkNetwork: 0 means wifi, 1 means no network at all, and 2 means mobile data only.
	 * onKeyDown ends the process when Back is pressed in state 1.
	 */
	private int _connectionState = 0;
	/**
	 * The state for which a network dialog was last shown. It starts at 0, so the first check made
	 * off wifi always differs from it and shows a dialog.
	 */
	private int _lastConnectionState;
	/**
	 * Never assigned in this class. It is handed to LiveView as 0.
	 */
	private int _titleLength = 0;
	/**
	 * Becomes true once the upgrade dialog is shown, and is never set back to false here. While it
	 * is true, every Back press dismisses that dialog and stamps the last upgrade time.
	 */
	private boolean _isUpdata = false;
	private ConnectionChangeReceiver _connectionChangeReceiver;
	
	private Dialog _updataDialog;
	private Dialog _netDialog;
	
	/**
	 * Filled from a REQUEST_GETPLAYLIST result. It is turned into _m3u8File, which MESSAGE_PLAY
	 * then plays from position 0.
	 */
	private ArrayList<PlayItem> _playItemList; 
	private String _m3u8File;
	/**
	 * Set by TASK_GET_PLAYLIST. It is used to build the M3U8 file and is passed as the "videoId"
	 * extra on every playVideoFile call.
	 */
	private int _videoId;
	
	/**
	 * The creation time in milliseconds. It is sent to PlayerActivity as "InstanceKey" so the
	 * player can tell which main instance launched it.
	 */
	private Long _instanceKey;
	/**
	 * Stays null until initial or a navigation message fills the content layout. onKeyDown treats
	 * null like the index view and asks whether to quit.
	 */
	private View _currentView = null;
	
	/**
	 * Replaced by MESSAGE_INDEX and forwarded to PlayerActivity by MESSAGE_GETREATPLAYLIST.
	 */
	public ArrayList<Video> _playList = new ArrayList<Video>();
	/**
	 * Set by playVideoFile and cleared in onResume. While a player launch is pending, it stops a
	 * second TASK_PLAYERBEGIN from starting another one.
	 */
	private boolean _isPlaying = false;
	
	public static MainActivity getCurrentInstance() {
		return _instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		_instanceKey = System.currentTimeMillis();
		// Assigned before super.onCreate, so code that runs during setup can already reach this
		// instance through getCurrentInstance.
		_instance = this;
		Utility.addContext(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If the libraries fail to load, no layout is set and none of the setup below runs,
		// including the receiver registration. LoadLibsFromPkg has already shown the install
		// dialog by then, except for an unsupported CPU family.
		if(checkNativeLibs()) {
			setContentView(R.layout.main);
			// The cleanup runs on its own thread so that it does not hold up the first frame.
			Thread thread=new Thread(new Runnable() {			
				@Override
				public void run() {
					Utility.clean();
				}
			});
			thread.start();
			DownloadHelper.getInstance().stopAll();
			_searchImage = (TextView) findViewById(R.id.searchImage);
			_settingImage = (TextView) findViewById(R.id.settingImage);
			_uploadImage = (TextView) findViewById(R.id.uploadImage);
			_backbutton = (TextView) findViewById(R.id.setting_back);
			// The starting title bar state: upload and search are visible and settings is hidden,
			// which matches the index tab.
			_uploadImage.setVisibility(View.VISIBLE);
			_settingImage.setVisibility(View.GONE);
			_searchImage.setVisibility(View.VISIBLE);
			
			_backbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					backButton();
				}
			});
			
			_settingImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent searchIntent = new Intent(MainActivity.this, SettingActivity.class);
					MainActivity.this.startActivity(searchIntent);				
				}
			});
			
			_uploadImage.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
				  // Opens a fixed splash activity of a separate video editor package.
				  // queryIntentActivities finds out whether that package is installed; when it is
				  // not, showDownloadPaikeDialog offers a download instead.
				  ComponentName cn= new ComponentName("com.yixia.videoeditor.sina", "com.yixia.videoeditor.SplashActivity");
			      Intent intent = new Intent(Intent.ACTION_VIEW);  
			      intent.setComponent(cn);  
                  List<ResolveInfo> acts=getPackageManager().queryIntentActivities(intent, 0);
                  if(acts.size()>0){
                	  _instance.startActivity(intent);  
                  } else {
                	  showDownloadPaikeDialog();
                  }
				}
			});
			
			_searchImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
					MainActivity.this.startActivity(searchIntent);				
				}
			});
			
			// After 3000 ms the handler reveals the title and content layouts and hides the
			// loading layout, whatever the network state is.
			openViewHandler.sendEmptyMessageDelayed(MainActivity.MESSAGE_HIDELOADING, 3000);
			
			registerReceiver();
			int version = Setting.getScriptVersion();
			// Runs checkScript only when the stored script version is older than the bundled one,
			// then stores the new version. The asset copy therefore happens once for each version
			// bump.
			if (version < Setting.CURRENT_SCRIPT_VERSION) {
				checkScript();
				Setting.setScriptVersion(Setting.CURRENT_SCRIPT_VERSION);
			}

			// Starts the cache check on a background thread.
			ClearCache clearCache = new ClearCache();
			clearCache.start();
			
			LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.MainContentLayout);
			_bottomMenuView = (MenuView) this.findViewById(R.id.BottomMenuView);
			// MenuView is handed the content layout, and index 0 is selected to match the index
			// view that initial() adds later.
			_bottomMenuView.setContentLayout(contentLayout);
			_bottomMenuView.setSelectedIndex(0);
			
			TextView laterCountText = (TextView)_bottomMenuView.findViewById(R.id.later_count);
			// The badge on the menu shows how many videos are saved to watch later. It is hidden
			// when the query returns null or an empty list.
			ArrayList<Video> laterList =  DbUtil.queryAllUserVideo(UserVideoType.WATCHLATER);
			if(laterList != null && laterList.size() > 0) {
				laterCountText.setVisibility(View.VISIBLE);
				laterCountText.setText(String.valueOf(laterList.size()));
			} else {
				laterCountText.setVisibility(View.GONE);
			}
			
			String title = getString(R.string.title_index);
			setTitleText(title);
			// Called last because it may call initial(), which needs the content layout and the
			// menu set up above.
			checkNetwork();
		}
	}
	
	/**
	 * Leaves a channel list for the channel tab: it selects menu index 1, rebuilds MoreView and
	 * restores the tab's title bar buttons, as MENUTAG_CHANNEL does.
	 */
	private void backButton(){
		_bottomMenuView.setSelectedIndex(1);
		String title = getResources().getString(R.string.title_news);
		setTitleText(title);
		LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.MainContentLayout);
		contentLayout.removeAllViews();
		MoreView moreView = new MoreView(this);
		contentLayout.addView(moreView);
		_currentView = moreView;
		_backbutton.setVisibility(View.GONE);
		_settingImage.setVisibility(View.GONE);
		_uploadImage.setVisibility(View.VISIBLE);
		_searchImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Can be called many times, from each wifi check and from the "still" button. It builds an
	 * IndexView only while _currentView is null and creates the version timer only once.
	 */
	private void initial()
	{
		LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.MainContentLayout);
		if (_currentView == null) {
			contentLayout.removeAllViews();
			IndexView indexView = new IndexView(this);
			contentLayout.addView(indexView);
			_currentView = indexView;
		}
		if (_checkVersionTask == null) {
			_checkVersionTask = new Timer();
			// The first check runs after 100 ms, then every 12 × 60 × 60 × 1000 = 43,200,000 ms,
			// which is 12 hours. It runs on the Timer's own thread, not the UI thread.
			_checkVersionTask.schedule(new TimerTask() {
				@Override
				public void run() {	
					startCheckVersion();
				}
			}, 100, 12 * 60 * 60 * 1000);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Teardown happens before super.onDestroy: the receiver and timer are stopped and the web
		// and thread pools are cleared. _instance is set to null so that late handler messages and
		// broadcasts are ignored.
		Utility.removeContext(this);
		unregisterReceiver();
		if (_checkVersionTask != null) {
			_checkVersionTask.cancel();
			_checkVersionTask.purge();
			_checkVersionTask = null;
		}
		WebApi.clear();		
		ThreadPool.getInstance("IMAGE").clear();
		ThreadPool.getInstance("WEB").clear();
		DbUtil.deleteAllCache();
		_instance = null;
		DownloadHelper.getInstance().stopAll();
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the player allows a new TASK_PLAYERBEGIN to launch one again.
		_isPlaying = false;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A Back press dismisses the upgrade dialog and stamps the time, so
		// overflowUpgradeInterval stays false until the interval has passed again. The press then
		// carries on into the checks below.
		if (keyCode == KeyEvent.KEYCODE_BACK && _isUpdata) {
			_updataDialog.dismiss();
			Setting.setLastUpgradeTime(System.currentTimeMillis());
		}
		
		// With no network at all, Back does not navigate: it finishes the activity and ends the
		// process.
		if (keyCode == KeyEvent.KEYCODE_BACK && _connectionState == 1) {
			if (_netDialog != null && _netDialog.isShowing()) {
				_netDialog.dismiss();
				_netDialog = null;
			}
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		boolean result;
		// Back is always consumed. On the index view, or with no view yet, it asks whether to
		// quit. On a ChannelView it returns to the channel tab, and on any other view it goes back
		// to the index.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_currentView instanceof IndexView || _currentView == null) {
				confirmQuit();
			} else if(_currentView instanceof ChannelView) {
				backButton();
			} else {
				inflateIndexView();
			}
			result = true;
		} else 
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}
	
	/**
	 * "Yes" opens a download page in the browser, and "No" only closes the dialog.
	 */
	public void showDownloadPaikeDialog() {
		new MyDialog(_instance)
	    .setIcon(R.drawable.nowifi_icon).setTitle(R.string.upload_video_title)
	    .setMessage(R.string.upload_video_msg)
	    .setPositiveButton(R.string.yes, new OnClickListener() {
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://download.example/app/uploader.apk");  
			    Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri); 
			    _instance.startActivity(urlIntent);
			}
		})
		.setNegativeButton(R.string.no, new OnClickListener() {
			public void onClick(View arg0) {
				
			}
		}).create(null)
		.show();
	}
	
	
	
	/**
	 * Wifi is read from the TYPE_WIFI network, while mobile is judged from the active network,
	 * because wifi is known to be down at that point. Any exception is swallowed, which leaves the
	 * state unchanged.
	 */
	public void checkNetwork()
	{
		// Decide what dialog can be shown
		
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean wifiConnected = false;
			if (wifiNetwork != null)
				wifiConnected = wifiNetwork.isAvailable() && wifiNetwork.isConnectedOrConnecting();			
			
			// With wifi up, both states are reset to 0 and any network dialog is closed. A later
			// loss of wifi therefore shows a dialog again.
			if (wifiConnected) {
				_connectionState = 0;
				_lastConnectionState = 0;
				if (_netDialog != null && _netDialog.isShowing()) {
					_netDialog.dismiss();
					_netDialog = null;
				}
				initial();
			}
			else {
				NetworkInfo mobileInfo = connectivityManager.getActiveNetworkInfo();
				boolean mobileNetworkConnected = false;
				if (mobileInfo != null) {
					mobileNetworkConnected = mobileInfo.isAvailable() && mobileInfo.isConnectedOrConnecting();
				}
				if (!mobileNetworkConnected && !wifiConnected) {
					// Tells SettingActivity about the change, if it is open, so that it can react.
					if (SettingActivity.getCurrentInstance() != null)
						SettingActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(SettingActivity.MESSAGE_NONET);
					_connectionState = 1;
				} else if(!wifiConnected){
					if (SettingActivity.getCurrentInstance() != null)
						SettingActivity.getCurrentInstance().openViewHandler.sendEmptyMessage(SettingActivity.MESSAGE_NOWIFI);
					_connectionState = 2;
				}
				// A dialog appears only when the state changes. For example, starting on mobile
				// moves the state from 0 to 2 and shows the no-wifi dialog, while later
				// mobile-only broadcasts leave it at 2 and show nothing. On mobile, initial()
				// waits for the "still" button.
				if (_lastConnectionState != _connectionState) {
					if (_netDialog != null && _netDialog.isShowing()) {
						_netDialog.dismiss();
						_netDialog = null;
					}
					_lastConnectionState = _connectionState;
					if (mobileNetworkConnected || wifiConnected){
						showNoWifiDialog();
					}else{
						showNoNetDialog();
					}
				}
			}
		}catch(Exception e) {			
		}
	}
	
	/**
	 * "Yes" finishes the activity, and "No" only closes the dialog.
	 */
	public void confirmQuit() {
		if (_instance != null && !_instance.isFinishing()) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			};
			Dialog confirmDialog = new MyDialog(this)
					.setIcon(R.drawable.nowifi_icon)
					.setTitle(R.string.main_exit_title)
					.setMessage(R.string.main_exit_message)
					.setPositiveButton(R.string.yes, listener)
					.setNegativeButton(R.string.no, new OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}).create(listener);
			confirmDialog.show();
		}
	}
	
	/**
	 * The dialog is kept in _netDialog so that checkNetwork and onKeyDown can close it. Exit and
	 * the dialog's own listener both finish the activity, and the settings button opens the
	 * wireless settings.
	 */
	public void showNoNetDialog() {
		if (_instance != null && !_instance.isFinishing()) {
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			};
			_netDialog = new MyDialog(this)
					.setIcon(R.drawable.nowifi_icon)
					.setTitle(R.string.no_net)
					.setMessage(R.string.no_net_message)
					.setPositiveButton(R.string.net_setting, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							MainActivity.this.startActivity(intent);
						}
					}).setNegativeButton(R.string.exit, listener)
					.create(listener);
			_netDialog.show();
		}
	}
	
	/**
	 * "Still" goes on over mobile data by calling initial(), which fills the index view and starts
	 * the version timer.
	 */
	public void showNoWifiDialog() {
		if (_instance != null && !_instance.isFinishing()) {
			MyDialog netDialog = new MyDialog(this)
					.setIcon(R.drawable.nowifi_icon)
					.setTitle(R.string.no_wifi)
					.setMessage(R.string.no_wifi_message);
			netDialog.setPositiveButton(R.string.net_setting, new OnClickListener() { 
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					MainActivity.this.startActivity(intent);
				}

			});
			netDialog.setNegativeButton(R.string.still, new OnClickListener() {			
				@Override
				public void onClick(View view) {
					initial();
				}
			});
			_netDialog = netDialog.create(null);
			_netDialog.show();
		}
	}
	
	private void registerReceiver()
	{
		// Listens for connectivity changes. The receiver drops its first delivery, because
		// checkNetwork is already called directly at the end of onCreate.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		_connectionChangeReceiver = new ConnectionChangeReceiver();
		registerReceiver(_connectionChangeReceiver, filter);
	}
	
	private void unregisterReceiver()
	{
		// registered only once the player engine loaded
		if (_connectionChangeReceiver != null)
			unregisterReceiver(_connectionChangeReceiver);
	}
	

	/**
	 * Maps the CPU family to a library package and file suffix. armv7 prefers NEON, then VFPv3,
	 * then plain VFP. armv6 uses its VFP build when it can and the v5te build otherwise, and armv5
	 * uses v5te. Any other family returns false without showing a dialog.
	 */
	private boolean checkNativeLibs() {
		Anchor3JNICpudetect cpu_info = new Anchor3JNICpudetect(); 
		String pkgneeded = null;
		String suffix = null;
		boolean b_cpu_support = true;  
		String cpufamily = cpu_info.getCPUFamily();
		if (cpufamily.equalsIgnoreCase("armv7")) {
			Utility.LogD("cpu_info", "armv7 cpu"); 
			if(cpu_info.isSupportNeon()) {
				Utility.LogD("cpu_info", "support Neon");
				pkgneeded = "com.moliplayer.android.libv7aneon";
				suffix = "_v7neon";
			} else if(cpu_info.isSupportVFPV3()) {
				Utility.LogD("cpu_info", "support vfpv3");
				pkgneeded = "com.moliplayer.android.libv7avfpv3";
				suffix = "_v7vfpv3";
			} else {
				Utility.LogD("cpu_info", "support vfp");
				pkgneeded = "com.moliplayer.android.libv7a";
				suffix = "_v7a";
			}
		} else if (cpufamily.equalsIgnoreCase("armv6")) {
			Utility.LogD("cpu_info", "armv6");
			if(cpu_info.isSupportVFP()) {
				Utility.LogD("cpu_info", "support vfp");
				pkgneeded = "com.moliplayer.android.libv6vfp";
				suffix = "_v6vfp";
			} else {
				pkgneeded = "com.moliplayer.android.libv5te";
				suffix = "_v5te";
			}
		} else if (cpufamily.equalsIgnoreCase("armv5")) {
			Utility.LogD("cpu_info", "none armv7");
			pkgneeded = "com.moliplayer.android.libv5te";
			suffix = "_v5te";
		} else {
			b_cpu_support = false;
			Utility.LogD("cpu_info", "cpu not support " + cpufamily);
		}
		
		// For example, armv7 with NEON gives the suffix "_v7neon", so LoadLibsFromPkg looks for
		// libffmpeg_v7neon.so together with the matching anchor3jni file.
		if (b_cpu_support) {
			if(!LoadLibsFromPkg(pkgneeded, suffix)) {
				b_cpu_support = false;
			}
		}
		return b_cpu_support;
	}
	
	/**
	 * Called from the version timer thread. It appends the device ID to the update URL, picking
	 * the test or production URL by Setting.isTest, and the reply comes back to RequestComplete
	 * tagged MESSAGE_UPGRADEVERSION.
	 */
	private void startCheckVersion() {
		Utility.LogD("debug", "startCheckVersion");
		TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	
		String imei = tm.getDeviceId();
		Utility.LogD("debug", "IMEI = " + imei);
		if (Setting.isTest()){
			WebApi.getCommonUrl(getString(R.string.update_version_url_test) + imei, null, this, MESSAGE_UPGRADEVERSION,2000, 2000);
		}else{
			WebApi.getCommonUrl(getString(R.string.update_version_url) + imei, null, this, MESSAGE_UPGRADEVERSION,2000, 2000);
		}
		
	}
	
	/**
	 * Counts the whole hours since the last upgrade prompt, truncating any fraction, and is true
	 * only when that count is strictly greater than the configured interval. For example, with an
	 * interval of 24, 30 hours gives true, while 24.9 hours truncates to 24 and gives false.
	 */
	private boolean overflowUpgradeInterval()
	{
		long lastTime = Setting.getLastUpgradeTime();
		long currentTime = System.currentTimeMillis();
		int upgradeInterval = Setting.getUpgradeInterval();
		int interval = (int) ((currentTime - lastTime) / (3600L * 1000L));
		return interval > upgradeInterval;		
	}
	
	@Override
	public void RequestComplete(Object context, Object data) {
		// A null result is ignored whatever the tag. The context is the Integer tag that was
		// passed when the request was made.
		if (data != null) {
			if ((Integer)context == MESSAGE_UPGRADEVERSION) {
				try {
					JSONObject json = (JSONObject) data;
					String packageName = getPackageName();
					String oldVersion = getPackageManager().getPackageInfo(packageName, 0).versionName;
					String newVersion = json.getString("version");
					String officialUrl = json.getString("url");
					Utility.LogW("debug", "old = " + oldVersion + " new = " + newVersion);
					// The prompt is posted only when compareVersion reports a positive result, the
					// URL is not empty and the interval has passed. The dialog itself is built in
					// the handler.
					if (Utility.compareVersion(oldVersion, newVersion) > 0 && !Utility.stringIsEmpty(officialUrl) && overflowUpgradeInterval()) {
						Message msg = new Message();
						msg.what = MESSAGE_UPGRADEVERSION;
						Bundle msgData = new Bundle();
						// Only "official" is put in the bundle. The handler reads "market" as null
						// here, so its positive button becomes the cancel button.
						if (officialUrl != null)
							msgData.putString("official", officialUrl);						
						msg.setData(msgData);
						openViewHandler.sendMessage(msg);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
 				}catch (Exception e){
 				}
			} else if ((Integer)context == REQUEST_GETPLAYLIST) {
				// The play items are turned into an M3U8 file for _videoId, and MESSAGE_PLAY then
				// plays that file from position 0.
				_playItemList = (ArrayList<PlayItem>)data;
				_m3u8File = PlayItem.toM3U8File(_playItemList,_videoId);
				Message msg = new Message();
				msg.what = MESSAGE_PLAY;
				openViewHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		
	}
	
	
	/**
	 * Turns connectivity broadcasts into MESSAGE_CONNECTIONCHANGED posts, skipping the first one.
	 * Broadcasts that arrive while the activity is gone or finishing return before the flag is
	 * set, so they do not use up the skip.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver
	{
		private boolean _ignoreFirstNotify = false;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (MainActivity._instance == null || MainActivity._instance.isFinishing())
				return;
			if (_ignoreFirstNotify)
				openViewHandler.sendEmptyMessage(MESSAGE_CONNECTIONCHANGED);
			_ignoreFirstNotify = true;
		}	
	}

	public void setTitleText(String title) {
		TextView titleView = (TextView)this.findViewById(R.id.MainTitle);
		titleView.setText(title);
	}
	
 	/**
 	 * Created when the field is initialised, so it runs on the thread that constructs the
 	 * activity. Every message is dropped once _instance is null or finishing, and an exception in
 	 * any case is swallowed.
 	 */
 	public Handler openViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(MainActivity._instance == null || MainActivity._instance.isFinishing())
 				return;
			try {
				// One switch covers this class's message constants, the MenuView tags, the
				// ChannelType values and the WebApi request codes, so all of these must have
				// different values.
				switch(msg.what) {
					case MESSAGE_CONNECTIONCHANGED:
						checkNetwork();
						break;
					case MESSAGE_HIDELOADING:
						findViewById(R.id.TitleLayout).setVisibility(View.VISIBLE);
						findViewById(R.id.ContentLayout).setVisibility(View.VISIBLE);
						findViewById(R.id.LoadingLayout).setVisibility(View.GONE);
						break;
					case MESSAGE_UPGRADEVERSION:
						if (MainActivity.this != null) {
							Bundle data = msg.getData();
							final String marketUrl = data.getString("market");			
							final String officialUrl = data.getString("official");
 							MyDialog dialog = new MyDialog(MainActivity.this)
 							.setIcon(R.drawable.nowifi_icon)
							.setTitle(R.string.update_dialog_title)						
							.setMessage(R.string.update_dialog_message);	
 							// Without a market URL, the positive button becomes cancel, which
 							// stamps the upgrade time so the next prompt waits for the interval.
 							if (!Utility.stringIsEmpty(marketUrl)){
 								dialog.setPositiveButton(R.string.need_package_btn_market, new OnClickListener() {	
 									@Override
 									public void onClick(View view) {
 										Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(marketUrl));
 										MainActivity.this.startActivity(intent);
 									}
 								});
 							}else{
 								dialog.setPositiveButton(R.string.cancel, new OnClickListener() {	
 									@Override
 									public void onClick(View view) {
 										Setting.setLastUpgradeTime(System.currentTimeMillis());
 									}
 								});
 							}
							if(!Utility.stringIsEmpty(officialUrl)) { 
								dialog.setNegativeButton(R.string.need_package_btn_official, new OnClickListener() {	
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(officialUrl));  
										MainActivity.this.startActivity(intent);
									}
								});
							}
							_updataDialog = dialog.create(null);
							_updataDialog.show();
							// From now on, Back dismisses this dialog.
							_isUpdata = true;
						}
						break;
					case MenuView.MENUTAG_INDEX:
					case MESSAGE_REFRESH_MAIN:
						_isChannelView=false;
						inflateIndexView();
						break;
					// The channel tab shows MoreView. Picking a channel in it brings a ChannelType
					// message, and Back from that ChannelView comes back here through backButton.
					case MenuView.MENUTAG_CHANNEL:
						{
							_backbutton.setVisibility(View.GONE);
							_settingImage.setVisibility(View.GONE);
							_searchImage.setVisibility(View.VISIBLE);
							_uploadImage.setVisibility(View.VISIBLE);
							_bottomMenuView.setSelectedIndex(1);
							String title = getResources().getString(R.string.title_news);
							setTitleText(title);
							LinearLayout contentLayout = (LinearLayout) findViewById(R.id.MainContentLayout);
							contentLayout.removeAllViews();
							MoreView moreView = new MoreView(MainActivity.this);
							contentLayout.addView(moreView);
							_currentView = moreView;
						}
						break;
					// The live tab opens the SPORTS live view, titled with the first entry of the
					// live titles.
					case MenuView.MENUTAG_LIVE:
						{
							_backbutton.setVisibility(View.GONE);
							_settingImage.setVisibility(View.GONE);
							_searchImage.setVisibility(View.VISIBLE);
							_uploadImage.setVisibility(View.VISIBLE);
							_isChannelView=false;
							LinearLayout contentLayout = (LinearLayout) findViewById(R.id.MainContentLayout);
							contentLayout.removeAllViews();
							String[] titleStrings = getResources().getStringArray(R.array.title_live_items);
							setTitleText(titleStrings[0]);
							LiveView liveView = new LiveView(MainActivity.getCurrentInstance(), LiveType.SPORTS, _titleLength);
							contentLayout.addView(liveView);
							_currentView = liveView;
						}
						break;
					case ChannelType.TELEPLAY:
					case ChannelType.MOVIE:
					case ChannelType.CARTOON:
					case ChannelType.ARTS:
					case ChannelType.JLP:
					case ChannelType.MUSIC:
					case ChannelType.NEWS:
					case ChannelType.SPORTS:
					case ChannelType.PLAYGAME:
					case ChannelType.FASHION:
					case ChannelType.CHILDCARE:
					case ChannelType.PAIKE:
					case ChannelType.SOFTVIDEO:
					case ChannelType.FUNNY:
					case ChannelType.GKK:
					case ChannelType.ECONOMIC:
						{
							_backbutton.setVisibility(View.VISIBLE);
							_settingImage.setVisibility(View.GONE);
							_searchImage.setVisibility(View.GONE);
							_uploadImage.setVisibility(View.GONE);
							LinearLayout contentLayout = (LinearLayout) findViewById(R.id.MainContentLayout);
							// The outgoing view is recycled before it is removed. Only
							// ChannelView, IndexView and TopView are recycled.
							if (contentLayout != null && contentLayout.getChildCount() > 0) {
								View current = contentLayout.getChildAt(0);
								if (current instanceof ChannelView)
									((ChannelView) current).recycle();
								else if (current instanceof IndexView)
									((IndexView) current).recycle();
								else if (current instanceof TopView)
									((TopView) current).recycle();
								contentLayout.removeAllViews();
							}
							_isChannelView=true;
							ChannelView channelView = new ChannelView(MainActivity.this, msg.what);

							_currentView = channelView;
							contentLayout.addView(channelView);
							
							Resources res = getResources();
		        			String[] titleStrings = res.getStringArray(R.array.title_channel_items);
		        			// The title index is msg.what minus TELEPLAY, so the ChannelType
		        			// values must run in steps of one from TELEPLAY in the same order as
		        			// the title array. For example, TELEPLAY + 2 picks the third title.
		        			setTitleText(titleStrings[msg.what - ChannelType.TELEPLAY]);
						}
						break;
					case MenuView.MENUTAG_TOP:
						{
							_isChannelView=false;
							_backbutton.setVisibility(View.GONE);
							_settingImage.setVisibility(View.GONE);
							_searchImage.setVisibility(View.VISIBLE);
							_uploadImage.setVisibility(View.VISIBLE);
							String title = getResources().getString(R.string.title_top);
							setTitleText(title);
							LinearLayout contentLayout = (LinearLayout) findViewById(R.id.MainContentLayout);
							contentLayout.removeAllViews();
							TopView topView = new TopView(MainActivity.this);
							contentLayout.addView(topView);
							_currentView = topView;
						}
						break;
					case MenuView.MENUTAG_QUEUE:
						{
							_backbutton.setVisibility(View.GONE);
							_settingImage.setVisibility(View.VISIBLE);
							_searchImage.setVisibility(View.GONE);
							_uploadImage.setVisibility(View.VISIBLE);
							String title = getResources().getString(R.string.title_queue);
							setTitleText(title);
							LinearLayout contentLayout = (LinearLayout) findViewById(R.id.MainContentLayout);
							contentLayout.removeAllViews();
							QueueView queueView = new QueueView(MainActivity.this);
							contentLayout.addView(queueView);
							_currentView = queueView;
						}
						break;
 					// Only the content and title change, and _currentView is left as it was, so
 					// Back then acts on the earlier view.
 					case MESSAGE_SEARCH:
 						{
							_backbutton.setVisibility(View.GONE);
							String title = getResources().getString(R.string.title_search);
							setTitleText(title);			
							LinearLayout contentLayout = (LinearLayout) findViewById(R.id.MainContentLayout);
							contentLayout.removeAllViews();
							SearchView searchView = new SearchView(MainActivity.this);
							contentLayout.addView(searchView);
 						}
 						break;
 					// The live sub-messages only change the title, picking entries 2, 1, 0 and 3
 					// of the live titles.
 					case MESSAGE_LIVE_INTERVIEW:
						{
							Resources res = getResources();
		        			String[] titleStrings = res.getStringArray(R.array.title_live_items);
		        			setTitleText(titleStrings[2]);
 						}
 						break;
 					case MESSAGE_LIVE_FOOTBALL:
						{
							Resources res = getResources();
		        			String[] titleStrings = res.getStringArray(R.array.title_live_items);
		        			setTitleText(titleStrings[1]);
						}break;
					case MESSAGE_LIVE_NBA:
						{
							Resources res = getResources();
		        			String[] titleStrings = res.getStringArray(R.array.title_live_items);
		        			setTitleText(titleStrings[0]);
 						}
						break;
 					case MESSAGE_LIVE_OTHER:
						{
							Resources res = getResources();
		        			String[] titleStrings = res.getStringArray(R.array.title_live_items);
		        			setTitleText(titleStrings[3]);
 						}
						break;
 					case MESSAGE_NOVIDEOINFO:
 						Toast.makeText(MainActivity.this, getResources().getString(R.string.videoinfoError), Toast.LENGTH_LONG).show();
 						break;
					case TASK_PLAYERBEGIN:
 						// If a player is still open, it is finished and the same data is posted
 						// again 30 ms later. This repeats until getInstance returns null, and only
 						// then is the player started from the bundle.
 						if(!_isPlaying) {
							if(PlayerActivity.getInstance() != null){
								if(!PlayerActivity.getInstance().isFinishing())
									PlayerActivity.getInstance().finish();
								Message newMsg = new Message();
								newMsg.what = TASK_PLAYERBEGIN;
								newMsg.setData(msg.getData());
								openViewHandler.sendMessageDelayed(newMsg, 30);
							}
							else{
								Bundle b = msg.getData();
								String videoFile = b.getString("file");
								if(videoFile != null) {
									// "position" and "decodeContrary" are optional and default to
									// 0 and false. A missing "downloadId" gives -1.
									int pos = 0;
									if(b.containsKey("position"))
										pos = b.getInt("position");
									int playDecode = b.getInt("decode");
									boolean playDecodeContrary = false;
									if(b.containsKey("decodeContrary"))
										playDecodeContrary = b.getBoolean("decodeContrary");
									int downloadId = b.getInt("downloadId",-1);
									String videoTitle = b.getString("videoTitle");							
									playVideoFile(videoFile,pos,null,playDecode,playDecodeContrary,downloadId,videoTitle);
								}
							}
						}
						break;
					// Looks for the video in the watch history. When it is found, playback resumes
					// from the stored M3U8 file and position. Otherwise the playlist is fetched
					// and RequestComplete plays it from 0.
					case TASK_GET_PLAYLIST:
						{
							Bundle data = msg.getData();
							if(data != null) {
								_videoId = data.getInt("videoId");
								ArrayList<Video> videoList = DbUtil.queryAllUserVideo(UserVideoType.HISTORY);
								String m3u8File ="";
								boolean isPlay = false;
								int position = 0;
								for (int i = 0; i < videoList.size(); i++) {
									Video video = videoList.get(i);
									if(_videoId == video.videoId){
										m3u8File = video.m3u8;
										position = video.position;
										isPlay = true;
										break;
									}
								}
								
								if(isPlay){
									playVideoFile(m3u8File,position,"",1,true,0 , "");
								}
								else{
									WebApi.getPlayList(_videoId, null, MainActivity.this, REQUEST_GETPLAYLIST);
								}
							}
						}
						break;
					case MESSAGE_INDEX:
						{
							// The bundle's "playList" wraps one inner list at index 0, whose items
							// are Video objects. That inner list replaces _playList.
							if(_playList.size() != 0) {
								_playList.clear();
								_playList = new ArrayList<Video>();
							}
							Bundle b = msg.getData();
							ArrayList<?> list = b.getParcelableArrayList("playList");
							ArrayList<?> list2 = (ArrayList<?>)list.get(0);
							for (int i = 0; i < list2.size(); i++) {
								_playList.add((Video)list2.get(i));
							}
						}
						break;
					case MESSAGE_PLAY:
						playVideoFile(_m3u8File,0 , "", 1, true, 0, "");
						break;
					case MESSAGE_GETREATPLAYLIST:
					{
						Message message = new Message();
						// Sends _playList to PlayerActivity, wrapped the same way under
						// "playList", with the view request in arg1. Nothing is sent while the
						// list is empty.
						if(_playList.size()!=0){
							Bundle bundle = new Bundle();
							ArrayList vlist = new ArrayList();
							vlist.add(_playList);
							bundle.putParcelableArrayList("playList", vlist);
							message.arg1=PlayerActivity.MESSAGE_GETPLAYLISTVIEW;
							message.setData(bundle);
							PlayerActivity.getInstance().MessageListener.sendMessage(message);
						}
					}
						break;
 					case WebApi.REQUEST_TIMEOUT:
 						VideoInfoActivity.displayTimeOutToast(MainActivity.this);
 						break;
 					case WebApi.REQUEST_RETRY:
 						// msg.obj must be the OnClickListener that retries the request, because it
 						// becomes the "Yes" button.
 						new MyDialog(MainActivity.this)
 						.setIcon(R.drawable.nowifi_icon)
 						.setTitle(R.string.request_error_title)
 						.setMessage(R.string.request_retry_message)
 						.setPositiveButton(R.string.yes, (OnClickListener)msg.obj)
 						.setNegativeButton(R.string.no,null)
 						.create(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						})
 						.show();
 						break;
				}
			} catch (Exception e) {
			}
		}
	}; 

	/**
	 * Deletes the script folder, then copies the root assets and the "black" asset folder into the
	 * script folder and its "black" subfolder. A file that fails is logged and skipped, and the
	 * copy goes on with the next one.
	 */
	private void checkScript()
	{
		String scriptPath = Setting.getScriptFolder();
		// Adds a trailing slash so that folder names can be appended directly.
		if (!scriptPath.endsWith("/"))
			scriptPath += "/";
		try {
			Setting.deleteFile(new File(scriptPath));
		} catch (Exception e) {}
		AssetManager assetManager = getAssets();
		try {
			String[] styles = new String[] { "", "black" };
			for (int i = 0; i < styles.length; i++) {
				String folder = styles[i];
				File parent = new File(scriptPath + folder);
				if (!parent.exists())
					parent.mkdirs();
				
				String[] assetsFiles = assetManager.list(folder);								
				for (String file : assetsFiles) {										
					try {												
						// Root-level assets have no folder prefix.
						InputStream in = assetManager.open((folder.length() == 0 ? file : folder + "/" + file));
						// Each asset is read in a single read into a buffer sized by available(),
						// and exactly the bytes read are written out.
						int totalLength = in.available();		
						File outputFile = new File(parent, file);
						FileOutputStream fout = new FileOutputStream(outputFile);
						byte[] bty = new byte[totalLength];	
						int len = in.read(bty);
						fout.write(bty, 0, len);
						in.close();
						fout.close();
					} catch (IOException e) {
						Utility.LogE("exception", e.toString());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Library names take the CPU suffix, and the JNI library also takes an API level suffix: "_16"
	 * from 16, "_14" for 14–15, "_7" below 8, and none for 8–13. For example, API 15 with
	 * "_v7neon" gives libanchor3jni_v7neon_14.so and libffmpeg_v7neon.so.
	 */
	private boolean LoadLibsFromPkg(String pkg, String suffix) {	
		String ffmpegLib = "ffmpeg" + suffix;
		String anchorjniLib = "anchor3jni" + suffix;
		
		int sdkversion = Integer.valueOf(Build.VERSION.SDK).intValue();		
		if(sdkversion >= 16) {//jelly bean
			anchorjniLib += "_16";
		} else if(sdkversion >= 14) {//icecreamsandwich
			anchorjniLib += "_14";
		} else if(sdkversion < 8) {
			anchorjniLib += "_7";
		} 
	
		String sofile = "lib" + ffmpegLib + ".so";
		String sofileJni = "lib" + anchorjniLib + ".so";
		int count = 0;
		Context app = getApplicationContext();
		File appDir = app.getFilesDir();
		// The app's own native library folder sits beside its files directory.
		File libDir = new File(appDir, "../lib");
		if(libDir.exists() && libDir.isDirectory()) {
			String[] files = libDir.list();
			for (String file : files) {
				if(file.equals(sofile))
					count++;
				if(file.equals(sofileJni))
					count++;
			}
		}
		
		// Each name can match once per folder, so a count above 1 means both files were found.
		// They are then loaded by name, ffmpeg first.
		if(count > 1) {		
			System.loadLibrary(ffmpegLib);
			System.loadLibrary(anchorjniLib);
			return true;
		} else {
			// another package's libraries load only when it is signed as this app is
			if(pkg != null && getPackageManager().checkSignatures(getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH) {
				// Libraries from the other package are loaded by absolute path from that package's
				// lib folder.
				String dir = "/data/data/" + pkg + "/lib/";
				File f = new File(dir);
				if(f.exists()) {
					String[] files = f.list();
					for (String file : files) {
						if(file.equals(sofile))
							count++;
						if(file.equals(sofileJni))
							count++;
					}
				}
				
				if(count > 1) {
					System.load(dir + sofile);
					System.load(dir + sofileJni);
					return true;
				}
			}
		}
	    
	    // When neither folder has both files, the user is asked to install the package, and
	    // startup stops.
	    showUpgradeDialog(pkg);
	    return false;
	}
	
	/**
	 * Each button ends this activity, because the app cannot play without the libraries. The
	 * official link is the v5 one when the package name contains "libv5te", and the v7 one
	 * otherwise.
	 */
	private void showUpgradeDialog(final String pkg) {
		if(_instance != null && !_instance.isFinishing()) {
			String package_need_notify = Utility.getStringFromFormat(getString(R.string.need_package_text), pkg);
			View.OnClickListener listener= new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					finish();
				}
			};
			Dialog dialog = new MyDialog(this)
		    .setTitle(R.string.need_package_title)
		    .setMessage(package_need_notify)
		    .setPositiveButton(R.string.need_package_btn_market, new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					Setting.setLastUpgradeTime(System.currentTimeMillis());
					Uri uri = Uri.parse(getString(R.string.need_package_market) + pkg);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					MainActivity.this.startActivity(it);    
					MainActivity.this.finish();
				}
			})
			.setNegativeButton(R.string.need_package_btn_official, new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					Setting.setLastUpgradeTime(System.currentTimeMillis());
					Uri uri;
					if(pkg.toLowerCase().contains("libv5te"))
						uri = Uri.parse(getString(R.string.need_package_official_v5));
					else
						uri = Uri.parse(getString(R.string.need_package_official_v7));
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					MainActivity.this.startActivity(it);
					MainActivity.this.finish();	
				}
			})
			.create(listener);
			dialog.show();
		}
	}

	/**
	 * Setting _isPlaying blocks repeated TASK_PLAYERBEGIN launches until onResume. Position is
	 * added only when it is above 0, and subtitle only when it is not null. The "videoId" extra
	 * comes from the _videoId field, not from a parameter.
	 */
	public void playVideoFile(String videoFile,int pos,String subtitle,int decodeIndex,boolean decodeContrary,int downloadId,String videoTitle) { 
		_isPlaying = true;
		Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
		intent.putExtra("video", videoFile);		
		if(subtitle != null) 
			intent.putExtra("subtitle", subtitle);
		if(pos > 0)
			intent.putExtra("position", pos);
		intent.putExtra("decode", decodeIndex);
		intent.putExtra("decodeContrary", decodeContrary);
		intent.putExtra("InstanceKey", _instanceKey);
		intent.putExtra("downloadId", downloadId);
		intent.putExtra("videoTitle", videoTitle);
		intent.putExtra("videoId", _videoId);
		startActivity(intent);   
	}
	
	public View getCurrentView() {
		return _currentView;
	}
	
	/**
	 * Null strings are left out of the bundle. Every overload posts its message, so it is handled
	 * later on the handler's thread.
	 */
	public void SendMessage(int type, String arg1, String arg2) {
		Message msg = new Message();
		msg.what = type;
		Bundle data  = new Bundle();
		if(arg1 != null) 
			data.putString("arg1", arg1);
		if(arg2 != null) 
			data.putString("arg2", arg2);
		msg.setData(data);
		openViewHandler.sendMessage(msg);
	}
	
	public void SendMessage(int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		openViewHandler.sendMessage(msg);
	}
	
 	public void SendMessage(int what, Bundle data) {
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);
		openViewHandler.sendMessage(msg);
	}
 	
 	
	/**
	 * Unlike initial(), this builds a fresh IndexView on every call, recycling the outgoing view
	 * first, and selects menu index 0.
	 */
	public void inflateIndexView()
	{
		if (MainActivity._instance == null || MainActivity._instance.isFinishing())
			return;
		try {
			_backbutton.setVisibility(View.GONE);
			_settingImage.setVisibility(View.GONE);
			_uploadImage.setVisibility(View.VISIBLE);
			_searchImage.setVisibility(View.VISIBLE);
			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.MainContentLayout);
			if (contentLayout != null && contentLayout.getChildCount() > 0) {
				View current = contentLayout.getChildAt(0);
				if (current instanceof ChannelView)
					((ChannelView) current).recycle();
				else if (current instanceof IndexView)
					((IndexView) current).recycle();
				else if (current instanceof TopView)
					((TopView) current).recycle();
				contentLayout.removeAllViews();
			}
			
			IndexView indexView = new IndexView(this);
			contentLayout.addView(indexView);
			_currentView = indexView;
			
			setTitleText(getResources().getString(R.string.title_index));
			
			MenuView menuView = (MenuView) findViewById(R.id.BottomMenuView);
			menuView.setSelectedIndex(0);
		}catch(Exception e) {		
		}
	}
	
	public MenuView getMenuView() {
		return _bottomMenuView;
	}
	
	/**
	 * Runs DbUtil.checkCache once, then sleeps for Setting.getCacheSeconds() seconds before the
	 * thread ends.
	 */
	public class ClearCache extends Thread{
		public void run() {
			DbUtil.checkCache();
			try {
				Thread.sleep(Setting.getCacheSeconds()* 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
