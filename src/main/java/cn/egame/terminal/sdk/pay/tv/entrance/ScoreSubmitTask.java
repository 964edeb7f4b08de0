/*
 * Sends the signed score url as an HTTP GET on a pool thread, reads the JSON code from the reply
 * and posts it back to the UI thread through ScoreResultTask.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.app.Activity;
import android.text.TextUtils;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.pay.tv.utils.TvSdkUtils;

import org.json.JSONObject;

final class ScoreSubmitTask implements Runnable {
	private String url;
	private Activity activity;
	final EgameScoreListener listener;

	ScoreSubmitTask(Activity activity, String url, EgameScoreListener listener) {
		this.activity = activity;
		this.url = url;
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			String result = TvSdkUtils.httpGet(url, null, 15000);
			// An empty reply or a missing code field gives -1; any exception, including bad JSON,
			// also reports -1.
			int code = -1;
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				code = json.optInt("code", -1);
			}
			activity.runOnUiThread(new ScoreResultTask(this, code));
		} catch (Exception e) {
			Logger.lazy(e);
			activity.runOnUiThread(new ScoreResultTask(this, -1));
		}
	}
}
