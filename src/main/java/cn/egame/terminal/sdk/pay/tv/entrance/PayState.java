/*
 * Process-wide mutable holder shared by init, the pay view and the dialog handlers. Init fills the
 * ids, fee data and core class, and each pay sets listener and payParams, which later callbacks
 * read back. getInstance creates it lazily under the class lock.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import cn.egame.terminal.sdk.pay.tv.EgameTvPayListener;
import cn.egame.terminal.sdk.pay.tv.model.FeeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付状态 单例
 */
public final class PayState {
	static PayState instance;

	public String appId;
	public String channelId;
	public String companyId;
	public String feeVersion;
	public byte[] feeInfo; // 解密后的feeInfo 交给core
	public FeeInfo parsedFeeInfo;
	public int clientMode; // 0 通过客户端支付
	public int minClientVersion;
	public List<String> packageNames = new ArrayList<String>();
	public String clientDownloadUrl;
	public Class<?> coreClass;
	public EgameTvPayListener listener;
	public Map<String, String> payParams;

	public static synchronized PayState getInstance() {
		if (instance == null) {
			instance = new PayState();
		}
		return instance;
	}
}
