/*
 * Each method builds a new DecolorProcessImpl or ToneEngineImpl and calls init with the context
 * before returning it, so callers get an engine that has already been through init and need not
 * call it again.
 */
package com.torrorex.photo.image.engine;

import android.content.Context;

import com.torrorex.photo.image.impl.DecolorProcessImpl;
import com.torrorex.photo.image.impl.ToneEngineImpl;

public class ToolEngineFactory {
    public static DecolorProcess createColorEngine(Context context) {
        DecolorProcess process = new DecolorProcessImpl();
        process.init(context);
        return process;
    }

    public static ToneEngine createToneEngine(Context context) {
        ToneEngine engine = new ToneEngineImpl();
        engine.init(context);
        return engine;
    }
}
