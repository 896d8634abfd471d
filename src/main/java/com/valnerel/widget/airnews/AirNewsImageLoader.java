/*
 * Lazily creates one holder around the launcher-wide ImageLoader from LauncherAppState,
 * configuring it once with caches, a thread pool and download timeouts. It also builds two display
 * option sets, one for news pictures and one for toolbar items, which differ only in their
 * placeholder drawable. Callers fetch the loader and an option set and pass both to displayImage.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.graphics.Bitmap;

import com.valnerel.launcher3.LauncherAppState;
import com.valnerel.launcher3.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class AirNewsImageLoader {

    private static AirNewsImageLoader mInstance = null;
    private ImageLoader mImageLoader = null;
    private ImageLoaderConfiguration mImageLoaderConfig = null;
    private DisplayImageOptions mNewsDisplayImageOptions = null;
    private DisplayImageOptions mToolBarOption = null;

    private AirNewsImageLoader(Context context){
        mImageLoader = LauncherAppState.getInstance().getImageLoader();
        // Disk cache files go under "imageloader/Cache" inside the app's own cache directory,
        // named by MD5 of the image URI.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(),"imageloader/Cache");

        // Decoded images are limited to 480x800 for the memory cache, which uses 2 MiB. Three
        // worker threads take tasks LIFO, so the most recently requested image loads first. The
        // downloader uses a 5 s connect and 30 s read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // The default news picture stands in while loading, for an empty URI and on failure.
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, e.g. a 480x800 image takes
        // 768,000 bytes rather than 1,536,000.
        mNewsDisplayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.search_list_news_default_img)
                .showImageForEmptyUri(R.drawable.search_list_news_default_img)
                .showImageOnFail(R.drawable.search_list_news_default_img)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        mToolBarOption = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.airnews_tools_item_image_hot)
                .showImageForEmptyUri(R.drawable.airnews_tools_item_image_hot)
                .showImageOnFail(R.drawable.airnews_tools_item_image_hot)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        // The configuration is applied at the end, after both option sets are built.
        mImageLoader.init(config);
    }

    public static AirNewsImageLoader getInstance(Context context){
        // Only the context from the first call is used; later calls return the same object
        // whatever context they pass.
        if (mInstance == null){
            mInstance = new AirNewsImageLoader(context);
        }
        return mInstance;
    }

    public ImageLoader getLoader(){
        return mImageLoader;
    }

    public DisplayImageOptions getNewsDisplayImageOptions(){
        return mNewsDisplayImageOptions;
    }

    public DisplayImageOptions getToolBarOption(){
        return mToolBarOption;
    }
}
