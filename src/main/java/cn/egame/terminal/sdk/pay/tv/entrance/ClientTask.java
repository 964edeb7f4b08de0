/*
 * Runnable that launches the installed TV client's main activity, passing the package name, page
 * detail and page source as extras. If the client package has no launch intent, it only logs and
 * returns.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.Context;
import android.content.Intent;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;

/**
 * 打开已安装的TV客户端的指定页面
 */
final class ClientTask implements Runnable {
	private String packageName;
	private String pageDetail;
	private String pageFromer;
	private Context context;

	ClientTask(String packageName, String pageDetail, String pageFromer, Context context) {
		this.packageName = packageName;
		this.pageDetail = pageDetail;
		this.pageFromer = pageFromer;
		this.context = context;
	}

	@Override
	public final void run() {
		// The launch target is always the fixed client package; packageName travels only as an
		// extra.
		Intent i = context.getPackageManager().getLaunchIntentForPackage("com.egame.tv");
		if (i == null) {
			Logger.lazy("#tv client not installed");
			return;
		}
		i.putExtra(EgameTvPay.PAY_PARAMS_KEY_PACKAGE_NAME, packageName);
		i.putExtra(EgameTvPay.PAY_PARAMS_KEY_PAGE_DETAIL, pageDetail);
		i.putExtra(EgameTvPay.PAY_PARAMS_KEY_PAGE_FROMER, pageFromer);
		// Needed because the context given may not be an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
