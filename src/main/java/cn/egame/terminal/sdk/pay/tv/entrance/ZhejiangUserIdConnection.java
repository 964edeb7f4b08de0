/*
 * Service connection that, once bound, makes one binder call for the user id and reports the
 * result to the listener. It then unbinds itself, so each lookup is a single bind, call and unbind
 * cycle.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.egame.terminal.sdk.pay.tv.utils.Logger;

/**
 * 浙江机顶盒 itv.service.consume: 读取用户id 回调后解绑
 */
final class ZhejiangUserIdConnection implements ServiceConnection {
	static final int TRANSACTION_GET_USER_ID = IBinder.FIRST_CALL_TRANSACTION;

	private Context context;
	private EgameTvGetUserIdListener listener;

	ZhejiangUserIdConnection(Context context, EgameTvGetUserIdListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		String userId = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Sends an empty request parcel under the first user transaction code and takes the
			// first string of the reply as the id.
			service.transact(TRANSACTION_GET_USER_ID, data, reply, 0);
			userId = reply.readString();
		} catch (RemoteException e) {
			// A remote failure leaves userId null, and the listener is still called.
			Logger.erro(e);
		} finally {
			// Both parcels go back to the pool whether or not the call succeeded.
			data.recycle();
			reply.recycle();
		}
		Logger.lazy("#zhejiang userId = " + userId);
		listener.onResult(userId);
		context.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
