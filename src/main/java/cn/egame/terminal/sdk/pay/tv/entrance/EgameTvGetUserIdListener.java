/*
 * Called by the service connection with the string its binder call returned.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

/**
 * 浙江机顶盒用户id回调 取不到时为null
 */
public interface EgameTvGetUserIdListener {
	void onResult(String userId);
}
