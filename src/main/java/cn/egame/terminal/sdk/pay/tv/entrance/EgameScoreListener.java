/*
 * Callback for a score submission, given a numeric code on failure.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

/**
 * 积分提交结果回调
 */
public interface EgameScoreListener {
	void onSuccess();

	void onFailed(int code);
}
