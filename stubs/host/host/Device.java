/*
 * The device the app runs on under Robolectric (the host's part, shared by the tests and the start
 * command): Wi-Fi up, external storage mounted with free space, the manifest's permissions granted
 * as an old-target app gets them at install, an IMEI, the player engine's stand-in libraries in the
 * app's lib folder, a media framework that plays any stream (ten minutes long), and every HTTP
 * request sent to the stand-in server (StubServer) as proxy.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class Device {
	public static final String PACKAGE = "com.sina.videocompanion";
	public static final int STREAM_MILLIS = 600000;
	private static StubServer _server;

	/** Starts the stand-in server once per JVM and points the JVM's HTTP proxy at it. */
	public static synchronized StubServer server() {
		if (_server == null) {
			_server = StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(_server.port()));
		}
		return _server;
	}

	/** Prepares the device before an activity starts. */
	public static void setUp() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = Environment.getExternalStorageDirectory();
		sdcard.mkdirs();
		ShadowStatFs.registerStats(sdcard, 1000000, 900000, 900000);
		installEngine(app);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(STREAM_MILLIS, 300));
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Removes what the app wrote to the device's fixed folders (the same on every run). */
	public static void cleanUp() {
		for (String folder : new String[] { "/mnt/sdcard/SinaVideo", "/data/data/" + PACKAGE })
			delete(new File(folder));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		f.delete();
	}

	/** Copies the engine stand-ins into the app's lib folder, as installing the app would. */
	public static void installEngine(Context app) throws Exception {
		File libDir = new File(app.getFilesDir(), "../lib");
		libDir.mkdirs();
		File[] libs = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).listFiles();
		for (File lib : libs)
			Files.copy(lib.toPath(), new File(libDir, lib.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** TYPE_WIFI, TYPE_MOBILE, or -1 for no network; announces the change as the system does. */
	public static void setNetwork(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Lets the main thread run for the given real time, its clock in step with the wall clock. */
	public static void run(long millis) {
		waitFor(() -> false, millis);
	}

	/** Runs the main thread as run() does until done is true or the time is up; says which. */
	public static boolean waitFor(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
