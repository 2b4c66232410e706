/*
 * The host's activity manager under Robolectric: starts the activities the app asks for (and
 * reports the intents that leave the app), keeps the back stack, delivers results, and finds and
 * describes the views on screen, and drags a finger across them. Used by the start command (Driver) and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class Screens {
	private final List<ActivityController<? extends Activity>> _stack = new ArrayList<>();
	private final List<Integer> _requestCodes = new ArrayList<>();
	private final Set<SurfaceView> _surfaces = Collections.newSetFromMap(new WeakHashMap<>());
	/** Intents the app sent outside itself (browser, market, settings), newest last. */
	public final List<Intent> outside = new ArrayList<>();

	public <T extends Activity> T start(Class<T> activity, Intent intent) {
		if (!_stack.isEmpty())
			top().pause();
		ActivityController<T> c = Robolectric.buildActivity(activity, intent).setup();
		_stack.add(c);
		_requestCodes.add(-1);
		onTop(c.get());
		return c.get();
	}

	public Activity current() {
		return _stack.isEmpty() ? null : top().get();
	}

	private ActivityController<? extends Activity> top() {
		return _stack.get(_stack.size() - 1);
	}

	/**
	 * Starts what the app asked for since the last call and closes finished activities, handing
	 * their results back. Returns true when the screen changed.
	 */
	@SuppressWarnings("unchecked")
	public boolean settle() throws Exception {
		boolean changed = false;
		for (int i = 0; i < _stack.size(); i++) {
			Activity a = _stack.get(i).get();
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
				ComponentName target = next.intent.getComponent();
				if (target != null && target.getPackageName().equals(Device.PACKAGE)) {
					start((Class<? extends Activity>) Class.forName(target.getClassName()), next.intent);
					_requestCodes.set(_requestCodes.size() - 1, next.requestCode);
					changed = true;
				} else {
					outside.add(next.intent);
				}
			}
		}
		for (int i = _stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = _stack.get(i);
			if (!c.get().isFinishing())
				continue;
			boolean wasTop = i == _stack.size() - 1;
			c.pause().stop().destroy();
			_stack.remove(i);
			int requestCode = _requestCodes.remove(i);
			if (i > 0 && requestCode >= 0) {
				ShadowActivity caller = shadowOf(_stack.get(i - 1).get());
				caller.receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
			}
			if (wasTop && !_stack.isEmpty())
				top().resume();
			changed = true;
		}
		if (current() != null) {
			onTop(current());
			createSurfaces(current().getWindow().getDecorView());
		}
		return changed;
	}

	/** The app's task is the running one, with this activity on top. */
	private static void onTop(Activity a) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) a.getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Gives each new SurfaceView its surface, as the window system does once it is laid out. */
	private void createSurfaces(View v) {
		if (v instanceof SurfaceView && _surfaces.add((SurfaceView) v)) {
			SurfaceHolder holder = ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, v.getWidth(), v.getHeight());
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				createSurfaces(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * A finger drag across the view, in its own coordinates: ten moves a frame (16 ms) apart, sent to
	 * its window at the view's place, so that the view under the finger that takes touches gets them.
	 */
	public static void drag(View v, int x1, int y1, int x2, int y2) {
		// a phone draws lists on its GPU, with no scrolling cache (in software it stays, drawn on black)
		if (v instanceof AbsListView)
			((AbsListView) v).setScrollingCacheEnabled(false);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View window = v.getRootView();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int step = Math.min(i, 10), action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * step, action, at[0] + x1 + (x2 - x1) * step / 10, at[1] + y1 + (y2 - y1) * step / 10, 0));
		}
	}

	/** The window that takes input: the newest showing dialog, else the current activity's. */
	public View window() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i).getWindow().getDecorView();
		return current() == null ? null : current().getWindow().getDecorView();
	}

	/** The n-th (from 1) shown view whose id name, text or description is key. */
	public View find(String key, int n) {
		List<View> found = new ArrayList<>();
		collect(window(), key, found);
		return found.size() >= n ? found.get(n - 1) : null;
	}

	private static void collect(View v, String key, List<View> found) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (key.equals(idName(v)) || v instanceof TextView && key.equals(((TextView) v).getText().toString())
				|| key.equals(String.valueOf(v.getContentDescription())))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), key, found);
	}

	/** The texts on screen, one per line, with the id they are shown in, and the window's brightness. */
	public String describe() {
		StringBuilder s = new StringBuilder();
		if (current() != null) {
			s.append("== ").append(current().getClass().getSimpleName()).append(" ==\n");
			// the brightness the app gave its window, which a phone's screen shows
			float brightness = current().getWindow().getAttributes().screenBrightness;
			if (brightness >= 0)
				s.append("(screen brightness ").append(Math.round(brightness * 100)).append("%)\n");
		}
		describe(current() == null ? null : current().getWindow().getDecorView(), s);
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) {
				s.append("-- dialog --\n");
				describe(d.getWindow().getDecorView(), s);
			}
		return s.toString();
	}

	private static void describe(View v, StringBuilder s) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		String id = idName(v);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			s.append(((TextView) v).getText()).append(id == null ? "" : "  (" + id + ")").append('\n');
		else if (v instanceof ImageView && v.getContentDescription() != null)
			s.append('[').append(v.getContentDescription()).append(']').append(id == null ? "" : "  (" + id + ")").append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), s);
	}

	static String idName(View v) {
		try {
			return v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
