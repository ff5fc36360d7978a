/*
 * Stand-in for XListView (me.maxwin.view), the pull-to-refresh / load-more waterfall list: a
 * single-column list (see PLA_AdapterView) with a pull header and a "more" footer built in code.
 * onRefresh fires when the list is pulled down past the header height at its top; onLoadMore
 * when the footer is clicked or the last item scrolls into view, while load-more is enabled.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * List with one header row (the pull header, position 0) and one footer row after the items.
 * Pull-to-refresh is on by default, load-more off until setPullLoadEnable(true).
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/** Receives the refresh and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_RELEASE = "松开刷新数据";
	private static final String HINT_LOADING = "正在加载...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String TIME_LABEL = "最近更新：";
	/** Finger travel per pixel of header shown. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterView;
	private int mHeaderTriggerHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mLastItemShown;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderTriggerHeight = dp(60);

		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = newText(context, HINT_PULL);
		mHeaderTime = newText(context, "");
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		// The row is a wrapper so that a hidden footer takes no height.
		LinearLayout footer = new LinearLayout(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mFooterView = newText(context, FOOTER_NORMAL);
		mFooterView.setPadding(0, dp(12), 0, dp(12));
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		updateFooter();

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int itemEnd = totalItemCount - getFooterViewsCount();
				boolean shown = itemEnd > getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount >= itemEnd;
				// Only a user scroll that brings the last item into view asks for more; a short
				// list that shows everything at once loads more through the footer click.
				if (shown && !mLastItemShown && mScrollState != SCROLL_STATE_IDLE) {
					startLoadMore();
				}
				mLastItemShown = shown;
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Enables or disables pull-down refresh (enabled by default). */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	/** Enables or disables load-more; the footer shows only while it is enabled. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mLoading = false;
		}
		updateFooter();
	}

	/** Ends a refresh: hides the header. */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText(HINT_PULL);
		setHeaderHeight(0);
	}

	/** Ends a load-more: the footer offers more again. */
	public void stopLoadMore() {
		mLoading = false;
		updateFooter();
	}

	/** Text of the header's last-refresh time. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(TIME_LABEL + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int shown = mHeaderContent.getLayoutParams().height;
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || shown > 0)) {
				setHeaderHeight(Math.max(0, (int) (shown + dy / PULL_RATIO)));
				mHeaderHint.setText(mHeaderContent.getLayoutParams().height >= mHeaderTriggerHeight
						? HINT_RELEASE : HINT_PULL);
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing) {
				if (mEnablePullRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mHeaderContent.getLayoutParams().height >= mHeaderTriggerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderHint.setText(HINT_LOADING);
		setHeaderHeight(mHeaderTriggerHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		updateFooter();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void updateFooter() {
		mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		mFooterView.setText(mLoading ? HINT_LOADING : FOOTER_NORMAL);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderContent.setLayoutParams(lp);
		}
	}

	private TextView newText(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return view;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
