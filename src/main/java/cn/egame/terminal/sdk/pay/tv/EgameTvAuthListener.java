/*
 * Callback for a monthly subscription check, given a numeric code and a message.
 */
package cn.egame.terminal.sdk.pay.tv;

/**
 * 包月鉴权结果回调 由游戏实现
 */
public interface EgameTvAuthListener {
	void onResult(int code, String msg);
}
