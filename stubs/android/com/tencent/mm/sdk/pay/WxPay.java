/*
 * Stand-in for the WeChat pay SDK (com.tencent.mm.sdk), which WeixinPay pays through. Billing is
 * not rebuilt: no WeChat app, no signing, no network. Every payment answers "unpaid"; only a
 * test's own call of setPaidForTest(true) makes it answer "paid".
 */
package com.tencent.mm.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One call: {@link #pay} asks for an order to be paid and answers later on the main thread, as
 * the SDK answers after the user leaves the WeChat pay screen.
 */
public final class WxPay {

	/** Answer of a payment. */
	public interface Callback {
		/** paid: the order was paid; false: failed or cancelled. */
		void onPayResult(boolean paid);
	}

	private static volatile boolean sPaidForTest = false;

	private WxPay() {
	}

	/** Only a test calls this: true makes the next payments succeed. Default false (unpaid). */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	/**
	 * Pays the order orderId of amount money (yuan, as text). The callback gets the answer on the
	 * main thread: unpaid unless a test set paid.
	 */
	public static void pay(Context context, String orderId, String money, final Callback callback) {
		final boolean paid = sPaidForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(paid);
			}
		});
	}
}
