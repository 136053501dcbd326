// Stand-in for ShareSDK's one-key share: show() displays in a plain dialog what would be shared
// (title, text, url, image, site) instead of sending it to a share platform.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OnekeyShare {
	private String title, titleUrl, text, imageUrl, url, comment, site, siteUrl, hidden = "";

	// the stand-in has one plain dialog: theme, dialog mode, SSO and silence change nothing
	public void setTheme(OnekeyShareTheme theme) {}
	public void setDialogMode() {}
	public void disableSSOWhenAuthorize() {}
	public void setSilent(boolean silent) {}

	public void setTitle(String title) { this.title = title; }
	public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
	public void setText(String text) { this.text = text; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public void setUrl(String url) { this.url = url; }
	public void setComment(String comment) { this.comment = comment; }
	public void setSite(String site) { this.site = site; }
	public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
	public void addHiddenPlatform(String platform) { hidden += " " + platform; }

	/** on the main thread, whatever thread calls it (a page's JavaScript calls from its own) */
	public void show(final Context context) {
		Runnable dialog = new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(title)
						.setMessage(text + "\n" + (url != null ? url : titleUrl) + "\n" + imageUrl + "\n"
								+ comment + " · " + site + " " + siteUrl + "\n不显示:" + hidden)
						.setPositiveButton("确定", null).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dialog.run();
		} else {
			new Handler(Looper.getMainLooper()).post(dialog);
		}
	}
}
