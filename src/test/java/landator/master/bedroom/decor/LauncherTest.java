/*
 * Checks that the launcher shows one row per gallery number in Screens.GALLERIES, labelled with
 * that gallery's title resource. It also checks that tapping a row starts the activity named
 * Gallery plus that number in the app's package.
 */
package landator.master.bedroom.decor;

import static landator.master.bedroom.decor.Screens.GALLERIES;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void listsTheSixGalleriesAndOpensTheOneTapped() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) launcher.findViewById(R.id.list);
		assertEquals(GALLERIES.length, list.getAdapter().getCount());
		for (int i = 0; i < GALLERIES.length; i++) {
			int title = R.string.class.getField("Gallery" + GALLERIES[i] + "_activity_title").getInt(null);
			assertEquals(launcher.getString(title), ((TextView) list.getChildAt(i)).getText().toString());
			// The click passes position i, which MainActivity uses as the class index;
			// getNextStartedActivity then consumes that click's intent.
			list.performItemClick(list.getChildAt(i), i, i);
			Intent started = shadowOf(launcher).getNextStartedActivity();
			assertEquals(Gallery84274.class.getPackage().getName() + ".Gallery" + GALLERIES[i], started.getComponent().getClassName());
		}
	}
}
