/*
 * Shared HTTP settings: request base address, a 20-second timeout, and a mutable app name.
 */
package com.torrorex.photo.httplibrary;

/**
 * Http接口配置
 */
public class HttpConfig {
    public static final String BASE_URL = "http://api.service.example/";

    public static final int TIMEOUT_SECONDS = 20; //接口超时时间

    public static String APP_NAME = "SampleGallery";
}
