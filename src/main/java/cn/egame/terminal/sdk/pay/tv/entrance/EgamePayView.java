/*
 * Short-lived activity that runs one pay from the shared state. When started with the client flag,
 * it forwards the request to the TV client's pay activity and turns that activity's result into a
 * listener call. Otherwise it calls a static pay method on the loaded core class by reflection and
 * finishes at once. The state's listener and payParams must be set before it starts, and every
 * path ends in finish.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面: 在客户端模式下交给TV客户端支付 否则通过core支付 结果交给游戏的listener
 */
public class EgamePayView extends Activity {
	public static final String CLIENT_PAY_ACTION = "com.egame.tv.PAY";
	static final int ERROR_NO_PAY_MODULE = -22; // 客户端或core不可用
	private static final int REQUEST_PAY = 1;

	private PayState payState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payState = PayState.getInstance();
		if (getIntent().getBooleanExtra("isInClient", false)) {
			// putExtras copies every extra of the incoming intent, so the caller's extras reach
			// the client along with the ids added below.
			Intent i = new Intent(CLIENT_PAY_ACTION).setPackage("com.egame.tv").putExtras(getIntent());
			i.putExtra("appId", payState.appId);
			i.putExtra("channelId", payState.channelId);
			// A HashMap copy is sent because an extra needs a Serializable map, and the client
			// side reads it back as a map.
			i.putExtra(EgameTvPay.PAY_PARAMS_KEY_GAME_INFO, new HashMap<String, String>(payState.payParams));
			try {
				startActivityForResult(i, REQUEST_PAY);
			} catch (ActivityNotFoundException e) {
				Logger.lazy("#tv client not found");
				payState.listener.payFailed(payState.payParams, ERROR_NO_PAY_MODULE);
				finish();
			}
		} else {
			try {
				Method m = payState.coreClass.getMethod("pay", Activity.class, Map.class,
						EgameTvPayListener.class);
				// Static call with a null target. Any lookup or invocation failure, including a
				// null coreClass, becomes a no-pay-module failure.
				m.invoke(null, this, payState.payParams, payState.listener);
			} catch (Exception e) {
				Logger.lazy("#pay error, no core jar");
				Logger.erro(e);
				payState.listener.payFailed(payState.payParams, ERROR_NO_PAY_MODULE);
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.lazy("client pay result = " + resultCode);
		if (resultCode == RESULT_OK) {
			payState.listener.paySuccess(payState.payParams);
		} else if (resultCode == RESULT_CANCELED) {
			payState.listener.payCancel(payState.payParams);
		} else {
			// Any other result code fails the pay with the client's code extra when present, and
			// with the raw result code otherwise. For example, RESULT_FIRST_USER with code -5
			// reports -5.
			payState.listener.payFailed(payState.payParams,
					data == null ? resultCode : data.getIntExtra("code", resultCode));
		}
		finish();
	}
}
