/*
 * Builds the app's alert dialogs with AlertDialog.Builder: an error box whose OK only closes it,
 * and titled boxes for the conditions text and for an HTML page, both made by Mostra. Only
 * Mostra's OK sends the dialog's key back through conferma.
 */
package zenratra.com.gipoker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import zenratra.com.gipoker.R;
import zenratra.com.gipoker.contract.IDialogConfirm;

/**
 * The app's dialogs. OK hands the dialog's key back through IDialogConfirm.OnYes.
 */
public class DialogForm
{
	public static void ShowError(Activity form, Exception err)
	{
		new AlertDialog.Builder(form)
			.setTitle(R.string.Errore)
			.setMessage(err.getMessage())
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

	/**
	 * When annullabile is false, back or a touch outside cannot close the dialog, so OK is the
	 * only way out.
	 */
	public static void ShowCondizioni(Activity form, String key, boolean annullabile, IDialogConfirm conferma)
	{
		Mostra(form, R.string.TitoloCondizioni, key, form.getText(R.string.Condizioni), annullabile, conferma);
	}

	public static void ShowAdv(Activity form, String key, String page, IDialogConfirm conferma)
	{
		// Legacy HTML mode puts a blank line between paragraphs, and this dialog can always be
		// cancelled.
		Mostra(form, R.string.Adv, key, Html.fromHtml(page, Html.FROM_HTML_MODE_LEGACY), true, conferma);
	}

	private static void Mostra(Activity form, int titolo, final String key, CharSequence testo, boolean annullabile, final IDialogConfirm conferma)
	{
		new AlertDialog.Builder(form)
			.setTitle(titolo)
			.setMessage(testo)
			.setCancelable(annullabile)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancelling by back or an outside touch skips this, so OnYes runs only on OK.
					conferma.OnYes(key);
				}
			})
			.show();
	}
}
