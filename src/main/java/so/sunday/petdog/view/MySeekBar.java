package so.sunday.petdog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar used only to display a value (experience, charm, health): touches do not move it, so
 * only {@link #setMax(int)} and {@link #setProgress(int)} change it.
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consumed, so a touch goes on to the parent (a list row, for example).
		return false;
	}
}
