/*
 * Tests the dog profile screen against the stub server. The profile loads from User/profile, is
 * edited through the age wheels, the breed list and the text fields, and is saved, with each save
 * checked on the stored user row. born() writes a birthday that the screen turns back into years
 * and months. The avatar goes through the camera or the gallery and then a crop. The last test
 * sends replies that lack data or Result and checks that the level stays blank.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import so.sunday.petdog.activity.DogData;
import so.sunday.petdog.activity.SelectVariety;
import so.sunday.petdog.date.WheelView;
import so.sunday.petdog.utils.PetDogSharedPreferences;
import stub.server.StubServer;

/** The dog profile (DogData): 我 → 狗狗资料. */
public class DogDataTest extends MeAreaTest {

	/** Opens the profile and waits until User/profile has filled it. */
	private DogData open() throws Exception {
		final DogData dog = openFromMe(R.id.dog_data, DogData.class);
		// The level text stays empty until the profile reply is applied, so it shows when the
		// screen has been filled.
		waitFor(() -> text(dog, R.id.level).length() > 0);
		return dog;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Gives user 1 a dog born years, months (of the app's 365 and 30 days) and 10 days ago. */
	private void born(int years, int months) throws Exception {
		// born(2, 4) goes back 2*365 + 4*30 + 10 = 860 days. The 10 extra days are short of
		// another 30-day month, so the months count stays 4.
		long days = years * 365L + months * 30L + 10;
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
		server.user("1").put("birthday", date);
	}

	private JSONObject user() throws Exception {
		return server.user("1");
	}

	@Test
	public void editAndSaveProfile() throws Exception {
		born(2, 4);
		final DogData dog = open();
		assertEquals("豆豆", text(dog, R.id.name));
		assertEquals("2年4个月", text(dog, R.id.age));
		assertEquals("12", text(dog, R.id.weight));
		assertEquals("金毛", text(dog, R.id.variety));
		assertEquals("LV.3", text(dog, R.id.level));

		// age through the wheels
		dog.findViewById(R.id.age_ll).performClick();
		// The age row opens the two-wheel dialog, which is the latest dialog shown.
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.wv_address_province)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.wv_address_city)).setCurrentItem(6);
		// Item n of each wheel is n followed by its unit, so positions 1 and 6 give 1年 and 6个月.
		wheels.findViewById(R.id.btn_myinfo_sure).performClick();
		assertEquals("1年6个月", text(dog, R.id.age));

		// breed through SelectVariety
		dog.findViewById(R.id.variety_ll).performClick();
		// The breed screen is started for a result. The test builds it from that intent and hands
		// its result back itself, because Robolectric does not pass it between activities.
		Intent pick = shadowOf(dog).getNextStartedActivityForResult().intent;
		final SelectVariety breeds = Robolectric.buildActivity(SelectVariety.class, pick).setup().get();
		final ListView list = (ListView) breeds.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 2, the third of three breeds, is saved as breed_id 3 and shown as 柯基.
		list.performItemClick(null, 2, 2);
		ShadowActivity picked = shadowOf(breeds);
		shadowOf(dog).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
		assertEquals("柯基", text(dog, R.id.variety));

		((EditText) dog.findViewById(R.id.name)).setText("小豆");
		((EditText) dog.findViewById(R.id.weight)).setText("15");
		dog.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> dog.isFinishing());
		assertEquals("资料修改成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("小豆", user().getString("nickname"));
		assertEquals("3", user().getString("breed_id"));
		assertEquals("小豆", PetDogSharedPreferences.getUidDarta(RuntimeEnvironment.getApplication(), "nickname"));

		// Reopening reads everything back from the server, including the race text, which was not
		// edited here.
		DogData again = open();
		assertEquals("小豆", text(again, R.id.name));
		assertEquals("1年6个月", text(again, R.id.age));
		assertEquals("15", text(again, R.id.weight));
		assertEquals("柯基", text(again, R.id.variety));
		assertEquals("中型犬", text(again, R.id.race));
	}

	@Test
	public void requiredFieldsAndUntouchedAge() throws Exception {
		born(3, 7);
		final DogData dog = open();
		((EditText) dog.findViewById(R.id.name)).setText(" ");
		dog.findViewById(R.id.button_confirm).performClick();
		assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) dog.findViewById(R.id.name)).setText("豆豆");
		((EditText) dog.findViewById(R.id.weight)).setText("");
		dog.findViewById(R.id.button_confirm).performClick();
		assertEquals("体重不能为空!", ShadowToast.getTextOfLatestToast());
		// The refused save changed nothing on the server: the stored weight is still 12.
		assertEquals("12", user().getString("weight"));

		// saved without touching the age: the age stays as it was
		((EditText) dog.findViewById(R.id.weight)).setText("13");
		dog.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> dog.isFinishing());
		assertEquals("13", user().getString("weight"));
		// Saving without touching the wheels keeps the birthday, so reopening still shows 3年7个月.
		assertEquals("3年7个月", text(open(), R.id.age));
	}

	@Test
	public void newAvatar() throws Exception {
		// The avatar flow runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final DogData dog = open();
		String before = user().getString("avatar");
		// Drains the started-for-result queue, so that later reads see only intents from the
		// avatar dialog.
		while (shadowOf(dog).getNextStartedActivityForResult() != null) {
			// screens started before this one
		}
		dog.findViewById(R.id.head_view).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();

		// the camera, cancelled: nothing to crop
		choose.findViewById(R.id.photo).performClick();
		Intent camera = shadowOf(dog).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera result must not start a crop, so no further intent is queued.
		shadowOf(dog).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(dog).getNextStartedActivityForResult());

		// from the gallery, cropped and uploaded
		choose.findViewById(R.id.gallery).performClick();
		Intent gallery = shadowOf(dog).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(dog).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A gallery pick starts the crop on the picked image.
		Intent crop = shadowOf(dog).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap under "data". The same object must then be shown on the head
		// view, and a changed avatar must be stored on the server.
		shadowOf(dog).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> !choose.isShowing());
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
		assertSame(cropped, ((BitmapDrawable) ((ImageView) dog.findViewById(R.id.head_view)).getDrawable()).getBitmap());
		String avatar = user().getString("avatar");
		assertFalse(avatar.equals(before));
		// The avatar in preferences is updated after the upload, so the test waits for it to
		// match.
		waitFor(() -> avatar.equals(PetDogSharedPreferences.getUidDarta(RuntimeEnvironment.getApplication(), "avatar")));
	}

	@Test
	public void profileRepliesWithoutDataOrResult() throws Exception {
		// The first reply has Result "1" but no data, and the second, below, has no Result at all.
		// In both cases the level stays blank.
		server.on("User/profile", true, call -> StubServer.result("1"));
		DogData dog = openFromMe(R.id.dog_data, DogData.class);
		waitFor(() -> server.calls.contains("User/profile"));
		ShellTest.settle();
		assertEquals("", text(dog, R.id.level));

		server.on("User/profile", true, call -> new JSONObject());
		dog = openFromMe(R.id.dog_data, DogData.class);
		// Waits until a second User/profile call is recorded, the one made by this second screen.
		waitFor(() -> server.calls.lastIndexOf("User/profile") > server.calls.indexOf("User/profile"));
		ShellTest.settle();
		assertEquals("", text(dog, R.id.level));
	}
}
