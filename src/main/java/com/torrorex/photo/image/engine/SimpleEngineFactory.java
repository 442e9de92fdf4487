package com.torrorex.photo.image.engine;

import android.content.Context;

import com.torrorex.photo.image.impl.SimpleEngineImpl;

public class SimpleEngineFactory {

    public static SimpleEngine createSimpleEngine(Context context) {
        SimpleEngine engine = new SimpleEngineImpl();
        // Exceptions and Errors from init are both passed on to the caller, so no engine is
        // returned when init fails.
        try {
            engine.init(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } catch (Error e) {
            throw e;
        }
        return engine;
    }
}
