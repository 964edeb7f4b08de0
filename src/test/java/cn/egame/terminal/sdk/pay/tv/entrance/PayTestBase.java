/*
 * Sets up Robolectric tests of the pay entrance so that each test starts from known static state.
 * Before each test it uses reflection to reset static fields of EgameTvPay and TvSdkUtils. It also
 * clears the PayState singleton and the EgameTvPayCore paid flag and channel, starts a new
 * LocalPayServer, points EgameTvPay.baseUrl at it and builds a set-up Activity as the game.
 * Helpers let a test wait on the main looper, install the client package, present the game as
 * another package or asset set, build pay params and open the started pay view. One Recorder takes
 * every listener callback.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Looper;

import cn.egame.terminal.sdk.pay.tv.EgameTvAuthListener;
import cn.egame.terminal.sdk.pay.tv.EgameTvPayCore;
import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.utils.TvSdkUtils;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalPayServer;

/** The game (an Activity of the example's package), the local server and the SDK's reset state. */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase {
	/**
	 * A new server is made for each test and stopped in tearDown. Because its URL becomes
	 * EgameTvPay.baseUrl, the SDK's requests in a test reach this instance only.
	 */
	LocalPayServer server;
	Activity game;
	/**
	 * A single Recorder serves every listener type, and each callback overwrites last, so only the
	 * latest outcome is kept.
	 */
	final Recorder result = new Recorder();

	@Before
	public void setUp() throws Exception {
		// Static fields outlive a test in the same JVM, so each field a test may change is put
		// back here. A misspelt name makes getDeclaredField throw, which fails setUp.
		reset(EgameTvPay.class, "initErrorCode", -1, "initialized", false, "sdkReady", false,
				"needClient", false, "needInstallPrompt", false, "pendingClientInstall", false,
				"downloadDialog", null, "anhuiAccount", null, "isAnhuiDevice", false, "clickTime", 0L,
				"jifenUid", null, "postScoreUrl", null, "sdkVersionCheck", true);
		reset(TvSdkUtils.class, "zhejiangMode", false, "anhuiMode", false, "hebeiMode", false);
		// Clearing the singleton keeps the previous test's PayState from carrying into this one.
		PayState.instance = null;
		EgameTvPayCore.setPaid(false);
		EgameTvPayCore.channelId = null;
		server = new LocalPayServer();
		// The server has to be created first, because url() reads the port it was bound to.
		EgameTvPay.baseUrl = server.url();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The arguments alternate between a field name and its value, so an odd count throws
	 * ArrayIndexOutOfBoundsException. Because set is given no instance, only static fields work;
	 * an instance field throws NullPointerException.
	 */
	private static void reset(Class<?> c, Object... namesAndValues) throws Exception {
		for (int n = 0; n < namesAndValues.length; n += 2) {
			Field f = c.getDeclaredField((String) namesAndValues[n]);
			f.setAccessible(true);
			f.set(null, namesAndValues[n + 1]);
		}
	}

	/** Runs the main looper until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each pass runs the main looper's pending work and then tests the condition. The sleep
		// gives background threads time to run. With 200 passes of 25 ms, a condition that never
		// holds fails after about five seconds.
		for (int n = 0; n < 200; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** init's requests have answered: the client config, and the core (the stand-ins make an Anhui box). */
	static void awaitInit() throws Exception {
		final PayState state = PayState.getInstance();
		// The state is fetched once, and the lambda polls that instance until both values are set.
		waitFor(() -> state.clientDownloadUrl != null && state.coreClass != null);
	}

	/**
	 * Registers com.egame.tv with the given versionCode in Robolectric's package manager, so
	 * lookups of that package see this version.
	 */
	void installClient(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.egame.tv";
		info.versionCode = versionCode;
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/** The game as another package (with a channel when given) or with another feeInfo.dat. */
	Context game(final String packageName, String channel, byte[] feeInfo) throws IOException {
		// Only with a channel is the package registered, with egame_channel_id in its application
		// metadata. Without a channel nothing is installed for that name.
		if (channel != null) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = packageName;
			info.applicationInfo.metaData = new Bundle();
			info.applicationInfo.metaData.putString("egame_channel_id", channel);
			shadowOf(game.getPackageManager()).installPackage(info);
		}
		// With no feeInfo the game's real assets are used. Otherwise a Mockito mock answers only
		// open("feeInfo.dat"); other calls on it return Mockito defaults.
		final AssetManager assets = feeInfo == null ? game.getAssets() : mock(AssetManager.class);
		if (feeInfo != null) {
			// 与压缩的asset一样 一次read读不满
			when(assets.open("feeInfo.dat")).thenReturn(new FilterInputStream(new ByteArrayInputStream(feeInfo)) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					// Each read returns at most 64 bytes. A 200-byte file, for example, arrives as
					// 64, 64, 64 and 8, so a reader must loop until the end of the stream.
					return super.read(b, off, Math.min(len, 64));
				}
			});
		}
		// Only the package name and assets are overridden; every other call, including
		// getPackageManager, goes to the game.
		return new ContextWrapper(game) {
			@Override
			public String getPackageName() {
				return packageName;
			}

			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	static Map<String, String> params(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		// Every map starts with the tools alias "1001", and a later pair with the same key
		// replaces it.
		params.put(EgameTvPay.PAY_PARAMS_KEY_TOOLS_ALIAS, "1001");
		for (int n = 0; n < keysAndValues.length; n += 2) {
			params.put(keysAndValues[n], keysAndValues[n + 1]);
		}
		return params;
	}

	/** The EgamePayView that the last pay started, created. */
	EgamePayView openPayView(Activity from) {
		// The started intent is taken off Robolectric's queue; if no activity was started, the
		// getComponent call fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(EgamePayView.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EgamePayView.class, intent).setup().get();
	}

	/**
	 * Each callback writes its own text into last, for example payFailed with -1 gives "failed
	 * -1". last is volatile because callbacks may arrive on threads other than the test's.
	 */
	static final class Recorder implements EgameTvPayListener, EgameTvAuthListener,
			EgameScoreListener, EgameTvGetUserIdListener {
		volatile String last;

		public void paySuccess(Map<String, String> params) {
			last = "success";
		}

		public void payFailed(Map<String, String> params, int code) {
			last = "failed " + code;
		}

		public void payCancel(Map<String, String> params) {
			last = "cancel";
		}

		public void onResult(int code, String msg) {
			last = "auth " + code + " " + msg;
		}

		public void onSuccess() {
			last = "score ok";
		}

		public void onFailed(int code) {
			// The suffix marks a failure reported off the main looper, so asserting an exact text
			// like "score -107" also checks the thread.
			last = "score " + code + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the UI thread");
		}

		public void onResult(String userId) {
			last = "user " + userId;
		}
	}
}
