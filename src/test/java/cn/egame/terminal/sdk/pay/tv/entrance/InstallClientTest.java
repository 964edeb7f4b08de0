/*
 * Tests of the install-client flow when a pay finds no suitable client. The prompt's accept button
 * downloads the package from the test server and starts the system installer. On the next resume
 * the pay either continues, once a client is present, or is cancelled. Declining, a failed
 * download and a missing client config each end the pay with a cancel or a failure code.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import cn.egame.terminal.sdk.pay.tv.utils.TvSdkUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class InstallClientTest extends PayTestBase {

	/** pay with the client missing; answers the dialog it shows with the button given. */
	private void payAndAnswer(int button) throws Exception {
		// Cleared so that this pay is not refused as a repeat click.
		EgameTvPay.clickTime = 0;
		EgameTvPay.pay(game, params(), result);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Drains main-looper work posted by the click before the caller checks results.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void initAndDownload() throws Exception {
		EgameTvPay.init(game);
		awaitInit();
		payAndAnswer(DialogInterface.BUTTON_POSITIVE);
	}

	private String lastEvent() {
		// Takes the first entry logged under the event tag as the event to check.
		return ShadowLog.getLogsForTag("EgameAgent").get(0).msg;
	}

	@Test
	public void downloadInstallAndContinueThePay() throws Exception {
		// 浙江: 下载地址经 anhui_proxy_ip 改写到本机
		server.clientApk = new byte[3 * EgameTvPay.BUFFER_SIZE];
		server.downloadBase = "http://cdn.tvpay.example";
		TvSdkUtils.enableZhejiangMode();
		PreferenceManager.getDefaultSharedPreferences(game).edit()
				.putString("anhui_proxy_ip", server.url()).commit();
		initAndDownload();
		waitFor(() -> EgameTvPay.pendingClientInstall);

		// Progress reaches 100 only because the content length was known.
		assertEquals(100, EgameTvPay.downloadDialog.getProgress());
		File apk = new File(game.getFilesDir(), "temp.apk");
		assertArrayEquals(server.clientApk, Files.readAllBytes(apk.toPath()));
		Intent installer = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());

		// Installing version 2 meets the minimum, so the resumed pay opens the pay view and logs
		// the install success event.
		installClient(2);
		EgameTvPay.clickTime = 0;
		EgameTvPay.onResume(game);
		openPayView(game);
		assertTrue(lastEvent().startsWith(EgameTvPay.G_INSTALL_CLIENT_SUCCESS));
	}

	@Test
	public void installLeftUndoneCancelsThePay() throws Exception {
		// A tiny package still downloads, but no client is installed before the resume, so the pay
		// is cancelled.
		server.clientApk = new byte[10];
		initAndDownload();
		waitFor(() -> EgameTvPay.pendingClientInstall);
		EgameTvPay.onResume(game);
		assertEquals("cancel", result.last);
		assertTrue(lastEvent().startsWith(EgameTvPay.G_INSTALL_CLIENT_CANCEL));
	}

	@Test
	public void promptDeclinedCancelsThePay() throws Exception {
		EgameTvPay.init(game);
		awaitInit();
		payAndAnswer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", result.last);
	}

	@Test
	public void failedDownloadFailsThePayAndOffersTheInstallAgain() throws Exception {
		// The download is expected to fail here, reporting ERROR_DOWNLOAD to the listener.
		initAndDownload();
		int failed = ClientDownloadTask.ERROR_DOWNLOAD;
		waitFor(() -> ("failed " + failed).equals(result.last));

		result.last = null;
		payAndAnswer(DialogInterface.BUTTON_POSITIVE); // 下载出错 -> 确定
		assertEquals("failed " + failed, result.last);
		// The error dialog re-arms the prompt, so the next pay would ask again.
		assertTrue(EgameTvPay.needInstallPrompt);
	}

	@Test
	public void noClientConfigYetFailsThePay() throws Exception {
		// With the server stopped, no config arrives and the download URL stays unset. Version
		// checking is off, so the core still loads and the pay fails with -19.
		server.stop();
		EgameTvPay.sdkVersionCheck = false;
		EgameTvPay.init(game);
		waitFor(() -> PayState.getInstance().coreClass != null);
		EgameTvPay.pay(game, params(), result);
		assertEquals("failed -19", result.last);
	}
}
