/*
 * Launches MainActivity through Robolectric's full lifecycle, drains the main looper, then sizes
 * the window by hand at 480 by 800 pixels. It saves a drawing of that window as a PNG and writes
 * the text of every visible, non-empty TextView to a UTF-8 file, one per line.
 */
package com.pelvaza.cjyylnj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does Android's part only, launching MainActivity as the launcher would, then writes
 * the window as target/start.png and the texts on screen to target/start.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs messages posted during setup so their effects appear in the picture and the texts.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// No display sizes the window here, so it is measured and laid out explicitly; the EXACTLY
		// specs match the bitmap's 480x800.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		PrintWriter txt = new PrintWriter("target/start.txt", "UTF-8");
		writeTexts(root, txt);
		txt.close();
	}

	/**
	 * Depth-first in child order, so lines follow view tree order; returning at a non-visible view
	 * skips its whole subtree too.
	 */
	private static void writeTexts(View view, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews as well, so their labels are written; empty texts give no blank
		// lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				writeTexts(((ViewGroup) view).getChildAt(i), out);
	}
}
