/*
 * Login screen that checks that name and password are filled in, passes them to Weiboo.login, and
 * on success saves the name to private preferences and returns it to the caller under result code
 * REQUESTCODE_LOGIN before finishing. The register and forgot-password controls open URLs from
 * Setting through ACTION_VIEW intents. The activity registers itself with Utility on create and
 * removes itself on destroy, and reports resume and pause to MobclickAgent.
 */
package com.sina.videocompanion.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.util.Setting;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.Weiboo;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity {
	/**
	 * Returned through setResult as the result code on a successful login.
	 */
	public static final int REQUESTCODE_LOGIN =1;
	private SharedPreferences _sp;//保存用户信息
	private SharedPreferences.Editor _editor;//保存用户信息
	@Override 			
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.login_activity);      
        Utility.addContext(this);
        _sp = getSharedPreferences("Setting_userName", Activity.MODE_PRIVATE);        
        
        // The default result is RESULT_OK, so a caller still gets RESULT_OK when the user leaves
        // without logging in.
        setResult(RESULT_OK);				
		Button loginButton = (Button) findViewById(R.id.LoginButton);
		loginButton.setOnClickListener(new Button.OnClickListener()				
		{									
			public void onClick(View view) {
				TextView TVuserName = (TextView) findViewById(R.id.LoginUser);	
				// Only the user name is trimmed; the password is checked and sent as typed.
				CharSequence userName = TVuserName.getText().toString().trim();												
				if(userName.length() == 0) {
					Toast.makeText(LoginActivity.this, getString(R.string.login_invaliduser), Toast.LENGTH_LONG).show();
				}
				else {
					TextView TVpassword = (TextView) findViewById(R.id.LoginPassword);		
					CharSequence password = TVpassword.getText();
					if(password.length() == 0) {
						Toast.makeText(LoginActivity.this, getString(R.string.login_invalidpassword), Toast.LENGTH_LONG).show();
					}
					else {						
						
						// The credentials go to Weiboo.login as plain strings; a false result
						// leaves the screen open with an error toast.
						boolean result = Weiboo.login(LoginActivity.this,											
								userName.toString(),
								password.toString());											
						
						if(result) {									
							Intent intent = new Intent(LoginActivity.this, SettingActivity.class);																							
							// The caller receives the trimmed name as an intent extra, and the
							// same name is saved in the Setting_userName preferences.
							intent.putExtra("userName", userName);																	
							_editor=_sp.edit();
							_editor.putString("userName", userName.toString());
							// commit writes the preference synchronously before the activity
							// finishes.
							_editor.commit();							
							LoginActivity.this.setResult(REQUESTCODE_LOGIN,intent);
							Toast.makeText(LoginActivity.this,"登录成功" , Toast.LENGTH_LONG).show();
							LoginActivity.this.finish();
						}
						else {
							Toast.makeText(LoginActivity.this,"错误的用户名或者密码，请重试" , Toast.LENGTH_LONG).show();
						}	
					}	
							
				}
			}
		});	
		Button registerButton =(Button) findViewById(R.id.RegisterButton);
		registerButton.setOnClickListener(new Button.OnClickListener()				
		{									
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW,android.net.Uri.parse(Setting.getRegisterUrl()));
				startActivity(intent);
			}
		});
		
		TextView forgetPasswordButton= (TextView) findViewById(R.id.ForgetPasswordButton);  
		forgetPasswordButton.setOnClickListener(new Button.OnClickListener()				
		{									
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW,android.net.Uri.parse(Setting.getForgetPasswordUrl()));
				startActivity(intent);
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
		// Removes this activity from Utility's registry, undoing the addContext call in onCreate.
		Utility.removeContext(this);
		super.onDestroy();
	}
}
