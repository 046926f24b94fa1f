/*
 * Reads the Robolectric screen straight from the window manager. windows() lists the shown root
 * views; views() and withText() walk their view trees depth-first, skipping hidden subtrees;
 * save() paints every window into one PNG. StartGame prints and saves the screen with it, and the
 * tests find and click views by their text.
 */
package com.elnenor.stickvar.g.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the windows show, for the start and the tests. */
public class Screen {
	/** Root views of the shown windows, bottom first. */
	public static List<View> windows() {
		List<View> roots = new ArrayList<>();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View v = wm.getRootView(name);
			// Null and hidden roots are left out, so dismissed windows do not count.
			if (v != null && v.isShown())
				roots.add(v);
		}
		return roots;
	}

	/** Shown views of every window: "Button[观看]", "TextView[...]", "ImageView". */
	public static List<String> views() {
		List<String> out = new ArrayList<>();
		for (View root : windows())
			collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, so its children are skipped as well.
		if (!v.isShown())
			return;
		// Button extends TextView, so a button with text is caught here and labelled Button; a
		// view with empty text falls through to the next check.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add((v instanceof Button ? "Button" : "TextView") + "[" + ((TextView) v).getText() + "]");
		else if (v instanceof ImageView || v instanceof Button)
			out.add(v.getClass().getSimpleName() + (v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The shown view with this text, or null. */
	public static TextView withText(String text) {
		for (View root : windows()) {
			// Windows are searched bottom first, so when the text shows in several windows, the
			// lowest one wins.
			TextView tv = find(root, text);
			if (tv != null)
				return tv;
		}
		return null;
	}

	private static TextView find(View v, String text) {
		if (!v.isShown())
			return null;
		// contentEquals compares against the view's CharSequence, so styled text matches on its
		// characters alone.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView tv = find(((ViewGroup) v).getChildAt(i), text);
				if (tv != null)
					return tv;
			}
		return null;
	}

	/** Draws every window (smaller ones centred, over a dimmed screen) into a PNG. */
	public static void save(String path) throws Exception {
		List<View> roots = windows();
		// The first window sets the picture's size; with no shown window, get(0) throws.
		View base = roots.get(0);
		Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (View v : roots) {
			// Each window is centred: a 600×400 dialog on a 1280×720 base lands at x=340, y=160; a
			// larger window gets a negative offset, which is clamped to 0 below.
			int x = (bmp.getWidth() - v.getWidth()) / 2, y = (bmp.getHeight() - v.getHeight()) / 2;
			// A black layer at alpha 0x80 goes down over everything drawn so far, before each
			// window that is smaller than the base.
			if (v != base && (x > 0 || y > 0))
				canvas.drawARGB(0x80, 0, 0, 0);
			canvas.save();
			canvas.translate(Math.max(0, x), Math.max(0, y));
			v.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
