/*
 * Background job that asks the server for the client config, building the URL from the installed
 * client version and the fee file version. It hands the local version and the reply's url field to
 * the callback.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.Context;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.pay.tv.utils.TvSdkUtils;

import org.json.JSONObject;

/**
 * 向服务器读取客户端配置(下载地址)
 */
final class ClientConfigTask implements Runnable {
	private Context context;
	private ClientConfigCallback callback;

	ClientConfigTask(Context context, ClientConfigCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public final void run() {
		int localVersion = TvSdkUtils.getTvClientVersionCode(context);
		// The fee version must already hold a decimal string, since it is parsed before the try
		// block.
		String url = TvSdkUtils.buildClientConfigUrl(EgameTvPay.baseUrl, localVersion,
				Integer.parseInt(PayState.getInstance().feeVersion));
		try {
			// Any network or JSON error is only logged, so the callback is skipped and the
			// download URL stays unset. A reply without a url field passes an empty string.
			JSONObject json = new JSONObject(TvSdkUtils.httpGet(url, null, 0));
			callback.onConfig(localVersion, json.optString("url"));
		} catch (Exception e) {
			Logger.lazy(e);
		}
	}
}
