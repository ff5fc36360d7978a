/*
 * Checks that StartActivity, on a first launch with external storage mounted, sends each file left
 * in the PetDogLog folder to the stub server and removes the folder. It also checks that
 * StartActivity opens GuideActivity only after its 2 s splash. The crash file is written before
 * setup, so the upload starts at launch.
 */
package so.sunday.petdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import so.sunday.petdog.activity.StartActivity;
import so.sunday.petdog.guide.GuideActivity;

public class StartActivityTest extends AppTest {

	@Test
	public void uploadsLeftoverLogsThenOpensTheGuideOnFirstLaunch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File logs = new File(Environment.getExternalStorageDirectory(), "PetDogLog");
		logs.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(logs, "crash.txt"));
		out.write("boom".getBytes(StandardCharsets.UTF_8));
		out.close();

		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// The upload runs off the main thread, so the test polls until the folder is gone before
		// it reads what the server received.
		waitFor(() -> !logs.exists());
		assertEquals("crash.txt", server.logs.get(0).fileName);
		assertEquals("boom", new String(server.logs.get(0).data, StandardCharsets.UTF_8));
		// Nothing has started yet: the splash delay sits on the main looper, which has not been
		// advanced.
		assertNull(shadowOf(start).getNextStartedActivity());

		// Advancing the main looper 2 s runs the splash's delayed step, and a first launch leads
		// to the guide.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(GuideActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
