/*
 * Stores the app key, channel id and source as plain strings in the game's private preferences
 * file, one key per setter. Each write is applied asynchronously, and a later call overwrites the
 * earlier value.
 */
package cn.egame.terminal.sdk.pay.tv;

import android.content.Context;

/**
 * 在游戏的SharedPreferences中保存appKey、渠道号及来源
 */
public final class AppKeeper {
	public static final String PREFS_NAME = "egame_tv_pay";

	public static void setAppKey(Context context, String appKey) {
		put(context, "app_key", appKey);
	}

	public static void setChannelId(Context context, String channelId) {
		put(context, "channel_id", channelId);
	}

	public static void setFrom(Context context, String from) {
		put(context, "from", from);
	}

	private static void put(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).apply();
	}
}
