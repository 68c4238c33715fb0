/*
 * Builds a titled message AlertDialog whose only button calls the activity's onDialogResponse with
 * the caller's id, result 1 and a null text.
 */
package com.tools.SMSparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Text with one button, which reports 1.
 */
public class MessageDlg {

	Context context;
	String title, message, close;
	
	public MessageDlg(Context context, String title, String message, String close) {
		this.context=context;
		this.title=title;
		this.message=message;
		this.close=close;
	}
	
	public Dialog create(final SMSparking parent, final int id) {
		return new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The result is always 1, so only the id tells the activity which message was
					// closed.
					parent.onDialogResponse(id, 1, null);
				}
			})
			.create();
	}
}
