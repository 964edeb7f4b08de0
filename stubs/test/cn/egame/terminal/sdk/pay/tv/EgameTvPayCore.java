package cn.egame.terminal.sdk.pay.tv;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the separate billing core jar that EgameTvPay.initCore loads by name and calls
 * by reflection. It answers unpaid (pay fails, month auth says not subscribed) unless a test's
 * own call sets it paid.
 */
public class EgameTvPayCore {
	public static final int UNPAID = -1;
	private static boolean paid;
	public static String channelId; // the channel of the last init

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void init(Context context, byte[] feeInfo, String channelId) {
		EgameTvPayCore.channelId = channelId;
	}

	public static void pay(Activity activity, Map<String, String> params, EgameTvPayListener listener) {
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, UNPAID);
		}
	}

	public static void anhuiMonthAuth(Context context, String account, String productId,
			EgameTvAuthListener listener) {
		listener.onResult(paid ? 0 : UNPAID, paid ? "subscribed" : "not subscribed");
	}

	public static void zhejiangMonthAuth(Context context, String productId, EgameTvAuthListener listener) {
		anhuiMonthAuth(context, null, productId, listener);
	}
}
