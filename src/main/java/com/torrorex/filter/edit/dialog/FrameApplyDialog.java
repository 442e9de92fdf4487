/*
 * Shows a full-screen confirmation dialog built from layout_ask_delete in onCreate, with a fixed
 * title and cancel and confirm buttons. Tapping the background or cancel only dismisses it;
 * confirm dismisses and then calls ApplyDialogListener.onConfirm. The tag field is a free slot the
 * caller can set to carry context for the confirmation.
 */
package com.torrorex.filter.edit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrorex.filter.R;

public class FrameApplyDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private View baseView;
	private ApplyDialogListener listener;
	private Object tag;
	private Context context;


	public FrameApplyDialog(Context cxt, ApplyDialogListener listener) {
		super(cxt, R.style.decorate_style_dialog_menu);
		this.listener = listener;
		this.context = cxt;
		Window window = getWindow();
		// Window padding is cleared and both dimensions are set to MATCH_PARENT so the layout
		// covers the screen; this runs in the constructor, before onCreate sets the content.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.decorate_style_dialog_menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ask_delete);
		baseView = findViewById(R.id.content_layout);
		titleView = (TextView) findViewById(R.id.ask_title_tv);
		leftButton = (TextView) findViewById(R.id.left_operation_tv);
		rightButton = (TextView) findViewById(R.id.right_operation_tv);
		baseView = findViewById(R.id.decorate_delete_base_view);
		// A tap outside the content box dismisses the dialog.
		baseView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// These texts come from fixed string resources and replace whatever the layout holds each
		// time the dialog is created.
		titleView.setText(R.string.decorate_delete_title);
		leftButton.setText(R.string.btn_cancel);
		rightButton.setText(R.string.btn_sure);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.decorate_delete_base_view) {
			dismiss();
		} else if (id == R.id.left_operation_tv) {
			dismiss();
		} else if (id == R.id.right_operation_tv) {
			confirm();
		}
	}

	private void confirm() {
		// The dialog is dismissed before onConfirm runs; with no listener, the confirm button acts
		// like cancel.
		dismiss();
		if (listener != null) {
			listener.onConfirm();
		}
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public interface ApplyDialogListener {

		void onConfirm();
	}
}
