/*
 * Init tests. In the first, the default game runs in client mode with no client installed, so init
 * must keep the download URL and raise the install prompt. It must still finish core setup and
 * store the app key, channel and source. Other cases cover SDK mode, a refused SDK version and the
 * init error codes for several bad setups.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.egame.terminal.sdk.pay.tv.AppKeeper;
import cn.egame.terminal.sdk.pay.tv.EgameTvPayCore;

import java.util.Arrays;

import org.junit.Test;

public class InitTest extends PayTestBase {

	@Test
	public void clientModeKeepsTheFileAndTheDownloadUrl() throws Exception {
		EgameTvPay.init(game);
		awaitInit();
		PayState state = PayState.getInstance();
		assertTrue(EgameTvPay.needInstallPrompt);

		assertEquals(server.url() + "/client.apk", state.clientDownloadUrl);
		assertTrue(EgameTvPay.sdkReady);
		assertEquals("00000001", state.channelId);
		assertEquals(2, state.minClientVersion);
		assertEquals(Arrays.asList("com.demo.tvgame"), state.packageNames);
		assertEquals(2, state.parsedFeeInfo.feePoints.size());
		SharedPreferences keeper = game.getSharedPreferences(AppKeeper.PREFS_NAME, 0);
		// The app key is the fee file's version int 3, stored as a string.
		assertEquals("3", keeper.getString("app_key", null));
		assertEquals("00000001", keeper.getString("channel_id", null));
		assertEquals("tv_game", keeper.getString("from", null));
	}

	@Test
	public void sdkModeInitialisesTheCore() throws Exception {
		// clientMode 1 takes the SDK path, so init hands the file's channel to the core.
		EgameTvPay.init(game(game.getPackageName(), null, FeeInfoFile.write("com.demo.tvgame", 1, 0)));
		waitFor(() -> EgameTvPay.sdkReady);
		assertEquals("00000001", EgameTvPayCore.channelId);
		assertEquals(-1, EgameTvPay.initErrorCode);
	}

	@Test
	public void refusedSdkVersionFailsThePay() throws Exception {
		// Raising the server's minimum above this SDK's code makes the version check fail, and the
		// stored error is what the next pay reports.
		server.minSdkVersion = LoadConfigTask.SDK_VERSION_CODE + 1;
		EgameTvPay.init(game(game.getPackageName(), null, FeeInfoFile.write("com.demo.tvgame", 1, 0)));
		waitFor(() -> EgameTvPay.initErrorCode == LoadConfigTask.ERROR_SDK_VERSION);
		EgameTvPay.pay(game, params(), result);
		assertEquals("failed " + LoadConfigTask.ERROR_SDK_VERSION, result.last);
	}

	@Test
	public void initErrors() throws Exception {
		EgameTvPay.init(null);
		assertEquals(-100, EgameTvPay.initErrorCode);

		EgameTvPay.init(game("org.unknown.game", null, null));
		assertEquals(-203, EgameTvPay.initErrorCode);

		byte[] tampered = FeeInfoFile.write("com.demo.tvgame", 0, 2);
		// Index 20 is the first ciphertext byte, after the 4-byte length and the 16-byte IV, so
		// the stored HMAC no longer matches those bytes and init reports -101.
		tampered[20] ^= 1;
		EgameTvPay.init(game(game.getPackageName(), null, tampered));
		assertEquals(-101, EgameTvPay.initErrorCode);

		EgameTvPay.init(game("org.other.game", "cid_00000001", null));
		assertEquals(-103, EgameTvPay.initErrorCode);
	}
}
