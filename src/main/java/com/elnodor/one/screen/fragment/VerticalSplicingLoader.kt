/*
 * Builds the vertical splicing strip: each picture in fragment.list is decoded, scaled to half the
 * screen width with its aspect ratio kept, and appended to ll_splicing. View changes are posted
 * through ThreadUtils.runOnUiThread, so run() can execute off the main thread. The posts run in
 * order, so images keep list order and hideLoading follows the last add.
 */
package com.elnodor.one.screen.fragment

import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ThreadUtils
import com.elnodor.one.screen.R
import com.elnodor.one.screen.util.PhotoUtils
import com.elnodor.one.screen.util.Utils

internal class VerticalSplicingLoader(val fragment: VerticalFragment) :Runnable{
    override fun run() {
        val imageViewW:Float = Utils.getScreenWidth(fragment.mActivity) / 2F
        for (item in fragment.list) {
            val bitmap = PhotoUtils.getBitmap(item.getPath())
            val imageView = ImageView(fragment.mActivity)
            imageView.layoutParams = LinearLayout.LayoutParams(imageViewW.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // Width drives the one factor for both axes. Example: screen width 1080 gives 540; a
            // 1080x1920 bitmap scales by 0.5 to 540x960.
            val scale = imageViewW / bitmap.width
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
            ThreadUtils.runOnUiThread {
                // Skips the add if the fragment's view no longer exists.
                fragment.view?.findViewById<LinearLayout>(R.id.ll_splicing)?.addView(imageView)
            }
        }
        ThreadUtils.runOnUiThread {
            fragment.hideLoading()
        }
    }
}
