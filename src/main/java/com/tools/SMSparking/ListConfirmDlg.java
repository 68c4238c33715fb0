/*
 * The tapped row is kept in a field shared by the list listener and the button listeners, so
 * confirm reads the row tapped last. Results go to the activity's onDialogResponse with the
 * caller's id and a null text.
 */
package com.tools.SMSparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Single-choice list with confirm and cancel buttons. Confirm reports the index of the chosen
 * item (-1 if none is chosen), cancel reports -1.
 */
public class ListConfirmDlg {

	Context context;
	String title, ok, cancel;
	String[] items;
	/**
	 * Starts at -1, in step with the -1 given below as the checked item, so confirming before any
	 * tap reports -1.
	 */
	int selected=-1;
	
	public ListConfirmDlg(Context context, String title, String[] items, String ok, String cancel) {
		this.context=context;
		this.title=title;
		this.items=items;
		this.ok=ok;
		this.cancel=cancel;
	}
	
	public Dialog create(final SMSparking parent, final int id) {
		return new AlertDialog.Builder(context)
			.setTitle(title)
			.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the zero-based row index into items, e.g. 0 for the first row.
					selected=which;
				}
			})
			.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					parent.onDialogResponse(id, selected, null);
				}
			})
			.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					parent.onDialogResponse(id, -1, null);
				}
			})
			.create();
	}
}
