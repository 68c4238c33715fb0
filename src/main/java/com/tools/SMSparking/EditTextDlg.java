/*
 * Builds an AlertDialog around a fresh EditText and sends either button's click to the activity's
 * onDialogResponse, tagged with the id the caller passed, so one callback can tell the dialogs
 * apart.
 */
package com.tools.SMSparking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Text input with a prompt: ok reports 1, cancel 0, both with the typed text.
 */
public class EditTextDlg {

	Context context;
	String title, prompt, ok, cancel;
	
	public EditTextDlg(Context context, String title, String prompt, String ok, String cancel) {
		this.context=context;
		this.title=title;
		this.prompt=prompt;
		this.ok=ok;
		this.cancel=cancel;
	}
	
	public Dialog create(final SMSparking parent, final int id) {
		// Final so both listeners capture the same field; cancel also hands back whatever was
		// typed, and the caller chooses whether to use it.
		final EditText edit=new EditText(context);
		return new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(prompt)
			.setView(edit)
			.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					parent.onDialogResponse(id, 1, edit.getText().toString());
				}
			})
			.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					parent.onDialogResponse(id, 0, edit.getText().toString());
				}
			})
			.create();
	}
}
