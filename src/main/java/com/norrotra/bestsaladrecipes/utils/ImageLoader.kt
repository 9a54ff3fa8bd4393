package com.norrotra.bestsaladrecipes.utils

import android.content.Context
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

/**
 * Shows an image url in a view through Universal Image Loader, which is set up on first use.
 */
object ImageLoader {

    fun universalImageLoader(context: Context, url: String?, imageView: ImageView) {
        val imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
        if (!imageLoader.isInited) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.applicationContext))
        }
        imageLoader.displayImage(url, imageView)
    }
}
