package com.sina.videocompanion;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import com.sina.videocompanion.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		host.Device.setUp();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.VideoListLayout);
		assertTrue(host.Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000));
		assertTrue(host.Device.waitFor(() -> a.findViewById(R.id.LoadingLayout).getVisibility() == View.GONE, 5000));
		System.out.println("rows " + list.getAdapter().getCount() + " " + host.Device.server().requests);
	}
}
