/*
 * Builds the app's full-screen translucent dialogs and runs the sharing flow. startFacebookDailogs
 * shows a name-entry dialog, and Send with non-empty text stores the name in KubusApp.juice_name
 * and calls facebookKubus.send with facebookListener. The listener's callbacks show a loader
 * dialog on authorization, then replace it with a success or error message that closes itself
 * after three seconds. loaderDailog is the state shared between those callbacks. The static
 * createCloudDialog and the button getters serve a separate cloud alert whose buttons the caller
 * wires up.
 */
package pl.quanenex.kubus1.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.quanenex.kubus1.FacebookKubus;
import pl.quanenex.kubus1.KubusApp;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.SenderListener;
import pl.quanenex.kubus1.activity.MediaPlay;

/**
 * 
 * Klasa odpowiedzialna za tworzenie okien dialogowych w aplikacji. Konstruktor
 * przyjmuje aktywnosc, ktora bedzie odpowiedzialna za tworzenie dialogow.
 * Metoda createFacebookDialog przyjmuje context i tworzy obiekt Dialog
 * 
 */
public class DialogsCreator {

	/**
	 * Holds the loader created in onDataAuthorized, so the success and error callbacks can dismiss
	 * it; it is null until authorization.
	 */
	private Dialog loaderDailog = null;
	private Activity activity = null;

	public DialogsCreator(Activity act) {
		this.activity = act;
	}

	/**
	 * Only this constructor sets facebookKubus, which the Send button in setDialogClicks calls.
	 */
	public DialogsCreator(Activity act, FacebookKubus facebook) {
		this.activity = act;
		facebookKubus = facebook;

	}

	private FacebookKubus facebookKubus = null;
	/**
	 * Passed to facebookKubus.send; its callbacks open and close the dialogs of the sharing flow.
	 */
	private SenderListener facebookListener = new SenderListener() {

		@Override
		public void onDataSuccessSended() {

			// The null check lets a result callback run even if no loader was ever created.
			if (loaderDailog != null)
				loaderDailog.dismiss();
			createInformationalDailog(
					activity,
					activity.getResources().getString(
							R.string.sending_success)).show();
		}

		@Override
		public void onDataErrorInSending(String exception) {
			if (loaderDailog != null)
				loaderDailog.dismiss();
			createInformationalDailog(
					activity,
					activity.getResources().getString(
							R.string.sending_error)).show();
		}

		@Override
		public void onDataAuthorized() {
			loaderDailog = createFacebookLoaderDialog(activity);
			loaderDailog.show();
		}
	};

	public void startFacebookDailogs() {
		createFacebookDialog(activity).show();
	}

	/**
	 * Applies the custom font to the edit field, the dots and both buttons, then attaches the
	 * Cancel and Send handling. The alert sound plays when the dialog is built, not when it is
	 * shown.
	 */
	public Dialog createFacebookDialog(final Context c) {
		final Dialog dialog = new Dialog(c,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// setting custom layout to dialog
		dialog.setContentView(R.layout.facebook_dialog);
		setTypeface(dialog, R.id.dialog_edit, c);
		setTypeface(dialog, R.id.dialog_dots, c);
		setTypeface(dialog, R.id.dialog_cancel, c);
		setTypeface(dialog, R.id.dialog_send, c);
		setDialogClicks(dialog);
		// Changes the attributes object in place, which has to happen before show() to affect the
		// opening animation.
		dialog.getWindow().getAttributes().windowAnimations = R.style.share_dialog_animation;

		MediaPlay.PlaySound(activity, R.raw.alert);
		return dialog;

	}

	public Dialog createFacebookLoaderDialog(Context c) {
		final Dialog dialog = new Dialog(c,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// setting custom layout to dialog
		dialog.setContentView(R.layout.facebook_loader_dialog);
		setTypeface(dialog, R.id.dialog_informations, c);
		dialog.getWindow().getAttributes().windowAnimations = R.style.share_dialog_animation;
		MediaPlay.PlaySound(activity, R.raw.alert);
		return dialog;
	}

	public Dialog createInformationalDailog(Context c, String text) {
		final Dialog dialog = new Dialog(c,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		dialog.setContentView(R.layout.facebook_informational_dialog);
		setTypefaceAndText(dialog, R.id.dialog_informations, c, text);
		dialog.getWindow().getAttributes().windowAnimations = R.style.share_dialog_animation;
		// The timer starts when the dialog is shown, not when it is built, so the three seconds
		// count from when the message becomes visible.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface shownDialog) {
				// closes the dialog automatically after 3 seconds
				WaitThread exit = new WaitThread(3000, dialog);
				exit.start();
			}
		});

		MediaPlay.PlaySound(activity, R.raw.alert);
		return dialog;
	}
	
	/**
	 * Metoda tworzy dialog przenoszenia logo z chmury
	 * 
	 * 
	 * @param context - kontekst wykonania
	 * @param wyswietlanyTekst - tekst wyswietlany w oknie
	 * @param usePhotoCameraButton - ustawienie czy widoczny ma bys przycisk otwierania kamery
	 * @param usePhotoCatalogButton - ustawienie czy widoczny ma bys przycisk otwierania katalogu
	 * @param useAcceptButton - ustawienie czy widoczny ma bys przycisk akceptacji
	 * @return obiekt Dialog chmury
	 */
	public static Dialog createCloudDialog(final Context context, String wyswietlanyTekst, boolean usePhotoCameraButton, boolean usePhotoCatalogButton, boolean useAcceptButton) {
		// Each false flag hides its button with GONE, so the button takes no space. The close
		// button is never hidden here, and callers attach listeners through the static getters.
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's own shapes show over the
		// translucent theme.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.z_cloud_alert); 
		TextView dialog_text = (TextView) dialog.findViewById(R.id.cloud_alert_text_id);
		dialog_text.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"segoeprb.ttf"));
		dialog_text.setText(wyswietlanyTekst);
		if(!usePhotoCameraButton){
			getCloudDialogButtonMakePhoto(dialog).setVisibility(View.GONE);
		}
		if(!usePhotoCatalogButton){
			getCloudDialogButtonGetPhoto(dialog).setVisibility(View.GONE);
		}
		if(!useAcceptButton){
			getCloudDialogButtonAccept(dialog).setVisibility(View.GONE);
		}
		
		return dialog;
		
	}
	
	public static Button getCloudDialogButtonMakePhoto(Dialog dialog){
		return (Button)dialog.findViewById(R.id.cloud_alert_make_photo_id);
	}
	
	public static Button getCloudDialogButtonGetPhoto(Dialog dialog){
		return (Button)dialog.findViewById(R.id.cloud_alert_get_photo_id);
	}
	
	public static Button getCloudDialogButtonAccept(Dialog dialog){
		return (Button)dialog.findViewById(R.id.cloud_alert_accept_id);
	}
	
	public static Button getCloudDialogButtonClose(Dialog dialog){
		return (Button)dialog.findViewById(R.id.cloud_alert_close_id);
	}
	

	/**
	 * Loads the font from assets on every call. The id must name a TextView or a subclass of it,
	 * because of the cast.
	 */
	private void setTypeface(Dialog dialog, int id, Context c) {

		TextView text = (TextView) dialog.findViewById(id);
		Typeface tf = Typeface.createFromAsset(c.getAssets(), "segoeprb.ttf");
		text.setTypeface(tf);

	}

	private void setTypefaceAndText(Dialog dialog, int id, Context c,
			String info) {

		TextView text = (TextView) dialog.findViewById(id);
		Typeface tf = Typeface.createFromAsset(c.getAssets(), "segoeprb.ttf");
		text.setTypeface(tf);
		text.setText(info);

	}

	private void setDialogClicks(final Dialog dialog) {

		// A single listener serves both buttons and branches on the clicked view's id.
		View.OnClickListener clicker = new View.OnClickListener() {

			// Looked up on the first Send and reused after that.
			EditText edit = null;

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_cancel) {
					dialog.dismiss();
				} else if (v.getId() == R.id.dialog_send) {
					Log.i("Dialog", "facebook send");
					if (edit == null) {
						edit = (EditText) dialog.findViewById(R.id.dialog_edit);
					}

					// An empty name leaves the dialog open and sends nothing.
					if (edit.getText().length() > 0) {
						KubusApp.juice_name = edit.getText().toString();
						dialog.dismiss();

						facebookKubus.send(activity, facebookListener);

					}

				}
			}
		};

		dialog.findViewById(R.id.dialog_send).setOnClickListener(clicker);
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(clicker);
	}

	/**
	 * Places and sizes the dialog window at the given x/y offsets. dimAmount 0.8 dims whatever is
	 * behind the window by 80%.
	 */
	private static void setDialogParams(final Dialog dialog, int width,
			int height, int x, int y) {
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.x = x; // Here is the param to set the x value
		params.y = y; // Here is the param to set the y value

		params.width = width;
		params.height = height;
		params.dimAmount = 0.8f;

		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Sleeps for delay milliseconds, then dismisses the dialog from this background thread. An
	 * interrupt prints the stack trace and ends the wait early, so the dialog is dismissed sooner.
	 */
	private class WaitThread extends Thread {
		int delay = 0;
		Dialog dialog = null;

		public WaitThread(int newDelay, Dialog dialog) {
			delay = newDelay;
			this.dialog = dialog;
		}

		@Override
		public void run() {

			try {
				sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			dialog.dismiss();
		}
	}
}
