/*
 * Builds dialogs from one generic layout whose title row, message, bottom bar and buttons start
 * hidden and appear only when given content, either through the getDialog factories or through the
 * setters. Each button passes its click to a DialogInterface listener together with this dialog
 * and a fixed which value.
 */
package com.tellenia.eln.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvidor.wxj.R;

/**
 * Generic dialog (layout eln_common_dialog_generic): a title, a message or a custom content view,
 * and up to two buttons. A button only calls its listener; closing the dialog is up to the
 * listener.
 */
public class ElnBaseDialog extends Dialog {
	private TextView htvTitle, htvMessage;
	private View layoutTitle, layoutBottom;
	private ViewGroup layoutContent;
	private Button button1, button2;

	/**
	 * Everything optional is hidden here, so a dialog shows only the parts set later; a dialog
	 * with no button set has no bottom bar at all.
	 */
	public ElnBaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.eln_common_dialog_generic);
		layoutTitle = findViewById(R.id.dialog_generic_layout_title);
		htvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		layoutContent = (ViewGroup) findViewById(R.id.dialog_generic_layout_content);
		htvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		layoutBottom = findViewById(R.id.dialog_generic_layout_bottom);
		button1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		button2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		layoutTitle.setVisibility(View.GONE);
		htvMessage.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
	}

	public static ElnBaseDialog getDialog(Context context, String title, String message, String button1Text,
			DialogInterface.OnClickListener listener1) {
		return getDialog(context, title, message, button1Text, listener1, null, null);
	}

	/**
	 * A null button text leaves that button hidden. Example: getDialog(ctx, "Note", null, "OK", l)
	 * shows the title row and one positive button, with no message and no second button.
	 */
	public static ElnBaseDialog getDialog(Context context, String title, String message, String button1Text,
			DialogInterface.OnClickListener listener1, String button2Text, DialogInterface.OnClickListener listener2) {
		ElnBaseDialog dialog = new ElnBaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if (button1Text != null) {
			dialog.setButton1(button1Text, listener1);
		}
		if (button2Text != null) {
			dialog.setButton2(button2Text, listener2);
		}
		return dialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		htvTitle.setText(title);
		// Null or empty text hides the whole title row, not just the text.
		layoutTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		htvMessage.setText(message);
		htvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces the message with the given layout; its views are then found with findViewById.
	 */
	public void setDialogContentView(int layoutResId) {
		// Children left by an earlier call are removed first, so repeated calls replace the
		// content instead of stacking it.
		layoutContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, layoutContent, true);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		// button1 reports BUTTON_POSITIVE and button2 BUTTON_NEGATIVE as which, whatever their
		// text.
		setButton(button1, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(button2, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	private void setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
			final int which) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// The bottom bar is shown with the first button, and nothing here hides it again.
		layoutBottom.setVisibility(View.VISIBLE);
		// Calling this again for the same button replaces both its text and its listener.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(ElnBaseDialog.this, which);
				}
			}
		});
	}
}
