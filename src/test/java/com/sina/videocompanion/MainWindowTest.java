/*
 * Exercises the main activity end to end: the first-run state, the network and upgrade dialogs,
 * the home feed's gallery and list, the row buttons, the five toolbar tabs and the back-key path.
 * A dialog counts as shown only if it is Robolectric's latest dialog and still showing. Device
 * sets the network type and advances the clock, so delayed prompts and the gallery's auto-advance
 * fire on demand. Failures are set on the server per path and cleared before a retry, so the retry
 * can succeed.
 */
package com.sina.videocompanion;

import static host.Screens.drag;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.videocompanion.activity.ChannelView;
import com.sina.videocompanion.activity.IndexView;
import com.sina.videocompanion.activity.LiveView;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.MoreView;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.activity.QueueView;
import com.sina.videocompanion.activity.SearchActivity;
import com.sina.videocompanion.activity.SettingActivity;
import com.sina.videocompanion.activity.TopView;
import com.sina.videocompanion.activity.VideoInfoActivity;
import com.sina.videocompanion.model.Video;

import host.Device;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainWindowTest extends AppTest {

	private static TextView text(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	private static TextView text(android.app.Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null once the latest dialog is dismissed, so assertNull checks that nothing is up
	 * even after an earlier dialog.
	 */
	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private void back(MainActivity main) {
		// Sends only a key-down event.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void openingShowsHomeFeedTabsAndBadge() throws Exception {
		MainActivity main = startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.TitleLayout).getVisibility());
		assertEquals("首页", text(main, R.id.MainTitle).getText().toString());
		// Five toolbar children, addressed below by index 0 to 4.
		assertEquals(5, ((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildCount());
		// The badge stays hidden while watch later is empty.
		assertEquals(View.GONE, main.findViewById(R.id.later_count).getVisibility());

		// two rows added to watch later show as the badge when the app opens again
		ListView list = (ListView) main.findViewById(R.id.VideoListLayout);
		tap(row(list, 1).findViewById(R.id.VideoListLeftButton));
		tap(row(list, 2).findViewById(R.id.VideoListLeftButton));
		// Finishing, settling and starting again shows that the count of 2 outlasts the activity.
		main.finish();
		screens.settle();
		MainActivity again = startApp();
		assertEquals(View.VISIBLE, again.findViewById(R.id.later_count).getVisibility());
		assertEquals("2", text(again, R.id.later_count).getText().toString());
	}

	@Test
	public void networkPrompts() throws Exception {
		// -1 stands for no active network.
		Device.setNetwork(-1);
		// Starts the activity directly rather than through startApp, so the prompt can be checked
		// before any content loads.
		MainActivity main = screens.start(MainActivity.class, null);
		// Advances 300 ms so the delayed prompt shows.
		Device.run(300);
		Dialog noNet = shownDialog();
		assertEquals("没有网络", dialogText(noNet, R.id.DialogTitleText));
		assertEquals("网络设置", dialogText(noNet, R.id.DialogButton1));
		assertEquals("退出", dialogText(noNet, R.id.DialogButton3));
		// No content view is set until the prompt is answered.
		assertNull(((MainActivity) main).getCurrentView());
		// Button3 quits on the no-network dialog.
		noNet.findViewById(R.id.DialogButton3).performClick();
		assertTrue(main.isFinishing());
		screens.settle();

		Device.setNetwork(ConnectivityManager.TYPE_MOBILE);
		MainActivity mobile = screens.start(MainActivity.class, null);
		Device.run(300);
		Dialog noWifi = shownDialog();
		assertEquals("没有Wi-Fi", dialogText(noWifi, R.id.DialogTitleText));
		assertNull(mobile.getCurrentView());
		// On the mobile-only dialog the same button3 carries on to the home feed instead of
		// quitting.
		noWifi.findViewById(R.id.DialogButton3).performClick();
		assertTrue(mobile.getCurrentView() instanceof IndexView);
		ListView list = (ListView) mobile.findViewById(R.id.VideoListLayout);
		// The adapter holds two extra rows besides the videos, so more than 2 means at least one
		// video loaded.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
	}

	@Test
	public void upgradeDialogOnlyForNewerVersionAndNotAgainAfterCancel() throws Exception {
		server.setVersion("1.0");
		MainActivity same = startApp();
		Device.run(1500);
		// With the server reporting 1.0, no upgrade dialog appears within 1500 ms.
		assertNull(shownDialog());
		same.finish();
		screens.settle();

		server.setVersion("1.1");
		startApp();
		await(() -> shownDialog() != null);
		Dialog update = shownDialog();
		assertEquals("发现新版本", dialogText(update, R.id.DialogTitleText));
		// Button1 cancels the upgrade.
		update.findViewById(R.id.DialogButton1).performClick();
		assertFalse(update.isShowing());
		current().finish();
		screens.settle();

		startApp();
		Device.run(1500);
		// The server still reports 1.1, yet no dialog shows, so the cancel is remembered across
		// starts.
		assertNull(shownDialog());
	}

	@Test
	public void homeFeedGalleryAndListOpenTheirItems() throws Exception {
		MainActivity main = startApp();
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		await(() -> gallery.getAdapter() != null);
		// One pager dot for each of the five focus items.
		assertEquals(5, ((LinearLayout) main.findViewById(R.id.ImagePagerLayout)).getChildCount());
		// position 50 of 5 focus items is the first one
		assertEquals("热播大片：星河之旅", text(main, R.id.tvTitle).getText().toString());
		int selected = gallery.getSelectedItemPosition();
		// 3200 ms of clock moves the gallery on by exactly one position.
		Device.run(3200);
		assertEquals(selected + 1, gallery.getSelectedItemPosition());
		assertEquals("新闻：北京地铁新线开通（第1期）", text(main, R.id.tvTitle).getText().toString());

		// manual items come first, then the recommended ones
		ListView list = (ListView) main.findViewById(R.id.VideoListLayout);
		// 3 manual plus 10 recommended rows once the two extra rows are subtracted.
		assertEquals(3 + 10, list.getAdapter().getCount() - 2);
		assertEquals("编辑推荐：成都图书节开幕（第13期）", text(row(list, 1), R.id.VideoListName).getText().toString());
		View fourth = row(list, 4);
		// Rows 1 to 3 are manual, so row 4 is the first recommended video.
		assertEquals("北京地铁新线开通（第1期）", text(fourth, R.id.VideoListName).getText().toString());

		// the gallery item and its title open the details screen
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		Intent details = started();
		assertEquals(VideoInfoActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getStringExtra("videoInfoUrl").contains("/api/getVideoInfo.php?url="));
		tap(main.findViewById(R.id.tvTitle));
		assertEquals(VideoInfoActivity.class.getName(), started().getComponent().getClassName());

		// a row's name plays it, its detail button opens the details
		tap(fourth.findViewById(R.id.VideoListName));
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("北京地铁新线开通（第1期）", ((Video) play.getSerializableExtra("video")).title);
		tap(fourth.findViewById(R.id.VideoListDetailButton));
		details = started();
		assertEquals(VideoInfoActivity.class.getName(), details.getComponent().getClassName());
		// A single video opens its details with isEpisodes false.
		assertFalse(details.getBooleanExtra("isEpisodes", true));
		assertNotNull(follow().findViewById(R.id.comment_button2));
	}

	@Test
	public void liveItemsPlayInThePlayer() throws Exception {
		MainActivity main = startApp();
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		await(() -> gallery.getAdapter() != null);
		// the fourth focus item is a live stream: it plays in the player
		gallery.setSelection(53);
		gallery.performItemClick(gallery.getSelectedView(), 53, 0);
		PlayerActivity player = (PlayerActivity) follow();
		assertEquals("http://live.example/live/nba.m3u8", ((Video) player.getIntent().getSerializableExtra("video")).videoUrl);
		TextView total = text(player.getControlpanelView(), R.id.VideoTotalTime);
		// The stream reports a total of 10:00.
		await(() -> total.getText().toString().contains("10:00"));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(follow() instanceof MainActivity);

		// so does the manual live row's detail button
		ListView list = (ListView) main.findViewById(R.id.VideoListLayout);
		// Row 3 is the last manual row, the live one.
		tap(row(list, 3).findViewById(R.id.VideoListDetailButton));
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://live.example/live/football.m3u8", ((Video) play.getSerializableExtra("video")).videoUrl);
	}

	@Test
	public void pullToRefreshReloadsTheFeed() throws Exception {
		MainActivity main = startApp();
		ListView list = (ListView) main.findViewById(R.id.VideoListLayout);
		// Counts the feed requests before the drag, so the await can detect a new one.
		long before = server.requests.stream().filter(r -> r.contains("/1215/1.json")).count();
		// Dragging from y 10 down to y 600 pulls the header far enough to refresh.
		drag(list, 50, 10, 50, 600);
		assertEquals("正在刷新...", text(main, R.id.head_tipsTextView).getText().toString());
		await(() -> server.requests.stream().filter(r -> r.contains("/1215/1.json")).count() > before
				&& text(main, R.id.head_tipsTextView).getText().toString().equals("下拉刷新"));
		assertTrue(text(main, R.id.head_lastUpdatedTextView).getText().toString().startsWith("最近更新:"));
	}

	@Test
	public void rowActionsWatchLaterAndFavourites() throws Exception {
		MainActivity main = startApp();
		ListView list = (ListView) main.findViewById(R.id.VideoListLayout);
		View row = row(list, 4);
		tap(row.findViewById(R.id.VideoListLeftButton));
		assertEquals("添加成功", toast());
		// The badge updates at once, without a restart.
		assertEquals("1", text(main, R.id.later_count).getText().toString());
		// once stored, the same button plays it
		tap(row.findViewById(R.id.VideoListLeftButton));
		assertEquals(PlayerActivity.class.getName(), started().getComponent().getClassName());

		tap(row.findViewById(R.id.VideoListMiddleButton));
		assertEquals("收藏成功", toast());
		tap(row.findViewById(R.id.VideoListMiddleButton));
		// The middle button toggles, so a second tap removes the favourite.
		assertEquals("取消收藏", toast());
	}

	@Test
	public void tabsAndTitleBarButtons() throws Exception {
		MainActivity main = startApp();
		// Both arrays are indexed by tab position.
		Class<?>[] screensByTab = { IndexView.class, MoreView.class, LiveView.class, TopView.class, QueueView.class };
		String[] titles = { "首页", "频道", "NBA直播", "排行", "我的" };
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ToolbarLinearLayout);
		// Visits home last, so it is also reached by a tap and not only at start.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			tap(tabs.getChildAt(i));
			assertTrue(screensByTab[i].isInstance(main.getCurrentView()));
			assertEquals(titles[i], text(main, R.id.MainTitle).getText().toString());
		}
		tap(main.findViewById(R.id.searchImage));
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
		tap(tabs.getChildAt(4));
		// The setting button is visible on tab 4, where the next tap uses it.
		assertEquals(View.VISIBLE, main.findViewById(R.id.settingImage).getVisibility());
		tap(main.findViewById(R.id.settingImage));
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
		// without the uploader app, the upload button offers its download
		tap(main.findViewById(R.id.uploadImage));
		assertEquals("上传视频", dialogText(shownDialog(), R.id.DialogTitleText));
	}

	@Test
	public void backGoesFromChannelToGridToHomeToQuit() throws Exception {
		MainActivity main = startApp();
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(1));
		// Channel grid, then the news button, opens a ChannelView.
		tap(main.findViewById(R.id.Toolbar_news));
		assertTrue(main.getCurrentView() instanceof ChannelView);
		assertEquals("新闻", text(main, R.id.MainTitle).getText().toString());
		back(main);
		assertTrue(main.getCurrentView() instanceof MoreView);
		back(main);
		assertTrue(main.getCurrentView() instanceof IndexView);
		back(main);
		Dialog quit = shownDialog();
		assertEquals("确定要退出吗？", dialogText(quit, R.id.DialogContentText));
		// Button1 confirms the quit.
		quit.findViewById(R.id.DialogButton1).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void failedListRequestOffersRetryAndTimeOutToasts() throws Exception {
		// Set before start, so the first channel list request fails with 500.
		server.failures.put("/zt_list", 500);
		MainActivity main = startApp();
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(1));
		tap(main.findViewById(R.id.Toolbar_news));
		await(() -> shownDialog() != null);
		Dialog retry = shownDialog();
		assertEquals("请求失败", dialogText(retry, R.id.DialogTitleText));
		server.failures.clear();
		// Failures are cleared first, so the retry loads the list.
		retry.findViewById(R.id.DialogButton1).performClick();
		ListView list = (ListView) main.findViewById(R.id.music_layout);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

		// With code 0 on the same path, the next channel shows a toast instead of the retry
		// dialog.
		server.failures.put("/zt_list", 0);
		// Leaves the news channel for the grid so sports can be tapped.
		tap(main.findViewById(R.id.setting_back));
		tap(main.findViewById(R.id.Toolbar_sports));
		await(() -> "网络不给力，请稍后再试".equals(toast()));
	}

	@Test
	public void missingEngineOffersItsPackageAndEndsCleanly() throws Exception {
		// Empties the lib folder next to the app's files folder before start.
		for (File lib : new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "../lib").listFiles())
			lib.delete();
		MainActivity main = screens.start(MainActivity.class, null);
		// The dialog is up right after start, without advancing the clock.
		Dialog need = shownDialog();
		assertTrue(dialogText(need, R.id.DialogContentText).contains("com.moliplayer.android.lib"));
		need.findViewById(R.id.DialogButton3).performClick();
		assertTrue(main.isFinishing());
		screens.settle();
		// After quitting, exactly one outside view intent has been recorded.
		assertEquals(1, screens.outside.size());
		assertEquals(android.content.Intent.ACTION_VIEW, screens.outside.get(0).getAction());
	}
}
