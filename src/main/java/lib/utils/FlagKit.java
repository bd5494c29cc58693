package lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import my.good.app.placetalk.R;

/**
 * Country flags by lowercase ISO code, drawn from the drawables named "flag_" + code.
 */
public class FlagKit {

	/**
	 * A code with no flag of its own gets the "ww" flag, the code used for no country.
	 */
	public static Drawable drawableWithFlag(Context context, String code) {
		int id = context.getResources().getIdentifier("flag_" + code, "drawable", context.getPackageName());
		return context.getResources().getDrawable(id != 0 ? id : R.drawable.flag_ww);
	}
}
