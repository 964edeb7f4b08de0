/*
 * One purchasable fee point with id, price, numeric name, code and remark, all set through the
 * constructor.
 */
package cn.egame.terminal.sdk.pay.tv.model;

/**
 * 计费点
 */
public class FeePoint {
	public long id;
	public int price; // 元
	public long name;
	public String code;
	public String remark;

	public FeePoint(long id, int price, long name, String code, String remark) {
		this.id = id;
		this.price = price;
		this.name = name;
		this.code = code;
		this.remark = remark;
	}
}
