/*
 * Holds the server base addresses, read from system properties with fixed fallbacks, and the cache
 * paths that init fills in at startup. ImageLoaderFactory reads PATH_CACHE_IMAGES, so init must
 * run before it.
 */
package com.cf.driverstudent.model.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.cf.driverstudent.R;

public class Config {
	public static String PATH_CACHE;
	public static String PATH_CACHE_IMAGES;
	/**
	 * DNS and UPLOAD_IMAGE_HEAD read the same property, so their values differ only when the
	 * property is unset.
	 */
	public static String DNS = System.getProperty("driverstudent.server", "http://app.example");

	public static String UPLOAD_IMAGE_HEAD = System.getProperty("driverstudent.server", "http://api.example");
	public static String COMMON_COMMON_HEAD = UPLOAD_IMAGE_HEAD + "/api/";
	public static String WX_PAY_HEAD = System.getProperty("wxpay.server", "https://api.mch.weixin.qq.com");
	public static String COMMON_URL = COMMON_COMMON_HEAD + "mobileapi.php";

	public static boolean isDebug = false;

	public static void init(Context context) {
		initCache(context);

	}

	private static void initCache(Context context) {
		// cache
		final Resources res = context.getResources();
		try {
			PATH_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception e) {
			PATH_CACHE = context.getCacheDir().getPath();
		}
		PATH_CACHE_IMAGES = PATH_CACHE + res.getString(R.string.app_config_path_cache_images);
	}

}
