/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native
 * decoder cannot load under Robolectric. It shows the first frame only: the resource
 * is decoded with BitmapFactory into a still BitmapDrawable. Only the constructor the
 * app calls, GifDrawable(Resources, int), is here; like the real one it throws
 * Resources.NotFoundException for an unknown id and IOException for data that cannot
 * be decoded.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extends BitmapDrawable, so it lacks the start and stop animation methods that the real
 * GifDrawable has.
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
		super(res, decodeFirstFrame(res, id));
	}

	private static Bitmap decodeFirstFrame(Resources res, int id) throws IOException {
		TypedValue value = new TypedValue();
		InputStream in = res.openRawResource(id, value);
		try {
			Bitmap bitmap = BitmapFactory.decodeResourceStream(res, value, in, null, null);
			if (bitmap == null) {
				throw new IOException("Cannot decode resource " + res.getResourceName(id));
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
