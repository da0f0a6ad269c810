/*
 * A single test launches the host with native graphics at a fixed screen size. Once the home grid
 * has children, it prints every text on the first screen and saves the window as a PNG image.
 */
package com.mivafen.app.gimmegimme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the launcher in Robolectric against the stand-in; prints the first screen's texts, writes target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xxhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		FragmentChangeActivity host = startHost();
		waitUntil(() -> host.findViewById(R.id.homePage_gallery) != null && ((StaggeredGridView) host.findViewById(R.id.homePage_gallery)).getChildCount() > 0);
		settle();
		System.out.println("== first screen ==");
		for (String t : texts(host)) System.out.println(t);
		View root = host.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size. Native graphics mode makes draw
		// produce real pixels in it.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect. The target directory
			// must already exist.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: target/screen.png ==");
	}
}
