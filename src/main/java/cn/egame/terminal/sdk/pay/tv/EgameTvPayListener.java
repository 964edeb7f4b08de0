/*
 * Game-side callback that hears how a pay ended: success, cancel, or failure with a numeric code,
 * each given the pay's parameters.
 */
package cn.egame.terminal.sdk.pay.tv;

import java.util.Map;

/**
 * 支付结果回调 由游戏实现
 */
public interface EgameTvPayListener {
	void paySuccess(Map<String, String> params);

	void payFailed(Map<String, String> params, int errorInt);

	void payCancel(Map<String, String> params);
}
