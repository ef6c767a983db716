package landator.master.bedroom.decor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, sets the layout and the toolbar, and handles Up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Answers whether Up may lead from an activity to its parent screen.
	 */
	public static class ActivitySettings {
		// Up is offered in the material style when the first parent class is a declared activity.
		public boolean isParentReachable(Activity activity, String style) {
			String[] parents = ((AndromoActivity) activity).getParentClassNamesArray();
			return "material".equals(style) && parents.length > 0
					&& new Intent().setClassName(activity, parents[0]).resolveActivity(activity.getPackageManager()) != null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
		// Analytics is not part of this build: the screen view is only logged.
		Log.i("AndromoActivity", getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent().setClassName(this, getParentClassNamesArray()[0]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int resId) {
		getSupportActionBar().setTitle(resId);
	}

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	public void onDelayedAdLoad() {
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();
}
