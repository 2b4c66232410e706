/*
 * Settings screen that shows the signed-in Weibo user name and the app version, and offers login
 * or logout, feedback and a version check. The version check goes through WebApi.getCommonUrl,
 * whose result arrives in RequestComplete. That callback compares the installed and reported
 * versions and posts a message to openViewHandler, which updates the upgrade label and shows
 * either an upgrade dialog or a toast. A connectivity receiver registered in onCreate and
 * unregistered in onDestroy posts to the same handler, which calls checkNetwork to dismiss or show
 * the no-network and no-WiFi dialogs. The user name is kept in the Setting_userName preferences
 * under the key userName.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.util.AsyncRequest;
import com.sina.videocompanion.util.MyDialog;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebApi;
import com.sina.videocompanion.util.Weiboo;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.Token;
import com.weibo.net.Weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements AsyncRequest {

    /**
     * These codes serve both as the request id passed to WebApi and as Handler what values; the
     * handler accepts MESSAGE_NONET and MESSAGE_NOWIFI but takes no action on them.
     */
    public static final int MESSAGE_UPGRADEVERSION = 0;
    public static final int MESSAGE_NOUPGRADEVERSION = 1;
    public static final int MESSAGE_NONET = 600;
    public static final int MESSAGE_NOWIFI = 601;

    /**
     * Private handler code posted by ConnectionChangeReceiver, distinct from the public codes so
     * the switch in handleMessage can tell them apart.
     */
    private final int MESSAGE_CONNECTIONCHANGED = 1001;

    /**
     * Set in onCreate to the most recently created instance and never cleared here, so
     * checkNetwork can reach the handler through getCurrentInstance.
     */
    private static SettingActivity _instance = null;
    private ConnectionChangeReceiver _connectionChangeReceiver = null;

    /**
     * _lastConnectionState remembers the state for which a dialog was last shown, and is 0 after
     * WiFi is seen; _connectionState is 1 for no network and 2 for a non-WiFi connection. A dialog
     * is shown only when the two differ, so repeated broadcasts in the same state do not stack
     * dialogs.
     */
    private int _lastConnectionState;
    private int _connectionState = 0;
    
    Dialog _setting_dialog ;
    private TextView _upgradeText ;
    private TextView _username ;
    private CharSequence _userNameChar ;
    /**
     * _sp is assigned only in onCreate when a token exists, or in onActivityResult after a login
     * result arrives.
     */
    private SharedPreferences _sp;
    private Editor _editor ;

    private Dialog _noNetDialog; // 没有网络
    private Dialog _noWifiDialog; // 没有WiFi

    public static SettingActivity getCurrentInstance() {
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _instance = this;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);
        Utility.addContext(this);
        LinearLayout feedback = (LinearLayout) findViewById(R.id.feedback_text);
        LinearLayout login = (LinearLayout) findViewById(R.id.login_text);
        LinearLayout gradeCheck = (LinearLayout) findViewById(R.id.grade_text);
        TextView setback = (TextView) findViewById(R.id.setting_back);
        _upgradeText = (TextView) findViewById(R.id.updata_text);
        _username = (TextView) findViewById(R.id.name_text);
        Token token = Weibo.getInstance().getAccessToken();
        
        // With a token, the saved name replaces the label only when it is non-empty; otherwise the
        // layout's own text stays.
        if(token != null){
            _sp = getSharedPreferences("Setting_userName", Activity.MODE_PRIVATE);
            String name = _sp.getString("userName", "");
            if(name!= null && !name.equals("")){
                _username.setText(name);
            }
        }else{
            _username.setText("设置");
        }
        TextView version = (TextView) findViewById(R.id.version_num);
        String version_num = getVersionName();
        version.setText(version_num);
        gradeCheck.setVerticalFadingEdgeEnabled(true);
        // Pairs with unregisterReceiver in onDestroy; the receiver itself drops the first
        // broadcast it receives.
        registerReceiver();
        login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The token is read again on each click because a login or logout since onCreate
                // may have changed it.
                Token token = Weibo.getInstance().getAccessToken();
                
                if(token != null){
                    MyDialog dialog = new MyDialog((Context) SettingActivity.this).setMessage("你确定注销吗？");
                    dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Writing an empty name makes onCreate fall back to the layout text
                            // next time, since it shows only non-empty saved names.
                            _username.setText("设置");
                            _editor = _sp.edit();
                            _editor.putString("userName", "");
                            _editor.commit();
                            Weiboo.logout (SettingActivity.this);
                            Toast.makeText(SettingActivity.this, getString(R.string.logout_prompt), Toast.LENGTH_SHORT).show();
                        }
                    });

                    dialog.setNegativeButton(R.string.no, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // _setting_dialog is assigned below before show, so when this button
                            // is clicked it refers to this same dialog.
                            _setting_dialog.dismiss();
                        }
                    });
                    _setting_dialog = dialog.create(null);
                    _setting_dialog.show();
                }else{
                    Intent intent = new Intent(SettingActivity.this, com.sina.videocompanion.activity.LoginActivity.class);
                    // Request code 1 is matched in onActivityResult, where result code 1 carries
                    // the user name.
                    startActivityForResult(intent, 1);
                }
                
            }
        });

        setback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        gradeCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startCheckVersion();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered; each creation of the activity
        // registers a fresh one.
        Utility.removeContext(this);
        unregisterReceiver();
        super.onDestroy();
    }

    /** 监听network变化 */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        /**
         * Starts false so the first broadcast after registration is skipped; registering for
         * CONNECTIVITY_ACTION normally delivers the current sticky state at once, which is not a
         * change.
         */
        private boolean _ignoreFirstNotify = false; // 忽略第一次消息通知

        @Override
        public void onReceive(Context context, Intent intent) {
            if (_ignoreFirstNotify) {
                // The check is handed to the UI handler rather than run here, so the dialogs are
                // created from the handler's message queue.
                openViewHandler.sendEmptyMessage(MESSAGE_CONNECTIONCHANGED);
            }
            _ignoreFirstNotify = true;
        }
    }

    /**
     * Chooses among three cases: WiFi connected, another active network, or none. Example: with
     * WiFi off and mobile data on, netIsConnected becomes true and the state becomes 2; if the
     * last state was 0 or 1, the no-WiFi dialog is shown. isNeedMobipacket stays false throughout,
     * so only netIsConnected decides the branch.
     */
    public void checkNetwork() {
        boolean netIsConnected = false;
        boolean isNeedMobipacket = false;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnectedOrConnecting()) { // 连上无线了
            // Resetting to 0 means the next loss of WiFi differs from the last state, so its
            // dialog is shown again.
            _lastConnectionState = 0;
            if (null != _noNetDialog) {
                _noNetDialog.dismiss();
            }
            if (null != _noWifiDialog) {
                _noWifiDialog.dismiss();
            }
        } else { // WIFI没连上
            NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();

            if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnectedOrConnecting()) { // 连上移动网络了
                netIsConnected = true;
            }

            // The messages posted in this block reach handler cases that do nothing; the dialogs
            // come from the state comparison further down.
            if (!isNeedMobipacket && !netIsConnected) { // 无网络
                _connectionState = 1;
                SettingActivity activity = SettingActivity.getCurrentInstance();
                if (null != activity) {
                    activity.openViewHandler.sendEmptyMessage(MESSAGE_NONET);
                }
            } else {
                if (!isNeedMobipacket) { // 有网络，但没有WiFi
                    _connectionState = 2;
                    SettingActivity activity = SettingActivity.getCurrentInstance();
                    if (null != activity) {
                        activity.openViewHandler.sendEmptyMessage(MESSAGE_NOWIFI);
                    }
                }
            }

            // Example: two broadcasts that both find no network give state 1 twice; the first
            // shows the dialog and sets the last state to 1, and the second finds the two equal
            // and shows nothing.
            if (_lastConnectionState != _connectionState) {
                _lastConnectionState = _connectionState;
                if (!isNeedMobipacket && !netIsConnected) { // 无网络
                    showNoNetDialog();
                } else {
                    showNoWifiDialog();
                }
            }
        }
    }

    // 界面消息处理
    public Handler openViewHandler = new Handler() {

        // The handler is created in a field initializer during activity construction, so it is
        // bound to the main thread's looper and the view and dialog work below runs there.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_UPGRADEVERSION: // 有新版本
                    _upgradeText.setText("有新版本");
                    _upgradeText.setBackgroundResource(R.drawable.setting_updata_bg);
                    if (null != SettingActivity.this) {

                        Bundle data = msg.getData();
                        // RequestComplete fills only the official key, so messages it posts carry
                        // no market value.
                        final String strMarketUrl = data.getString("market");
                        final String strOfficialUrl = data.getString("official");

                        MyDialog myDialog;
                        myDialog = new MyDialog(SettingActivity.this).setIcon(R.drawable.nowifi_icon).setTitle(R.string.update_dialog_title).setMessage(R.string.update_dialog_message);

                        if (!Utility.stringIsEmpty(strMarketUrl)) { // 应用商店升级选项
                            myDialog.setPositiveButton(R.string.need_package_btn_market, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strMarketUrl));
                                    startActivity(intent);
                                }
                            });
                        } else { // 暂不升级选项
                            myDialog.setPositiveButton(R.string.cancel, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Stores the current time through Setting.setLastUpgradeTime
                                    // when the user picks the cancel option.
                                    Setting.setLastUpgradeTime(System.currentTimeMillis());
                                }
                            });
                        }

                        if (!Utility.stringIsEmpty(strOfficialUrl)) { // 官网升级选项
                            myDialog.setNegativeButton(R.string.need_package_btn_official, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strOfficialUrl));
                                    startActivity(intent);
                                }
                            });
                        }

                        Dialog dialog = myDialog.create(null);
                        dialog.show();
                        // The time is also stored as soon as the dialog is shown, whichever button
                        // is pressed later.
                        Setting.setLastUpgradeTime(System.currentTimeMillis());
                    }
                    break;
                case MESSAGE_NOUPGRADEVERSION: // 无新版本
                    // Clears any earlier upgrade label text before showing the toast.
                    _upgradeText.setText("");
                    Toast.makeText(SettingActivity.this, getString(R.string.gradecheck_prompt), Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_CONNECTIONCHANGED:
                    checkNetwork();
                    break;
                case MESSAGE_NONET:
                    break;
                case MESSAGE_NOWIFI:
                    break;
            }
        }
    };

    /** 显示无网络的提示 */
    public void showNoNetDialog() {

        // 创建点击退出之后的动作
        android.view.View.OnClickListener clickSure = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出程序
                MainActivity.getCurrentInstance().finish();
            }
        };
        _noNetDialog = new MyDialog(this).setIcon(R.drawable.nowifi_icon).setTitle(R.string.no_net).setMessage(R.string.no_net_message).setPositiveButton(R.string.net_setting, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开系统网络设置
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        }).setNegativeButton(R.string.exit, clickSure).create(clickSure);

        _noNetDialog.show();
    }

    /** 显示WiFi的提示 */
    public void showNoWifiDialog() {

        MyDialog dialog1 = new MyDialog(this).setIcon(R.drawable.nowifi_icon).setTitle(R.string.no_wifi).setMessage(R.string.no_wifi_message);

        dialog1.setPositiveButton(R.string.net_setting, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开系统网络设置
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });

        dialog1.setNegativeButton(R.string.still, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 继续使用
                _noWifiDialog.dismiss();
            }
        });

        _noWifiDialog = dialog1.create(null);
        _noWifiDialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches request code 1, used when starting LoginActivity. Result code 1 means a name
        // came back in the userName extra; any other result resets the label.
        if (requestCode == 1) {
            if (resultCode == 1) {
                _userNameChar = data.getCharSequenceExtra("userName");
                // _sp is fetched again because it stays unset when onCreate found no token.
                _sp = getSharedPreferences("Setting_userName", Activity.MODE_PRIVATE);
                _editor = _sp.edit();
                _editor.putString("userName", _userNameChar.toString()); // 保存当前userName
                _editor.commit();
                Utility.LogD("debug", "userName=" + _userNameChar);
                _username.setText(_userNameChar);
            } else {
                _username.setText("设置");
            }
        }
    }

    private void startCheckVersion() {
        if (Setting.isTest()) {
            // Setting.isTest picks the test or the normal URL resource; the request id
            // MESSAGE_UPGRADEVERSION comes back as msgid in RequestComplete, and both 2000 values
            // are passed to WebApi.
            WebApi.getCommonUrl(getString(R.string.update_version_url_test), this, this, MESSAGE_UPGRADEVERSION, 2000, 2000);
        } else {
            WebApi.getCommonUrl(getString(R.string.update_version_url), this, this, MESSAGE_UPGRADEVERSION, 2000, 2000);
        }
    }

    @Override
    public void RequestComplete(Object msgid, Object obj) {
        // A null result is ignored, so neither a toast nor a dialog appears; failures go to
        // RequestError, which does nothing.
        if (null != obj) {
            switch ((Integer) msgid) {
            case MESSAGE_UPGRADEVERSION:
                JSONObject json = (JSONObject) obj;
                String myPackageName = getPackageName();
                try {
                    PackageManager pkgMgr = getPackageManager();
                    PackageInfo packageInfo = pkgMgr.getPackageInfo(myPackageName, 0);
                    String oldVersion = packageInfo.versionName;
                    // getString throws JSONException when version or url is missing, and the catch
                    // below only prints the stack trace, so the user sees no reply.
                    String newVersion = json.getString("version");
                    String strDonwloadUrl = json.getString("url");

                    Utility.LogW("debug", "old = " + oldVersion + " new = " + newVersion);
                    // The upgrade branch runs only when Utility.compareVersion(installed,
                    // reported) returns a positive value and the url is non-empty; otherwise the
                    // no-upgrade message is posted.
                    if (Utility.compareVersion(oldVersion, newVersion) > 0 && !Utility.stringIsEmpty(strDonwloadUrl)) {
                        Message message = new Message();
                        message.what = MESSAGE_UPGRADEVERSION;

                        Bundle data = new Bundle();
                        // The url is stored under the official key, which the handler turns into
                        // the negative dialog button.
                        if (strDonwloadUrl != null) {
                            data.putString("official", strDonwloadUrl);
                        }
                        message.setData(data);

                        openViewHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MESSAGE_NOUPGRADEVERSION;
                        openViewHandler.sendMessage(message);
                    }
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void RequestError(Object msgid, int error, String desp) {
    }

    private void registerReceiver() {
        // Filters on CONNECTIVITY_ACTION, which the system broadcasts when network connectivity
        // changes.
        IntentFilter connectionChangeReceiverFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
        _connectionChangeReceiver = new ConnectionChangeReceiver();
        registerReceiver(_connectionChangeReceiver,
                    connectionChangeReceiverFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(_connectionChangeReceiver);
    }

    private String getVersionName() {
        PackageInfo packageInfo = null;
        String versionName = "";
        // Reads the package manager through MainActivity's static instance and a fixed package
        // name, whereas RequestComplete uses this activity's own package.
        PackageManager pckMan = MainActivity.getCurrentInstance().getPackageManager();
        try {
            packageInfo = pckMan.getPackageInfo("com.sina.videocompanion",
                        PackageManager.GET_META_DATA);
            // The version_name string is used as a prefix with %s appended, so the result is that
            // text followed by versionName; on failure the label shows ???.
            versionName = String.format(getString(R.string.version_name)
                        + "%s", packageInfo.versionName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            versionName = "???";
        }
        return versionName;
    }

}
