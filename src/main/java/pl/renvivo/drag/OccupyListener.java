package pl.renvivo.drag;

/**
 * Told by a drag container when its last element leaves or when it can take no more.
 */
public interface OccupyListener {
	/**
	 * Sent after a removal leaves no elements.
	 */
	void onEmpty();

	/**
	 * Sent after an addition reaches the limit.
	 */
	void onFull();
}
