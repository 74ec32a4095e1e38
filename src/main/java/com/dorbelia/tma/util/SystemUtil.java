/*
 * Shows an image in a dialog, either full-screen on a tap of a text view or at its natural size
 * straight away. The constructors store different subsets of context, text view, image view and
 * drawable, and each method reads only some of them, so the caller has to use a constructor that
 * supplies the fields that method needs. Tapping the enlarged image dismisses its dialog.
 */
package com.dorbelia.tma.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;

/**
 * Describe: 系统工具
 */
public class SystemUtil {

	/**
	 * Any field not passed to the constructor used stays null.
	 */
	private Context context;
	private ImageView imageView;
	private Drawable drawable;
	private TextView textView;
	
	public SystemUtil(Context context, TextView textView, Drawable drawable) {
		this.context = context;
		this.textView = textView;
		this.drawable = drawable;
	}

	public SystemUtil(Context context, TextView textView, ImageView imageView) {
		this.context = context;
		this.textView = textView;
		this.imageView = imageView;
	}

	public SystemUtil(Context context, ImageView imageView, Drawable drawable) {
		this.context = context;
		this.imageView = imageView;
		this.drawable = drawable;
	}

	public SystemUtil(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	public SystemUtil() {
	}

	/**
	 * 点击显示网络大图
	 */
	public void clickShowLargePicNet() {
		// Needs textView and imageView, which only the (Context, TextView, ImageView) constructor
		// supplies.
		textView.setClickable(true);
		textView.setFocusable(true);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog and image view are built on every click; nothing is kept between
				// clicks.
				final Dialog dialog = new Dialog(context, R.style.CustomAlertDialogBackground);
				final ImageView view = getView();
				dialog.setContentView(view);
				dialog.show();
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}

			// This getView shadows the outer one, so these clicks get a view that fills the screen
			// instead of a wrap-content one.
			private ImageView getView() {
				ImageView view = new ImageView(context);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				// The drawable is read at click time, so a picture loaded into imageView after
				// setup is what gets enlarged.
				view.setImageDrawable(imageView.getDrawable());
				return view;
			}

		});

	}

	/**
	 * 点击显示大图
	 */
	public void clickShowLargePic() {
		// Needs textView and drawable, as supplied by the (Context, TextView, Drawable)
		// constructor.
		textView.setClickable(true);
		textView.setFocusable(true);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context, R.style.CustomAlertDialogBackground);
				final ImageView view = getView();
				dialog.setContentView(view);
				dialog.show();
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}

			private ImageView getView() {
				ImageView view = new ImageView(context);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				// Uses the drawable captured at construction, not whatever any image view
				// currently shows.
				view.setImageDrawable(drawable);
				return view;
			}

		});

	}

	/**
	 * 点击显示本地小图
	 */
	public void clickShowLocalPic() {
		// The dialog opens right away during this call, not on a later click. This needs imageView
		// and drawable, as supplied by the (Context, ImageView, Drawable) constructor.
		imageView.setClickable(true);
		imageView.setFocusable(true);
		final Dialog dialog = new Dialog(context, R.style.YzmAlertDialogBackground);
		final ImageView view = getView();
		dialog.setContentView(view);
		dialog.show();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Only clickShowLocalPic reaches this version. It sizes the view to its content and shifts it
	 * 100 pixels horizontally.
	 */
	private ImageView getView() {
		ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.offsetLeftAndRight(100);
		view.setImageDrawable(drawable);
		return view;
	}
	
	

}
