package com.sina.videocompanion;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sina.videocompanion.activity.MainActivity;

import host.Device;
import host.Screens;
import host.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app on the stand-in device and server, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Screens screens;
	protected StubServer server;

	@Before
	public void startDevice() throws Exception {
		Device.setUp();
		server = Device.server();
		screens = new Screens();
	}

	@After
	public void cleanDevice() {
		server.failures.clear();
		Device.cleanUp();
	}

	/** Opens the app and waits for the home feed's rows to show. */
	protected MainActivity startApp() throws Exception {
		MainActivity main = screens.start(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.VideoListLayout);
		await(() -> main.findViewById(R.id.LoadingLayout).getVisibility() == View.GONE && list.getChildCount() > 2);
		return main;
	}

	/** Scrolls the list to an adapter position (headers count) and returns that row. */
	protected View row(ListView list, int position) {
		list.setSelection(position);
		await(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected void await(BooleanSupplier done) {
		assertTrue("timed out", Device.waitFor(() -> {
			try {
				screens.settle();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return done.getAsBoolean();
		}, 12000));
	}

	/** Waits for a shown view with that id name or text (see Screens.find). */
	protected View shown(String key) {
		await(() -> screens.find(key, 1) != null);
		return screens.find(key, 1);
	}

	protected void tap(View v) {
		v.performClick();
		Device.run(100);
	}

	/** The activity the current screen asked to start, taken without starting it. */
	protected Intent started() {
		return shadowOf(current()).getNextStartedActivity();
	}

	/** Starts what the app asked for and closes what finished. */
	protected Activity follow() throws Exception {
		screens.settle();
		return current();
	}

	protected Activity current() {
		return screens.current();
	}

	protected static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}
}
