/*
 * Wraps an AlertDialog whose content is an inflated custom view. The setters write straight into
 * the title, message and button-row views held in final fields, and each returns this so calls can
 * be chained. All three button setters go through addButton, so the kind of button makes no
 * difference and buttons appear in the order they were set. Because the views stay live, setters
 * called after show() change the visible dialog.
 */
package com.tellenia.eln.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.wxj.R;

/**
 * Card-style dialog (layout eln_layout_materialdialog) with a title, a message and buttons added in
 * the order they are set. A button only runs its listener; the listener closes the dialog.
 */
public class ElnMaterialDialog {
	private final Context context;
	private final AlertDialog alertDialog;
	private final TextView titleView, messageView;
	private final LinearLayout buttonLayout;

	public ElnMaterialDialog(Context context) {
		this.context = context;
		// The view is inflated without a parent; setView on the created dialog becomes its
		// container.
		View view = LayoutInflater.from(context).inflate(R.layout.eln_layout_materialdialog, null);
		titleView = (TextView) view.findViewById(R.id.title);
		messageView = (TextView) view.findViewById(R.id.message);
		buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
		// create() builds the dialog without showing it, so show() can be called later.
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(view);
	}

	public ElnMaterialDialog setTitle(CharSequence title) {
		titleView.setText(title);
		// A null or empty title hides the title row, while the message view is never hidden.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public ElnMaterialDialog setMessage(CharSequence message) {
		messageView.setText(message);
		return this;
	}

	public ElnMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		// Same as setNegativeButton and setOtherButton: only the call order decides where the
		// button sits.
		return addButton(text, listener);
	}

	public ElnMaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		return addButton(text, listener);
	}

	public ElnMaterialDialog setOtherButton(String text, View.OnClickListener listener) {
		return addButton(text, listener);
	}

	private ElnMaterialDialog addButton(String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		// The listener receives the Button as its View, not the dialog, so closing it means
		// calling dismiss() on this object.
		button.setOnClickListener(listener);
		// Each button is appended to the end of the row at its wrap-content size.
		buttonLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * AlertDialog calls this for dismiss() and also after a cancel, while the cancel listener
	 * fires only on a cancel such as back or an outside touch.
	 */
	public ElnMaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		alertDialog.setOnDismissListener(listener);
		return this;
	}

	public ElnMaterialDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
		alertDialog.setOnCancelListener(listener);
		return this;
	}

	public void show() {
		alertDialog.show();
	}

	public void dismiss() {
		alertDialog.dismiss();
	}
}
