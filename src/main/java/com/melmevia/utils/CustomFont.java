/*
 * Lazily created shared holder whose getters each call Typeface.createFromAsset with a fixed file
 * under the app's fonts asset folder.
 */
package com.melmevia.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {

	/**
	 * Holds the single instance once getInstance has run; until then it is null.
	 */
	public static CustomFont customFont = null;
	
	private CustomFont() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static CustomFont getInstance() {
		if(customFont == null) {
			customFont = new CustomFont();
		}
		return customFont;
	}
	
	public Typeface getHelveticaLTStdBoldFont(Context context) {
		// Each call asks createFromAsset to load the named asset again, and a missing file
		// surfaces as that method's failure.
		return Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Bold.ttf");
	}

	public Typeface getHelveticaNeueLTProBoldFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Bd.ttf");
	}
	
	public Typeface getHelveticaNeueLTProLightFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.ttf");
	}
	
	public Typeface getHelveticaNeueLTProThinFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Th.ttf");
	}
	
	public Typeface getMyridRegularFont(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/MyriadPro-Regular.ttf");
	}
}
