/*
 * Starts the given intent's activity from the given context, unchanged.
 */
package landator.master.bedroom.decor;

import android.content.Context;
import android.content.Intent;

final class ActivityLauncher {
	static void launch(Context context, Intent intent) {
		context.startActivity(intent);
	}
}
