package so.sunday.petdog.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the main pager's pages that load their data only once they are shown: the pager's
 * adapter reports the page on screen through {@link #setUserVisibleHint(boolean)}, which keeps
 * {@link #isVisible} and calls {@link #lazyLoad()} each time the page becomes visible. A subclass
 * checks that its views exist before loading.
 */
public abstract class BaseFragment extends Fragment {

	/** Whether this page is the one the pager shows. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = getUserVisibleHint();
		if (isVisible) {
			lazyLoad();
		}
	}

	/**
	 * Called when the page becomes visible, and by subclasses once their views are ready; loads
	 * the page's data if both hold.
	 */
	protected abstract void lazyLoad();
}
