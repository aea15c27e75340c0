/*
 * Walks the app screen by screen. Each round lets 3 s of timers run, draws the current activity to
 * a numbered 480 by 800 PNG, and then starts whatever that activity asked to start. The walk ends
 * at the first screen that started nothing, because follow then throws and next turns that into
 * null.
 */
package com.lanbetia.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.ServerStub;

/**
 * Starts the app the way Android does (README): the server stand-in on 127.0.0.1 with a few users,
 * then MainApplication and the manifest's launcher, its timers run, and each screen it reaches
 * saved as a PNG under target/screens/. Run on its own: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void run() throws Exception {
		ServerStub.seed(12);
		Activity screen = launch();
		for (int i = 1; screen != null; i++) {
			advance(3000);
			save(screen, i);
			screen = next(screen);
		}
	}

	private static Activity next(Activity from) {
		try {
			// Any failure ends the walk quietly, not only the case where no activity was started;
			// a failing start of the next screen counts too.
			return follow(from);
		} catch (Throwable none) {
			return null;
		}
	}

	private static void save(Activity a, int i) throws Exception {
		View root = a.getWindow().getDecorView();
		// Measuring and laying out at exactly 480 by 800 before drawing gives every PNG the same
		// size. For example, the third screen, if it is Register, is saved as "3-Register.png".
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, i + "-" + a.getClass().getSimpleName() + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + i + ": " + a.getClass().getName());
	}
}
