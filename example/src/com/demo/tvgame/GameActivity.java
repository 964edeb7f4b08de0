/*
 * Sample game screen that wires a game into the pay SDK. It initialises the SDK once when created
 * and forwards every resume so the SDK can carry on a pay that was waiting on a client install. A
 * centre-key press sends one fixed purchase request, and its outcome comes back through the three
 * listener methods as a short toast.
 */
package com.demo.tvgame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.entrance.EgameTvPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 示例游戏: onCreate 初始化SDK, 按确认键购买金币, onResume 交给SDK(安装客户端后继续支付)
 */
public class GameActivity extends Activity implements EgameTvPayListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EgameTvPay.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must run on every resume: after the installer returns, this is where a pending pay
		// either continues or is reported as cancelled.
		EgameTvPay.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			Map<String, String> params = new HashMap<String, String>();
			params.put(EgameTvPay.PAY_PARAMS_KEY_TOOLS_ALIAS, "1001");
			params.put(EgameTvPay.PAY_PARAMS_KEY_TOOLS_PRICE, "1");
			params.put(EgameTvPay.PAY_PARAMS_KEY_TOOLS_NAME, "金币");
			params.put(EgameTvPay.PAY_PARAMS_KEY_CP_PARAMS, "order-1");
			// The activity is both the host and the result listener. Returning true keeps the key
			// from reaching the default handling.
			EgameTvPay.pay(this, params, this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void paySuccess(Map<String, String> params) {
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void payFailed(Map<String, String> params, int errorInt) {
		Toast.makeText(this, "支付失败:" + errorInt, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void payCancel(Map<String, String> params) {
		Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
	}
}
