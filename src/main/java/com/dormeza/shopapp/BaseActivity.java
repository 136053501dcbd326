/*
 * Base for the app's screens. Each instance adds itself to a static list in onCreate and removes
 * itself in onDestroy, so closeAllActivityExceptmain can finish every open page except
 * MainActivity; isLogin reads the login state from the "user" preferences.
 */
package com.dormeza.shopapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dormeza.shopapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
	/** the live activities, oldest first */
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
		return !StringUtils.isEmpty(prefs.getString("username", ""));
	}

	/**
	 * 关闭除首页外的所有页面
	 */
	public static void closeAllActivityExceptmain() {
		// Loops over a copy so the list can change during the loop, as onDestroy removes entries,
		// without breaking it.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!(activity instanceof MainActivity)) {
				activity.finish();
			}
		}
	}
}
