// Stand-in for com.enrique.stackblur (not served by any registry): a box blur with the same three members.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {
	private final Bitmap image;
	private Bitmap result;

	public StackBlurManager(Bitmap image) {
		this.image = image;
		this.result = image;
	}

	/** Blurs a copy of the image with a horizontal then a vertical box pass of the given radius. */
	public Bitmap process(int radius) {
		int w = image.getWidth(), h = image.getHeight();
		int[] px = new int[w * h];
		image.getPixels(px, 0, w, 0, 0, w, h);
		// Unlike the library's stack blur, every pixel in the window counts the same here.
		px = pass(pass(px, w, h, radius, 1, w), h, w, radius, w, 1);
		result = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		return result;
	}

	public Bitmap returnBlurredImage() {
		return result;
	}

	// Running average of each line (n pixels `step` apart; lines `lineStep` apart) over the window i-r..i+r.
	private static int[] pass(int[] in, int n, int lines, int r, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep, a = 0, red = 0, g = 0, b = 0, count = 0;
			for (int i = -r; i < n; i++) {
				if (i + r < n) {
					int c = in[base + (i + r) * step];
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; count++;
				}
				if (i - r - 1 >= 0) {
					int c = in[base + (i - r - 1) * step];
					a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff; count--;
				}
				if (i >= 0) out[base + i * step] = (a / count) << 24 | (red / count) << 16 | (g / count) << 8 | b / count;
			}
		}
		return out;
	}
}
