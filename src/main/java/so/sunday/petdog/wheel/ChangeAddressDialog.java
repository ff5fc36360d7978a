package so.sunday.petdog.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import so.sunday.petdog.R;
import so.sunday.petdog.date.WheelAdapter;
import so.sunday.petdog.date.WheelView;

/**
 * Picks a dog's age with two wheels, years ("0年".."20年") and months ("0个月".."11个月"). The
 * sure button hands both texts to the {@link OnAddressCListener} and closes the dialog; cancel
 * only closes it.
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

	/** Receives the chosen age. */
	public interface OnAddressCListener {
		/**
		 * @param province the years, e.g. "3年"
		 * @param city the months, e.g. "5个月"
		 */
		void onClick(String province, String city);
	}

	private static final int MAX_YEARS = 20;
	private static final int MAX_MONTHS = 11;

	private WheelView mYears;
	private WheelView mMonths;
	private OnAddressCListener mListener;

	public ChangeAddressDialog(Context context) {
		super(context, R.style.ShareDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_changeaddress);
		Window window = getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		mYears = (WheelView) findViewById(R.id.wv_address_province);
		mMonths = (WheelView) findViewById(R.id.wv_address_city);
		mYears.setAdapter(new CountAdapter(MAX_YEARS, "年"));
		mMonths.setAdapter(new CountAdapter(MAX_MONTHS, "个月"));
		findViewById(R.id.btn_myinfo_sure).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_cancel).setOnClickListener(this);
	}

	public void setAddresskListener(OnAddressCListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_myinfo_sure && mListener != null) {
			mListener.onClick(mYears.getAdapter().getItem(mYears.getCurrentItem()),
					mMonths.getAdapter().getItem(mMonths.getCurrentItem()));
		}
		dismiss();
	}

	/** The numbers 0..max, each followed by a unit. */
	private static class CountAdapter implements WheelAdapter {

		private final int mMax;
		private final String mUnit;

		CountAdapter(int max, String unit) {
			mMax = max;
			mUnit = unit;
		}

		@Override
		public int getItemsCount() {
			return mMax + 1;
		}

		@Override
		public String getItem(int index) {
			return index + mUnit;
		}

		@Override
		public int getMaximumLength() {
			return getItem(mMax).length();
		}
	}
}
