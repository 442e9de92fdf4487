/*
 * Inflates the blur tool layout into a toolbar and reports taps on its invert button to the
 * BlurToolListener given at construction. The toolbar keeps the inverted flag itself and mirrors
 * it in the button's selected state.
 */
package com.torrorex.filter.edit.view.lensblur;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.filter.R;

public class BlurToolBar extends RelativeLayout implements View.OnClickListener {

	BlurToolListener listener;
	ImageView invertButton;
	boolean inverted;

	public BlurToolBar(Context context, BlurToolListener listener) {
		super(context);
		this.listener = listener;


		LayoutInflater.from(context).inflate(R.layout.view_specify_blur_tool, this);

		invertButton = (ImageView) findViewById(R.id.btn_type_invert);

		invertButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_type_invert) {
			// Each tap flips the flag, updates the button's selected look and then reports the new
			// value, so the listener must not be null.
			inverted = !inverted;
			invertButton.setSelected(inverted);
			listener.onInvertChanged(inverted);
		}
	}
}
