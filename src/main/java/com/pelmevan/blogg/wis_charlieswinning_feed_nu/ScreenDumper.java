/*
 * Saves a PNG of an activity's window for debugging, logging where the file went or why writing
 * failed.
 */
package com.pelmevan.blogg.wis_charlieswinning_feed_nu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.Window;

import com.pelmevan.blogg.Data.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenDumper {

	/**
	 * Draws the window into a bitmap of the display's size and saves it as a PNG, named by the
	 * time, in the app's files folder.
	 */
	public static void ScreenShot(Activity activity, Window window, Display display){
		// Sized to the display rather than the view, with 4 bytes per pixel, so each dump takes
		// width × height × 4 bytes of memory.
		Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		window.getDecorView().draw(new Canvas(bitmap));
		File file = new File(activity.getFilesDir(), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Logger.Log(activity, "Screenshot saved to " + file.getPath());
		} catch (IOException e) {
			Logger.Log(activity, "Could not save screenshot " + e.getMessage());
		}
	}
}
