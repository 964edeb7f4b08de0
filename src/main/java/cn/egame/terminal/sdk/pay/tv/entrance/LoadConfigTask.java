/*
 * Background init step. When version checking is on, it asks the server whether this SDK version
 * code is accepted; only on a pass does it initialise the core from the decrypted fee info and
 * channel id and mark the SDK ready. A refusal leaves sdkReady unset and records the version error
 * code, which a later pay reports.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.Context;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.pay.tv.utils.TvSdkUtils;

import org.json.JSONObject;

/**
 * 向服务器检查sdk版本 通过后初始化core
 */
final class LoadConfigTask implements Runnable {
	static final int SDK_VERSION_CODE = 1;
	static final int ERROR_SDK_VERSION = -104; // sdk版本不被接受

	private Context context;

	LoadConfigTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		if (EgameTvPay.sdkVersionCheck) {
			String result = TvSdkUtils.httpGet(
					TvSdkUtils.buildSdkConfigUrl(EgameTvPay.baseUrl, SDK_VERSION_CODE), null, 0);
			boolean pass = false;
			try {
				// A null or malformed reply counts as a refusal, because pass starts false and
				// stays false when parsing throws.
				pass = new JSONObject(result).optBoolean("pass");
			} catch (Exception e) {
				Logger.lazy(e);
			}
			Logger.lazy("sdk version pass = " + pass);
			if (!pass) {
				EgameTvPay.initErrorCode = ERROR_SDK_VERSION;
				return;
			}
		}
		PayState payState = PayState.getInstance();
		EgameTvPay.initCore(context, payState.feeInfo, payState.channelId);
		EgameTvPay.sdkReady = true;
	}
}
