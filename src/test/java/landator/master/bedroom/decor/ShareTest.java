/*
 * Tests sharing in every gallery by each of three ways, and the content provider behind it. The
 * chooser must offer an ACTION_SEND image/jpeg intent whose stream is the provider URI of the
 * photo's asset path. The provider, looked up by its authority, must return the asset's exact
 * bytes and throw FileNotFoundException for a path that names no asset.
 */
package landator.master.bedroom.decor;

import static landator.master.bedroom.decor.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

import landator.master.bedroom.decor.provider.FileAssetProvider;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private static final String PROVIDER = "content://landator.master.bedroom.decor.provider.FileAssetProvider/";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void shareOffersTheAssetUriOfThePhotoToAChooser() throws Exception {
		for (int g = 0; g < GALLERIES.length; g++) {
			for (int way = 0; way < 3; way++) {
				// The photo index cycles through 0 to 2 over galleries and ways, e.g. gallery 1 by
				// way 2 gives (1 + 2) % 3 = 0.
				int k = (g + way) % 3;
				Activity screen = act(g, k, way, R.id.share, R.string.photo_context_menu_share);
				// Only the options-menu way has a toolbar item whose title and icon can be
				// checked.
				if (way == 1) {
					MenuItem share = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share);
					assertEquals(screen.getString(R.string.options_menu_share), share.getTitle());
					assertEquals(R.drawable.ic_share_black_24dp, shadowOf(share.getIcon()).getCreatedFromResId());
				}
				Intent send = chosen(screen, R.string.share_using, Intent.ACTION_SEND, "image/jpeg");
				String path = assetPath(GALLERIES[g], array(app, GALLERIES[g], "photo_files")[k]);
				assertEquals(Uri.parse(PROVIDER + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
			}
		}
	}

	@Test
	public void theDeclaredProviderServesExactlyTheAssetAndNothingElse() throws Exception {
		// Resolving the authority checks that the manifest declares this provider class for it.
		ProviderInfo declared = app.getPackageManager().resolveContentProvider(Uri.parse(PROVIDER).getAuthority(), 0);
		assertEquals(FileAssetProvider.class.getName(), declared.name);
		for (String gallery : GALLERIES) {
			for (String file : array(app, gallery, "photo_files")) {
				String path = assetPath(gallery, file);
				assertArrayEquals(bytes(app.getAssets().open(path)), bytes(app.getContentResolver().openInputStream(Uri.parse(PROVIDER + path))));
			}
		}
		try {
			app.getContentResolver().openInputStream(Uri.parse(PROVIDER + assetPath(GALLERIES[0], "missing.jpg")));
			fail("a path that names no asset gave bytes");
		} catch (FileNotFoundException expected) {
		}
	}
}
