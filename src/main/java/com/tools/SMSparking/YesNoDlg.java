/*
 * Builds a two-button question AlertDialog; each button calls the activity's onDialogResponse with
 * the caller's id and a null text, so the activity acts on the answer only after a tap.
 */
package com.tools.SMSparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Question with two buttons: yes reports 1, no reports 0.
 */
public class YesNoDlg {

	Context context;
	String title, message, yes, no;
	
	public YesNoDlg(Context context, String title, String message, String yes, String no) {
		this.context=context;
		this.title=title;
		this.message=message;
		this.yes=yes;
		this.no=no;
	}
	
	public Dialog create(final SMSparking parent, final int id) {
		return new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					parent.onDialogResponse(id, 1, null);
				}
			})
			.setNegativeButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Closing the dialog without a button, for example with back, calls neither
					// listener, so no response arrives.
					parent.onDialogResponse(id, 0, null);
				}
			})
			.create();
	}
}
