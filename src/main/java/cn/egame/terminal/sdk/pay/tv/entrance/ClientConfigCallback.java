/*
 * Receives the client config fetched in the background and keeps the download URL in the shared
 * state. It raises the install prompt flag when the installed client is older than the required
 * minimum.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;

/**
 * 客户端配置到达: 保存下载地址 客户端版本低于最低版本时打开安装提示
 */
final class ClientConfigCallback {

	void onConfig(int localVersion, String downloadUrl) {
		PayState payState = PayState.getInstance();
		Logger.lazy("client config: local = " + localVersion + " url = " + downloadUrl);
		payState.clientDownloadUrl = downloadUrl;
		// Example: local 1 against a minimum of 2 sets the flag, while equal versions leave it as
		// it was; this method never clears it.
		if (localVersion < payState.minClientVersion) {
			EgameTvPay.needInstallPrompt = true;
		}
	}
}
