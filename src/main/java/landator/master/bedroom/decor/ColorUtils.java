package landator.master.bedroom.decor;

import android.content.Context;
import android.util.TypedValue;

final class ColorUtils {
	/**
	 * Returns the colorPrimary of the context's theme.
	 */
	static int resolveThemeColor(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}
}
