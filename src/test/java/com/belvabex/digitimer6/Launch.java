/*
 * Opens the chosen screen through Host.open and draws its whole window into a bitmap, which is
 * written out as a PNG.
 */
package com.belvabex.digitimer6;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the host it runs on here (README: "Start"), and saves the
 * screen to target/screen-MODE.png. Not one of the tests: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// -Dmode picks the mode and defaults to mode6; the value goes into the file name
		// unchanged.
		String mode = System.getProperty("mode", "mode6");
		Activity activity = Host.open(mode);
		View root = activity.getWindow().getDecorView();
		// The size is that of the laid-out decor view under the landscape qualifiers; a zero width
		// or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		File file = new File("target/screen-" + mode + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " screen saved to " + file.getAbsolutePath());
	}
}
