/*
 * Wraps an Android Dialog with a message, a confirm button and a cancel button. One constructor
 * reports confirmation with no data, and the other shows a weight input and passes its text back.
 * A caller builds the dialog once, then calls show or editShow to set the message and display it.
 * Both buttons dismiss the dialog before anything else happens.
 */
package com.dorbelia.tma.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;

/**
 * 确认dialog
 *
 */
public class ConfirmDialog {

	private Dialog dialog;
	/**
	 * Only the listener-with-text constructor assigns this, so it stays null for dialogs built
	 * with ConfirmDialogListener.
	 */
	private EditText editShippedWeight;
	private TextView msg;

	public ConfirmDialog(Activity context, final ConfirmDialogListener operationDialog) {
		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.confirm_dialog);
		msg = (TextView) dialog.findViewById(R.id.dialog_message);
		// Dismissing before the callback means the dialog is already closed when the listener
		// runs, even if the listener opens another dialog.
		dialog.findViewById(R.id.confirm_button).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						operationDialog.confirmDialog();
					}
				});
		dialog.findViewById(R.id.cancel_button).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public ConfirmDialog(Activity context, final editConfirmDialogListener operationDialog) {
		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.confirm_dialog);
		msg = (TextView) dialog.findViewById(R.id.dialog_message);
		editShippedWeight = (EditText) dialog.findViewById(R.id.edit_shipped_weight);
		// Only this constructor makes the weight row visible; the other one leaves it as the
		// layout defines it.
		dialog.findViewById(R.id.relativ_weight).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.confirm_button).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Passes the raw field text, which may be empty; nothing here parses or
						// checks it as a number.
						operationDialog.confirmDialog(editShippedWeight.getText().toString());
					}
				});
		dialog.findViewById(R.id.cancel_button).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public void show(String message) {
		// The message view was looked up once in the constructor, so show can be called repeatedly
		// with different text.
		msg.setText(message);
		dialog.show();
	}

	public void editShow(String message, String m) {
		if ("1".equals(m)) {

		}
		msg.setText(message);
		dialog.show();
	}

	public interface ConfirmDialogListener {
		void confirmDialog();
	}

	public interface editConfirmDialogListener {
		void confirmDialog(String arriveWeight);

	}
}
