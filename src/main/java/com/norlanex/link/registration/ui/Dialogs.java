/*
 * Builds AlertDialogs in code for RegistrationCore: a form with one EditText per hint, a plain
 * message, and the registration code view. Each method returns as soon as the dialog is shown. The
 * user's choice arrives later through a listener or Runnable on the UI thread.
 */
package com.norlanex.link.registration.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.norlanex.link.R;
import com.norlanex.link.registration.model.Registration;

/**
 * Dialogs of the registration and age flows, built in code.
 */
public class Dialogs {

	public interface InputListener {
		/**
		 * The typed texts in the order of the fields, or null when the dialog was cancelled.
		 */
		void onInput(@Nullable String[] values);
	}

	/**
	 * One field for each hint, with OK and cancel.
	 */
	public void showInput(Activity activity, int titleId, final InputListener listener, int... hintIds) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// fields is captured by the OK handler, so the texts are read when OK is pressed, not when
		// the dialog is built.
		final EditText[] fields = new EditText[hintIds.length];
		for (int i = 0; i < hintIds.length; i++) {
			fields[i] = new EditText(activity);
			fields[i].setHint(hintIds[i]);
			layout.addView(fields[i]);
		}
		new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setView(layout)
				.setPositiveButton(R.string.linklib_ok, (dialog, which) -> {
					// Hints for email and code give a two-element array with values[0] from the
					// email field. Texts are passed as typed, empty ones included.
					String[] values = new String[fields.length];
					for (int i = 0; i < fields.length; i++) {
						values[i] = fields[i].getText().toString();
					}
					listener.onInput(values);
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onInput(null))
				.setOnCancelListener(dialog -> listener.onInput(null))
				.show();
	}

	/**
	 * A message with OK; onClose runs however it closes.
	 */
	public void showMessage(Activity activity, String message, Runnable onClose) {
		// A dismiss listener rather than a button handler, so onClose runs once whether OK, back
		// or a tap outside closes the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(R.string.linklib_ok, null)
				.setOnDismissListener(dialog -> onClose.run())
				.show();
	}

	/**
	 * The registered email and its code, with Regenerate, Delete and Close.
	 */
	public void showCode(Activity activity, Registration registration,
				  Runnable regenerate, Runnable delete, Runnable onClose) {
		// Each button dismisses the dialog and runs its own Runnable. Only a cancel, by back or an
		// outside tap, counts as Close. The cancel listener, unlike a dismiss listener, does not
		// fire for button presses, so Regenerate and Delete never also run onClose.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.linklib_registration_title)
				.setMessage(activity.getString(
						R.string.linklib_registration_code, registration.getEmail(), registration.getCode()))
				.setNeutralButton(R.string.linklib_registration_regenerate, (dialog, which) -> regenerate.run())
				.setNegativeButton(R.string.linklib_registration_delete, (dialog, which) -> delete.run())
				.setPositiveButton(R.string.linklib_close, (dialog, which) -> onClose.run())
				.setOnCancelListener(dialog -> onClose.run())
				.show();
	}
}
