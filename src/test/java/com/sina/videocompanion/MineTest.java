/*
 * Covers the Mine tab: its favourites, watch-later, uploads and downloads strips, the full-list
 * screen, deletion in edit mode, and the episode download flow through to local playback. collect
 * builds two favourites and three watch-later items from home rows, and openPicker reaches an
 * eight-episode programme's download picker, so most tests begin from the state these helpers
 * leave. Download state is read straight from the Downloading model by id or by playlist path,
 * while the UI is polled with await.
 */
package com.sina.videocompanion;

import static host.Screens.drag;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.videocompanion.activity.DownloadListActivity;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.activity.QueneMoreActivity;
import com.sina.videocompanion.activity.VideoInfoActivity;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.Weiboo;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Native graphics: the window is in touch mode, as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends AppTest {
	/**
	 * Assigned at the start of each test before any helper runs.
	 */
	private MainActivity main;

	private void openMine() {
		// Toolbar child 4 is the tab titled "我的".
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(4));
	}

	private GridView grid(int id) {
		return (GridView) main.findViewById(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Adds home rows 4 and 5 to favourites and rows 4, 5 and 6 to watch later. */
	private void collect() {
		ListView list = (ListView) main.findViewById(R.id.VideoListLayout);
		for (int p = 4; p <= 6; p++) {
			View row = row(list, p);
			tap(row.findViewById(R.id.VideoListLeftButton));
			// Row 6 skips the middle button, giving 2 favourite and 3 watch-later cells.
			if (p < 6)
				tap(row.findViewById(R.id.VideoListMiddleButton));
		}
	}

	@Test
	public void stripsMorePagesAndEditModeDelete() throws Exception {
		main = startApp();
		collect();
		openMine();
		// gridview2 holds favourites and gridview4 watch later.
		await(() -> grid(R.id.gridview2).getChildCount() == 2 && grid(R.id.gridview4).getChildCount() == 3);
		// Nothing is downloaded yet, so the downloads strip shows its empty view.
		assertEquals(View.VISIBLE, main.findViewById(R.id.download_nodata).getVisibility());
		// each cell a third of the screen wide, and the page opens at its top
		int third = main.getResources().getDisplayMetrics().widthPixels / 3;
		assertEquals(2 * third, grid(R.id.gridview2).getWidth());
		assertEquals(3 * third, grid(R.id.gridview4).getWidth());
		assertEquals(0, ((View) main.findViewById(R.id.download_nodata).getParent().getParent()).getScrollY());
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_collect_more).getVisibility());
		// newest first, white on black
		assertEquals("上海春季花展开幕（第2期）", text(grid(R.id.gridview2).getChildAt(0), R.id.video_title));
		assertEquals(android.graphics.Color.BLACK,
				((android.graphics.drawable.ColorDrawable) grid(R.id.gridview2).getChildAt(0).findViewById(R.id.layout_main).getBackground()).getColor());

		tap(main.findViewById(R.id.my_later_more));
		QueneMoreActivity more = (QueneMoreActivity) follow();
		await(() -> ((GridView) more.findViewById(R.id.queneMore_gridview)).getChildCount() == 3);
		assertEquals("以后观看", text(more.getWindow().getDecorView(), R.id.queneMoreMainTitle));
		// The count label matches the three watch-later items.
		assertEquals("共3个", text(more.getWindow().getDecorView(), R.id.moreNumberText));
		// long-press enters edit mode; delete removes the item and the badge follows
		GridView moreGrid = (GridView) more.findViewById(R.id.queneMore_gridview);
		// A long press on the image enters edit mode and shows each cell's delete button.
		moreGrid.getChildAt(0).findViewById(R.id.video_imageView).performLongClick();
		await(() -> moreGrid.getChildCount() == 3 && moreGrid.getChildAt(0).findViewById(R.id.del_btn).getVisibility() == View.VISIBLE);
		tap(moreGrid.getChildAt(0).findViewById(R.id.del_btn));
		assertEquals("取消以后观看", toast());
		await(() -> "共2个".equals(text(more.getWindow().getDecorView(), R.id.moreNumberText)));
		// The main screen's badge falls from 3 to 2 as well.
		assertEquals("2", text(main.getWindow().getDecorView(), R.id.later_count));
		tap(more.findViewById(R.id.queneMore_backImage));
		follow();

		// edit mode on the strips
		grid(R.id.gridview2).getChildAt(0).findViewById(R.id.video_imageView).performLongClick();
		await(() -> grid(R.id.gridview2).getChildAt(0).findViewById(R.id.del_btn).getVisibility() == View.VISIBLE);
		tap(grid(R.id.gridview2).getChildAt(0).findViewById(R.id.del_btn));
		assertEquals("取消收藏", toast());
		// The favourites strip drops to one cell.
		await(() -> grid(R.id.gridview2).getChildCount() == 1);
	}

	@Test
	public void favouritesAndWatchLaterPlayWhenTapped() throws Exception {
		main = startApp();
		collect();
		openMine();
		await(() -> grid(R.id.gridview2).getChildCount() == 2);
		tap(grid(R.id.gridview2).getChildAt(1).findViewById(R.id.layout_main));
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("北京地铁新线开通（第1期）", ((Video) play.getSerializableExtra("video")).title);
		tap(grid(R.id.gridview4).getChildAt(0).findViewById(R.id.layout_main));
		// Watch later is newest first too, so cell 0 is row 6's video.
		assertEquals("广州科技馆开放日（第3期）", ((Video) started().getSerializableExtra("video")).title);
	}

	@Test
	public void uploadsForTheSignedInUserAndUploaderDialog() throws Exception {
		main = startApp();
		openMine();
		// signed out: the strip has only the upload cell
		await(() -> grid(R.id.gridview3).getChildCount() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.upload_nodata).getVisibility());
		// Signed out, the uploads request ends with an empty id.
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("sina_videos.php?start=0&limit=10&mode=paike&paikeapp=1&id=")));
		tap(grid(R.id.gridview3).getChildAt(0).findViewById(R.id.layout_main));
		Dialog uploader = ShadowDialog.getLatestDialog();
		assertEquals("上传视频", ((TextView) uploader.findViewById(R.id.DialogTitleText)).getText().toString());
		uploader.findViewById(R.id.DialogButton1).performClick();
		follow();
		// Button1 of the uploader dialog opens the uploader download as the first outside intent.
		assertEquals("http://download.example/app/uploader.apk", screens.outside.get(0).getDataString());

		assertTrue(Weiboo.login(main, "demo", "demo123"));
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(0));
		// Leaving the tab and opening it again reloads the strip for the signed-in user.
		openMine();
		// Four cells: the upload cell plus three uploads, so cell 1 is the first upload.
		await(() -> grid(R.id.gridview3).getChildCount() == 4);
		assertEquals("我的上传：旅行日记 1", text(grid(R.id.gridview3).getChildAt(1), R.id.video_title));
		assertEquals("00:30", text(grid(R.id.gridview3).getChildAt(1), R.id.video_duration));
		tap(grid(R.id.gridview3).getChildAt(1).findViewById(R.id.layout_main));
		Intent play = started();
		assertEquals("scid100100", ((Video) play.getSerializableExtra("video")).scidString);
		// The play list carries all three uploads.
		assertEquals(3, ((java.util.ArrayList<?>) play.getSerializableExtra("playList")).size());
	}

	/** Opens the details of the 8-episode programme and its download picker. */
	private DownloadListActivity openPicker() throws Exception {
		Intent details = new Intent(main, VideoInfoActivity.class);
		details.putExtra("isEpisodes", true);
		details.putExtra("videoInfoUrl", "http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?name_fl=teleplaya");
		details.putExtra("channelType", 11);
		VideoInfoActivity info = screens.start(VideoInfoActivity.class, details);
		// This layout becomes visible once the programme details have loaded.
		await(() -> info.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
		tap(info.findViewById(R.id.downlaod_button1));
		DownloadListActivity picker = (DownloadListActivity) follow();
		// One cell for each of the eight episodes.
		await(() -> ((GridView) picker.findViewById(R.id.download_sort)).getChildCount() == 8);
		return picker;
	}

	private View episode(DownloadListActivity picker, int n) {
		// Episode n is grid child n - 1.
		return ((GridView) picker.findViewById(R.id.download_sort)).getChildAt(n - 1).findViewById(R.id.download_number);
	}

	private Downloading.DOWNLOADSTATUS status(int id) {
		return Downloading.getDownloadingById(id).status;
	}

	@Test
	public void downloadQueuesEpisodesFinishesAndPlaysTheLocalCopy() throws Exception {
		main = startApp();
		DownloadListActivity picker = openPicker();
		assertEquals("第1集", ((TextView) episode(picker, 1)).getText().toString());
		// An episode that can be picked shows black text.
		assertEquals(android.graphics.Color.BLACK, ((TextView) episode(picker, 1)).getCurrentTextColor());
		// two taps before the first answers queue both, each under its own title
		episode(picker, 1).performClick();
		episode(picker, 2).performClick();
		await(() -> Downloading.getDownloading() != null && Downloading.getDownloading().size() == 2);
		assertEquals("添加下载成功", toast());
		// Each item is named after the programme and its own episode.
		assertEquals("幸福里的故事 第2集", Downloading.getDownloadingByUrl("/data/data/com.sina.videocompanion/temp/300027/300027.m3u8").name);
		// one at a time through the engine's cache, in the order the answers came
		int one = Downloading.getDownloadingByUrl("/data/data/com.sina.videocompanion/temp/300026/300026.m3u8").id;
		int two = Downloading.getDownloadingByUrl("/data/data/com.sina.videocompanion/temp/300027/300027.m3u8").id;
		// Ids are ordered by min and max because the answer order decides which one is queued
		// first.
		int first = Math.min(one, two), second = Math.max(one, two);
		await(() -> status(first) == Downloading.DOWNLOADSTATUS.DOWNLOADING);
		// Only one item downloads at a time; the other waits.
		assertEquals(Downloading.DOWNLOADSTATUS.PENDING, status(second));

		// a later tap whose play list comes back empty queues nothing
		server.failures.put("/playurl/v_play", 204);
		tap(episode(picker, 3));
		await(() -> "该视频不能下载".equals(toast()));
		// The queue still holds only the first two episodes.
		assertEquals(2, Downloading.getDownloading().size());
		server.failures.clear();
		picker.finish();
		// Closes the details screen too, returning to the main screen.
		follow().finish();
		follow();

		// the strip shows progress, then the item as downloaded
		openMine();
		GridView downloads = grid(R.id.gridview1);
		await(() -> downloads.findViewWithTag(first) != null
				&& text(downloads.findViewWithTag(first), R.id.progress_text).matches("[1-9][0-9]?%"));
		await(() -> status(first) == Downloading.DOWNLOADSTATUS.DOWNLOADED);
		assertTrue(new File(Downloading.getM3u8FilePath(first)).isFile());
		// The progress bar hides once the item is done.
		await(() -> downloads.findViewWithTag(first) != null
				&& downloads.findViewWithTag(first).findViewById(R.id.download_progress).getVisibility() == View.GONE);

		// tapping the unfinished one pauses it, tapping again resumes it
		await(() -> status(second) == Downloading.DOWNLOADSTATUS.DOWNLOADING);
		// Pausing is only tried once the second item has started.
		tap(downloads.findViewWithTag(second).findViewById(R.id.video_imageView));
		await(() -> status(second) == Downloading.DOWNLOADSTATUS.STOPPED);
		await(() -> "暂停".equals(text(downloads.findViewWithTag(second), R.id.video_duration)));
		tap(downloads.findViewWithTag(second).findViewById(R.id.video_imageView));
		await(() -> status(second) == Downloading.DOWNLOADSTATUS.DOWNLOADING);

		// the finished one plays from its local playlist
		tap(downloads.findViewWithTag(first).findViewById(R.id.layout_main));
		PlayerActivity player = (PlayerActivity) follow();
		// A finished item plays from its local playlist path.
		assertEquals(Downloading.getM3u8FilePath(first), ((Video) player.getIntent().getSerializableExtra("video")).m3u8);
		TextView total = (TextView) player.getControlpanelView().findViewById(R.id.VideoTotalTime);
		// The total is 40 minutes.
		await(() -> total.getText().toString().equals("/00:40:00"));
		// left halfway, it resumes there next time
		android.widget.SeekBar seek = (android.widget.SeekBar) player.getControlpanelView().findViewById(R.id.PlayseekBar);
		// Dragging from x 1 to half the bar's width seeks to about 20:00 of 40:00.
		drag(seek, 1, 5, seek.getWidth() / 2, 5);
		player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		follow();
		tap(downloads.findViewWithTag(first).findViewById(R.id.layout_main));
		PlayerActivity again = (PlayerActivity) follow();
		TextView played = (TextView) again.getControlpanelView().findViewById(R.id.VideoPlyedTime);
		// Either prefix passes, to allow for a position just under or at 20 minutes.
		await(() -> played.getText().toString().startsWith("00:1") || played.getText().toString().startsWith("00:2"));
		again.finish();
		follow();

		// reopened, the picker disables the queued episodes
		picker = openPicker();
		assertFalse(episode(picker, 1).isEnabled());
		assertFalse(episode(picker, 2).isEnabled());
		// Episode 3 stays enabled because its attempt queued nothing.
		assertTrue(episode(picker, 3).isEnabled());
	}

	@Test
	public void deletingADownloadRemovesItsFolder() throws Exception {
		main = startApp();
		DownloadListActivity picker = openPicker();
		tap(episode(picker, 1));
		await(() -> Downloading.getDownloading() != null && Downloading.getDownloading().size() == 1);
		picker.finish();
		follow().finish();
		follow();
		int id = Downloading.getDownloading().get(0).id;
		// Each download has its own folder, named by its id.
		File folder = new File("/mnt/sdcard/SinaVideo/Download/" + id);
		// Waits for the playlist file to be written before deleting.
		await(() -> new File(folder, "1.m3u8").isFile());
		openMine();
		GridView downloads = grid(R.id.gridview1);
		await(() -> downloads.getChildCount() == 1);
		downloads.getChildAt(0).findViewById(R.id.video_imageView).performLongClick();
		await(() -> downloads.getChildAt(0).findViewById(R.id.del_btn).getVisibility() == View.VISIBLE);
		tap(downloads.getChildAt(0).findViewById(R.id.del_btn));
		assertEquals("删除下载", toast());
		assertFalse(folder.exists());
		// The record is gone as well as the folder.
		assertNull(Downloading.getDownloadingById(id));
		// With no downloads left, the strip's empty view returns.
		await(() -> main.findViewById(R.id.download_nodata).getVisibility() == View.VISIBLE);
	}
}
