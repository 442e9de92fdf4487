/*
 * Fixed table of layer blend modes, each pairing an index, a name string resource and a PorterDuff
 * mode.
 */
package com.torrorex.filter.edit.function.blend;

import android.graphics.PorterDuff;

import com.torrorex.filter.R;

public class BlendModes {
	public static final BlendMode MODES[] = new BlendMode[]{
		new BlendMode(0, R.string.mix_m_normal, null),
		new BlendMode(1, R.string.mix_m_screens,PorterDuff.Mode.SCREEN),
		new BlendMode(2, R.string.mix_m_multiply,PorterDuff.Mode.MULTIPLY),
		new BlendMode(3, R.string.mix_m_darken,PorterDuff.Mode.DARKEN),
		new BlendMode(4, R.string.mix_m_lighten,PorterDuff.Mode.LIGHTEN),
		new BlendMode(5, R.string.mix_m_overlay,PorterDuff.Mode.OVERLAY),
		new BlendMode(6, R.string.mix_m_add,PorterDuff.Mode.ADD),
	};
	public static class BlendMode {
		public int index;
		public int nameRes;
		public PorterDuff.Mode mode;
		public BlendMode(int index, int name, PorterDuff.Mode mode) {
			this.index = index;
			this.nameRes = name;
			this.mode = mode;
		}
	}
}
