/*
 * Acknowledging a download error re-arms the install prompt for the next pay and reports the
 * current pay as failed with the download error code.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.DialogInterface;

/**
 * 下载出错: 下次支付重新提示安装 本次支付失败
 */
final class DownloadErrorClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EgameTvPay.needInstallPrompt = true;
		PayState payState = PayState.getInstance();
		payState.listener.payFailed(payState.payParams, ClientDownloadTask.ERROR_DOWNLOAD);
	}
}
