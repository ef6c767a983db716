/*
 * Builds a photo page from its argument bundle. onCreateView tags the ImageView with the asset
 * path and shows a cached bitmap at once. Otherwise the ImageLoadCallback sets the bitmap after
 * Glide loads it. It then fills in the title and caption. setCaptionsVisible writes the flag back
 * into the arguments before it changes the view, so a later onCreateView shows the current state.
 */
package landator.master.bedroom.decor;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo pager: the photo, its title and its caption. The arguments keep the
 * state, so a page restored after recreation shows the same.
 */
public class PhotoViewerFragment extends Fragment {
	private BitmapCache bitmapCache;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, BitmapCache bitmapCache) {
		Bundle args = new Bundle();
		args.putString("assetPath", assetPath);
		args.putString("title", title);
		args.putString("caption", caption);
		args.putBoolean("captionsVisible", captionsVisible);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		// The cache is a plain field rather than an argument, so a fragment the system recreates
		// has none, and onCreateView falls back to the shared instance.
		fragment.bitmapCache = bitmapCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer, container, false);
		Bundle args = getArguments();
		String path = args.getString("assetPath");
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// The tag lets the callback drop a bitmap that arrives after the view was bound to another
		// path.
		photo.setTag(path);
		if (bitmapCache == null) {
			bitmapCache = BitmapCache.getInstance(getActivity());
		}
		BitmapDrawable cached = bitmapCache.getBitmap(path, new ImageLoadCallback(photo, path));
		if (cached != null) {
			photo.setImageDrawable(cached);
		}
		// A long press on the photo opens the activity's context menu.
		getActivity().registerForContextMenu(photo);
		((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
		captionView = (TextView) view.findViewById(R.id.caption);
		captionView.setText(args.getString("caption"));
		captionView.setVisibility(args.getBoolean("captionsVisible") ? View.VISIBLE : View.GONE);
		return view;
	}

	public void setCaptionsVisible(boolean visible, boolean animate) {
		getArguments().putBoolean("captionsVisible", visible);
		// captionView is null until the first onCreateView; until then only the argument changes,
		// and it is applied when the view is built.
		if (captionView != null) {
			if (animate) {
				captionView.startAnimation(AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
			}
			captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
