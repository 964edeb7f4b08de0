/*
 * Monthly subscription tests for the Anhui, Zhejiang and Hebei pay types. The Anhui account comes
 * from the box's devinfo service, and month pays go through the core, whose stub answers unpaid or
 * paid. Auth requests ask the core and reject missing parameters or accounts, parameter checks
 * give -402 or -401, and the Zhejiang user id comes from a bound consume service.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DevInfoManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import cn.egame.terminal.sdk.pay.tv.EgameTvPayCore;

import com.toltech.appstore.service.ConsumeService;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

public class MonthTest extends PayTestBase {
	private static final String ANHUI = EgameTvPay.PAY_TYPE_ANHUI_MONTH;
	private static final String ZHEJIANG = EgameTvPay.PAY_TYPE_ZHEJIANG_MONTH;
	private static final String HEBEI = EgameTvPay.PAY_TYPE_HEBEI_MONTH;
	private static final String TYPE = EgameTvPay.PAY_PARAMS_KEY_PAY_TYPE;
	private static final String PRODUCT = EgameTvPay.PAY_PARAMS_KEY_PRODUCT_ID;

	private void initOnAnhuiBox(String userId) throws Exception {
		ShadowContextImpl box = Shadow.extract(game.getApplication().getBaseContext());
		// Fakes the box's device-info service so that init can read the user id under STB.UserID.
		box.setSystemService("devinfo_data", new DevInfoManager().put("STB.UserID", userId));
		EgameTvPay.init(game);
		awaitInit();
	}

	@Test
	public void anhuiMonthPayGoesThroughTheCore() throws Exception {
		initOnAnhuiBox("ah-1");
		assertEquals("ah-1", EgameTvPay.getAnhuiAccount(game));

		EgameTvPay.pay(game, params(TYPE, ANHUI, PRODUCT, "p1"), result);
		openPayView(game);
		// The core stub starts unpaid, so the first month pay fails with its UNPAID code, and the
		// Anhui user id is added to the pay parameters as anhuiUID.
		assertEquals("failed " + EgameTvPayCore.UNPAID, result.last);
		assertEquals("ah-1", PayState.getInstance().payParams.get("anhuiUID"));

		// From here on the stub reports paid, so the Zhejiang month pay with an account succeeds.
		EgameTvPayCore.setPaid(true);
		EgameTvPay.clickTime = 0;
		EgameTvPay.pay(game, params(TYPE, ZHEJIANG, PRODUCT, "p1",
				EgameTvPay.PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT, "zj-1"), result);
		openPayView(game);
		assertEquals("success", result.last);

		PayState.getInstance().coreClass = null; // 没有core
		EgameTvPay.clickTime = 0;
		EgameTvPay.pay(game, params(TYPE, ANHUI, PRODUCT, "p1"), result);
		openPayView(game);
		// With no core class, the reflective call fails and gives ERROR_NO_PAY_MODULE.
		assertEquals("failed " + EgamePayView.ERROR_NO_PAY_MODULE, result.last);

		installClient(2); // 包月之后的普通支付仍交给客户端
		EgameTvPay.clickTime = 0;
		EgameTvPay.pay(game, params(), result);
		assertEquals("com.egame.tv",
				shadowOf(openPayView(game)).getNextStartedActivityForResult().intent.getPackage());
	}

	@Test
	public void monthPayChecks() {
		// Each case is a pay type followed by key/value pairs added to the params.
		String[][] cases = { { ANHUI }, { ZHEJIANG }, { HEBEI }, { ANHUI, PRODUCT, "p1" },
				{ ZHEJIANG, PRODUCT, "p1" }, { HEBEI, PRODUCT, "p1", EgameTvPay.PAY_PARAMS_KEY_HEBEI_ACCOUNT, "hb" } };
		// The type alone gives -402; adding a product id gives -401 for all three types, including
		// Hebei with an account.
		String[] expected = { "-402", "-402", "-402", "-401", "-401", "-401" };
		for (int n = 0; n < cases.length; n++) {
			java.util.Map<String, String> params = params(TYPE, cases[n][0]);
			for (int k = 1; k < cases[n].length; k += 2) {
				params.put(cases[n][k], cases[n][k + 1]);
			}
			EgameTvPay.pay(game, params, result);
			assertEquals("failed " + expected[n], result.last);
		}
	}

	@Test
	public void monthAuthAsksTheCore() throws Exception {
		// Before init, the Anhui auth fails with -1 and an empty-parameter message, and Zhejiang
		// without an account fails with an empty-account message.
		EgameTvPay.monthAuth(game, params(TYPE, ANHUI, PRODUCT, "p1"), result);
		assertEquals("auth -1 参数为空", result.last);
		EgameTvPay.monthAuth(game, params(TYPE, ZHEJIANG, PRODUCT, "p1"), result);
		assertEquals("auth -1 账号为空", result.last);

		initOnAnhuiBox("ah-1");
		EgameTvPay.monthAuth(game, params(TYPE, ANHUI, PRODUCT, "p1"), result);
		assertEquals("auth " + EgameTvPayCore.UNPAID + " not subscribed", result.last);
		EgameTvPayCore.setPaid(true);
		EgameTvPay.monthAuth(game, params(TYPE, ZHEJIANG, PRODUCT, "p1",
				EgameTvPay.PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT, "zj-1"), result);
		assertEquals("auth 0 subscribed", result.last);
	}

	@Test
	public void zhejiangUserIdFromTheConsumeService() {
		EgameTvPay.getZhejiangUserId(game, result);
		// No consume service is registered yet, so the listener gets null.
		assertEquals("user null", result.last);

		ComponentName service = new ComponentName(game, ConsumeService.class);
		shadowOf(game.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(game.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter("itv.service.consume"));
		ConsumeService.userId = "zj-7";
		// Binding to the consume action returns the stub service's binder, which answers the user
		// id call with zj-7.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(service,
				new ConsumeService().onBind(null));
		EgameTvPay.getZhejiangUserId(game, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("user zj-7", result.last);
		// The connection unbinds itself after reporting the id.
		assertTrue(shadowOf(game.getApplication()).getUnboundServiceConnections()
				.contains(EgameTvPay.zhejiangConnection));
	}
}
