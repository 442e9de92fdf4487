package com.torrorex.photo.image.config;

import com.torrorex.photo.image.processor.ImageProcessor;

/**
 * Holds the ImageProcessor that the Java channel draws with; the application registers it at start.
 */
public class ImageRenderConfig {
    private static ImageProcessor renderer;

    public static synchronized void setRenderer(ImageProcessor processor) {
        renderer = processor;
    }

    public static synchronized ImageProcessor getRenderer() {
        return renderer;
    }
}
