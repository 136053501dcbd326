/*
 * Launches any app screen from the command line inside Robolectric: system properties choose the
 * activity, its extras, a login, a weighing and whether to keep running. After setup it runs the
 * main looper for a while so background replies land, prints the visible texts of the screen and
 * any showing dialog and the last toast, and draws the decor view into a PNG. The intent is
 * resolved and filled before the activity is built, since Robolectric passes it at creation.
 */
package com.dormeza.shopapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormeza.shopapp.model.Product;
import com.dormeza.stub.ScaleRelay;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: mvn -q test -Dtest=StartApp [-Dactivity=MyMaterActivity|.activity.GyActivity|full name] [-Dextras=key=value,key:int=1,product:weight=500,...]
 * [-Dweighing=unit:weight:tprice] [-Dlogin=true] [-Dserve=true]. Starts the stub servers (and logs
 * "test" in), launches the activity as "am start" would, prints the texts on screen and writes
 * target/screen.png; -Dweighing sends one weighing to the roomNo extra's room after the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.servers();
		// Boolean.getBoolean reads a system property, so -Dlogin=true is needed, not an
		// environment variable.
		if (Boolean.getBoolean("login")) {
			TestSupport.login();
		}
		String name = System.getProperty("activity", "");
		// No name opens the launcher activity; ".activity.GyActivity" is prefixed with the
		// package, "MyMaterActivity" gets the package and a dot, and a dotted name is taken as
		// full.
		Intent intent = name.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dormeza.shopapp")
				: new Intent().setClassName("com.dormeza.shopapp", name.startsWith(".") ? "com.dormeza.shopapp" + name
						: name.contains(".") ? name : "com.dormeza.shopapp." + name);
		// Each extra is split at its first '=', so a value may itself contain '='; a typed key
		// like "count:int=3" puts the int 3 under "count".
		for (String extra : System.getProperty("extras", "").split(",")) {
			int eq = extra.indexOf('=');
			// Entries without '=', including the empty string from no extras, are skipped.
			if (eq < 0) {
				continue;
			}
			String key = extra.substring(0, eq), value = extra.substring(eq + 1);
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			} else if (key.endsWith(":double")) {
				intent.putExtra(key.substring(0, key.length() - 7), Double.parseDouble(value));
			} else if (key.endsWith(":bool")) {
				intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
			} else if (key.endsWith(":weight")) {// a Product (the live room's goods) with its unit weight in g
				Product product = new Product();
				product.setWeight(Double.parseDouble(value));
				// ":weight" has the same seven characters as ":double", hence the same cut; the
				// Product carries only its weight.
				intent.putExtra(key.substring(0, key.length() - 7), product);
			} else {
				intent.putExtra(key, value);
			}
		}
		// Throws if the resolved class is missing or is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(3000);
		String weighing = System.getProperty("weighing", "");
		if (!weighing.isEmpty()) {
			String[] w = (weighing + "::").split(":");
			// The parts go to ScaleRelay in unit, weight, tprice order, aimed at the roomNo extra.
			ScaleRelay.sendWeighing(intent.getStringExtra("roomNo"), w[0], w[1], w[2]);
			idle(2000);
		}
		System.out.println("== " + cls.getName());
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = activity.getWindow().getDecorView();
		// A view not yet laid out has size 0, and createBitmap refuses zero sizes, so each side is
		// at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen: " + System.getProperty("screen", "target/screen.png"));
		// Re-reads the property each second, keeping the looper running until the process is
		// stopped.
		while (Boolean.getBoolean("serve")) {
			idle(1000);
		}
	}

	private static void idle(long millis) throws InterruptedException {
		// Sleeps 10 ms, then runs everything queued on the main looper, so replies posted from
		// background threads get handled; 3000 ms is about 300 rounds.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// WebView is a ViewGroup, so testing it first prints its URL instead of walking its
		// children.
		if (view instanceof WebView) {
			System.out.println("[web] " + ((WebView) view).getUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
