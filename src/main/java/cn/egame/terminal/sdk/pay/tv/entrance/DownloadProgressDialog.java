/*
 * Progress dialog type for the client download; it adds nothing to the platform dialog.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 客户端下载进度框
 */
final class DownloadProgressDialog extends ProgressDialog {
	DownloadProgressDialog(Context context) {
		super(context);
	}
}
