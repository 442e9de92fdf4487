/*
 * Lazily builds one shared list of blend modes, each pairing an id, a localized label and an
 * Android PorterDuffXfermode.
 */
package com.torrorex.filter.edit.function.sticker;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.torrorex.filter.R;

import java.util.ArrayList;

public class BlendModeRegistry {
    public ArrayList<BlendMode> modes = new ArrayList<BlendMode>();
    /**
     * Created on the first getInstance call and then kept. The labels come from the context passed
     * at that first call, and later contexts are ignored.
     */
    static BlendModeRegistry instance = null;
    public static BlendModeRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new BlendModeRegistry(context);
        }
        return instance;
    }
    private BlendModeRegistry(Context context) {
        // Id 0 carries a null xfermode. Passing null to Paint.setXfermode clears any mode, which
        // gives ordinary drawing.
        modes.add(new BlendMode(0, context.getString(R.string.mix_m_normal), null));
        // Ids equal list positions 0 to 5, so modes.get(id) returns the matching mode.
        modes.add(new BlendMode(1, context.getString(R.string.mix_m_screens), new PorterDuffXfermode(PorterDuff.Mode.SCREEN)));
        modes.add(new BlendMode(2, context.getString(R.string.mix_m_add), new PorterDuffXfermode(PorterDuff.Mode.ADD)));
        modes.add(new BlendMode(3, context.getString(R.string.mix_m_darken), new PorterDuffXfermode(PorterDuff.Mode.DARKEN)));
        modes.add(new BlendMode(4, context.getString(R.string.mix_m_lighten), new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)));
        modes.add(new BlendMode(5, context.getString(R.string.mix_m_overlay), new PorterDuffXfermode(PorterDuff.Mode.OVERLAY)));
    }
    public static class BlendMode {
        public int id;
        public String label;
        public PorterDuffXfermode xfermode;
        public BlendMode(int id, String label, PorterDuffXfermode xfermode) {
            this.id = id;
            this.label = label;
            this.xfermode = xfermode;
        }
    }
}
