/*
 * Extends the shared tool panel for the blur screen: it can select the third tab item from code
 * and draws the location entry as an icon without a text label.
 */
package com.torrorex.filter.edit.function.blur;

import android.content.Context;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

public class BlurPanel extends VisualToolPanel {
	public BlurPanel(Context context, ToolCallback callback) {
		super(context, callback);
	}
	public void createConfigView() {
		TabItemHolder holder = tabItems.get(2);
		holder.notifySelected();
	}


	@Override
	protected void bindTab(TabItemHolder holder, EffectLibrary.EffectNode node) {
		super.bindTab(holder, node);
		// Matches the value of BlurProvider.KEY_KALEIDOSCOPE_LOCATION.
		if ("SEEK_KALEIDOSCOPE_LOCATION".equals(node.label)) {
			holder.iconView.setImageResource(R.drawable.btn_kaleidoscope_move_selector);
			holder.iconView.setVisibility(View.VISIBLE);
			holder.nameText.setVisibility(View.GONE);
		}
	}
}
