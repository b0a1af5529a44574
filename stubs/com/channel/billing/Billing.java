// Stand-in for the channel's billing SDK, which is not rebuilt here. It answers every payment
// unpaid (a non-zero code) unless a test's own call sets it to pay.
package com.channel.billing;

public class Billing {
	public static final int PAID = 0;
	public static final int UNPAID = 1;

	private static boolean s_willPay = false;
	public static String lastCode;

	public static void setWillPay(boolean willPay) {
		s_willPay = willPay;
	}

	/**
	 * Returns PAID for a billing code when set to pay, else UNPAID. A missing code is never paid.
	 */
	public static int pay(String code) {
		lastCode = code;
		return s_willPay && code != null ? PAID : UNPAID;
	}
}
