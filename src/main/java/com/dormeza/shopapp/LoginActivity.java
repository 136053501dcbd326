/*
 * Login screen. onClick checks that both fields are filled, disables the button and posts the
 * credentials from a worker thread. The handler on the main thread turns the button back on and
 * then either shows the server message or a network error, or on success stores the user, copies
 * the session cookies into the WebView cookie store and returns RESULT_OK.
 */
package com.dormeza.shopapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dormeza.shopapp.utils.HttpUtils;
import com.dormeza.shopapp.utils.StringUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录：成功后 user 偏好保存 username、member_id，返回 RESULT_OK
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText usernameET;
	private EditText passwordET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameET = (EditText) findViewById(R.id.login_username);
		passwordET = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
			return;
		}
		// Only the username is trimmed; the password is sent exactly as typed.
		final String username = usernameET.getText().toString().trim();
		final String password = passwordET.getText().toString();
		if (StringUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled so a second tap cannot start a parallel request; the handler turns it back on
		// whatever the outcome.
		v.setEnabled(false);
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				String json = HttpUtils.post("/api/mobile/member!login.do", params);
				// Starts as the network error with what = -1. It stays that way if the response is
				// null or not JSON, because the exception skips the assignments below.
				Message msg = handler.obtainMessage(-1, "登录失败，请检查网络！");
				try {
					JSONObject obj = new JSONObject(json);
					if (obj.getInt("result") == 1) {
						msg.obj = obj.getJSONObject("data");
						msg.what = 1;
					} else {
						msg.obj = obj.getString("message");
						msg.what = 0;
					}
				} catch (Exception e) {
					Log.e("Login", "" + e.getMessage());
				}
				msg.sendToTarget();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.login_btn).setEnabled(true);
			// Both 0 (server refusal) and -1 (error) carry a String in obj.
			if (msg.what != 1) {
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = (JSONObject) msg.obj;
			// commit writes synchronously, so isLogin sees the new username as soon as this screen
			// closes.
			getSharedPreferences("user", MODE_PRIVATE).edit()
					.putString("username", data.optString("username"))
					.putString("member_id", data.optString("member_id")).commit();
			// the web pages (cart, checkout) get the same session as HttpUtils
			for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().get(URI.create(Constants.baseUrl))) {
				// Only name=value is copied; the cookie's path, expiry and other attributes are
				// dropped. The cast depends on the default CookieManager installed in
				// AgoraApplication.
				android.webkit.CookieManager.getInstance().setCookie(Constants.baseUrl, cookie.getName() + "=" + cookie.getValue());
			}
			Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	};
}
