/*
 * Launches GameScanActivity in Robolectric with native graphics rendering. It waits for the launch
 * to settle, then draws the window's decor view into an ARGB_8888 bitmap the size of the screen.
 * The bitmap is saved as a PNG and the file's absolute path is printed.
 */
package com.obrator.knownall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.obrator.knownall.main.GameScanActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app's launcher in Robolectric against the ngrss stand-in, leaving a
 * screenshot in target/start.png. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.setupActivity(GameScanActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		View retry = activity.findViewById(R.id.retry);
		// Either a filled list or a visible retry view ends the wait, so a screenshot is taken
		// whether the scan loaded or failed.
		waitFor(() -> (list.getAdapter() != null && list.getAdapter().getCount() > 0) || retry.isShown());
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
