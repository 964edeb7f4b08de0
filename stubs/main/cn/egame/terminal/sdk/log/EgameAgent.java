package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the maker's analytics library (EgameAgent.onEvent): it only logs the event
 * under the tag "EgameAgent".
 */
public class EgameAgent {
	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		Log.i("EgameAgent", eventId + " " + params);
	}
}
