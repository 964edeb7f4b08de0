/*
 * Handles the decline button of the install prompt by reporting the current pay as cancelled to
 * the listener held in the shared pay state.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.DialogInterface;

/**
 * 安装提示 "放弃支付"
 */
final class CancelPayClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		PayState payState = PayState.getInstance();
		payState.listener.payCancel(payState.payParams);
	}
}
