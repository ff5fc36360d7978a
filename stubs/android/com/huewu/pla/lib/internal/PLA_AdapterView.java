/*
 * Stand-in for PLA_AdapterView of the "Pinterest-like adapter view" waterfall library
 * (com.huewu.pla.lib.internal): here a plain single-column ListView that reports item clicks
 * through its own OnItemClickListener type, the one the app's lists implement.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the waterfall list. Positions given to the listener count header views, as the
 * platform ListView does.
 */
public abstract class PLA_AdapterView<T extends ListAdapter> extends ListView {

	/** Called when an item of the list is clicked. */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Sets the item click listener (null removes it). */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener((AdapterView.OnItemClickListener) null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(PLA_AdapterView.this, view, position, id);
			}
		});
	}
}
