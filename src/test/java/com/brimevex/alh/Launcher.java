package com.brimevex.alh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as a phone's launcher does: opens the manifest's launcher activity,
 * follows each screen it opens, prints each one and saves a screenshot of it under
 * target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		for (Activity a : follow()) {
			View root = a.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File f = new File(dir, a.getClass().getSimpleName() + ".png");
			FileOutputStream out = new FileOutputStream(f);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + a.getClass().getName() + " -> " + f);
		}
	}

	/**
	 * Opens the launcher activity, then each activity that the one before starts, giving each the
	 * time its screen stays up, until one starts no other. Returns them in order.
	 */
	public static List<Activity> follow() throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			screens.add(a);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			intent = shadowOf(a).getNextStartedActivity();
		}
		return screens;
	}
}
