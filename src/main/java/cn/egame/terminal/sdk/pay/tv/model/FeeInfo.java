/*
 * Parsed form of the fee file: the constructor sets the identity fields, the fee points, and the
 * allowed channel ids and package names. clientMode and minClientVersion are public fields the
 * constructor leaves at zero unless they are assigned separately.
 */
package cn.egame.terminal.sdk.pay.tv.model;

import java.util.List;

/**
 * 解析后的 feeInfo.dat
 */
public class FeeInfo {
	public String appId;
	public String packageName;
	public int version;
	public String companyId;
	public String appName;
	public int isFakeFeeItem;
	public List<FeePoint> feePoints;
	public long[] channelIds;
	public List<String> packageNames;
	public int clientMode;
	public int minClientVersion;

	public FeeInfo(String appId, String packageName, int version, String companyId,
			String appName, int isFakeFeeItem, List<FeePoint> feePoints, long[] channelIds,
			List<String> packageNames) {
		this.appId = appId;
		this.packageName = packageName;
		this.version = version;
		this.companyId = companyId;
		this.appName = appName;
		this.isFakeFeeItem = isFakeFeeItem;
		this.feePoints = feePoints;
		this.channelIds = channelIds;
		this.packageNames = packageNames;
	}
}
