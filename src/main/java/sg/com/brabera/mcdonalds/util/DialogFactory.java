/*
 * Creates and shows Android dialogs: progress dialogs, message dialogs with an OK button, and
 * builders bound to a theme. Most helpers are static; createProgressDialog(Context) and
 * dismissDialog are instance methods, reached through the shared instance from getInstance. The
 * create methods return dialogs unshown, for the caller to pass to showDialog or show.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import sg.com.brabera.mcdonalds.R;

public final class DialogFactory {

	private static final DialogFactory INSTANCE = new DialogFactory();

	private DialogFactory() {
	}

	public static DialogFactory getInstance() {
		return INSTANCE;
	}

	/** A progress dialog, not yet shown. */
	public static ProgressDialog createProgressDialog(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** A progress dialog with the default loading texts, not yet shown. */
	public ProgressDialog createProgressDialog(Context context) {
		// The dialog is indeterminate and not cancelable, so the back key cannot close it; the
		// caller has to dismiss it, for example with dismissDialog.
		return createProgressDialog(context, context.getString(R.string.core_progress_title),
				context.getString(R.string.core_progress_message), true, false);
	}

	public static AlertDialog.Builder createBuilder(Context context, int theme) {
		return new AlertDialog.Builder(context, theme);
	}

	public static AlertDialog show(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static void showDialog(Dialog dialog) {
		dialog.show();
	}

	/** A message dialog with an OK button that closes it, not yet shown. */
	public static AlertDialog createDialog(Context context, int theme, String title, String message) {
		return createBuilder(context, theme)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	public void dismissDialog(Dialog dialog) {
		// A null dialog or one that is not showing is skipped, so this can be called more than
		// once, or before any dialog was created.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
