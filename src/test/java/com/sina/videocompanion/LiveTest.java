/*
 * Drives the live tab of the main screen against the test server and checks its four groups (NBA,
 * football, interview, other), each split into now, upcoming and replay lists. Every test sets the
 * shared main field first, since all the helpers read it, then opens the live tab and polls with
 * await, because the lists fill asynchronously. The tests cover row counts, list heights, the more
 * buttons that page one list at a time, what a tapped row opens, and how the no-data view retries.
 */
package com.sina.videocompanion;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.model.LiveVideo;

import org.junit.Test;

public class LiveTest extends AppTest {
	/**
	 * Assigned at the start of each test; list, rows, title and openLive all read it.
	 */
	private MainActivity main;

	private ListView list(int id) {
		return (ListView) main.findViewById(id);
	}

	private int rows(int id) {
		// A missing adapter counts as 0 rows, so await predicates can poll before the list is
		// bound instead of throwing.
		return list(id).getAdapter() == null ? 0 : list(id).getAdapter().getCount();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.MainTitle)).getText().toString();
	}

	private void openLive() {
		// Toolbar child 2 is the live tab, the one that shows LiveView titled "NBA直播".
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(2));
		// NBA is the group shown first, so its upcoming list filling marks the tab as loaded.
		await(() -> rows(R.id.LiveListView_NBA_future) > 0);
	}

	@Test
	public void groupsShowNowUpcomingAndReplayFromTheirTimes() throws Exception {
		main = startApp();
		openLive();
		assertEquals("NBA直播", title());
		assertEquals(2, rows(R.id.LiveListView_NBA_now));
		assertEquals(5, rows(R.id.LiveListView_NBA_future));
		assertEquals(5, rows(R.id.LiveListView_NBA_back));
		// each list is as tall as all its rows, so the scroll view shows them all
		ListView future = list(R.id.LiveListView_NBA_future);
		// Waits until all five rows are laid out, so row 0 has a real height.
		await(() -> future.getChildCount() == 5);
		// The height is five rows' worth: with 120 px rows it must be 600.
		assertEquals(5 * future.getChildAt(0).getHeight(), future.getLayoutParams().height);

		tap(main.findViewById(R.id.footballButton));
		await(() -> rows(R.id.LiveListView_football_future) > 0);
		assertEquals("足球直播", title());
		assertEquals(View.VISIBLE, main.findViewById(R.id.football_scrollView).getVisibility());
		// Switching group swaps which scroll view is visible instead of reusing one.
		assertEquals(View.GONE, main.findViewById(R.id.NBA_scrollView).getVisibility());
		assertEquals(5, rows(R.id.LiveListView_football_future));
		assertEquals(5, rows(R.id.LiveListView_football_back));

		// interview and other keep their own lists after football filled its first screen
		tap(main.findViewById(R.id.interviewButton));
		await(() -> rows(R.id.LiveListView_interView_future) > 0);
		assertEquals("嘉宾访谈", title());
		assertEquals(1, rows(R.id.LiveListView_interView_now));
		assertEquals(3, rows(R.id.LiveListView_interView_future));
		assertEquals(3, rows(R.id.LiveListView_interView_back));
		tap(main.findViewById(R.id.otherButton));
		await(() -> rows(R.id.LiveListView_other_future) > 0);
		assertEquals("其他赛事", title());
		assertEquals(2, rows(R.id.LiveListView_other_future));
		assertEquals(2, rows(R.id.LiveListView_other_back));
	}

	@Test
	public void moreShowsTheRestOfAList() throws Exception {
		main = startApp();
		openLive();
		TextView moreFuture = (TextView) main.findViewById(R.id.NBA_item_buttom1);
		assertEquals(View.VISIBLE, moreFuture.getVisibility());
		tap(moreFuture);
		// More grows upcoming from 5 to 8 rows; the button then hides because nothing is left.
		await(() -> rows(R.id.LiveListView_NBA_future) == 8);
		assertEquals("没有更多数据", toast());
		assertEquals(View.GONE, moreFuture.getVisibility());

		tap(main.findViewById(R.id.footballButton));
		await(() -> rows(R.id.LiveListView_football_back) > 0);
		tap(main.findViewById(R.id.football_item_buttom2));
		// buttom2 belongs to the replay list, so only replay grows, from 5 to 6, while upcoming
		// stays at 5.
		await(() -> rows(R.id.LiveListView_football_back) == 6);
		assertEquals(5, rows(R.id.LiveListView_football_future));
	}

	@Test
	public void liveAndReplayPlayUpcomingOpensItsPreview() throws Exception {
		main = startApp();
		openLive();
		ListView now = list(R.id.LiveListView_NBA_now);
		await(() -> now.getChildCount() > 0);
		tap(now.getChildAt(0));
		PlayerActivity player = (PlayerActivity) follow();
		LiveVideo live = (LiveVideo) player.getIntent().getSerializableExtra("video");
		// Rows in the now list carry state 1; replay rows carry state 2.
		assertEquals(1, live.state);
		// The player asks for the stream by the row's rid.
		await(() -> server.requests.stream().anyMatch(r -> r.contains("/get_m3u8.json?rid=" + live.rid)));
		TextView total = (TextView) player.getControlpanelView().findViewById(R.id.VideoTotalTime);
		await(() -> total.getText().length() > 0);
		player.finish();
		// Returns to the main screen so its lists can be tapped again.
		follow();

		ListView back = list(R.id.LiveListView_NBA_back);
		await(() -> back.getChildCount() > 0);
		tap(back.getChildAt(0));
		Intent replay = started();
		assertEquals(PlayerActivity.class.getName(), replay.getComponent().getClassName());
		assertEquals(2, ((LiveVideo) replay.getSerializableExtra("video")).state);

		ListView future = list(R.id.LiveListView_NBA_future);
		await(() -> future.getChildCount() > 0);
		tap(future.getChildAt(0));
		follow();
		// Upcoming rows leave the app: the newest outside intent is a view of a preview link.
		Intent preview = screens.outside.get(screens.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, preview.getAction());
		assertTrue(preview.getDataString().startsWith("http://live.example/preview/"));
	}

	@Test
	public void noDataViewRetriesTheGroupShown() throws Exception {
		main = startApp();
		// The program list answers 204 before the tab opens, so the first load has no data.
		server.failures.put("/video_pc_client/program_list", 204);
		// Taps the tab directly because openLive would wait for rows that never arrive.
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(2));
		View noData = main.findViewById(R.id.live_LinearLayout);
		await(() -> noData.getVisibility() == View.VISIBLE);
		tap(main.findViewById(R.id.footballButton));
		await(() -> noData.getVisibility() == View.VISIBLE);
		server.failures.clear();
		tap(noData);
		// The retry reloads football, the group shown now, not NBA, where the failure began.
		await(() -> rows(R.id.LiveListView_football_future) == 5);
		assertEquals(View.GONE, noData.getVisibility());
	}
}
