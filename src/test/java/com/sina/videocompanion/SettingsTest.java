/*
 * Covers the settings screen reached through the home toolbar: logging in and out, checking for
 * updates, sending feedback and the prompts shown when the network changes. Login state lives in a
 * shared singleton, so signOut() runs after each test to keep the tests apart. Dialog contents are
 * read from the latest dialog ShadowDialog recorded. Server replies are set up beforehand through
 * the test server's version and failure settings.
 */
package com.sina.videocompanion;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.videocompanion.activity.FeedbackActivity;
import com.sina.videocompanion.activity.LoginActivity;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.SettingActivity;
import com.weibo.net.Weibo;

import host.Device;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {
	private SettingActivity settings;

	@After
	public void signOut() {
		Weibo.getInstance().logout();
	}

	private SettingActivity openSettings() throws Exception {
		MainActivity main = startApp();
		// The toolbar's fifth child is tapped before the settings icon.
		tap(((LinearLayout) main.findViewById(R.id.ToolbarLinearLayout)).getChildAt(4));
		tap(main.findViewById(R.id.settingImage));
		settings = (SettingActivity) follow();
		return settings;
	}

	private String name() {
		return ((TextView) settings.findViewById(R.id.name_text)).getText().toString();
	}

	private static String dialogText(int id) {
		// getLatestDialog() is null before any dialog appears, which would make this throw.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private void logIn(String user, String password) {
		// Fills the form of whatever activity is current, cast to LoginActivity; empty strings
		// exercise its checks.
		LoginActivity login = (LoginActivity) current();
		((EditText) login.findViewById(R.id.LoginUser)).setText(user);
		((EditText) login.findViewById(R.id.LoginPassword)).setText(password);
		tap(login.findViewById(R.id.LoginButton));
	}

	@Test
	public void logInShowsTheNameAndLogOutClearsIt() throws Exception {
		openSettings();
		assertEquals("设置", name());
		assertEquals("版本：1.0", ((TextView) settings.findViewById(R.id.version_num)).getText().toString());
		tap(settings.findViewById(R.id.login_text));
		follow();
		// An empty user, an empty password and a wrong password each give their own toast and
		// leave no access token.
		logIn("", "x");
		assertEquals("请输入用户名", toast());
		logIn("demo", "");
		assertEquals("请输入密码", toast());
		logIn("demo", "wrong");
		assertEquals("错误的用户名或者密码，请重试", toast());
		assertNull(Weibo.getInstance().getAccessToken());
		// Both buttons open intents outside the app, which screens.outside records and the
		// assertions below count.
		tap(current().findViewById(R.id.RegisterButton));
		tap(current().findViewById(R.id.ForgetPasswordButton));
		logIn("demo", "demo123");
		assertEquals("登录成功", toast());
		// assertSame shows that login returns to the same settings instance rather than a new one.
		assertSame(settings, follow());
		assertEquals("demo", name());
		assertEquals(2, screens.outside.size());
		assertEquals("http://weibo.cn/dpool/ttt/h5/reg.php", screens.outside.get(0).getDataString());

		tap(settings.findViewById(R.id.login_text));
		assertEquals("你确定注销吗？", dialogText(R.id.DialogContentText));
		// Button 1 of the confirm dialog logs out and restores the default name.
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		assertEquals("设置", name());
		assertEquals("已注销", toast());
		assertNull(Weibo.getInstance().getAccessToken());
	}

	@Test
	public void checkForUpdate() throws Exception {
		openSettings();
		// 1.0 equals the shown app version, so the check reports up to date; 2.0 brings the
		// new-version dialog and changes the update label.
		server.setVersion("1.0");
		tap(settings.findViewById(R.id.grade_text));
		await(() -> "当前已是最新版本".equals(toast()));
		server.setVersion("2.0");
		tap(settings.findViewById(R.id.grade_text));
		// The title view is checked for null before dialogText reads it, since reading a missing
		// view would throw.
		await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.DialogTitleText) != null
				&& "发现新版本".equals(dialogText(R.id.DialogTitleText)));
		assertEquals("有新版本", ((TextView) settings.findViewById(R.id.updata_text)).getText().toString());
	}

	@Test
	public void feedbackReachesTheServerOnce() throws Exception {
		openSettings();
		tap(settings.findViewById(R.id.feedback_text));
		FeedbackActivity feedback = (FeedbackActivity) follow();
		tap(feedback.findViewById(R.id.feedback_btn));
		// The phone is checked before the content, each with its own toast.
		assertEquals("请填写联系电话", toast());
		((EditText) feedback.findViewById(R.id.phone_edit)).setText("138 0000 1111");
		tap(feedback.findViewById(R.id.feedback_btn));
		assertEquals("请填写反馈内容", toast());
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("播放 卡顿 & 100%");
		tap(feedback.findViewById(R.id.feedback_btn));
		assertEquals("反馈已发送，谢谢！", toast());
		assertTrue(feedback.isFinishing());
		Map<String, String> form = server.feedback.get(server.feedback.size() - 1);
		// The posted phone (c) has its spaces removed, the content (e) keeps the & and %, and v
		// carries the app version.
		assertEquals("13800001111", form.get("c"));
		assertEquals("播放 卡顿 & 100%", form.get("e"));
		assertEquals("1.0", form.get("v"));
		follow();

		// a failed post says so and closes too
		server.failures.put("/feedback", -1);
		tap(settings.findViewById(R.id.feedback_text));
		feedback = (FeedbackActivity) follow();
		((EditText) feedback.findViewById(R.id.phone_edit)).setText("1");
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("x");
		tap(feedback.findViewById(R.id.feedback_btn));
		assertEquals("反馈发送失败", toast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void networkPromptsOfSettings() throws Exception {
		openSettings();
		// Device.setNetwork also sends the connectivity broadcast, so switching to mobile data
		// brings up a no-Wi-Fi dialog, which button 3 dismisses.
		Device.setNetwork(ConnectivityManager.TYPE_MOBILE);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "没有Wi-Fi".equals(dialogText(R.id.DialogTitleText)));
		Dialog mobile = ShadowDialog.getLatestDialog();
		mobile.findViewById(R.id.DialogButton3).performClick();
		assertFalse(mobile.isShowing());
		Device.setNetwork(-1);
		// Comparing against the mobile dialog ensures a new dialog came up for the lost network.
		await(() -> ShadowDialog.getLatestDialog() != mobile && "没有网络".equals(dialogText(R.id.DialogTitleText)));
	}
}
