/*
 * Tests setting a wallpaper for every gallery by each of the three ways. With write permission,
 * the photo is copied under a numbered name in a Pictures folder, inserted into MediaStore and
 * offered to a Set as chooser. Without permission, only a grant for request code 2 goes on, and a
 * rationale dialog requests only on OK. With no Set as app, the photo becomes the system wallpaper
 * with one success toast.
 */
package landator.master.bedroom.decor;

import static landator.master.bedroom.decor.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private final Application app = RuntimeEnvironment.getApplication();
	private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Master Bedroom Decor");

	private Activity setAsWallpaper(int g, int k, int way) {
		return act(g, k, way, R.id.set_as_wallpaper, R.string.photo_context_menu_wallpaper);
	}

	/** Checks that the screen copied photo k of gallery g as the n-th wallpaper file and offered it to "Set as". */
	private void assertOffered(Activity screen, int g, int k, int n) throws Exception {
		// The n-th copy is named wallpaper.jpg for n = 0 and wallpaperN.jpg after that, e.g. n = 2
		// gives wallpaper2.jpg.
		File copy = new File(folder, n == 0 ? "wallpaper.jpg" : "wallpaper" + n + ".jpg");
		assertArrayEquals(asset(g, k), Files.readAllBytes(copy.toPath()));
		ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
		// The latest MediaStore insert must point at the copy through its _data column.
		ContentValues row = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
		assertEquals(copy.getAbsolutePath(), row.getAsString("_data"));

		Intent setAs = chosen(screen, R.string.set_as_chooser_title, Intent.ACTION_ATTACH_DATA, "image/*");
		// The offered URI is expected to end in the count of inserts so far, e.g. /3 after the
		// third insert.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + resolver.getInsertStatements().size(), setAs.getData().toString());
	}

	private byte[] asset(int g, int k) throws Exception {
		return bytes(app.getAssets().open(assetPath(GALLERIES[g], array(app, GALLERIES[g], "photo_files")[k])));
	}

	@Test
	public void withPermissionTheCopyIsOfferedToSetAsUnderANewNumberedName() throws Exception {
		shadowOf(app).grantPermissions(WRITE);
		// n grows over all 18 runs because this test deletes no copy, so each set must take the
		// next free name.
		int n = 0;
		for (int g = 0; g < GALLERIES.length; g++) {
			for (int way = 0; way < 3; way++) {
				int k = (g + way) % 3;
				assertOffered(setAsWallpaper(g, k, way), g, k, n++);
			}
		}
	}

	@Test
	public void withoutPermissionItIsAskedForAndOnlyAGrantGoesOn() throws Exception {
		for (int g = 0; g < GALLERIES.length; g++) {
			for (int way = 0; way < 3; way++) {
				int k = (g + way) % 3;
				Activity screen = setAsWallpaper(g, k, way);
				// Without a grant, the screen must request the permission with code 2, which also
				// records the system's request activity as started.
				ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
				assertEquals(2, request.requestCode);
				assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
				assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
				// Neither a denial nor an empty result, as after a cancelled request, may write a
				// file or start a chooser.
				screen.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
				screen.onRequestPermissionsResult(2, new String[0], new int[0]);
				// A null listing means the folder was never created.
				assertNull(folder.list());
				assertNull(shadowOf(screen).getNextStartedActivity());

				// A grant must continue the action, and because each run clears the folder, the
				// copy is named wallpaper.jpg.
				screen.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
				assertOffered(screen, g, k, 0);
				// Removing the copy and folder restores the state that the null listing and the n
				// = 0 name rely on in the next run.
				new File(folder, "wallpaper.jpg").delete();
				folder.delete();
			}
		}
	}

	@Test
	public void theRationaleDialogAsksOnOkAndNotOnCancel() {
		// With a rationale due, choosing the action must show the dialog before any request is
		// made.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		for (int g = 0; g < GALLERIES.length; g++) {
			for (int way = 0; way < 3; way++) {
				Activity screen = setAsWallpaper(g, 1, way);
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				assertEquals(screen.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
				assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
				assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				idle();
				assertFalse(dialog.isShowing());
				assertNull(shadowOf(screen).getLastRequestedPermission());

				// A fresh screen is opened for OK, since the cancelled one has no dialog left.
				screen = setAsWallpaper(g, 1, way);
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
				assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
			}
		}
	}

	@Test
	public void withNoSetAsAppThePhotoIsSetDirectlyAndItsChangeAloneShowsTheToast() throws Exception {
		shadowOf(app).grantPermissions(WRITE);
		for (int g = 0; g < GALLERIES.length; g++) {
			for (int way = 0; way < 3; way++) {
				int k = (g + way) % 3;
				// The count is taken per run because toasts from earlier runs stay counted.
				int toasts = ShadowToast.shownToastCount();
				// A wallpaper change before any set must not show the toast.
				app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
				idle();
				assertEquals(toasts, ShadowToast.shownToastCount());

				// With checkActivities on, a start that no activity resolves fails, so no app
				// takes Set as and the photo is set directly. The check is switched off right
				// after.
				shadowOf(app).checkActivities(true);
				Activity screen = setAsWallpaper(g, k, way);
				shadowOf(app).checkActivities(false);
				Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
				assertEquals(assetColor(screen, assetPath(GALLERIES[g], array(app, GALLERIES[g], "photo_files")[k])), centreColor(wallpaper));

				// Two change broadcasts after one set must give exactly one toast.
				app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
				idle();
				app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
				idle();
				assertEquals(toasts + 1, ShadowToast.shownToastCount());
				assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
