/*
 * Shows a loading dialog, which a touch outside it does not close, and plays a looping nine-frame
 * animation in its image; getInstance hands out one instance per context. onStart shows the dialog
 * and starts the animation once it appears, and onStop stops the animation and dismisses the
 * dialog. The isAnimating flag makes a repeated call to either method a no-op. Pressing back while
 * the dialog shows finishes the Activity behind the context.
 */
package com.ralvario.android.cxd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class CustomDialog {

	private static CustomDialog instance = null;
	private ImageView mImageView;
	private Dialog dialog;
	private boolean isAnimating = false;
	private AnimationDrawable animationDrawable;
	private Context context;

	public CustomDialog(final Context context) {
		this.context = context;

		View diaView = View.inflate(context, R.layout.dialog, null);
		mImageView = (ImageView) diaView.findViewById(R.id.dialog_imageView);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(diaView);
		dialog.setCanceledOnTouchOutside(false);

		animationDrawable = new AnimationDrawable();

		// Frames are looked up by resource name, icon_loading_1 to icon_loading_9, and each is
		// held for 150 ms, so one loop lasts 1.35 s.
		for (int i = 1; i <= 9; i++) {
			int id = context.getResources().getIdentifier("icon_loading_" + i,
					"drawable", context.getPackageName());
			animationDrawable.addFrame(context.getResources().getDrawable(id),
					150);
		}

		animationDrawable.setOneShot(false);
		mImageView.setImageDrawable(animationDrawable);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Only the first back press acts, since a held key repeats with a rising count.
				// The cast requires the context to be an Activity, and returning false leaves the
				// event to the dialog's own handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					((Activity) context).finish();
				}

				return false;
			}
		});

	}

	/**
	 * Calls from the same context reuse one dialog; a call from another context (a later
	 * Activity) builds a new one for it, so no dialog outlives the Activity it belongs to.
	 */
	public synchronized static CustomDialog getInstance(Context contect) {

		if (instance == null || instance.context != contect) {
			instance = new CustomDialog(contect);
		}

		return instance;
	}

	public void onStart() {
		if (isAnimating == false) {
			isAnimating = true;

			// Starting from the show callback means the animation begins once the dialog is on
			// screen.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					animationDrawable.start();
				}
			});
			dialog.show();
		}
	}

	public void onStop() {
		if (isAnimating == true) {
			animationDrawable.stop();
			isAnimating = false;
			dialog.dismiss();
		}
	}

	public Boolean isAnimating() {
		return isAnimating;
	}
}
