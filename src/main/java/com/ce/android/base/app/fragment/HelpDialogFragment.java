/*
 * Shows a full-screen help overlay as a borderless dialog with a transparent window, and lets the
 * caller learn when it goes away. onCreateDialog sizes the window to the display's pixel width and
 * height, and onCreateView supplies the help layout. Any tap on the close image or on the layout
 * background dismisses it, and onDestroy then fires the HelpViewCloseListener if one was set.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ce.android.base.app.R;

public class HelpDialogFragment extends DialogFragment {

	public static HelpDialogFragment newInstance() {
		return new HelpDialogFragment();
	}
    /**
     * Held only in memory, not in arguments or saved state, so a recreated instance starts with
     * null and calls back nobody.
     */
    private   HelpViewCloseListener helpViewCloseListener;
	public HelpDialogFragment() {

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads the current display size in pixels so the dialog window can be stretched to cover
		// it.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;

		RelativeLayout rl = new RelativeLayout(getActivity());

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		rl.setLayoutParams(layoutParams);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The RelativeLayout is only a placeholder content view; DialogFragment puts the view
		// returned by onCreateView into this dialog.
		dialog.setContentView(rl);
		// The transparent window background means only the help layout is drawn, without the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(screenWidth, screenHeight);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dialog_help, container, false);
		ImageView close = (ImageView) rootView.findViewById(R.id.img_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpDialogFragment.this.dismiss();
			}
		});

		// Tapping anywhere on the layout also closes the overlay, not just the close icon.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpDialogFragment.this.dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fires on destroy rather than on a tap, so it also runs when the fragment is torn down
		// some other way. A listener set after show() still fires, because destruction comes
		// later.
		if(helpViewCloseListener!=null)helpViewCloseListener.onHelpViewCloseListener();
	}

	public HelpViewCloseListener getHelpViewCloseListener() {
		return helpViewCloseListener;
	}

	public void setHelpViewCloseListener(HelpViewCloseListener helpViewCloseListener) {
		this.helpViewCloseListener = helpViewCloseListener;
	}

	public interface HelpViewCloseListener{
		public void onHelpViewCloseListener();
	}
}
