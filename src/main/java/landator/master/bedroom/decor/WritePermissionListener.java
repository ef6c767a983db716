/*
 * Handles the buttons of the storage-permission rationale dialog shown by Gallery84278. OK
 * requests write-storage permission with the activity's stored permissionRequestCode, so the
 * answer comes back to its onRequestPermissionsResult. Cancel does nothing.
 */
package landator.master.bedroom.decor;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class WritePermissionListener implements DialogInterface.OnClickListener {
	final Gallery84278 galleryActivity;

	WritePermissionListener(Gallery84278 activity) {
		this.galleryActivity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
	            ActivityCompat.requestPermissions(this.galleryActivity,
	                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                    this.galleryActivity.permissionRequestCode);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
		}
	}
}
