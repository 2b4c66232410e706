package com.sina.videocompanion;

import static host.Screens.drag;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.videocompanion.activity.ChannelView;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.MoreView;
import com.sina.videocompanion.activity.TopView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChannelsTest extends AppTest {
	private static final int[] TILES = { R.id.Toolbar_episodes, R.id.Toolbar_movie, R.id.Toolbar_cartoon, R.id.Toolbar_arts,
			R.id.Toolbar_documentary, R.id.Toolbar_music, R.id.Toolbar_news, R.id.Toolbar_sports, R.id.Toolbar_play,
			R.id.Toolbar_falsh, R.id.Toolbar_childcare, R.id.Toolbar_patguest, R.id.Toolbar_microvideo, R.id.Toolbar_smile,
			R.id.Toolbar_open_class, R.id.Toolbar_financial };

	private MainActivity main;

	private void openTab(int tab) throws Exception {
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(tab));
	}

	/** Opens channel tile i and waits for its first page. */
	private ListView openChannel(int tile) throws Exception {
		openTab(1);
		tap(main.findViewById(TILES[tile]));
		ListView list = (ListView) main.findViewById(R.id.music_layout);
		await(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.VideoListName)).getText().toString();
	}

	/** The titles of the list's rows, scrolling through it. */
	private List<String> titles(ListView list) throws Exception {
		List<String> titles = new ArrayList<>();
		for (int p = 1; p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++)
			titles.add(title(row(list, p)));
		return titles;
	}

	@Test
	public void gridOpensEachChannelWithItsTitleAndBackReturns() throws Exception {
		main = startApp();
		String[] titles = main.getResources().getStringArray(R.array.title_channel_items);
		for (int i = 0; i < 16; i++) {
			openTab(1);
			tap(main.findViewById(TILES[i]));
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.MainTitle)).getText().toString());
			assertTrue(main.getCurrentView() instanceof ChannelView);
			tap(main.findViewById(R.id.setting_back));
			assertTrue(main.getCurrentView() instanceof MoreView);
		}
		// the finance tile highlights with its own icon
		View finance = main.findViewById(R.id.financial_Img);
		assertEquals(R.drawable.financial, shadowOf(finance.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.Toolbar_financial).performClick();
		assertEquals(R.drawable.financial_click, shadowOf(finance.getBackground()).getCreatedFromResId());
	}

	@Test
	public void moreLoadsNextPagesUntilNoMore() throws Exception {
		main = startApp();
		ListView news = openChannel(6);
		assertEquals(20, news.getAdapter().getCount() - 2);
		View more = main.findViewById(R.id.footer_button);
		// a request shows the busy dialog until its answer arrives
		int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		more.performClick();
		await(() -> news.getAdapter().getCount() - 2 == 40);
		android.app.Dialog busy = org.robolectric.shadows.ShadowDialog.getShownDialogs().get(shown);
		android.view.ViewGroup content = (android.view.ViewGroup) ((android.view.ViewGroup) busy.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("正在加载…", ((TextView) content.getChildAt(1)).getText().toString());
		assertFalse(busy.isShowing());
		// a failed page retried from the no-data image is added to the list
		server.failures.put("/zt_list", 500);
		more.performClick();
		View noData = main.findViewById(R.id.channel_imageView1);
		await(() -> noData.getVisibility() == View.VISIBLE);
		server.failures.clear();
		tap(noData);
		await(() -> news.getAdapter().getCount() - 2 == 45);
		assertEquals("重庆图书节开幕（第45期）", title(row(news, 45)));
		more.performClick();
		await(() -> "没有更多视频...".equals(toast()) && news.getFooterViewsCount() == 0);
		assertEquals(45, news.getAdapter().getCount() - 1);
	}

	@Test
	public void sortAndCategoryFilterReplaceTheList() throws Exception {
		main = startApp();
		ListView movies = openChannel(1);
		assertEquals(20, movies.getAdapter().getCount() - 2);
		assertEquals("星河之旅", title(row(movies, 1)));
		View hot = main.findViewById(R.id.zui_hot);
		tap(hot);
				assertTrue(hot.isSelected());
		await(() -> "月光街道".equals(title(row(movies, 1))));
		assertEquals(20, movies.getAdapter().getCount() - 2);
		// a failed sort shows the no-data image, and the next sort's list hides it
		server.failures.put("/interface/movie/category.php", 500);
		tap(main.findViewById(R.id.zui_new));
		View noData = main.findViewById(R.id.channel_imageView1);
		await(() -> noData.getVisibility() == View.VISIBLE);
		server.failures.clear();
		tap(hot);
		await(() -> noData.getVisibility() == View.GONE && "月光街道".equals(title(row(movies, 1))));

		tap(main.findViewById(R.id.fen_category));
		ListView groups = (ListView) shown("channelDivideCategorylistview");
		assertEquals(3, groups.getAdapter().getCount());
		groups.setSelection(2);
		tap(shown("2011"));
		await(() -> movies.getAdapter().getCount() - 2 == 5);
		// the 2011 films, still by play count
		assertEquals(java.util.Arrays.asList("白色风车", "红色气球", "追风少年", "秋天的约定", "星河之旅"), titles(movies));

		// sort buttons only for channels 11-16; no filter bar for 21, 25 and 26
		tap(main.findViewById(R.id.setting_back));
		openChannel(10);
		assertEquals(View.GONE, main.findViewById(R.id.filterLayout).getVisibility());
		tap(main.findViewById(R.id.setting_back));
		openChannel(6);
		assertEquals(View.GONE, main.findViewById(R.id.zui_new).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fen_category).getVisibility());
	}

	@Test
	public void musicHasFiveFilterGroupsAndFilters() throws Exception {
		main = startApp();
		ListView music = openChannel(5);
		assertEquals(20, music.getAdapter().getCount() - 2);
		tap(main.findViewById(R.id.fen_category));
		ListView groups = (ListView) shown("channelDivideCategorylistview");
		assertEquals(5, groups.getAdapter().getCount());
		assertEquals("年代", ((TextView) groups.getAdapter().getView(2, null, groups).findViewById(R.id.divideCategoryTitle)).getText().toString());
		tap(shown("欧美"));
		await(() -> music.getAdapter().getCount() - 2 == 9);
		assertTrue(title(row(music, 1)).startsWith("远山"));
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("/api/music/ar_eu?page=1")));
	}

	@Test
	public void noDataImageRetriesTheSameRequest() throws Exception {
		main = startApp();
		server.failures.put("/api/music", 500);
		openTab(1);
		tap(main.findViewById(TILES[5]));
		View noData = main.findViewById(R.id.channel_imageView1);
		await(() -> noData.getVisibility() == View.VISIBLE);
		server.failures.clear();
		tap(noData);
		ListView music = (ListView) main.findViewById(R.id.music_layout);
		await(() -> music.getAdapter() != null && music.getAdapter().getCount() - 2 == 20);
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void pullRefreshesTheChannel() throws Exception {
		main = startApp();
		ListView news = openChannel(6);
		int before = server.requests.size();
		drag(news, 50, 10, 50, 600);
		await(() -> server.requests.subList(before, server.requests.size()).stream().anyMatch(r -> r.contains("/zt_list") && r.contains("page=1")));
	}

	@Test
	public void rankingsTabsCategoriesThumbnailsAndNoData() throws Exception {
		main = startApp();
		openTab(3);
		TopView top = (TopView) main.getCurrentView();
		ListView list = (ListView) main.findViewById(R.id.paighang_mostplay);
		await(() -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals(0, list.getFooterViewsCount());
		String hot = title(row(list, 1));
		tap(main.findViewById(R.id.tabRightButton));
		await(() -> !hot.equals(title(row(list, 1))));
		assertTrue(server.requests.get(server.requests.size() - 1).contains("wbrmzf") || server.requests.stream().anyMatch(r -> r.contains("top_cat=wbrmzf&")));

		// each row's thumbnail comes from its own info request
		await(() -> server.requests.stream().anyMatch(r -> r.contains("/api/getVideoInfo.php")));

		tap(main.findViewById(R.id.top_spinner1));
		for (String channel : main.getResources().getStringArray(R.array.full_channel))
			assertNotNull(channel, shown(channel));
		tap(shown("体育"));
		assertEquals("体育", ((TextView) main.findViewById(R.id.top_spinner1)).getText().toString());
		await(() -> title(row(list, 1)).contains("赛事集锦"));
		tap(main.findViewById(R.id.top_spinner1));
		tap(shown("财经"));
		await(() -> title(row(list, 1)).contains("财经"));

		// education has no "most played" ranking
		tap(main.findViewById(R.id.tabMiddleButton));
		tap(main.findViewById(R.id.top_spinner1));
		tap(shown("教育"));
		await(() -> main.findViewById(R.id.top_imageView1).getVisibility() == View.VISIBLE);
		assertSame(top, main.getCurrentView());
	}

	@Test
	public void failedRankingShowsNoDataAndRetryDialog() throws Exception {
		main = startApp();
		server.failures.put("/ws/GetTopDataList.php", 500);
		openTab(3);
		await(() -> main.findViewById(R.id.top_imageView1).getVisibility() == View.VISIBLE);
		await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		server.failures.clear();
		tap(main.findViewById(R.id.top_imageView1));
		ListView list = (ListView) main.findViewById(R.id.paighang_mostplay);
		await(() -> list.getAdapter() != null && list.getChildCount() > 1);
	}
}
