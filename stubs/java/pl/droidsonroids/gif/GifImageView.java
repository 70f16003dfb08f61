/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable), whose native
 * library cannot load under Robolectric. A plain ImageView: layouts inflate it, and
 * the app sets a GifDrawable (first frame only) on it with setImageDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	/**
	 * The real view also has a constructor that takes only a Context.
	 */
	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
