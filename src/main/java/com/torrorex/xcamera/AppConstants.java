package com.torrorex.xcamera;

import android.app.Application;

/**
 * Defines a series of application-dependent constants.
 *
 * Description: 定义APP一些常量
 */
public class AppConstants {
	
	/**name of the application*/
	public static String appName = "x_camera";
	/**access to the application context*/
	public static Application application;
}
