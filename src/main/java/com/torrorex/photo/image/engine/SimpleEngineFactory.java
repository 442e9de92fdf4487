package com.torrorex.photo.image.engine;

import android.content.Context;

import com.torrorex.photo.image.impl.SimpleEngineImpl;

public class SimpleEngineFactory {

    public static SimpleEngine createSimpleEngine(Context context) {
        SimpleEngine engine = new SimpleEngineImpl();
        // Exceptions and Errors from init are both swallowed, so an engine is returned even when
        // init fails.
        try {
            engine.init(context);
        } catch (Exception e) {} catch (Error e) {
        }
        return engine;
    }
}
