/*
 * Sends user feedback as a form POST and then closes the screen. The button handler strips spaces
 * from the phone text, trims the content and requires both to be non-empty, showing a prompt toast
 * otherwise. It posts c (phone), e (content) and v (app version name) to the URL in
 * R.string.response_url. A 2xx reply with a body shows the success toast and finishes, and any
 * exception, including a non-2xx status, shows the failure toast and finishes. onResume and
 * onPause report to the analytics agent.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {

	private String _consumerPhone;
	private String _feedbackContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		Utility.addContext(this);

		final EditText phoneNumber = (EditText) this
				.findViewById(R.id.phone_edit);
		final EditText feedbackContent = (EditText) this
				.findViewById(R.id.feedback_edit);
		Button feedback = (Button) this.findViewById(R.id.feedback_btn);

		feedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// trim drops the outer whitespace first, then removeAllSpace drops the inner
				// spaces, so " 138 0013 " becomes "1380013".
				_consumerPhone = removeAllSpace(phoneNumber.getText()
						.toString().trim());
				_feedbackContent = feedbackContent.getText().toString().trim();

				if (_consumerPhone.length() > 0) {
					if (_feedbackContent.length() > 0) {
						// UrlEncodedFormEntity encodes the content for the form.
						String contentFinal = _feedbackContent;
						HttpClient httpClient = new DefaultHttpClient();
						String pName = getPackageName();
						// Stays "" when the package lookup fails, and v is still sent.
						String vName = "";
						try {
							vName = getPackageManager().getPackageInfo(pName,
									0).versionName;
						} catch (PackageManager.NameNotFoundException e1) {
							e1.printStackTrace();
						}
						HttpPost post = new HttpPost(
								getString(R.string.response_url));
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params
								.add(new BasicNameValuePair("c",
										_consumerPhone));
						params.add(new BasicNameValuePair("e", contentFinal));
						params.add(new BasicNameValuePair("v", vName));
						try {
							// If the encoding is rejected, the post goes out with no entity.
							post.setEntity(new UrlEncodedFormEntity(params,
									"UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						try {

							HttpResponse response = httpClient.execute(post);
							// an error status fails like a failed post
							if (response.getStatusLine().getStatusCode() / 100 != 2)
								throw new IOException(response.getStatusLine().toString());

							HttpEntity entity = response.getEntity();

							// With a 2xx status but no entity, no toast is shown and the activity
							// stays open.
							if (entity != null) {

								BufferedReader br = new BufferedReader(
										new InputStreamReader(entity
												.getContent()));

								String line = null;

								// The success toast is shown once per body line. An empty body
								// shows none, but the activity still finishes.
								while ((line = br.readLine()) != null) {
									Toast
											.makeText(
													FeedbackActivity.this,
													getString(R.string.feedback_success),
													Toast.LENGTH_SHORT).show();

								}
								FeedbackActivity.this.finish();
							}
						} catch (Exception e) {
							e.printStackTrace();

							Toast.makeText(FeedbackActivity.this,
									getString(R.string.feedback_fail),
									Toast.LENGTH_SHORT).show();
							FeedbackActivity.this.finish();
						}
					} else {
						Toast.makeText(FeedbackActivity.this,
								getString(R.string.prompt), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(FeedbackActivity.this,
							getString(R.string.prompt_phone),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Utility.removeContext(this);
		super.onDestroy();

	}

	/**
	 * Removes only the ASCII space character. Tabs and other whitespace inside the text are kept.
	 */
	private String removeAllSpace(String str) {
		String result = "";
		StringBuilder sb = new StringBuilder(result);
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char a = str.charAt(i);
			if (a != ' ') {
				sb.append(String.valueOf(a));
			}
		}
		return sb.toString();
	}

}
