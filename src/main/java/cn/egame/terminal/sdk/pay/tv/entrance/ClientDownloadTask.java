/*
 * Downloads the client package to temp.apk in the SDK directory while driving the shared progress
 * dialog. Back on the main thread, it either hands the file to the system package installer and
 * marks an install as pending, or reports the current pay as failed. The pending flag is left for
 * the later resume handling to read.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载客户端到 temp.apk 并启动系统安装
 */
final class ClientDownloadTask extends AsyncTask<String, Integer, File> {
	static final int ERROR_DOWNLOAD = -23; // 客户端下载失败

	@Override
	protected void onPreExecute() {
		EgameTvPay.downloadDialog.show();
	}

	@Override
	protected File doInBackground(String... urls) {
		File apkFile = new File(EgameTvPay.egameDir, "temp.apk");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// The content length is -1 when the server sends none; in that case progress stays 0
			// for the whole download.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[EgameTvPay.BUFFER_SIZE];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// Example: a file three buffers long, read one full buffer at a time, gives 33, 66
				// and then 100.
				publishProgress((int) (total > 0 ? done * 100 / total : 0));
			}
			out.close();
			in.close();
			return apkFile;
		} catch (Exception e) {
			Logger.lazy(e);
			// Null is the failure signal to onPostExecute, which then fails the pay. Connection,
			// read and file errors all end here.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		EgameTvPay.downloadDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File apkFile) {
		EgameTvPay.downloadDialog.dismiss();
		if (apkFile == null) {
			Logger.lazy("download client failed");
			// Reset so that the next download's dialog starts from zero.
			EgameTvPay.downloadDialog.setProgress(0);
			PayState payState = PayState.getInstance();
			payState.listener.payFailed(payState.payParams, ERROR_DOWNLOAD);
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Required because the start goes through the application context, which has no task of
		// its own.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		EgameTvPay.appContext.startActivity(i);
		// Set only after the installer activity has been started; a failed download never sets it.
		EgameTvPay.pendingClientInstall = true;
	}
}
