package cn.ffcs.itvpay;

/**
 * Stand-in for the Anhui box's pay library class; the SDK only checks that it is present.
 */
public class ItvPayTask {
}
