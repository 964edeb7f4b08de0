package com.toltech.appstore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Stand-in for the Zhejiang box's consume service (action itv.service.consume): its binder
 * answers the box's user id to transaction FIRST_CALL_TRANSACTION.
 */
public class ConsumeService extends Service {
	public static String userId;

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				if (code != FIRST_CALL_TRANSACTION) {
					return false;
				}
				reply.writeString(userId);
				return true;
			}
		};
	}
}
