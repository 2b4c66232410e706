package com.sina.videocompanion;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.videocompanion.activity.LoginActivity;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.activity.VideoInfoActivity;
import com.sina.videocompanion.model.Video;
import com.weibo.net.Weibo;

import host.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DetailsTest extends AppTest {
	private static final String PROGRAMME = "http://video.sina.com.cn/interface/movie/openapi/getProgramVideo.php?name_fl=";
	private MainActivity main;
	private VideoInfoActivity info;

	@After
	public void signOut() {
		Weibo.getInstance().logout();
	}

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private VideoInfoActivity openProgramme(String nameFl, int channelType) {
		Intent details = new Intent(main, VideoInfoActivity.class);
		details.putExtra("isEpisodes", true);
		details.putExtra("videoInfoUrl", PROGRAMME + nameFl);
		details.putExtra("channelType", channelType);
		info = screens.start(VideoInfoActivity.class, details);
		await(() -> info.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
		return info;
	}

	/** Opens the first news clip (fifteen comments) from its row on the home feed. */
	private VideoInfoActivity openClip() throws Exception {
		tap(row((ListView) main.findViewById(R.id.VideoListLayout), 4).findViewById(R.id.VideoListDetailButton));
		info = (VideoInfoActivity) follow();
		await(() -> info.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
		await(() -> comments() == 10);
		return info;
	}

	private int comments() {
		ListView list = (ListView) info.findViewById(R.id.comment_listview);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private String comment(int n) {
		ListView list = (ListView) info.findViewById(R.id.comment_listview);
		return ((TextView) list.getAdapter().getView(n + 1, null, list).findViewById(R.id.commentContent)).getText().toString();
	}

	private void signIn() throws Exception {
		LoginActivity login = (LoginActivity) follow();
		((EditText) login.findViewById(R.id.LoginUser)).setText("demo");
		((EditText) login.findViewById(R.id.LoginPassword)).setText("demo123");
		tap(login.findViewById(R.id.LoginButton));
		assertSame(info, follow());
	}

	@Test
	public void programmeDetailsTabsDescriptionAndPlay() throws Exception {
		main = startApp();
		openProgramme("teleplayc", 11);
		assertEquals("青衫记", text(R.id.title));
		assertTrue(text(R.id.desc).contains("主演：主演丙"));
		assertTrue(text(R.id.desc).contains("年份：2011"));
		assertEquals("01-10集", text(R.id.sort_btn1));
		assertEquals("21-24集", text(R.id.sort_btn3));
		assertEquals(View.GONE, info.findViewById(R.id.sort_btn4).getVisibility());
		GridView episodes = (GridView) info.findViewById(R.id.comset_sort);
		assertEquals(10, episodes.getAdapter().getCount());
		tap(info.findViewById(R.id.sort_btn3));
		assertEquals(4, episodes.getAdapter().getCount());

		TextView desc = (TextView) info.findViewById(R.id.desc);
		assertEquals(4, desc.getMaxLines());
		tap(info.findViewById(R.id.VideoInfoDescribeImageButton));
		assertEquals(20, desc.getMaxLines());
		tap(info.findViewById(R.id.VideoInfoDescribeImageButton));
		assertEquals(4, desc.getMaxLines());

		tap(info.findViewById(R.id.PlayImageButton));
		assertEquals("青衫记 第1集", ((Video) started().getSerializableExtra("video")).title);
		await(() -> episodes.getChildCount() == 4);
		tap(episodes.getChildAt(1).findViewById(R.id.comset_number));
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("青衫记 第22集", ((Video) play.getSerializableExtra("video")).title);

		// a variety show lists its episodes by title instead
		openProgramme("artsa", 14);
		GridView arts = (GridView) info.findViewById(R.id.arts_gridview);
		assertEquals(View.VISIBLE, arts.getVisibility());
		assertEquals(9, arts.getAdapter().getCount());
	}

	@Test
	public void youMayLikeOpensTheRelatedProgramme() throws Exception {
		main = startApp();
		openProgramme("teleplaya", 11);
		ViewGroup related = (ViewGroup) info.findViewById(R.id.blockVideo_layout);
		await(() -> related.getChildCount() == 3);
		// each cell holds one copy of its layout, with its title
		assertEquals(1, ((ViewGroup) related.getChildAt(0)).getChildCount());
		assertEquals("长河", ((TextView) related.getChildAt(0).findViewById(R.id.VideoInfoYouLikeTitle)).getText().toString());
		await(() -> server.requests.stream().anyMatch(r -> r.endsWith("getProgramVideo.php?name_fl=teleplayb")));
		VideoInfoActivity first = info;
		tap(related.getChildAt(0).findViewById(R.id.VideoInfoYouLikeThumbnail));
		info = (VideoInfoActivity) follow();
		assertTrue(first.isDestroyed());
		await(() -> "长河".equals(text(R.id.title)));
	}

	@Test
	public void clipDetailsAndCommentPages() throws Exception {
		main = startApp();
		openClip();
		assertEquals("北京地铁新线开通（第1期）", text(R.id.title));
		assertTrue(text(R.id.TimeAndAuthorText).endsWith("新闻中心"));
		assertEquals("  评论：15", text(R.id.CommentCountText));
		await(() -> "评论:15条".equals(text(R.id.comment_num)));
		assertEquals("说得很好（1）", comment(0));
		tap(info.findViewById(R.id.footer_button));
		await(() -> comments() == 15);
		assertEquals("说得很好（9）", comment(8));
	}

	@Test
	public void postAndReplyAfterSigningIn() throws Exception {
		main = startApp();
		openClip();
		tap(info.findViewById(R.id.footer_button));
		await(() -> comments() == 15);
		// signed out, commenting goes to log-in first and comes back to the comment bar
		tap(info.findViewById(R.id.comment_button2));
		signIn();
		assertEquals(View.VISIBLE, info.findViewById(R.id.comment_bar).getVisibility());
		tap(info.findViewById(R.id.sendComment_Button1));
		assertEquals("请填写评论内容", toast());

		((EditText) info.findViewById(R.id.sendComment_editText)).setText("地铁 好 & 快 100%");
		tap(info.findViewById(R.id.sendComment_Button1));
		await(() -> "发送成功".equals(toast()));
		JSONObject posted = server.comments.get(server.comments.size() - 1);
		assertEquals("地铁 好 & 快 100%", posted.getString("content"));
		await(() -> comments() == 10 && "地铁 好 & 快 100%".equals(comment(0)));
		await(() -> "评论:16条".equals(text(R.id.comment_num)));
		// paging goes on after the refreshed first page
		tap(info.findViewById(R.id.footer_button));
		await(() -> comments() == 16);

		// tapping a comment replies to it
		ListView list = (ListView) info.findViewById(R.id.comment_listview);
		await(() -> list.getChildCount() > 2);
		tap(list.getChildAt(2).findViewById(R.id.fullLayout));
		EditText bar = (EditText) info.findViewById(R.id.sendComment_editText);
		await(() -> bar.getText().toString().startsWith("回复@"));
		String prefix = bar.getText().toString();
		tap(info.findViewById(R.id.sendComment_Button1));
		assertEquals("请填写回复内容", toast());
		bar.setText(prefix + "同意");
		tap(info.findViewById(R.id.sendComment_Button1));
		await(() -> server.comments.get(server.comments.size() - 1).optString("content").equals(prefix.trim() + "同意"));
		assertEquals("m0001", server.comments.get(server.comments.size() - 1).getString("parent"));
	}

	@Test
	public void shareAfterSigningIn() throws Exception {
		main = startApp();
		openClip();
		tap(info.findViewById(R.id.share_button3));
		signIn();
		assertEquals("分享成功", toast());
		assertEquals("北京地铁新线开通（第1期） http://video.sina.com.cn/v/b/100001-1.html",
				Weibo.getInstance().getStatuses().get(Weibo.getInstance().getStatuses().size() - 1));
	}

	/** The newest network dialog shown. */
	private static Dialog netDialog() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.tip_title_textView1) != null)
				found = d;
		return found;
	}

	@Test
	public void networkPromptsOfTheDetailsScreen() throws Exception {
		main = startApp();
		Device.setNetwork(ConnectivityManager.TYPE_MOBILE);
		openProgramme("teleplaya", 11);
		Dialog mobile = netDialog();
		assertEquals("没有使用WIFI网络", ((TextView) mobile.findViewById(R.id.tip_title_textView1)).getText().toString());
		assertEquals(View.VISIBLE, mobile.findViewById(R.id.two_linearLayout).getVisibility());
		mobile.findViewById(R.id.yes_button1).performClick();
		assertFalse(mobile.isShowing());

		Device.setNetwork(-1);
		await(() -> netDialog() != mobile);
		Dialog none = netDialog();
		assertEquals("没有网络", ((TextView) none.findViewById(R.id.tip_title_textView1)).getText().toString());
		none.findViewById(R.id.yes_one_button1).performClick();
		assertTrue(info.isFinishing());
		assertTrue(main.isFinishing());
	}
}
