/*
 * Single-button dialog that cannot be closed by the back key, and its button calls the listener
 * without dismissing, so closing it is left to the listener. show sets the message and displays
 * the dialog.
 */
package com.dorbelia.tma.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;

/*
 * 更新dialog
 */
public class UpdateDialog {

	private Dialog dialog;

	public UpdateDialog(Activity context, final UpdateDialogListener operationDialog, String title) {
		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.update_dialog);
		// With this off, back presses do not close the dialog.
		dialog.setCancelable(false);
        Button button = (Button)dialog.findViewById(R.id.result_button);
		// Without non-blank text, the button keeps the layout's label.
		if(StringUtils.strIsNotBlank(title)){
			button.setText(title);
		}
			// No dismiss call here, so the dialog stays open after the listener returns.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					operationDialog.updateDialog();
				}
			});
	}

	public void show(String message){
		TextView msg = (TextView)dialog.findViewById(R.id.dialog_message);
		msg.setText(message);
		dialog.show();
	}

	public interface UpdateDialogListener {
		public void updateDialog();
	}
}
