// Stand-in for the ShareSDK platform WechatFavorite (its NAME only).
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}
