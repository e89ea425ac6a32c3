/*
 * Builds the horizontal splicing strip: each picture in fragment.list is decoded, scaled to a
 * third of the screen height with its aspect ratio kept, and appended to ll_splicing. View changes
 * are posted through ThreadUtils.runOnUiThread, so run() itself can execute off the main thread.
 * The posts run in order, so images keep list order and hideLoading follows the last add.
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

internal class HorizontalSplicingLoader(val fragment: HorizontalFragment) :Runnable{
    override fun run() {
        val imageViewH:Float = Utils.getScreenHeight(fragment.mActivity) / 3F
        for (item in fragment.list) {
            val bitmap = PhotoUtils.getBitmap(item.getPath())
            val imageView = ImageView(fragment.mActivity)
            imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, imageViewH.toInt())
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // One factor for both axes keeps proportions. Example: screen height 1920 gives 640; a
            // 1280-high bitmap scales by 0.5, so 1000 wide becomes 500.
            val scale = imageViewH / bitmap.height
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
            ThreadUtils.runOnUiThread {
                // The null-safe lookup skips the add if the fragment's view is already gone.
                fragment.view?.findViewById<LinearLayout>(R.id.ll_splicing)?.addView(imageView)
            }
        }
        ThreadUtils.runOnUiThread {
            fragment.hideLoading()
        }
    }
}
