/*
 * Reports the device's connectivity using the current MainActivity's system services. It covers
 * the overall network kind, the Wi-Fi connection phase, whether Wi-Fi or the hotspot is on, the
 * local and gateway addresses, and the hosts listed in the kernel ARP table. Each instance looks
 * up a WifiManager once, at construction; if no activity exists then, the methods that use it
 * return a failure value. Hotspot queries and control go through reflection on hidden WifiManager
 * methods, so they fall back to UNKNOWN or false when those methods cannot be invoked.
 */
package com.sina.videocompanion.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.sina.videocompanion.activity.MainActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

public class Reachability {

    private WifiManager _wifiMgr;
    private static NetworkStatus _currentNetworkStatus = NetworkStatus.None;
    /**
     * Codes compared with the int from the hidden getWifiApState. getWiFiState, isWiFiEnabled and
     * the address getters also compare the station Wi-Fi state against ENABLED, and a missing
     * manager maps to FAILED or UNKNOWN.
     */
    public static final int WIFI_AP_STATE_UNKNOWN = -1;
    public static final int WIFI_AP_STATE_DISABLING = 0;
    public static final int WIFI_AP_STATE_DISABLED = 1;
    public static final int WIFI_AP_STATE_ENABLING = 2;
    public static final int WIFI_AP_STATE_ENABLED = 3;
    public static final int WIFI_AP_STATE_FAILED = 4;

    public static enum WifiNetworkStatus
    {
        None,
        Connecting,
        Connected,
        Disconnected,
        Idle,
        SCANNING
    }

    private static boolean _hadPrompted = false;

    public static enum NetworkStatus {
        None, WiFi, WWAN,
    }

    /**
     * Wi-Fi is checked first: if its info is available and connected or connecting, the result is
     * WiFi even when another network is active. Otherwise any usable active network, whatever its
     * type, gives WWAN; no activity or no network gives None.
     */
    public static NetworkStatus getNetworkStatus() {
        MainActivity context = MainActivity.getCurrentInstance();
        if (context == null) {
            return NetworkStatus.None;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wiFiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wiFiNetworkInfo != null && wiFiNetworkInfo.isAvailable() && wiFiNetworkInfo.isConnectedOrConnecting()) {
                return NetworkStatus.WiFi;
            } else {
                NetworkInfo mobileNetworkInfo = connectivity.getActiveNetworkInfo();
                if (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnectedOrConnecting()) {
                    return NetworkStatus.WWAN;
                } else {
                    return NetworkStatus.None;
                }
            }
        }
    }

    public static Reachability getInstance() {

        return new Reachability();
    }

    /**
     * Callers reach this through getInstance, which builds a new object on every call, so the
     * manager comes from whichever MainActivity is current at that moment.
     */
    Reachability() {
        MainActivity activity = MainActivity.getCurrentInstance();
        if (activity != null) {
            _wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        }
    }

    public boolean isWiFiConnected() {
        return getWifiNetWorkStatus() == WifiNetworkStatus.Connected;
    }
    public boolean isWifiConnecting(){
    	return getWifiNetWorkStatus() == WifiNetworkStatus.Connecting;
    }

    /**
     * Looks up the activity again on each call instead of using the stored manager. Connected is
     * tested first; otherwise the detailed state is mapped, for example OBTAINING_IPADDR gives
     * Connecting and DISCONNECTING gives Disconnected. States with no mapping, such as FAILED,
     * fall through to None.
     */
    public WifiNetworkStatus getWifiNetWorkStatus() {
        MainActivity activity = MainActivity.getCurrentInstance();
        NetworkInfo wifiNetworkInfo = null;
        if (activity!= null) {
            ConnectivityManager c = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (c != null) {
                wifiNetworkInfo = (NetworkInfo) c
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
        }

        if (wifiNetworkInfo == null) {
            return WifiNetworkStatus.None;
        } else {
            if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
                return WifiNetworkStatus.Connected;
            } else {
            	DetailedState state = wifiNetworkInfo.getDetailedState();
                Utility.LogD("Debug", "state="+state);
                if(state == DetailedState.AUTHENTICATING ||
                		 state == DetailedState.CONNECTING ||
                		 state == DetailedState.OBTAINING_IPADDR
                		 ){
                	return WifiNetworkStatus.Connecting;
                }else if (state == DetailedState.SCANNING ) {
                	return WifiNetworkStatus.SCANNING;
                }else if (state == DetailedState.DISCONNECTED || 
                		 state == DetailedState.DISCONNECTING) {
                	return WifiNetworkStatus.Disconnected;
				}else if (state == DetailedState.IDLE) {
					return WifiNetworkStatus.Idle;
				}
                return WifiNetworkStatus.None;
            }
        }
    }

    /**
     * Returns the station Wi-Fi state code; without a manager it reports FAILED, so isWiFiEnabled
     * is false.
     */
    public int getWiFiState() {
        if (_wifiMgr == null) {
            return WIFI_AP_STATE_FAILED;
        } else {
            return _wifiMgr.getWifiState();
        }
    }

    public boolean isWiFiEnabled() {
        return getWiFiState() == WIFI_AP_STATE_ENABLED;
    }

    /**
     * True only when the hidden getWifiApState method exists and can be invoked; its returned
     * value is ignored. Any reflection failure is printed and gives false.
     */
    public boolean isAPExists() {
        boolean exists = false;
        if (_wifiMgr == null) {
            exists = false;
        } else {
            try {
                Method method = _wifiMgr.getClass().getMethod("getWifiApState");
                int tmp = ((Integer) method.invoke(_wifiMgr)).intValue();
                exists = true;
            } catch (Exception e) {
                e.printStackTrace();
                exists = false;
            }
        }
        return exists;
    }

    public boolean isAPEnabled() {
        return getAPState() == WIFI_AP_STATE_ENABLED;
    }

    /**
     * Reads the hotspot state through the hidden getWifiApState; a missing manager or any
     * reflection failure gives UNKNOWN (-1), so isAPEnabled is false.
     */
    public int getAPState() {
        if (_wifiMgr == null) {
            return WIFI_AP_STATE_UNKNOWN;
        } else {
            int state = WIFI_AP_STATE_UNKNOWN;
            try {
                Method method = _wifiMgr.getClass().getMethod("getWifiApState");
                state = ((Integer) method.invoke(_wifiMgr)).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                state = WIFI_AP_STATE_UNKNOWN;
            }
            return state;
        }
    }

    /**
     * Treats the link as usable when Wi-Fi is connected or this device is running a hotspot; it
     * builds a throwaway instance on each call.
     */
    public static boolean checkWifiwork()
    {
        Reachability reach = Reachability.getInstance();
        boolean rtn = reach.isWiFiConnected() || reach.isAPEnabled();
        return rtn;
    }

    /**
     * One ARP-table entry as built by getClientList; because it is an inner class, it needs an
     * enclosing Reachability instance.
     */
    public class ClientScanResult {
        private String _name;
        private String _mac;
        private InetAddress _address;
        private String _network;
        private boolean _isReachable;

        public ClientScanResult(String name, String mac, InetAddress address, String network, boolean isReachable) {
            super();
            _name = name;
            _mac = mac;
            _address = address;
            _network = network;
            _isReachable = isReachable;

            // The log line calls getHostAddress on the address, so this constructor needs a
            // non-null address even though getIpAddress accepts null.
            Utility.LogD("Debug",
                    String.format("ClientScanResult: %s, %s, %s, %s, %s", _name, _mac, _address.getHostAddress(), _network, String.valueOf(_isReachable)));
        }

        public String getName() {
            return _name;
        }

        public String getMAC() {
            return _mac;
        }

        public String getIpAddress() {
            return _address != null ? _address.getHostAddress() : null;
        }

        public String getNetwork() {
            return _network;
        }
        public boolean isReachable(){
        	return _isReachable;
        }
    }
    
    /**
     * Reads the address only when the station Wi-Fi state equals ENABLED; an address of 0 means no
     * IP is assigned and is returned as null.
     */
    public InetAddress getWifiIp() 
    {
        if (_wifiMgr == null) {
            return null;
        } 
        if(_wifiMgr.getWifiState() == Reachability.WIFI_AP_STATE_ENABLED)
        {
           int address = _wifiMgr.getConnectionInfo().getIpAddress();
           if(address == 0)
           {
        	   return null;
           }
           return Utility.intToInet(address);
        }
        return null;
    }
    
    /**
     * Uses the same guard as getWifiIp but reads the gateway from the DHCP info; 0 means no
     * gateway and gives null.
     */
    public InetAddress getGatewayIp() 
    {
        if (_wifiMgr == null) {
            return null;
        } 
        
        if(_wifiMgr.getWifiState() == Reachability.WIFI_AP_STATE_ENABLED)
        {
           int address = _wifiMgr.getDhcpInfo().gateway;
           if(address == 0)
           {
        	   return null;
           }
           return Utility.intToInet(address);
        }
        return null;
    }

    /**
     * Switches station Wi-Fi off first, then fetches the saved hotspot configuration through
     * reflection and passes it, with true, to the hidden setWifiApEnabled. A null configuration
     * leaves the result false without enabling anything; any exception is printed and also gives
     * false.
     */
    public boolean setWifiApEnabled() {
        boolean result = false;
        if (_wifiMgr == null) {
            result = false;
        } else {
            try {
                _wifiMgr.setWifiEnabled(false);
                WifiConfiguration conf = null;
                Method method = _wifiMgr.getClass().getMethod("getWifiApConfiguration");

                conf = (WifiConfiguration) method.invoke(_wifiMgr);

                if (conf != null) {
                    method = _wifiMgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    result = ((Boolean) method.invoke(_wifiMgr, conf, true)).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    public boolean setWifiEnabled() {
        boolean result;
        if (_wifiMgr == null) {
            result = false;
        } else {
            result = _wifiMgr.setWifiEnabled(true);
        }

        return result;
    }

    /**
     * Uses a 300 ms reachability timeout for each entry.
     */
    public ArrayList<ClientScanResult> getClientList(boolean onlyReachables){
    	return getClientList(onlyReachables, 300);
    }

    /**
     * Blocks while each matching entry is probed in turn, so ten entries at 300 ms can take about
     * three seconds. Any exception ends the scan but keeps the entries already collected.
     */
    public ArrayList<ClientScanResult> getClientList(boolean onlyReachables, int reachableTimeout) {
        BufferedReader br = null;
        ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();

        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                // Splits fields on runs of spaces: index 0 is the IP, 3 the MAC and 5 the
                // interface name. A line with only four or five fields throws when index 5 is read
                // and ends the scan.
                String[] splitted = line.split(" +");

                if (splitted != null && splitted.length >= 4) {
                    // Basic sanity check
                    String mac = splitted[3];

                    // Keeps only lines whose fourth field has the colon-separated MAC shape; the
                    // header line fails this test and is skipped.
                    if (mac.matches("..:..:..:..:..:..")) {
                        InetAddress ip= InetAddress.getByName(splitted[0]);
                        boolean isLive = ip.isReachable(reachableTimeout);
                        if (onlyReachables) {
                            if (isLive) {
                                ClientScanResult scanResult = new ClientScanResult(splitted[0], splitted[3], ip, splitted[5], isLive);
                                result.add(scanResult);
                            }
                        } else {
                            ClientScanResult scanResult = new ClientScanResult(splitted[0], splitted[3], ip, splitted[5], isLive);
                            result.add(scanResult);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally, so the reader is released whether the scan finishes or
            // throws.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
