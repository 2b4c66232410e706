/*
 * The start command's host program: opens MainActivity under Robolectric on the stand-in device
 * (Device) and follows commands typed on standard input, printing the texts on screen after each.
 * Commands:
 *   tap <id|text> [n]     taps the n-th (default 1st) shown view with that id name or text
 *   type <id> <text>      types text into a field
 *   hold <id|text> [n]    a long press on that view, as tap picks it
 *   pick <id> [position]  picks an item of a list, grid, gallery or spinner (default: the selected one)
 *   pull <id>             pulls a list down to refresh it
 *   scroll <id> [up|down] swipes the list or scroll view that shows the view to its end (default down)
 *   drag <id> <x1> <y1> <x2> <y2>   a finger drag across the view, in its own coordinates
 *   back                  presses the back key;  key <menu|volume_up|volume_down> presses a key
 *   wait [ms]             lets the app run (default 1000 ms)
 *   screen                prints the screen again;  screenshot <file.png> saves the window as a PNG
 *   network <wifi|mobile|none>   switches the device's network
 *   quit
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.sina.videocompanion.activity.MainActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Driver {
	private final Screens _screens = new Screens();
	private int _toasts, _outside;

	@Test
	public void run() throws Exception {
		Device.setUp();
		_screens.start(MainActivity.class, null);
		Device.run(3500);
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].isEmpty())
				continue;
			if (w[0].equals("quit"))
				break;
			try {
				if (!command(w))
					System.out.println("? " + line);
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			show();
		}
	}

	private boolean command(String[] w) throws Exception {
		Activity a = _screens.current();
		switch (w[0]) {
		case "tap":
		case "hold": {
			View v = _screens.find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
			boolean hold = w[0].equals("hold");
			// like a finger: the touch goes to the first clickable (or, held, long-clickable) view under it
			while (v != null && !v.isClickable() && !(hold && v.isLongClickable()) && v.getParent() instanceof View)
				v = (View) v.getParent();
			if (v == null)
				System.out.println("no view " + w[1]);
			else if (hold)
				v.performLongClick();
			else
				v.performClick();
			break;
		}
		case "type": {
			((EditText) _screens.find(w[1], 1)).setText(w.length > 2 ? w[2] : "");
			break;
		}
		case "pick": {
			AdapterView<?> list = (AdapterView<?>) _screens.find(w[1], 1);
			int position = w.length > 2 ? Integer.parseInt(w[2]) : list.getSelectedItemPosition();
			// a spinner reports its choice as a selection
			if (list instanceof Spinner) {
				list.setSelection(position);
				break;
			}
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
			break;
		}
		case "pull":
			Screens.drag(_screens.find(w[1], 1), 100, 10, 100, 600);
			break;
		case "scroll": {
			View v = _screens.find(w[1], 1);
			int direction = w.length > 2 && w[2].equals("up") ? -1 : 1;
			// the list or scroll view that shows it and can go that way
			while (v != null && !((v instanceof AbsListView || v instanceof ScrollView) && v.canScrollVertically(direction))
					&& v.getParent() instanceof View)
				v = (View) v.getParent();
			int x = v.getWidth() / 2, h = v.getHeight();
			// swipe by swipe, as a finger would, until the view can go no further
			for (int i = 0; i < 100 && v.canScrollVertically(direction); i++) {
				Screens.drag(v, x, direction > 0 ? h * 3 / 4 : h / 4, x, direction > 0 ? h / 4 : h * 3 / 4);
				Device.run(100);
			}
			break;
		}
		case "drag": {
			String[] xy = w[2].split("\\s+");
			Screens.drag(_screens.find(w[1], 1), Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), Integer.parseInt(xy[2]), Integer.parseInt(xy[3]));
			break;
		}
		case "back":
			key(KeyEvent.KEYCODE_BACK);
			break;
		case "key":
			key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase()));
			break;
		case "wait":
			Device.run(w.length > 1 ? Long.parseLong(w[1]) : 1000);
			break;
		case "network":
			Device.setNetwork(w[1].equals("wifi") ? 1 : w[1].equals("mobile") ? 0 : -1);
			break;
		case "screen":
			break;
		case "screenshot": {
			View root = _screens.window().getRootView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(w[1])) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + w[1]);
			break;
		}
		default:
			return false;
		}
		return a != null;
	}

	private void key(int code) {
		View window = _screens.window();
		Activity a = _screens.current();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code), up = new KeyEvent(KeyEvent.ACTION_UP, code);
		if (window != null && window != a.getWindow().getDecorView()) {
			window.dispatchKeyEvent(down);
			window.dispatchKeyEvent(up);
		} else {
			a.dispatchKeyEvent(down);
			a.dispatchKeyEvent(up);
		}
	}

	/** Lets the app settle, then prints the screen, a new toast and intents that left the app. */
	private void show() throws Exception {
		do {
			Device.run(700);
		} while (_screens.settle());
		System.out.print(_screens.describe());
		if (ShadowToast.shownToastCount() != _toasts)
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
		_toasts = ShadowToast.shownToastCount();
		for (; _outside < _screens.outside.size(); _outside++)
			System.out.println("(opens outside the app) " + _screens.outside.get(_outside));
		System.out.println(">");
		System.out.flush();
	}
}
