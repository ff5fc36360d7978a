package so.sunday.petdog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import so.sunday.petdog.activity.MainBottomActivity;
import so.sunday.petdog.utils.PetDogData;
import so.sunday.petdog.view.LoadingDialog;

/** Helpers of the 我 tab's tests: its entries open the dog profile and the backpack. */
public abstract class MeAreaTest extends AppTest {

	/** As user 1 (logged in on the first call), taps the 我 tab's entry on the main screen and returns the screen it starts. */
	protected <T extends Activity> T openFromMe(int entry, Class<T> screen) throws Exception {
		if (PetDogData.UID.isEmpty()) {
			login("13800000001", "123456");
		}
		MainBottomActivity main = openMain();
		main.findViewById(R.id.tab_me_ll).performClick();
		main.findViewById(entry).performClick();
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Whether the app's loading dialog is up. */
	static boolean loading() {
		return ReflectionHelpers.getStaticField(LoadingDialog.class, "mLoadDialog") != null;
	}
}
