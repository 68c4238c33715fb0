/*
 * Builds an AlertDialog with no buttons; a tap on a row closes it and reports the row through the
 * activity's onDialogResponse with the caller's id and a null text.
 */
package com.tools.SMSparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain list: a tap on an item reports its index.
 */
public class ListDlg {

	Context context;
	String title;
	String[] items;
	
	public ListDlg(Context context, String title, String[] items) {
		this.context=context;
		this.title=title;
		this.items=items;
	}
	
	public Dialog create(final SMSparking parent, final int id) {
		return new AlertDialog.Builder(context)
			.setTitle(title)
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the zero-based index into items, e.g. 2 for the third row.
					parent.onDialogResponse(id, which, null);
				}
			})
			.create();
	}
}
