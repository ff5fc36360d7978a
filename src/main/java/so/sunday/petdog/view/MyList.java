package so.sunday.petdog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is as tall as all its rows, for use inside a scrolling parent where a normal list
 * would show a single row and scroll on its own.
 */
public class MyList extends ListView {

	public MyList(Context context) {
		super(context);
	}

	public MyList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
