/*
 * Entry point of the TV payment SDK. init reads manifest metadata, the channel id and the asset
 * fee info into the shared PayState singleton and static flags, and records any failure in
 * initErrorCode instead of throwing. pay checks the listener, that init error and any
 * monthly-subscription parameters, then hands off to startPayFlow. startPayFlow either opens
 * EgamePayView or, when the TV client is required but older than payState.minClientVersion,
 * prompts, reports a download error or shows download progress. Core payment methods are reached
 * only by reflection on the class that initCore stores, so monthAuth depends on initCore having
 * run first.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import cn.egame.terminal.sdk.pay.tv.AppKeeper;
import cn.egame.terminal.sdk.pay.tv.EgameTvAuthListener;
import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.utils.Logger;
import cn.egame.terminal.sdk.pay.tv.utils.TvSdkUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 支付入口类 <br>
 * 类描述:支付入口类 通过反射来访问其他类or方法
 * 
 */
public class EgameTvPay {

	/**
	 * Minimum gap in milliseconds between accepted pay calls; a second call within 1000 ms of the
	 * last accepted one fails with -206.
	 */
	public static final long FEE_HEART = 1000;
	/**
	 * 50 * 1024 = 51200 bytes.
	 */
	public static final int BUFFER_SIZE = 50 * 1024; // 文件下载大小
	public static final String PAY_PARAMS_KEY_GAME_INFO = "payInfo";
	public static final String PAY_PARAMS_KEY_CP_PARAMS = "cpParams";

	/**
	 * Keys of the payParams map the game passes in; in this class only payType, productID and the
	 * province account keys are inspected.
	 */
	public static final String PAY_PARAMS_KEY_TOOLS_PRICE = "toolsPrice";
	public static final String PAY_PARAMS_KEY_TOOLS_NAME = "toolsName";
	public static final String PAY_PARAMS_KEY_TOOLS_ALIAS = "toolsAlias";
	// 支付方式 用以区分包月支付 各种支付方式耦合用此key
	public static final String PAY_PARAMS_KEY_PAY_TYPE = "payType";
	public static final String PAY_PARAMS_KEY_USER_ID = "userId";
	public static final String PAY_PARAMS_KEY_MONTH_SIZE = "monthSize";
	public static final String PAY_PARAMS_KEY_PRIORITY = "priority";
	public static final String PAY_PARAMS_KEY_PACKAGE_NAME = "package_name";
	public static final String PAY_PARAMS_KEY_PAGE_DETAIL = "page_detail";
	public static final String PAY_PARAMS_KEY_PAGE_FROMER = "page_fromer";

	/**
	 * 安徽包月参数key 用以区分包月支付方式 各种支付方式耦合用此值
	 * 
	 */
	public static final String PAY_TYPE_ANHUI_MONTH = "type_anhui_month";

	/**
	 * 包月产品id
	 * 
	 */
	public static final String PAY_PARAMS_KEY_PRODUCT_ID = "productID";

	/**
	 * 浙江包月key
	 * 
	 */
	public static final String PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT = "zhejiangUID";

	/**
	 * payType value for the Zhejiang monthly flow; pay then requires productID and zhejiangUID and
	 * skips the client for that call.
	 */
	public static final String PAY_TYPE_ZHEJIANG_MONTH = "type_zhejinag_month";

	/**
	 * payType value for the Hebei monthly flow; pay then requires productID plus both
	 * hebei_account and hebei_token.
	 */
	public static final String PAY_TYPE_HEBEI_MONTH = "type_hebei_month";

	public static final String PAY_PARAMS_KEY_HEBEI_ACCOUNT = "hebei_account";

	public static final String PAY_PARAMS_KEY_HEBEI_TOKEN = "hebei_token";

	/**
	 * Server root for the payment flow; init replaces it according to the sdkEnv metadata and then
	 * the channel id.
	 */
	static String baseUrl = "http://api.paygate.example";

	/**
	 * Replaces baseUrl only for the two channel ids that init tests first.
	 */
	private static String guangdongBaseUrl = "http://203.0.113.31:8080"; // 广东渠道使用的域名

	public static final String PAY_PARAMS_KEY_DEL_TITLE_WORD_GAME = "isDelTitleWordGame";

	public static final String INSTALL_CLIENT_FROM = "提示是否更新客户端界面";

	public static final String G_INSTALL_CLIENT_SUCCESS = "g_install_client_success";

	public static final String G_INSTALL_CLIENT_CANCEL = "g_install_client_cancel";

	public static final String PAY_PARAMS_KEY_OPEN_NETWORK_PAY = "openNetworkPay";

	/**
	 * -1 means no init error. Otherwise it holds a negative code: -100 null context, -203 empty
	 * channel, -101 bad fee info, -103 package refused, -21 package lookup failure. pay refuses
	 * every call while it differs from -1.
	 */
	static int initErrorCode = -1;
	/**
	 * Set at the very start of init, even when init later fails; pay uses it to choose between
	 * startPayFlow and the -200 not-initialised failure.
	 */
	private static boolean initialized = false;
	/**
	 * While false, startPayFlow fails with whatever initErrorCode holds; init's client branch and
	 * loadSdkConfig on the TV client package set it.
	 */
	static boolean sdkReady = false;
	static String egameDir;
	/**
	 * True when payState.clientMode is 0; pay recomputes it on every call and clears it for
	 * monthly pay types.
	 */
	private static boolean needClient = false;
	static boolean clientInstalledNew = false; // 客户端是新安装的

	/**
	 * Context given to init, also used to build the download and alert dialogs later.
	 */
	static Context appContext;
	static ProgressDialog downloadDialog;
	/**
	 * Singleton shared by init, pay, startPayFlow and onResume, holding channel, fee info, app id,
	 * core class, listener and the current pay params.
	 */
	static PayState payState;
	/**
	 * While true, a pay call with an old client shows the install prompt; downloadClient clears it
	 * so later calls show download state instead.
	 */
	static boolean needInstallPrompt;
	/**
	 * When set, the next onResume rechecks the client version and then resumes or cancels the
	 * stored pay call.
	 */
	static boolean pendingClientInstall;
	static ServiceConnection zhejiangConnection;
	private static String anhuiAccount;
	static boolean sdkVersionCheck = true;
	private static boolean isAnhuiDevice = false;
	/**
	 * Cached pool, so each submitScore request runs off the caller's thread.
	 */
	private static Executor scoreExecutor = Executors.newCachedThreadPool();
	/**
	 * Kept from the last parse of the client channel info; if a later call gets empty info, these
	 * values are reused.
	 */
	private static String jifenUid;
	private static String postScoreUrl;
	static long clickTime = 0; // 上次支付调用的时间

	/**
	 * 读取sdk配置并初始化core
	 * 
	 * @param context
	 */
	private static void loadSdkConfig(Context context) {
		// 取得jar版版信息
		Logger.lazy("————————5—————.start to getSdkConfig");
		// In the TV client package the core is initialised synchronously on the caller's thread
		// and sdkReady is set at once; elsewhere LoadConfigTask runs on a new thread.
		if (TvSdkUtils.isTvClientPackage(context)) { // 这是专门为 tv 客户端准备的
			Logger.lazy("#in TvClient ignore sdk version check");
			initCore(context, payState.feeInfo, payState.channelId);
			sdkReady = true;
		} else {
			new Thread(new LoadConfigTask(context)).start();
		}
	}

	/**
	 * 下载新的客户端 并显示下载进度
	 * 
	 * @param context
	 * @param downloadPath
	 */
	static void downloadClient(Context context, String downloadPath) {
		Logger.lazy("start download new client");
		// Cleared so that a pay call made during the download shows progress instead of the
		// install prompt again.
		needInstallPrompt = false;
		// egameDir is reset to the bare files dir here, so the apk goes to filesDir/temp.apk
		// rather than into the egame subfolder that init creates.
		egameDir = context.getFilesDir().toString();
		File apkFile = new File(egameDir, "temp.apk");
		// A leftover apk from an earlier attempt is removed before the new download starts.
		if (apkFile.exists()) {
			Logger.lazy("old client exsits , delete it .");
			apkFile.delete();
		}
		downloadDialog = new DownloadProgressDialog(appContext);
		downloadDialog.setTitle("正在下载中");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		// Not cancelable, so the user cannot dismiss it with back; startPayFlow reopens it on the
		// next pay call while progress is above 0.
		downloadDialog.setCancelable(false);
		// The url goes through rewriteProxyUrl before the async task downloads it.
		new ClientDownloadTask().execute(TvSdkUtils.rewriteProxyUrl(context, downloadPath));
	}

	static void startClientTask(Context context, String packageName, String pageDetail,
			String pageFromer) {
		new Thread(new ClientTask(packageName, pageDetail, pageFromer, context)).start();
	}

	/**
	 * 开始支付流程 如果需要客户端则检查客户端版本 然后启动支付界面
	 * 
	 * @param context
	 * @param payParams
	 */
	private static void startPayFlow(Context context, Map<String, String> payParams) {

		// 凡是本地代码有问题的情况下 都不能导致闪退 这里需要检查下
		if (!sdkReady) {
			// At this point pay has already checked initErrorCode, so the code reported here is
			// whatever initErrorCode holds when the core or client is still not ready.
			Logger.lazy("EgamePayImpl pay error,reason:init error");
			payState.listener.payFailed(payParams, initErrorCode);
			return;
		}

		// 防止支付调用太快bug
		if (Math.abs(System.currentTimeMillis() - clickTime) < FEE_HEART) {
			// Math.abs also rejects calls after the clock moves back by less than a second.
			// Example: clickTime 10000 and now 10600 gives 600 < 1000, so the call fails with
			// -206.
			Logger.lazy("EgamePayImpl pay error,reason:pay call fast");
			payState.listener.payFailed(payParams, -206);
			return;
		}
		// Only accepted calls update the timestamp, so a rejected rapid call does not extend the
		// block.
		clickTime = System.currentTimeMillis();
		Logger.lazy("init pass , startPay");
		// Explicit intent to the pay view; the extras added below tell it whether the client path
		// is used.
		Intent i = new Intent(context, EgamePayView.class);
		if (needClient) {
			i.putExtra("isInClient", true);

			int clientVersion = TvSdkUtils.getTvClientVersionCode(context);
			Logger.lazy("clientVersion = " + clientVersion);

			// Below the minimum version this call never starts EgamePayView. It asks to install,
			// reports -19 when no download was started, or shows the download state, then returns.
			if (clientVersion < payState.minClientVersion) {
				Logger.lazy("start  Install Tv client");
				if (needInstallPrompt) {
					Logger.d("EgameTvPay", "start  install ");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							appContext);
					builder.setTitle("安装提示");
					builder.setMessage("为保证支付安全，将为您安装爱游戏TV游戏中心。");
					builder.setPositiveButton("继续支付",
							new ContinuePayClickListener());
					builder.setNegativeButton("放弃支付",
							new CancelPayClickListener());

					builder.show();
				} else { // 安装下载过程
					if (downloadDialog == null) {
						// Reached when the install prompt has already been passed but no download
						// dialog was ever created.
						payState.listener.payFailed(payState.payParams, -19);
					} else {
						// Progress still at 0 counts as a failed download, and the dialog is
						// replaced by an error alert; any other value means the download is
						// running and its dialog is shown again.
						if (downloadDialog.getProgress() == 0) {
							downloadDialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									appContext);
							builder.setTitle("下载出错");
							builder.setMessage("下载更新出错,请检查网络并重新更新");
							builder.setPositiveButton("确定",
									new DownloadErrorClickListener());
							builder.show();
						} else {
							Logger.lazy("没有下载完成");
							downloadDialog.show();
						}
					}
				}
				return;
			} else {
				if (!clientInstalledNew) {
					Logger.lazy("new Installed Tv client");
					i.putExtra("isNewClient", true);
				}
			}

		}
		try {
			// The app's own package is looked up; only when it equals the fixed name tested here
			// does the activity get FLAG_ACTIVITY_NEW_TASK.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo.packageName.equals("com.egame.tv")) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} catch (NameNotFoundException e) {
			// A failed lookup only records -21; the activity is still started, without the flag.
			initErrorCode = -21;
			Logger.erro(e);
		}

		context.startActivity(i);

	}

	private static String readAnhuiAccount(Context context) {
		String account = null;
		// Runs only where isItvPayPresent holds, and also marks the device so that init's client
		// branch loads the core.
		if (TvSdkUtils.isItvPayPresent()) {
			isAnhuiDevice = true;
			try {
				// The platform class and the devinfo_data system service are reached by
				// reflection. Any exception leaves account null, and so does any linkage error
				// caught below.
				Class<?> c = Class.forName("android.app.DevInfoManager");
				Object devinfoManager = context.getApplicationContext()
						.getSystemService("devinfo_data");
				if (devinfoManager != null) {
					Method m = c.getMethod("getValue", String.class);
					account = (String) m.invoke(devinfoManager, "STB.UserID");
					Logger.lazy("#mAnhuiAccount=" + anhuiAccount);
				}

			} catch (Exception e) {
				Logger.lazy("#getAnhui account failed");
				e.printStackTrace();
				Logger.erro(e);
			} catch (Error e) {
				Logger.lazy("#getAnhui account error");
				e.printStackTrace();
			}
		}
		// Null when the device check fails or the read fails. This method does not store the
		// result; init assigns it to anhuiAccount.
		return account;
	}

	/**
	 * 初始化支付core模块
	 * 
	 * @param context
	 * @param feeInfo
	 * @param channelId
	 */
	static void initCore(Context context, byte[] feeInfo,
			String channelId) {
		Logger.lazy("————————6—————.start local init Core ");
		try {
			// Loads the core class through the context's class loader and stores it in
			// payState.coreClass before calling its static init; monthAuth looks up methods on
			// that stored class.
			Class<?> coreClass = context
					.getClassLoader()
					.loadClass("cn.egame.terminal.sdk.pay.tv.EgameTvPayCore");
			payState.coreClass = coreClass;

			// The lookup must match a static init(Context, byte[], String) exactly, or the
			// NoSuchMethodException ends in the catch below.
			Method m = coreClass.getMethod("init", Context.class,
					byte[].class, String.class);
			m.invoke(null, context, feeInfo, channelId);
		} catch (Exception e) {
			// Failures are only logged here; loadSdkConfig still sets sdkReady after this returns.
			Logger.e("EgameTvPay", e.toString());
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				if (packageInfo.packageName.equals("com.egame.tv")) {
					return;
				}
			} catch (NameNotFoundException e2) {
				initErrorCode = -21;
				Logger.erro(e2);
			}

		}
	}

	public static String getAnhuiAccount(Context context) {
		// Returns the value cached by init, or reads the device again when it was empty, without
		// caching that read.
		return !TextUtils.isEmpty(anhuiAccount) ? anhuiAccount : readAnhuiAccount(context);
	}

	public static void getZhejiangUserId(final Context context,
			final EgameTvGetUserIdListener listener) {
		// Without the consume service the listener gets null at once; otherwise the result arrives
		// later through ZhejiangUserIdConnection.
		if (!TvSdkUtils.isConsumeServicePresent()) {
			listener.onResult(null);
		} else {
			zhejiangConnection = new ZhejiangUserIdConnection(context, listener);
			boolean isSucess = false;
			try {
				Intent i = new Intent("itv.service.consume");
				// 服务Intent必须显式: 找到提供该action的服务
				ResolveInfo service = context.getPackageManager().resolveService(i, 0);
				// When nothing resolves, the intent stays implicit; bindService may then return
				// false or throw, and both cases end in the finally block.
				if (service != null) {
					i.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
				}
				isSucess = context.bindService(i, zhejiangConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				Logger.lazy(e);
			} finally {
				// A failed or throwing bind still answers the listener with null.
				if (!isSucess) {
					if (zhejiangConnection != null) {
						context.unbindService(zhejiangConnection);
					}
					listener.onResult(null);
				}
			}
		}

	}

	/**
	 * 初始化SDK 这里检查信息符合sdk模式本地core如果满足条件 设置sdkReady 否则拒接支付
	 */
	public static void init(Context context) {

		// Set before any check, so after a failed init pay reports initErrorCode rather than the
		// -200 not-initialised code.
		initialized = true;

		// A null context returns before appContext and payState are assigned.
		if (context == null) {
			initErrorCode = -100; // -100初始化时参数为null
			return;
		}

		try {
			// Manifest meta-data turns on debug logging and picks sdkEnv; a lookup failure is only
			// logged, and sdkEnv keeps its previous value.
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (app != null && app.metaData != null) {
				Logger.IS_DEBUG_MODE = app.metaData.getBoolean(
						"EGAME_SDK_DEBUG", false);

				TvSdkUtils.sdkEnv = app.metaData.getString(
						"EGAME_SDK_ENV", "");
			}
		} catch (Exception e) {
			Logger.erro(e);
		}

		Logger.lazy("————————0—————.init Start");
		appContext = context;
		payState = PayState.getInstance();

		// release or dev_out and debug or dev each select a base url; any other sdkEnv value keeps
		// the current one.
		if (TvSdkUtils.sdkEnv.equals("release")
				|| TvSdkUtils.sdkEnv.equals("dev_out")) {
			baseUrl = "http://api.paygate.example";
		} else if (TvSdkUtils.sdkEnv.equals("debug")
				|| TvSdkUtils.sdkEnv.equals("dev")) {
			baseUrl = "http://192.168.251.70:6155";
		}

		// 读取 渠道号
		String channelId = TvSdkUtils.getChannelId(appContext);
		Logger.lazy("————————1—————.read channel id = " + channelId);
		// An empty channel id stops init with -203, which pay also shows to the user as a toast.
		if (TextUtils.isEmpty(channelId)) { // 渠道无效
			Logger.lazy("EgameTvPay initSDK " + "error,reason:channelId not INVALID");
			initErrorCode = -203;
			return;
		}
		// Channel ids are tested in order; a match either swaps the base url or puts TvSdkUtils
		// into a province mode, and any other id keeps the defaults.
		if (channelId.equals("00000023") || channelId.equals("00000100")) { // 广东
			Logger.lazy("#guangdong channel");
			baseUrl = guangdongBaseUrl;
		} else if (channelId.equals("00000056")) { // 浙江
			Logger.lazy("#zhejiang channel");
			TvSdkUtils.enableZhejiangMode();
		} else if (channelId.equals("00000010")) { // 安徽
			Logger.lazy("#anhui channel");
			TvSdkUtils.enableAnhuiMode();
		} else if (channelId.equals("00000104")) { // 河北
			Logger.lazy("#anhebei channel");
			TvSdkUtils.enableHebeiMode();
		}
		payState.channelId = channelId;

		// 读入 feeInfo
		byte[] feeInfo = TvSdkUtils.loadFeeInfoFromAssets(appContext);
		// Stored before the null check, so payState.feeInfo can be null after a failed init.
		payState.feeInfo = feeInfo;
		if (feeInfo == null) {
			Logger.lazy("EgamePayImpl initSDK " + "error,reason:feeInfo is null");
			initErrorCode = -101;
			return;
		}

		// clientMode 0 selects paying through the TV client.
		if (payState.clientMode == 0) {
			needClient = true; // 通过Client 来做支付
		}
		// The app id is the int that bytesToInt decodes from the fee bytes; a decoded 0 is treated
		// as bad fee info and gives -101.
		payState.appId = String.valueOf(TvSdkUtils.bytesToInt(feeInfo));
		if ("0".equals(payState.appId)) {
			Logger.lazy("EgamePayImpl initSDK " + "error,reason:appId in feeInfo erro");
			initErrorCode = -101;
			return;
		}

		Logger.lazy("————————2—————.read feeInfo appId = " + payState.appId);

		// App key, channel and source tag are saved through AppKeeper for use outside this class.
		AppKeeper.setAppKey(appContext, payState.appId);
		if (TextUtils.isEmpty(channelId)) {
			AppKeeper.setChannelId(appContext, "");
		} else {
			AppKeeper.setChannelId(appContext, channelId);
		}
		AppKeeper.setFrom(appContext, "tv_game");

		// 检查包名
		Logger.lazy("————————3—————.check PackName");
		// A refused package name stops init with -103 before the account read and the client or
		// core setup.
		if (!TvSdkUtils.isPackageAllowed(
				appContext.getPackageName(), true)) {
			Logger.lazy("EgamePayImpl initSDK " + "error,reason:package error");
			initErrorCode = -103;
			return;

		}
		// Cached for pay, monthAuth and getAnhuiAccount; the read also sets isAnhuiDevice, which
		// is checked just below.
		anhuiAccount = readAnhuiAccount(context);
		// 需要客户端时使用客户端支付 否则内部实现
		Logger.lazy("————————4—————.check if need client . client  minVersion = "
				+ payState.minClientVersion
				+ " mIsNeedClient = "
				+ needClient);
		if (needClient) { // 采用客户端进行支付
			// 这里可以开始检查版本是否是有效的了
			Logger.lazy("————————5—————.start to getTvClientConfig");
			// The client config is fetched on a new thread, and its outcome comes back through
			// ClientConfigCallback.
			ClientConfigCallback callback = new ClientConfigCallback();
			new Thread(new ClientConfigTask(context, callback)).start();
			// 如果是安徽的情况下 需要读取jar包
			if (isAnhuiDevice) {
				// Only these devices also load the core, which the Anhui monthly methods reach by
				// reflection; the egame folder is created first.
				Logger.lazy("#need to load core");
				egameDir = context.getFilesDir().toString() + File.separator
						+ "egame";
				File egameFile = new File(egameDir);
				if (!egameFile.exists()) {
					egameFile.mkdirs();
				}
				Logger.lazy(egameDir);
				loadSdkConfig(context);
			}
			// Set at once in the client branch, without waiting for the config thread to finish.
			sdkReady = true;
		} else {

			// Without the client, the egame folder under the files dir is created first, then
			// loadSdkConfig starts core setup.
			Logger.lazy("not need client , start init inside !");
			egameDir = context.getFilesDir().toString() + File.separator
					+ "egame";
			File egameFile = new File(egameDir);
			if (!egameFile.exists()) {
				egameFile.mkdirs();
			}
			Logger.lazy(egameDir);
			loadSdkConfig(context);

		}
	}

	public static void monthAuth(Context context, Map<String, String> payParams,
			EgameTvAuthListener listener) {
		// Returns silently on any null argument, so the listener is not called.
		if (context == null || payParams == null || listener == null) {
			Logger.lazy("params is null,month Auth error");
			return;
		}
		// Only the Anhui and Zhejiang pay types are handled; any other payType, including none,
		// returns without calling the listener.
		String payType = payParams.get(PAY_PARAMS_KEY_PAY_TYPE);
		String productId = payParams.get(PAY_PARAMS_KEY_PRODUCT_ID);
		// Uses the account cached by init. If initCore never stored a core class, coreClass is
		// null; the NullPointerException is then caught, shown in a toast and reported as -1.
		if (payType != null && payType.equals(PAY_TYPE_ANHUI_MONTH)) { // 如果是安徽包月 这里可以调用安徽特有方法
			if (TextUtils.isEmpty(anhuiAccount)) {
				listener.onResult(-1, "参数为空");
			} else {
				try {
					PayState state = PayState.getInstance();
					Method m = state.coreClass.getMethod("anhuiMonthAuth",
							Context.class, String.class, String.class,
							EgameTvAuthListener.class);
					m.invoke(null, context, anhuiAccount, productId, listener);
				} catch (Exception e) {
					Logger.lazy("#month auth error, no core jar");
					Logger.erro(e);
					Toast.makeText(context, "#error=" + e.toString(),
							Toast.LENGTH_LONG).show();
					listener.onResult(-1, "查询失败");
				}

			}

		} else if (payType != null
				&& payType.equals(PAY_TYPE_ZHEJIANG_MONTH)) {
			// 给浙江用户做查询 这里可以掉用zhejiang特有的方法
			if (TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT))) {
				// Only the presence of zhejiangUID is checked; the core method receives the
				// productID, not the account.
				listener.onResult(-1, "账号为空");
			} else {
				try {
					PayState state = PayState.getInstance();
					Method m = state.coreClass.getMethod("zhejiangMonthAuth",
							Context.class, String.class,
							EgameTvAuthListener.class);
					m.invoke(null, context, productId, listener);
				} catch (Exception e) {
					Logger.lazy("#month auth error, no core jar");
					Logger.erro(e);
					Toast.makeText(context, "#error=" + e.toString(),
							Toast.LENGTH_LONG).show();
					listener.onResult(-1, "查询失败");
				}
			}

		}

	}

	public static void onResume(Context context) {
		// The flag is cleared first, so one pending install is handled by exactly one resume.
		if (pendingClientInstall) {
			pendingClientInstall = false;
			int clientVersion = TvSdkUtils.getTvClientVersionCode(context);
			Logger.lazy("需要客户端 当前版本 clientVersion = " + clientVersion);
			// A client at or above the minimum replays pay with the stored params and listener;
			// otherwise the stored pay is cancelled. Both outcomes are reported as events.
			if (clientVersion >= payState.minClientVersion) {
				TvSdkUtils.reportEvent(context, G_INSTALL_CLIENT_SUCCESS,
						INSTALL_CLIENT_FROM);
				// 可以继续支付
				pay(context, payState.payParams, payState.listener);

			} else {
				TvSdkUtils.reportEvent(context, G_INSTALL_CLIENT_CANCEL,
						INSTALL_CLIENT_FROM);
				payState.listener.payCancel(payState.payParams);

			}
		}
	}

	/**
	 * 支付入口函数 这里会检查有关支付流程的一些信
	 * 
	 * @param context
	 * @param payParams
	 * @param listener
	 */
	public static void pay(Context context, Map<String, String> payParams,
			EgameTvPayListener listener) {
		Logger.lazy("————————6—————.start pay ");
		// With no listener there is nowhere to report a result, so the call is dropped.
		if (listener == null) {
			return;
		}
		// The listener is kept on the shared PayState, so onResume reports to the most recent
		// caller's listener.
		payState = PayState.getInstance();
		payState.listener = listener;

		if (context == null) {
			payState.listener.payFailed(payParams, -100);
			return;
		}

		// Every pay call fails with the init error code; only -203 also shows a toast.
		if (initErrorCode != -1) { // 非正常状态
			if (initErrorCode == -203) {
				Toast.makeText(context, "错误代码:" + initErrorCode + " 渠道ID数据异常",
						Toast.LENGTH_SHORT).show();
			}
			payState.listener.payFailed(payParams, initErrorCode);
			return;
		}

		// 处理包月的逻辑 提前处理这种无效调用
		payState.payParams = payParams;// 记录此次调用的支付参数
		needClient = initialized && payState.clientMode == 0; // 包月只对本次调用不走客户端
		// Each monthly branch checks productID first (-402) and the account second (-401).
		// Example: a Hebei call with productID and account but no token fails with -401 after a
		// toast.
		if (PAY_TYPE_ANHUI_MONTH.equals(payParams.get(PAY_PARAMS_KEY_PAY_TYPE))) {
			if (TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_PRODUCT_ID))) {
				payState.listener.payFailed(payParams, -402);
				return;
			}

			if (TextUtils.isEmpty(anhuiAccount)) {
				payState.listener.payFailed(payParams, -401);
				return;
			}
			// The caller's map is written to here, so an unmodifiable Map would throw
			// UnsupportedOperationException.
			payState.payParams.put("anhuiUID", anhuiAccount);
			payState.payParams.put("anhuiMon", "1");
			needClient = false;
		}

		if (PAY_TYPE_ZHEJIANG_MONTH.equals(payParams.get(PAY_PARAMS_KEY_PAY_TYPE))) {
			if (TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_PRODUCT_ID))) {
				payState.listener.payFailed(payParams, -402);
				return;
			}
			if (TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_ZHEJIANG_ACCOUNT))) {
				Toast.makeText(context, "用户ID不能为空", Toast.LENGTH_SHORT).show();
				payState.listener.payFailed(payParams, -401);
				return;
			}
			needClient = false;
		}
		if (PAY_TYPE_HEBEI_MONTH.equals(payParams.get(PAY_PARAMS_KEY_PAY_TYPE))) {
			if (TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_PRODUCT_ID))) {
				payState.listener.payFailed(payParams, -402);
				return;
			}
			if (TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_HEBEI_ACCOUNT))
					|| TextUtils.isEmpty(payParams.get(PAY_PARAMS_KEY_HEBEI_TOKEN))) {
				Toast.makeText(context, "用户id及token不能为空", Toast.LENGTH_SHORT)
						.show();
				payState.listener.payFailed(payParams, -401);
				return;
			}
			needClient = false;
		}
		// Before init, only the TV client package self-initialises and continues, and only when no
		// client is needed; every other call fails with -200.
		if (initialized) {
			startPayFlow(context, payParams);
		} else {
			if (TvSdkUtils.isTvClientPackage(context) && !needClient) {
				Logger.lazy("init first in tv client");
				init(context);
				startPayFlow(context, payParams);
				return;
			}
			Logger.lazy("EgamePayImpl pay error,reason:not init");
			payState.listener.payFailed(payParams, -200);
		}

	}

	// 积分活动接口
	public static void submitScore(Activity activity, String gameId,
			int gameScore, EgameScoreListener listener) {
		// A null activity or empty gameId fails with -107 before any parsing or network work.
		if (activity == null || TextUtils.isEmpty(gameId)) {
			listener.onFailed(-107);
			return;
		}

		// optString yields an empty string for a missing key, so info without uid or
		// post_score_url fails the check below with -108.
		String info = TvSdkUtils.getClientChannelInfo();
		if (!TextUtils.isEmpty(info)) {
			try {
				JSONObject jsonInfo = new JSONObject(info);
				jifenUid = jsonInfo.optString("uid");

				postScoreUrl = jsonInfo.optString("post_score_url");
			} catch (JSONException e) {
				Logger.lazy(e);
			}
		}
		if (TextUtils.isEmpty(jifenUid) || TextUtils.isEmpty(postScoreUrl)) {
			Logger.lazy("no jifen params");
			listener.onFailed(-108);
			return;
		}
		// MD5 of a fixed prefix followed by a plain concatenation of gameId, uid and score.
		// Example: gameId 12, uid u1 and score 300 append 12u1300 to the prefix.
		String sign = TvSdkUtils.md5("YOUR_SIGN_SALT" + gameId + jifenUid
				+ gameScore);
		// Values are appended without URL encoding, so they go into the query exactly as given.
		StringBuilder sb = new StringBuilder();
		sb.append(postScoreUrl);
		sb.append("?game_id=");
		sb.append(gameId);
		sb.append("&user_id=");
		sb.append(jifenUid);
		sb.append("&game_score=");
		sb.append(gameScore);
		sb.append("&sign=");
		sb.append(sign);
		String url = sb.toString();
		Logger.lazy("url = " + url);
		// The request runs on the pool; the listener is called later on the activity's UI thread.
		scoreExecutor.execute(new ScoreSubmitTask(activity, url, listener));
	}
}
