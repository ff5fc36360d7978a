/*
 * Stand-in for the pay screen of Alipay's SDK sample (com.alipay.sdk.pay.demo.PayDemoActivity),
 * which ProductDetails starts for an Alipay order. Billing is not rebuilt: no signing, no
 * network. It shows the order and a pay button; paying answers "unpaid" unless a test's own call
 * of setPaidForTest(true) said otherwise. A paid order goes on to BuySuccess.
 */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import so.sunday.petdog.activity.WeixinPay;

/**
 * Order summary with a pay button. Extras read (all String): "name", "description", "money",
 * "order_id" (as ProductDetails puts them). A paid order goes on as WeChat pay's does
 * (WeixinPay.toBuySuccess: BuySuccess with the order's code).
 */
public class PayDemoActivity extends Activity {
	private static volatile boolean sPaidForTest = false;

	private TextView mStatus;

	/** Only a test calls this: true makes the next payments succeed. Default false (unpaid). */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("支付宝支付");
		final Intent in = getIntent();
		int pad = dp(16);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);

		TextView head = new TextView(this);
		head.setText("订单信息");
		head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		head.setTextColor(Color.BLACK);
		root.addView(head);
		addRow(root, "商品名称：", in.getStringExtra("name"));
		addRow(root, "商品描述：", in.getStringExtra("description"));
		String money = in.getStringExtra("money");
		addRow(root, "金额：", money == null ? null : money + "元");
		addRow(root, "订单号：", in.getStringExtra("order_id"));

		Button pay = new Button(this);
		pay.setText("确认支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay(in);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		root.addView(pay, lp);

		mStatus = new TextView(this);
		mStatus.setTextColor(Color.RED);
		mStatus.setPadding(0, pad, 0, 0);
		root.addView(mStatus);
		setContentView(root);
	}

	/** Unpaid: says so and stays. Paid (test only): BuySuccess with the order, then finish. */
	private void pay(Intent in) {
		if (!sPaidForTest) {
			mStatus.setText("支付失败");
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			return;
		}
		WeixinPay.toBuySuccess(this, in.getStringExtra("name"), in.getStringExtra("order_id"));
	}

	private void addRow(LinearLayout root, String label, String value) {
		TextView row = new TextView(this);
		row.setText(label + (value == null ? "" : value));
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(Color.DKGRAY);
		row.setPadding(0, dp(8), 0, 0);
		root.addView(row);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
