/*
 * Exercises the search screen: each test opens it from the home screen and waits until the nine
 * keyword cells are laid out. It then searches and checks the result count, the title, toasts and
 * the /srm.php queries the test server recorded. count() leaves out list header and footer rows,
 * so it equals the number of results. lastSearch() scans the request log from the end, so filters
 * and paging offsets are read from the newest query.
 */
package com.sina.videocompanion;

import static host.Screens.drag;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.activity.SearchActivity;
import com.sina.videocompanion.model.Video;

import org.junit.Test;

public class SearchTest extends AppTest {
	private SearchActivity search;

	private SearchActivity openSearch() throws Exception {
		MainActivity main = startApp();
		tap(main.findViewById(R.id.searchImage));
		search = (SearchActivity) follow();
		GridView words = (GridView) search.findViewById(R.id.search_gridView1);
		// Opening completes only when all nine cells exist, so tests can tap the first one.
		await(() -> words.getChildCount() == 9);
		return search;
	}

	private ListView results() {
		return (ListView) search.findViewById(R.id.search_listView1);
	}

	private int count() {
		ListView list = results();
		// The adapter's count includes header and footer rows, so they are subtracted; with no
		// adapter yet the count is zero.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String title() {
		return ((TextView) search.findViewById(R.id.searchMainTitle)).getText().toString();
	}

	private String lastSearch() {
		// Walks backward so the newest search wins; null when none has been sent.
		for (int i = server.requests.size() - 1; i >= 0; i--)
			if (server.requests.get(i).contains("/srm.php"))
				return server.requests.get(i);
		return null;
	}

	private void searchFor(String keyword) {
		((EditText) search.findViewById(R.id.search_editText1)).setText(keyword);
		tap(search.findViewById(R.id.search_imageButton1));
	}

	@Test
	public void typedAndHotKeywordSearches() throws Exception {
		openSearch();
		// Two spaces count as an empty keyword, so the search is refused with a toast.
		searchFor("  ");
		assertEquals("关键字不能为空", toast());
		searchFor("北京");
		await(() -> count() == 5);
		assertEquals("搜索結果:北京", title());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_LinearLayout).getVisibility());

		// a hot keyword searches the news, and more and refresh keep that filter
		tap(search.findViewById(R.id.search_backImage));
		tap(((GridView) search.findViewById(R.id.search_gridView1)).getChildAt(0));
		await(() -> count() == 6 && "搜索結果:新闻".equals(title()));
		// The first hot keyword adds the type==3 filter; More then asks for start=20, the second
		// page of 20, and keeps that filter.
		assertTrue(lastSearch().contains("x_where:type==3"));
		tap(search.findViewById(R.id.footer_button));
		await(() -> lastSearch().contains("start=20"));
		assertTrue(lastSearch().contains("x_where:type==3"));

		// a result plays
		await(() -> results().getChildCount() > 1);
		tap(results().getChildAt(1).findViewById(R.id.VideoListName));
		// started() gives the intent the tap launched, whose video extra is the chosen result.
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(((Video) play.getSerializableExtra("video")).title.contains("新闻速递"));
	}

	@Test
	public void typeAndSortSpinnersSearchAgainFromTheFirstPage() throws Exception {
		openSearch();
		searchFor("北京");
		await(() -> count() == 5);
		Spinner type = (Spinner) search.findViewById(R.id.spinner1);
		// Type entry 1 resends from offset 0 with type==2 and 20 per page.
		type.setSelection(1);
		await(() -> lastSearch().contains("x_where:type==2&num=20&start=0"));
		// no film matches: the no-data view, its toast, and the earlier results gone
		await(() -> search.findViewById(R.id.live_LinearLayout).getVisibility() == View.VISIBLE);
		assertEquals("没有相关视频", toast());
		assertEquals("没有找到相关视频", title());
		// The earlier results are cleared when the new search comes back empty.
		assertEquals(0, count());

		type.setSelection(2);
		await(() -> count() == 5);
		Spinner sort = (Spinner) search.findViewById(R.id.spinner2);
		sort.setSelection(1);
		// Sort entry 1 adds x_sort:playtimes after the type clause, with %20 as the space between
		// them.
		await(() -> lastSearch().contains("x_where:type==3%20x_sort:playtimes"));
		ListView list = results();
		// The row is read through the adapter, which includes header rows, so no layout is needed.
		await(() -> count() == 5 && ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.VideoListName)).getText().toString()
				.equals("北京图书节开幕（第37期）"));
	}

	@Test
	public void moreLoadsTwentyAtATimeUntilAnEmptyPage() throws Exception {
		openSearch();
		// This keyword matches 45 items: pages of 20 give 20, 40, then 45, and the next request,
		// start=60, comes back empty.
		searchFor("期）");
		await(() -> count() == 20);
		View more = search.findViewById(R.id.footer_button);
		tap(more);
		await(() -> count() == 40);
		tap(more);
		await(() -> count() == 45);
		tap(more);
		await(() -> "没有更多视频".equals(toast()));
		// the empty page is asked for again next time
		tap(more);
		// The empty page does not advance the offset, so the next More asks for start=60 again.
		await(() -> server.requests.stream().filter(r -> r.contains("start=60")).count() == 2);
	}

	@Test
	public void pullRefreshAndNoDataRetry() throws Exception {
		openSearch();
		// A 500 from the search endpoint brings up the no-data view; once the failure is cleared,
		// tapping that view retries.
		server.failures.put("/intravideo/srm.php", 500);
		searchFor("北京");
		View noData = search.findViewById(R.id.live_LinearLayout);
		await(() -> noData.getVisibility() == View.VISIBLE);
		server.failures.clear();
		tap(noData);
		await(() -> count() == 5);

		ListView list = results();
		// Dragging the list down from y 10 to 600 shows the refreshing text at once, and the
		// header returns to its pull prompt when the reload ends.
		drag(list, 50, 10, 50, 600);
		assertEquals("正在刷新...", ((TextView) search.findViewById(R.id.head_tipsTextView)).getText().toString());
		await(() -> count() == 5 && "下拉刷新".equals(((TextView) search.findViewById(R.id.head_tipsTextView)).getText().toString()));
	}
}
