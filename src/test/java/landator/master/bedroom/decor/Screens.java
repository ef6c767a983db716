package landator.master.bedroom.decor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Test helper: walks the app's screens as a user does, from the launcher on.
 */
final class Screens {
	static final String[] GALLERIES = {"84274", "84275", "84276", "84277", "84278", "84279"};

	static String[] array(Context context, String gallery, String name) throws Exception {
		return context.getResources().getStringArray(R.array.class.getField("Gallery" + gallery + "_" + name).getInt(null));
	}

	static String assetPath(String gallery, String file) {
		return "Gallery" + gallery + "/gallery_581490_182190_" + gallery + "/" + file;
	}

	/** Taps the gallery on the launcher and returns the grid screen that it starts. */
	static ActivityController<Activity> openGallery(int index) {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) launcher.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(index), index, index);
		return started(launcher);
	}

	/** Taps thumbnail k on the grid and returns the pager screen that it starts. */
	static ActivityController<Activity> openPhoto(Activity grid, int k) {
		cell(grid, k).performClick();
		return started(grid);
	}

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			awaitImages(controller.get().getWindow().getDecorView());
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The grid's cell for position k, which takes taps and long presses. */
	static View cell(Activity grid, int k) {
		return ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(k).itemView;
	}

	/** Checks that the screen started a chooser with the title and returns the intent offered in it, of the action and type given. */
	static Intent chosen(Activity screen, int title, String action, String type) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(screen.getString(title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, offered.getAction());
		assertEquals(type, offered.getType());
		return offered;
	}

	static ImageView thumbnail(Activity grid, int k) {
		return (ImageView) cell(grid, k).findViewById(R.id.thumbnail);
	}

	/** The pager's page on screen: the one fragment that the pager marks visible to the user. */
	static Fragment currentPage(Activity pager) {
		for (Fragment fragment : ((FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
			if (fragment.getUserVisibleHint()) {
				return fragment;
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** Chooses an item of the screen's options menu, as shown in its toolbar. */
	static void chooseOption(Activity activity, int id) {
		assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
		idle();
	}

	/** Long-presses the view and chooses the context menu item with the given title. */
	static void longPressAndChoose(View view, int title) {
		Activity activity = (Activity) view.getContext();
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		view.createContextMenu(menu);
		assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
		assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
		assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
		MenuItem item = menu.getItem(title == R.string.photo_context_menu_wallpaper ? 0 : 1);
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
		idle();
	}

	/**
	 * Opens gallery g and chooses an action on photo k in one of three ways: 0, a long press on the
	 * grid's thumbnail; 1, the pager's options menu item; 2, a long press on the pager's photo.
	 * Returns the screen that acted.
	 */
	static Activity act(int g, int k, int way, int optionId, int contextTitle) {
		Activity grid = openGallery(g).get();
		if (way == 0) {
			longPressAndChoose(cell(grid, k), contextTitle);
			return grid;
		}
		Activity pager = openPhoto(grid, k).get();
		if (way == 1) {
			chooseOption(pager, optionId);
		} else {
			longPressAndChoose(currentPage(pager).getView().findViewById(R.id.photo), contextTitle);
		}
		return pager;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets Glide's background loads finish until every image below root shows a bitmap, so that
	 * no load is left pending when a test ends.
	 */
	static void awaitImages(View root) {
		for (int i = 0; i < 500 && !allShown(root); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	private static boolean allShown(View view) {
		if (view instanceof ImageView && view.getId() != View.NO_ID) {
			return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (!allShown(((ViewGroup) view).getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	static Bitmap shownBitmap(ImageView view) {
		awaitImages(view);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static byte[] bytes(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	static int assetColor(Context context, String path) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(path));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static int centreColor(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
