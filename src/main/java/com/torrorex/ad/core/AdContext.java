package com.torrorex.ad.core;

import android.content.Context;

/**
 * The application context for the ad code, published by the Application at start-up.
 */
public class AdContext {
    public static Context application;
}
