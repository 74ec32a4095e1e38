/*
 * Single-message dialog with a main button and an optional cancel button. The two constructors
 * differ in which button triggers the listener: with ResultDialogListener the main button
 * dismisses and then calls back, while with BtPosDialogListener the main button only dismisses and
 * the cancel button calls back before dismissing. show sets the message and displays the dialog.
 */
package com.dorbelia.tma.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;

/***
 * 操作结果弹出框
 *
 *
 */
public class ResultDialog {

	private Dialog dialog;

	public interface ResultDialogListener {
		void resultDialog();
	}

	/**
	 * This has the same shape as ResultDialogListener, so callers must pass a value typed as one
	 * interface or the other; an untyped argument such as a bare null would make the constructor
	 * call ambiguous.
	 */
	public interface BtPosDialogListener {
		void resultDialog();
	}
	
	public  ResultDialog(Activity context,final ResultDialogListener operationDialog,String result,String cancel) {
		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.result_dialog);
		Button cancelButton = (Button)dialog.findViewById(R.id.cancel_button);
		Button resultButton=(Button)dialog.findViewById(R.id.result_button); 
		// A null or blank result keeps the layout's default caption.
		if(StringUtils.strIsNotBlank(result)){
			resultButton.setText(result);
			
		}
		// The cancel button is made visible only when a non-blank label is given; otherwise its
		// visibility stays as the layout defines it.
		if(StringUtils.strIsNotBlank(cancel)){
			cancelButton.setText(cancel);
			cancelButton.setVisibility(View.VISIBLE);
		}
		resultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				operationDialog.resultDialog();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public  ResultDialog(Activity context,final BtPosDialogListener operationDialog,String result,String cancel) {
		dialog = new Dialog(context, R.style.WhiteDialog);
		dialog.setContentView(R.layout.result_dialog);
		 Button cancelButton =(Button)dialog.findViewById(R.id.cancel_button);
		 Button resultButton=(Button)dialog.findViewById(R.id.result_button);
	
		if(StringUtils.strIsNotBlank(result)){
			resultButton.setText(result);
			
		}
		if(StringUtils.strIsNotBlank(cancel)){
				cancelButton.setText(cancel);
				cancelButton.setVisibility(View.VISIBLE);
		}
		// In this overload the main button only closes the dialog and does not notify the
		// listener.
		resultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismissal, the reverse of the main button's order in
				// the other constructor.
				operationDialog.resultDialog();
				dialog.dismiss();
			}
		});
	}
	
	

	/**
	 * Always returns null, so the return value cannot be used for chained calls.
	 */
	public ResultDialog show(String message){
		TextView msg = (TextView)dialog.findViewById(R.id.dialog_message);
		msg.setText(message);
		dialog.show();
		return null;
	}
	
}
