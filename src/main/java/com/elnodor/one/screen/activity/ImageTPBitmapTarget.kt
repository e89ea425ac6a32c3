/*
 * Receives a bitmap loaded by Glide for ImageTPActivity. It hides the loading indicator, shows the
 * image and then sets up the editor's watermark and text.
 */
package com.elnodor.one.screen.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.elnodor.one.screen.R

class ImageTPBitmapTarget(private val activity: ImageTPActivity) :
    CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        activity.hideLoading()
        activity.findViewById<ImageView>(R.id.iv_image).setImageBitmap(bitmap)
        // The size update is posted to the editor frame, so it runs later from the view's queue,
        // after initWatermark and initText have already been called.
        activity.findViewById<FrameLayout>(R.id.fl_picture_editor).post {
            activity.updateImgSize(bitmap.width, bitmap.height)
        }
        activity.initWatermark()
        activity.initText()
    }
}
