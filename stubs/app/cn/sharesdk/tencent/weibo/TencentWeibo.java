// Stand-in for the ShareSDK platform TencentWeibo (its NAME only).
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
