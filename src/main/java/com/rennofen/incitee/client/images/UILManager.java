/*
 * Provides one shared image loader and the display options for treasure list images.
 * getUILInstance configures the library's singleton only on its first call, and every caller gets
 * that same loader back; getTreasureListDIO builds a new options object on each call.
 */
package com.rennofen.incitee.client.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.rennofen.incitee.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class UILManager {
    public static ImageLoader getUILInstance(Context context) {
        ImageLoader uil = ImageLoader.getInstance();

        // Only the first call's context and cache settings take effect; later calls skip this
        // block.
        if (!uil.isInited()) {
          // Custom cache configuration: 2 MB memory cache, 50 MB / 100 files on disc.
          ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
              .memoryCacheSize(2*1024*1024)
              .discCacheSize(50 * 1024 * 1024)
              .discCacheFileCount(100)
              .build();
          uil.init(config);
        }
        
        return uil;
    }
    
    /**
     * Empty and failed URIs both show the clear icon. RGB_565 uses 2 bytes per pixel rather than
     * 4, and each image fades in over 500 ms.
     */
    public static DisplayImageOptions getTreasureListDIO() {
        DisplayImageOptions output = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.abs__ic_clear_normal)
        .showImageOnFail(R.drawable.abs__ic_clear_normal)
        .resetViewBeforeLoading()
        .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .displayer(new FadeInBitmapDisplayer(500))
        .build();
        
        return output;
    }
}
