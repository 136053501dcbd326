// Stand-in for the ShareSDK platform Douban (its NAME only).
package cn.sharesdk.douban;

public class Douban {
	public static final String NAME = "Douban";
}
