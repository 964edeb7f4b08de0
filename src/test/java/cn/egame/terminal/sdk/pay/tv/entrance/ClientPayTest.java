/*
 * Robolectric tests of the client pay path. After init with a client of version 2 installed, each
 * pay opens the pay view, and results fed back for the client's activity must reach the listener
 * as a cancel or as a failure with the client's code. They also check the codes for a null
 * activity, a pay before init, and a second pay right after the first.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ClientPayTest extends PayTestBase {

	private ShadowActivity payThroughClient() throws Exception {
		// Resets the click time so the repeat-click guard does not refuse back-to-back pays in one
		// test.
		EgameTvPay.clickTime = 0;
		EgameTvPay.pay(game, params(), result);
		return shadowOf(openPayView(game));
	}

	@Test
	public void clientCancelAndFailureReachTheListener() throws Exception {
		installClient(2);
		EgameTvPay.init(game);
		awaitInit();

		ShadowActivity payView = payThroughClient();
		payView.receiveResult(payView.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("cancel", result.last);

		payView = payThroughClient();
		payView.receiveResult(payView.getNextStartedActivityForResult().intent, Activity.RESULT_FIRST_USER,
				new Intent().putExtra("code", -5));
		assertEquals("failed -5", result.last);
	}

	@Test
	public void clientThatCannotStartFailsThePay() throws Exception {
		installClient(2);
		EgameTvPay.init(game);
		awaitInit();
		shadowOf(game.getApplication()).checkActivities(true);
		payThroughClient();
		assertEquals("failed " + EgamePayView.ERROR_NO_PAY_MODULE, result.last);
	}

	@Test
	public void payErrors() throws Exception {
		EgameTvPay.pay(null, params(), result);
		// A null activity fails with -100, and a pay before any init fails with -200.
		assertEquals("failed -100", result.last);
		EgameTvPay.pay(game, params(), result);
		assertEquals("failed -200", result.last);

		installClient(2);
		EgameTvPay.init(game);
		awaitInit();
		EgameTvPay.pay(game, params(), result);
		EgameTvPay.pay(game, params(), result);
		// The second immediate pay, made without resetting clickTime, is refused with -206.
		assertEquals("failed -206", result.last);
	}
}
