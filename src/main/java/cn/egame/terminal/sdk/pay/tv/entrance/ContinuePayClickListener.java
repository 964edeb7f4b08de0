/*
 * Handles the accept button of the install prompt by starting the client download from the URL
 * kept by the config step, using the application context.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.DialogInterface;

/**
 * 安装提示 "继续支付": 下载客户端
 */
final class ContinuePayClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EgameTvPay.downloadClient(EgameTvPay.appContext, PayState.getInstance().clientDownloadUrl);
	}
}
