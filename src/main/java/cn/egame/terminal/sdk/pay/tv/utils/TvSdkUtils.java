/*
 * Static helpers for the TV payment SDK: rewriting service URLs for regional proxy modes, building
 * and fetching config URLs over HTTP, MD5 hashing, reading channel identifiers from manifest
 * metadata or a properties file on external storage, and probing for installed packages or
 * optional classes. The three mode flags are set by the enable methods and read only by
 * rewriteProxyUrl, where zhejiang takes precedence over anhui and anhui over hebei.
 * loadFeeInfoFromAssets decrypts and verifies a bundled fee file and writes the parsed values into
 * the PayState singleton, whose packageNames list isPackageAllowed later scans.
 */
package cn.egame.terminal.sdk.pay.tv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.egame.terminal.sdk.log.EgameAgent;
import cn.egame.terminal.sdk.pay.tv.entrance.PayCrypter;
import cn.egame.terminal.sdk.pay.tv.entrance.PayState;
import cn.egame.terminal.sdk.pay.tv.model.FeeInfo;
import cn.egame.terminal.sdk.pay.tv.model.FeePoint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public final class TvSdkUtils {
	private static boolean zhejiangMode = false;
	private static boolean anhuiMode = false;
	private static boolean hebeiMode = false;
	public static String sdkEnv = "";

	/**
	 * Reads the first four bytes as a big-endian int, e.g. {0,0,1,0} gives 256; extra bytes are
	 * ignored, and fewer than four raise an IOException that is logged, leaving 0 as the result.
	 */
	public static int bytesToInt(byte[] bb) {
		int total = 0;

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bb));
		try {
			total = dis.readInt();
		} catch (IOException e) {
			Logger.erro(e);
		}
		return total;
	}

	public static String getChannelId(Context context) {
		String channelId = "";
		Logger.lazy("get channelid from meta");
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo != null && appInfo.metaData != null) {
				Object obj = appInfo.metaData.get("egame_channel_id");
				if (obj != null) {
					// Metadata values may be stored as numbers, so String.valueOf turns whatever
					// object is stored into text.
					channelId = String.valueOf(obj);
					if (channelId.startsWith("cid_")) {
						Logger.lazy("replace");
						// replace removes every occurrence of cid_, not only the leading one, e.g.
						// cid_1001 becomes 1001.
						channelId = channelId.replace("cid_", "");
					}
				}

			} else {
				channelId = "";
			}

		} catch (Exception e) {

			// Any lookup failure leaves the empty string as the result.
			Logger.erro(e);
		}

		Logger.lazy("#channelId = " + channelId);
		return channelId;
	}

	public static String rewriteProxyUrl(Context ctx, String originUrl) {
		// Null or empty input returns an empty string; otherwise only URLs starting with one of
		// three fixed service prefixes are rewritten, and all other URLs pass through unchanged.
		if (!TextUtils.isEmpty(originUrl)) {
			// Only the first enabled mode applies, checked in the order zhejiang, anhui, hebei.
			if (zhejiangMode) {
				Logger.lazy("#zhejiang handle url");
				if (originUrl.startsWith("http://api.tvpay.example")) {
					// Zhejiang reads its proxy base from the default shared preferences key
					// anhui_proxy_ip, falling back to a fixed per-prefix base; when that key is
					// set, its one value replaces all three prefixes.
					originUrl = originUrl.replace(
							"http://api.tvpay.example",
							PreferenceManager.getDefaultSharedPreferences(ctx)
							.getString("anhui_proxy_ip",
									"http://203.0.113.10:1880"));
				} else if (originUrl.startsWith("http://cdn.tvpay.example")) {
					originUrl = originUrl.replace(
							"http://cdn.tvpay.example",
							PreferenceManager.getDefaultSharedPreferences(ctx)
							.getString("anhui_proxy_ip",
									"http://203.0.113.10:1700"));
				} else if (originUrl.startsWith("https://api.tvpay.example")) {
					originUrl = originUrl.replace(
							"https://api.tvpay.example",
							PreferenceManager.getDefaultSharedPreferences(ctx)
							.getString("anhui_proxy_ip",
									"https://203.0.113.10:1843"));
				}
			} else if (anhuiMode) {
				Logger.lazy("#anhui handle url");
				if (originUrl.startsWith("http://api.tvpay.example")) {
					// Anhui and hebei use fixed replacement bases with no preference lookup.
					originUrl = originUrl.replace("http://api.tvpay.example", "http://203.0.113.20:80");
				} else if (originUrl.startsWith("http://cdn.tvpay.example")) {
					originUrl = originUrl.replace("http://cdn.tvpay.example", "http://203.0.113.20:80");
				} else if (originUrl.startsWith("https://api.tvpay.example")) {
					originUrl = originUrl.replace("https://api.tvpay.example", "https://203.0.113.20:80");
				}
			} else if(hebeiMode) {
				Logger.lazy("#hebei handle url");
				if (originUrl.startsWith("http://api.tvpay.example")) {
					originUrl = originUrl.replace("http://api.tvpay.example", "http://192.168.6.103:8090");
				} else if (originUrl.startsWith("http://cdn.tvpay.example")) {
					originUrl = originUrl.replace("http://cdn.tvpay.example", "http://192.168.6.103:8090");
				} else if (originUrl.startsWith("https://api.tvpay.example")) {
					originUrl = originUrl.replace("https://api.tvpay.example", "https://192.168.6.103:8090");
				}
			}
		} else {
			originUrl = "";
		}
		return originUrl;
	}
	
	private static String readStreamToString(InputStream in) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decodes with the platform default charset; on an IOException the bytes read so far are
		// still returned, and closing the stream is left to the caller.
		return new String(out.toByteArray());
	}

	public static String md5(String str) {
		String deststr = null;
		// Null or empty input skips hashing and returns null.
		if (str != null && str.length()!= 0) {
			StringBuffer buf = null;
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(str.getBytes());
				byte[] destbyte = md5.digest();
				buf = new StringBuffer();
				int temp = 0;
				for (int offset = 0; offset < destbyte.length; offset++) {
					temp = destbyte[offset];
					// Bytes below 16 get a leading zero so each byte yields two hex digits, e.g.
					// 0x0A gives 0a, making a 32-character lowercase result.
					if ((temp & 0xFF) < 16) {
						buf.append("0" + Integer.toHexString(temp & 0xFF));
					} else {
						buf.append(Integer.toHexString(temp & 0xFF));
					}
				}
				deststr = buf.toString();
			} catch (NoSuchAlgorithmException e) {
				// 当请求特定的加密算法而它在该环境中不可用时抛出此异常。
				System.err.println("当请求特定的加密算法<MD5>而它在该环境中不可用时抛出此异常");
			}
		} else {
			System.err.println("警告 ： 空字符串不可以作MD5加密 !");
		}
		return deststr;
	}

	public static String buildSdkConfigUrl(String url, int sdkVersionCode) {
		StringBuilder builder = new StringBuilder();
		// Produces e.g. base/api/v2/tv/sdk/check_version.json?sdk_version=5; url is appended as
		// given, so a trailing slash on it would give a double slash.
		builder.append(url).append("/api/v2/tv/sdk/check_version.json?sdk_version=")
				.append(sdkVersionCode);
		String sdkConfigUrl = builder.toString();
		Logger.d("EntranceUtil", "getSdkConfigUrl:" + sdkConfigUrl);
		return sdkConfigUrl;
	}

	public static String buildClientConfigUrl(String url, int version,
			int feeInfoVersion) {
		StringBuilder builder = new StringBuilder();
		// Produces e.g. base/api/v2/tv/sdk/down.json?local_version=3&feeInfo_version=7.
		builder.append(url).append("/api/v2/tv/sdk/down.json?")
				.append("local_version=").append(version)
				.append("&").append("feeInfo_version=")
				.append(feeInfoVersion);
		String clientConfigUrl = builder.toString();
		Logger.d("EntranceUtil", "getClientConfigUrl:" + clientConfigUrl);
		return clientConfigUrl;
	}

	public static String httpGet(String urlString, String ip, int port) {
		String ret = "";
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				// Both connect and read time out after 15 seconds.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod("GET");
				conn.connect();

				is = conn.getInputStream();
				// getInputStream runs before the status check, so a status of 400 or above throws
				// there and the catch returns an empty string; other non-200 statuses also return
				// empty.
				if (conn.getResponseCode() == 200) {
					ret = readStreamToString(is);
				}
			}
		} catch (Exception e) {
			Logger.lazy("http exception:");
			Logger.lazy(e);
			ret = "";
		} finally {
			// Close and disconnect run on every path; errors during this cleanup are ignored.
			try {
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e2) {
			}
		}
		return ret;
	}

	public static void reportEvent(Context context, String eventId,
			String fromType) {
		HashMap<String, String> map = new HashMap<String, String>();
		// String.valueOf turns a null fromType into the text null instead of failing.
		map.put("event_from", String.valueOf(fromType));
		EgameAgent.onEvent(context, eventId, map);
	}

	public static boolean isItvPayPresent() {
		boolean present = false;
		try {
			// Returns true only when both classes load through Class.forName; if either is absent
			// the exception yields false.
			Class.forName("android.app.DevInfoManager");
			Class.forName("cn.ffcs.itvpay.ItvPayTask");
			present = true;
		} catch (Exception e) {
			present = false;
		}
		return present;
	}

	/**
	 * 判断该包名是否可用
	 * 
	 * @param packageName
	 *            包名
	 * @param isExpand
	 *            未使用，始终按扩展包名条件匹配
	 * @return 是否在允许的包名列表中
	 */
	public static boolean isPackageAllowed(String packageName, boolean isExpand) {
		boolean isFound = false;
		for (String p : PayState.getInstance().packageNames) {
			Logger.lazy("checkPackageName p=" + p + ",packageName="
					+ packageName + ",isExpand=true");
			if (p.equals(packageName)) {// 当两个包名完全匹配时，通过
				isFound = true;
				break;
			}
			// Also accepts the name with its last dot segment cut off, e.g. entry com.a.b accepts
			// com.a.b.c but not com.a.b.c.d.
			if (packageName.substring(0, packageName.lastIndexOf("."))
					.equals(p)) {
				// 当切除最后一段(.xxx)的包名与指定包名相同时，通过
				isFound = true;
				break;
			}
		}
		return isFound;
	}

	public static int getTvClientVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			// Looks up a fixed client package name; 0 is returned when it is not installed.
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					"com.egame.tv", 0);
			if (pi != null) {
				versionCode = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.erro(e);
		}
		return versionCode;
	}

	public static boolean isConsumeServicePresent() {
		boolean present = false;
		try {
			// True only when the class loads; a missing class yields false.
			Class.forName("com.toltech.appstore.service.ConsumeService");
			present = true;
		} catch (Exception e) {
			present = false;
		}
		return present;
	}

	public static void enableZhejiangMode() {
		zhejiangMode = true;
	}

	public static byte[] loadFeeInfoFromAssets(Context context) {
		DataInputStream dis = null;
		byte[] raw = null;
		try {
			// Asset layout: an int length, that many encrypted bytes, then a UTF signature string;
			// the signature is checked against the encrypted bytes, not the decrypted ones.
			dis = new DataInputStream(context.getAssets().open(
					"feeInfo.dat"));

			int length = dis.readInt();
			raw = new byte[length];
			dis.readFully(raw);
			String signedStr = dis.readUTF();

			dis.close();

			byte[] decrypted = PayCrypter.decrypt(raw, PayCrypter.KEY);
			// Decryption happens before verification, but a failed verify returns null before any
			// PayState field is written.
			boolean status = PayCrypter.verify(raw, PayCrypter.KEY, signedStr);
			Logger.lazy("status=" + status);
			if (!status) {
				return null;
			}

			// The decrypted payload is read in fixed order: header, fee points, package names,
			// client mode and minimum version, then channel ids.
			dis = new DataInputStream(new ByteArrayInputStream(decrypted));

			Logger.lazy("start analyse feeInfo : ");
			int version = dis.readInt();
			String companyId = dis.readUTF();
			String appId = dis.readUTF();
			String appName = dis.readUTF();
			int isFakeFeeItem = dis.readInt();
			int totalPoint = dis.readInt();
			Logger.lazy("feeInfo= " + version + " " + companyId + " " + appId
					+ " " + appName + " " + isFakeFeeItem + " " + totalPoint);

			// These PayState fields are written before the rest is parsed, so a later parse error
			// leaves them set while the method returns null.
			PayState.getInstance().feeVersion = String.valueOf(version);
			PayState.getInstance().companyId = companyId;
			PayState.getInstance().appId = appId;

			List<FeePoint> list = new ArrayList<FeePoint>();
			FeePoint point;
			for (int pointNdx = 0; pointNdx < totalPoint; pointNdx++) {

				// Each point record has six fields, and all six must be read in order to stay
				// aligned with the next record.
				long pointId = dis.readLong();
				int pointFee = dis.readInt();
				String pointCode = dis.readUTF();
				String pointName = dis.readUTF();
				String pointRemark = dis.readUTF();
				int pointTimes = dis.readInt();

				// Fee is integer-divided by 100, e.g. 150 becomes 1, and the name field must parse
				// as a long or the NumberFormatException aborts the whole load.
				point = new FeePoint(pointId, pointFee / 100,
						Long.parseLong(pointName), pointCode, pointRemark);
				list.add(point);

			}

			int packNameSize = dis.readInt();
			List<String> packNameList = new ArrayList<String>();
			for (int n = 0; n < packNameSize; n++) {
				String packName = dis.readUTF();
				packNameList.add(packName);
				Logger.lazy("--------------------");
				Logger.lazy("packName = " + packName);
				// Names are appended to the shared PayState list, which isPackageAllowed later
				// scans; the list is not cleared first, so a second load adds them again.
				PayState.getInstance().packageNames.add(packName);
			}

			// get client mode and minimum client version
			int clientMode = dis.readInt();
			int minClientVersion = dis.readInt();
			Logger.lazy("clientMode = " + clientMode);
			Logger.lazy("minClientVersion = " + minClientVersion);

			// get channel id, use for check
			int channelIdSize = dis.readInt();
			long[] channelIds = new long[channelIdSize];
			Logger.lazy("channelIdSize = " + channelIdSize);
			for (int n = 0; n < channelIdSize; n++) {
				long id = 0;
				try {
					String temp = dis.readUTF();
					// An unparseable channel id is stored as 0 and parsing continues with the next
					// one.
					id = Long.parseLong(temp);
				} catch (Exception e) {
					Logger.erro(e);
				}
				channelIds[n] = id;
				Logger.lazy(" channel = " + id);
			}

			PayState.getInstance().clientMode = clientMode;
			PayState.getInstance().minClientVersion = minClientVersion;

			// packNameList.get(0) needs at least one package name; with none, the exception is
			// caught below and null is returned.
			FeeInfo info = new FeeInfo(
					appId, packNameList.get(0), version, companyId, appName,
					isFakeFeeItem, list, channelIds, packNameList);
			info.clientMode = clientMode;
			info.minClientVersion = minClientVersion;

			PayState.getInstance().parsedFeeInfo = info;
			// Success returns the whole decrypted payload rather than the FeeInfo, which is
			// reachable through PayState.
			return decrypted;
		} catch (Exception e) {
			// Any failure, from a missing asset to a truncated payload, is logged by its message
			// and ends in null.
			Logger.e("EntranceUtil", e.getMessage());
		} finally {
			// Closes whichever stream dis holds last; the asset stream was already closed before
			// dis was reassigned.
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					Logger.erro(e);
				}
			}
		}
		return null;
	}

	public static void enableAnhuiMode() {
		anhuiMode = true;
	}

	public static boolean isTvClientPackage(Context ctx) {
		boolean isTvClientPackage = false;
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			Logger.lazy("##package name = " + info.packageName + ","
					+ (info.packageName.startsWith("com.egame.tv")));
			// Prefix match, so any package name starting with the fixed client name counts,
			// including longer ones.
			isTvClientPackage = info.packageName.startsWith("com.egame.tv");
			
		} catch (PackageManager.NameNotFoundException e) {
			Logger.erro(e);
		}
		return isTvClientPackage;
	}
	
	public static void enableHebeiMode() {
		hebeiMode = true;
	}
	
	public static String getClientChannelInfo() {
		File channelFile = null;
		String state = Environment.getExternalStorageState();

		// When storage is not mounted, channelFile stays null and the method falls through to
		// return null.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Logger.d("EntranceUtil",
					"getPublicFile failed storageState:" + state);
		} else {
			File folder = new File(Environment.getExternalStorageDirectory(),
					"egame/.egame_tv_channel");
			if (!folder.exists()) {

				// Creates the folder if missing; if creation fails, null is returned.
				if (!folder.mkdirs()) {
					Logger.d("EntranceUtil",
							"getPublicFile failed cannot create "
									+ folder.getAbsolutePath());

					return null;
				}
			}

			File file = new File(folder,
					"client_channel.properties");

			Logger.d("EntranceUtil", "can read " + file.canRead());
			Logger.d("EntranceUtil", "can write " + file.canWrite());

			// A missing properties file returns null at once.
			if (file.exists()) {
				channelFile = file;
			} else {

				Logger.lazy("channelFile is null");
				return null;
			}
		}

		String info = null;
		if (channelFile != null) {
			Properties pros = new Properties();

			// The reader is closed automatically; a read error or an absent client_info key leaves
			// info null.
			try (BufferedReader reader = new BufferedReader(new FileReader(channelFile))) {
				pros.load(reader);
				info = pros.getProperty("client_info");
			} catch (Exception e) {
			}
		}
		return info;
	}

}
