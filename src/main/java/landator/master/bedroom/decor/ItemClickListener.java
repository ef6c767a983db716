package landator.master.bedroom.decor;

/**
 * Receives the adapter position of a tapped thumbnail.
 */
public interface ItemClickListener {
	void onItemClick(int position);
}
