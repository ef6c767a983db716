package landator.master.bedroom.decor.ads;

/**
 * Where on a screen an ad goes.
 */
public enum AdPlacement {
	CONTENT
}
