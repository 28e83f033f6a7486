/*
 * Sets up the Universal Image Loader singleton. init stores a Context, builds an unlimited disk
 * cache in Config.PATH_CACHE_IMAGES and a configuration with six threads, weak memory caching and
 * 10-second timeouts, then passes that configuration to ImageLoader.init. Each build step returns
 * early if its object already exists, so a repeated init only replaces the stored Context. The
 * generate methods build new display options on each call, for plain, stubbed and rounded images.
 */
package com.cf.driverstudent.model.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.cf.driverstudent.model.common.Config;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class ImageLoaderFactory {

	/**
	 * Ten seconds in milliseconds, used for both the connect and the read timeout of the
	 * downloader.
	 */
	private static final int TIME_OUT = 10 * 1000;

	private static ImageLoaderConfiguration mImageLoaderConfiguration;
	private static DiskCache mDiscCacheAware;
	private static ImageLoader mImageLoader;
	private static Context mContext;

	public static void init(Context context) {
		ImageLoaderFactory.mContext = context;
		initImageLoader();
	}

	public static ImageLoaderConfiguration getmImageLoaderConfiguration() {
		return mImageLoaderConfiguration;
	}

	/**
	 * Returns null until init has run, and so does the configuration getter.
	 */
	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private static void initImageLoader() {

		// This guard applies even when init passes a new Context, so the configuration built with
		// the first Context stays in use.
		if (mImageLoader != null) {
			return;
		}
		mImageLoader = ImageLoader.getInstance();

		initImageLoaderConfiguration();

		mImageLoader.init(mImageLoaderConfiguration);
	}

	private static void initImageLoaderConfiguration() {
		if (mImageLoaderConfiguration != null) {
			return;
		}

		DisplayImageOptions defaultOptions = generateDefaultDisplayImageOptions();
		initDiscCacheAware();

		mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(mContext)
				.threadPoolSize(6).memoryCache(new WeakMemoryCache()).diskCache(mDiscCacheAware)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(mContext, TIME_OUT, TIME_OUT)).defaultDisplayImageOptions(defaultOptions)
				.build();
	}

	private static void initDiscCacheAware() {
		if (mDiscCacheAware != null) {
			return;
		}

		// UnlimitedDiskCache has no size cap. Config.init must have set PATH_CACHE_IMAGES before
		// this line runs.
		mDiscCacheAware = new UnlimitedDiskCache(new File(Config.PATH_CACHE_IMAGES));
	}

	/**
	 * Needs init to have run first, because the disk cache is created there.
	 */
	public static File getDiscCacheImageFile(final String imageUri) {
		return mDiscCacheAware.get(imageUri);
	}

	public static DisplayImageOptions generateDefaultDisplayImageOptions() {
		// RGB_565 uses two bytes per pixel and has no alpha channel. IN_SAMPLE_INT scales an image
		// down by whole-number sample sizes while decoding.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// defaultSetting
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Shows the stub resource both for an empty URI and when a load fails.
	 */
	public static DisplayImageOptions generateDefaultDisplayImageOptionsWithStubImage(int stubImageRes) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// defaultSetting
				.showImageForEmptyUri(stubImageRes).showImageOnFail(stubImageRes).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Uses a fixed corner radius of 10 and, unlike the two-argument form, sets no failure image.
	 */
	public static DisplayImageOptions generateRoundImage(int stubImageRes) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// defaultSetting
				.showImageForEmptyUri(stubImageRes).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	public static DisplayImageOptions generateRoundImage(int stubImageRes, int round) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// defaultSetting
				.showImageForEmptyUri(stubImageRes).showImageOnFail(stubImageRes).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(round))
				.build();
	}
}
