/*
 * Two-button dialog: the result button calls the listener and then dismisses, and the cancel
 * button only dismisses. The result button's caption is replaced only when non-blank text is
 * passed; show sets the message and displays the dialog.
 */
package com.dorbelia.tma.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;

/***
 * 确认取消的dialog
 * 
 * 
 */
public class HintdateDialog {

	private Dialog dialog;
	
	public HintdateDialog(Activity context, final UpdateDialogListener operationDialog,String result) {
		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.hintdate_dialog);
		 Button button = (Button)dialog.findViewById(R.id.result_button);
		 Button cancelButton=(Button)dialog.findViewById(R.id.cancel_button);
		// When StringUtils.strIsNotBlank rejects the text, the button keeps the label from the
		// layout.
		if(StringUtils.strIsNotBlank(result)){
			button.setText(result);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike ConfirmDialog, the listener runs before the dialog is dismissed.
				operationDialog.updateDialog();
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
	}
	
	
	
	
	public void show(String message){
		// The message view is looked up on each call, so show can be reused with new text.
		TextView msg = (TextView)dialog.findViewById(R.id.dialog_message);
		msg.setText(message);
		dialog.show();
	}
	

	public interface UpdateDialogListener {
		void updateDialog();
	}
}
