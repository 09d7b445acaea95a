/*
 * Callbacks through which a sender reports authorization, success or failure text.
 */
package pl.quanenex.kubus1;

public interface SenderListener {
	public void onDataSuccessSended();
	public void onDataErrorInSending(String message);
	public void onDataAuthorized();
}
