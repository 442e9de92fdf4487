package com.larvalabs.svgandroid;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0201e2;
    }
}
