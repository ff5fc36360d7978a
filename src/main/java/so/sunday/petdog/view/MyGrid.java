package so.sunday.petdog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, for use inside a scrolling parent (a list row or a
 * scroll view) where a normal grid would show a single row and scroll on its own.
 */
public class MyGrid extends GridView {

	public MyGrid(Context context) {
		super(context);
	}

	public MyGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
