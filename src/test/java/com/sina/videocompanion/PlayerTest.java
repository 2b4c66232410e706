/*
 * Drives the video player end to end: each test starts the app and opens a clip from the home list
 * or the gallery. It waits out or skips the pre-roll ad, then checks the control panel's text
 * views, the test server's recorded requests and the app's stored state. The helpers share the
 * main and player fields, so play() or follow() must set player before panel(), text() or key()
 * are used. Changing state is polled with await, because ads and streams advance only as the main
 * looper runs.
 */
package com.sina.videocompanion;

import static host.Screens.drag;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.videocompanion.activity.ControlpanelView;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.UserVideoType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PlayerTest extends AppTest {
	private MainActivity main;
	private PlayerActivity player;

	/**
	 * Read through the current player on every call rather than cached, so it follows whichever
	 * player the last play() or follow() set.
	 */
	private ControlpanelView panel() {
		return player.getControlpanelView();
	}

	/**
	 * The value is the view's text at this moment, so callers poll it with await when it changes
	 * over time; a wrong id fails the cast or the lookup.
	 */
	private String text(int id) {
		return ((TextView) panel().findViewById(id)).getText().toString();
	}

	/**
	 * Only a key-down is sent, with no matching key-up, straight to the activity's dispatch.
	 */
	private void key(int code) {
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Plays home row (4 = first recommended clip, 197 s), skipping its pre-roll ad. */
	private PlayerActivity play(int row) throws Exception {
		// The prefix matches any total under ten minutes, e.g. "/00:03:17" for the 197-second clip
		// (3 × 60 + 17 = 197).
		return play(row, "/00:0");
	}

	/** Plays home row, skipping its pre-roll ad, until a video whose length starts so plays. */
	private PlayerActivity play(int row, String total) throws Exception {
		// follow() hands back the activity the tap started; the cast assumes it is the player.
		tap(row((ListView) main.findViewById(R.id.VideoListLayout), row).findViewById(R.id.VideoListName));
		player = (PlayerActivity) follow();
		// Skipping before returning means callers see the panel of the main video, not the ad's.
		skipAd(total);
		return player;
	}

	/** Waits for the ad's skip button, taps it, and waits for a video whose length starts so. */
	private void skipAd(String total) {
		// All four conditions are awaited so that the skip button is tapped only once it is shown.
		await(() -> player.getIsAdPlaying() && ControlpanelView.getInstance() != null
				&& panel().findViewById(R.id.adLayout).getVisibility() == View.VISIBLE
				&& panel().findViewById(R.id.back_button2).getVisibility() == View.VISIBLE);
		tap(panel().findViewById(R.id.back_button2));
		// A prefix lets callers pass either an exact total for a known clip or "/00:0" for any
		// short one.
		await(() -> !player.getIsAdPlaying() && ControlpanelView.getInstance() != null && text(R.id.VideoTotalTime).startsWith(total));
	}

	@Test
	public void onlineVideoPlaysAfterItsPreRollAd() throws Exception {
		main = startApp();
		// Row 4 is opened by hand instead of through play(), because this test looks at the ad
		// before skipping it.
		tap(row((ListView) main.findViewById(R.id.VideoListLayout), 4).findViewById(R.id.VideoListName));
		player = (PlayerActivity) follow();
		await(() -> player.getIsAdPlaying() && ControlpanelView.getInstance() != null
				&& text(R.id.adTextView).startsWith("广告时间剩余:"));
		assertEquals(View.GONE, panel().findViewById(R.id.back_button2).getVisibility());
		// The ad's start event must reach the tracking endpoint while it plays; its end event is
		// checked after the skip.
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("/track?ad=1") && r.endsWith("event=start")));
		// The playlist is written under a temp folder named by the video id 100001, and one of its
		// entries lasts 60 seconds.
		File playlist = new File("/data/data/com.sina.videocompanion/temp/100001/100001.m3u8");
		assertTrue(new String(Files.readAllBytes(playlist.toPath()), "UTF-8").contains("#EXTINF:60,"));
		// the skip button comes with five seconds left
		await(() -> panel().findViewById(R.id.back_button2).getVisibility() == View.VISIBLE);
		tap(panel().findViewById(R.id.back_button2));
		// The total falls back to the clip's own 197 s once the ad is gone.
		await(() -> !player.getIsAdPlaying() && ControlpanelView.getInstance() != null && "/00:03:17".equals(text(R.id.VideoTotalTime)));
		assertEquals("北京地铁新线开通（第1期）", text(R.id.videoTitle));
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("/track?ad=1") && r.endsWith("event=end")));
		// Two seconds of played time shows the main video is advancing, not just loaded.
		await(() -> text(R.id.VideoPlyedTime).equals("00:00:02"));
	}

	@Test
	public void manualSeriesRowPlaysItsFirstEpisodeAfterItsAd() throws Exception {
		main = startApp();
		// Row 2's first episode runs 40 minutes, so the full total is passed instead of the
		// default prefix.
		play(2, "/00:40:00");
		assertEquals("编辑推荐剧集：青衫记", text(R.id.videoTitle));
	}

	@Test
	public void pauseSeekVolumeBrightnessAndLock() throws Exception {
		main = startApp();
		play(4);
		// pause and play again
		tap(panel().findViewById(R.id.PlayimageButton));
		assertTrue(player.is_paused());
		String paused = text(R.id.VideoPlyedTime);
		// With the player paused, 1.5 s of real time on the main looper must leave the played time
		// unchanged.
		host.Device.run(1500);
		assertEquals(paused, text(R.id.VideoPlyedTime));
		tap(panel().findViewById(R.id.PlayimageButton));
		assertFalse(player.is_paused());

		// dragging the seek bar seeks
		SeekBar seek = (SeekBar) panel().findViewById(R.id.PlayseekBar);
		// Dragging the thumb from the left edge to the middle of the 197 s clip lands near 98 s,
		// so the played time reads 00:01:xx.
		drag(seek, 1, 5, seek.getWidth() / 2, 5);
		await(() -> text(R.id.VideoPlyedTime).startsWith("00:01:"));

		// volume keys and a swipe up on the right half raise the volume
		int volume = player.getPlayerVolumne();
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(player.getPlayerVolumne() > volume);
		// The status text is the volume followed by "0%", so a level of 5 reads "50%".
		assertEquals(player.getPlayerVolumne() + "0%", text(R.id.StateChangedtextView));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		int low = player.getPlayerVolumne();
		// The two volume-down presses leave room to go up; this drag at x 280, on the right half,
		// runs from y 330 up to 80.
		drag(panel(), 280, 330, 280, 80);
		assertTrue(player.getCurrentVolume() > low);

		// a swipe on the left half changes the brightness, which is kept for next time
		drag(panel(), 40, 80, 40, 330);
		await(() -> player.getCurrentBrightness() < 6);
		assertEquals(player.getCurrentBrightness(), Setting.getBrightness());

		// menu locks: back and the volume keys are ignored until menu unlocks
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(panel()._islocked);
		assertEquals(View.VISIBLE, panel().findViewById(R.id.LockimageView).getVisibility());
		// While locked, back must not finish the player; after unlocking it does.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(player.isFinishing());
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(panel()._islocked);
		assertEquals("已解锁", text(R.id.StateChangedtextView));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
	}

	@Test
	public void nextPreviousPlaylistAndAutoNext() throws Exception {
		main = startApp();
		play(5);
		tap(panel().findViewById(R.id.NextimageButton));
		// Next plays clip 100003 after its own ad; the request log confirms the v_play call for
		// that id.
		skipAd("/00:04:31");
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("v_play") && r.contains("vid=100003")));

		tap(panel().findViewById(R.id.list_button2));
		assertEquals(View.VISIBLE, panel().findViewById(R.id.playListLayout).getVisibility());
		ListView playlist = (ListView) panel().findViewById(R.id.playlist_ListView);
		assertEquals(13, playlist.getAdapter().getCount());
		// picking from the list plays that item
		await(() -> playlist.getChildCount() > 7);
		// Picking an entry closes the list and plays it, here a 5:08 clip.
		tap(playlist.getChildAt(6).findViewById(R.id.fullLayout));
		assertEquals(View.GONE, panel().findViewById(R.id.playListLayout).getVisibility());
		skipAd("/00:05:08");

		// Previous goes back to the entry before it, the 4:31 clip.
		tap(panel().findViewById(R.id.PrevimageButton));
		skipAd("/00:04:31");

		// at the end of a video the next one plays by itself
		SeekBar seek = (SeekBar) panel().findViewById(R.id.PlayseekBar);
		// Dragging to two pixels short of the end runs the stream out, and the player moves on by
		// itself to the next entry, the 5:08 clip, with its ad.
		drag(seek, 1, 5, seek.getWidth() - 2, 5);
		skipAd("/00:05:08");
	}

	@Test
	public void previousWithoutAPlaylistLeaves() throws Exception {
		main = startApp();
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		// Gallery item 53 opens a clip with no ad, so the wait is only for the panel and the
		// ten-minute length the test media player gives every stream.
		gallery.setSelection(53);
		gallery.performItemClick(gallery.getSelectedView(), 53, 0);
		player = (PlayerActivity) follow();
		await(() -> ControlpanelView.getInstance() != null && text(R.id.VideoTotalTime).equals("/00:10:00"));
		// With no playlist before it, previous finishes the player.
		tap(panel().findViewById(R.id.PrevimageButton));
		assertTrue(player.isFinishing());
	}

	@Test
	public void positionIsSavedAndUsedNextTime() throws Exception {
		main = startApp();
		play(4);
		SeekBar seek = (SeekBar) panel().findViewById(R.id.PlayseekBar);
		drag(seek, 1, 5, seek.getWidth() / 2, 5);
		await(() -> text(R.id.VideoPlyedTime).startsWith("00:01:"));
		// Back leaves the player, and follow() returns to the previous screen; by then the
		// position has been written to history.
		key(KeyEvent.KEYCODE_BACK);
		follow();
		Video saved = DbUtil.queryAllUserVideo(UserVideoType.HISTORY).get(0);
		assertEquals(100001, saved.videoId);
		// More than 60 000 ms confirms the seek to about 98 s was stored.
		assertTrue(saved.position > 60000);

		// Playing the same row again must resume in the stored minute instead of at zero.
		play(4);
		await(() -> text(R.id.VideoPlyedTime).startsWith("00:01:"));
	}

	@Test
	public void downloadFromThePlayer() throws Exception {
		main = startApp();
		play(4);
		View download = panel().findViewById(R.id.downloandButton);
		assertTrue(download.isEnabled());
		tap(download);
		assertEquals("下载成功", toast());
		// Once queued, the button turns disabled and the clip heads the downloading list.
		assertFalse(download.isEnabled());
		assertEquals("北京地铁新线开通（第1期）", Downloading.getDownloading().get(0).name);
	}

	@Test
	public void uploadedVideoPlaysInTheSystemPlayer() throws Exception {
		main = startApp();
		// Only a title and an scid are set, and screens.start opens the player with the video in
		// the "video" extra.
		Video upload = new Video();
		upload.title = "我的上传：旅行日记 1";
		upload.scidString = "scid100100";
		Intent intent = new Intent(main, PlayerActivity.class);
		intent.putExtra("video", upload);
		player = screens.start(PlayerActivity.class, intent);
		await(() -> ControlpanelView.getInstance() != null && text(R.id.VideoTotalTime).equals("/00:10:00"));
		// The stream is requested from a path built from the scid in brackets.
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("/stream/[scid100100].mp4")));
		key(KeyEvent.KEYCODE_BACK);
		follow();

		// an upload the server does not know closes the player with a toast
		upload.scidString = "missing";
		intent.putExtra("video", upload);
		player = screens.start(PlayerActivity.class, intent);
		await(() -> "找不视频地址".equals(toast()));
		assertTrue(player.isFinishing());
	}
}
