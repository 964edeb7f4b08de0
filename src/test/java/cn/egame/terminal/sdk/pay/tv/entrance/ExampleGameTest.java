/*
 * Drives the sample game end to end. With a client of version 2 installed, building the activity
 * runs its init and the centre key starts a pay. The test checks that the intent sent to the
 * client package carries the item name in the game-info map, then an OK result must produce the
 * success toast.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.demo.tvgame.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Runs the example game: init in onCreate, a key press pays through the installed TV client. */
public class ExampleGameTest extends PayTestBase {

	@Test
	public void gamePaysThroughTheTvClient() throws Exception {
		installClient(2);
		GameActivity gameActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
		awaitInit();
		gameActivity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));

		ShadowActivity payView = shadowOf(openPayView(gameActivity));
		Intent toClient = payView.getNextStartedActivityForResult().intent;
		assertEquals("com.egame.tv", toClient.getPackage());
		assertEquals("金币", ((java.util.Map<?, ?>) toClient.getSerializableExtra(
				EgameTvPay.PAY_PARAMS_KEY_GAME_INFO)).get(EgameTvPay.PAY_PARAMS_KEY_TOOLS_NAME));
		// RESULT_OK maps to paySuccess, which shows the toast checked next.
		payView.receiveResult(toClient, Activity.RESULT_OK, null);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}
}
