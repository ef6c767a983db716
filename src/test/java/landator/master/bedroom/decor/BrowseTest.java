/*
 * Robolectric tests that walk every gallery from the launcher with the Screens helpers. They check
 * the grid's title, span, spacing and thumbnails, the pager's start page and swiping, and the
 * captions toggle on all pages and across recreation. Expected values are computed from resources
 * and asset files, not fixed numbers.
 */
package landator.master.bedroom.decor;

import static landator.master.bedroom.decor.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void gridShowsOneThumbnailPerIndexFileFromItsOwnAsset() throws Exception {
		for (int g = 0; g < GALLERIES.length; g++) {
			AppCompatActivity grid = (AppCompatActivity) openGallery(g).get();
			// The title resource is found by reflection on R.string from the gallery number, e.g.
			// Gallery84274_activity_title.
			int title = R.string.class.getField("Gallery" + GALLERIES[g] + "_activity_title").getInt(null);
			assertEquals(grid.getString(title), grid.getSupportActionBar().getTitle());

			RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
			DisplayMetrics display = grid.getResources().getDisplayMetrics();
			// Column width is a third of the shorter screen side, and the span is how many columns
			// fit across, rounded up. For example, 480x800 px gives column 160 and span 3, while
			// 800x480 gives column 160 and span 5.
			int column = Math.min(display.widthPixels / 3, display.heightPixels / 3);
			int span = (int) Math.ceil((double) display.widthPixels / column);
			assertEquals(span, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
			assertTrue(recycler.getItemDecorationAt(0) instanceof GridSpacingDecoration);

			String[] index = array(grid, GALLERIES[g], "photo_index_files");
			assertEquals(index.length, recycler.getAdapter().getItemCount());
			for (int k = 0; k < index.length; k++) {
				ImageView thumbnail = thumbnail(grid, k);
				// Each thumbnail is a square with side width divided by span, so 480 px over span
				// 3 gives 160.
				assertEquals(display.widthPixels / span, thumbnail.getLayoutParams().width);
				assertEquals(display.widthPixels / span, thumbnail.getLayoutParams().height);
				Bitmap bitmap = shownBitmap(thumbnail);
				assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
				// Matching the decoded asset's centre pixel shows that each cell loaded its own
				// file, not a neighbour's.
				assertEquals(assetColor(grid, assetPath(GALLERIES[g], index[k])), centreColor(bitmap));
			}

			Toolbar toolbar = (Toolbar) grid.findViewById(R.id.toolbar);
			// Clicking each ImageButton in the toolbar reaches the Up button, which must start
			// MainActivity.
			for (int i = 0; i < toolbar.getChildCount(); i++) {
				if (toolbar.getChildAt(i) instanceof ImageButton) {
					toolbar.getChildAt(i).performClick();
				}
			}
			assertEquals(MainActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void tappingThumbnailOpensPagerOnThatPhotoAndSwipingShowsTheNext() throws Exception {
		for (int g = 0; g < GALLERIES.length; g++) {
			Activity grid = openGallery(g).get();
			Activity pager = openPhoto(grid, 1).get();
			// Thumbnail 1 is tapped, so page 1 rather than the default first page must be current.
			assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
			assertPageShows(pager, GALLERIES[g], 1);

			((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
			idle();
			assertPageShows(pager, GALLERIES[g], 2);
		}
	}

	@Test
	public void captionsItemHidesAndShowsCaptionsAndTheStateSurvivesRecreation() throws Exception {
		for (int g = 0; g < GALLERIES.length; g++) {
			ActivityController<Activity> controller = openPhoto(openGallery(g).get(), 1);
			Activity pager = controller.get();
			assertEquals(View.VISIBLE, caption(currentPage(pager)).getVisibility());

			chooseOption(pager, R.id.captions);
			// Hiding must reach every page the fragment manager holds, not only the visible one.
			for (Fragment page : ((AppCompatActivity) pager).getSupportFragmentManager().getFragments()) {
				assertEquals(View.GONE, caption(page).getVisibility());
			}
			chooseOption(pager, R.id.captions);
			assertEquals(View.VISIBLE, caption(currentPage(pager)).getVisibility());

			// Captions are hidden before recreate, so the hidden state must come back from the
			// saved arguments.
			chooseOption(pager, R.id.captions);
			pager = controller.recreate().get();
			idle();
			assertEquals(View.GONE, caption(currentPage(pager)).getVisibility());
			chooseOption(pager, R.id.captions);
			assertEquals(View.VISIBLE, caption(currentPage(pager)).getVisibility());
		}
	}

	private static TextView caption(Fragment page) {
		return (TextView) page.getView().findViewById(R.id.caption);
	}

	private static void assertPageShows(Activity pager, String gallery, int k) throws Exception {
		View page = currentPage(pager).getView();
		assertEquals(array(pager, gallery, "photo_titles")[k], ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(array(pager, gallery, "photo_captions")[k], ((TextView) page.findViewById(R.id.caption)).getText().toString());
		Bitmap photo = shownBitmap((ImageView) page.findViewById(R.id.photo));
		assertEquals(assetColor(pager, assetPath(gallery, array(pager, gallery, "photo_files")[k])), centreColor(photo));
		// The previous photo's centre colour must differ, which catches a pager stuck on page k-1.
		// This needs k of at least 1 and neighbouring assets of different colours.
		assertNotEquals(assetColor(pager, assetPath(gallery, array(pager, gallery, "photo_files")[k - 1])), centreColor(photo));
	}
}
