// Stand-in for the chat app SDK's app-extend media object: extra info that the app handed out.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
}
