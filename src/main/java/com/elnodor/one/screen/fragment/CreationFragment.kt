/*
 * Builds a creation screen whose buttons either open a media picker or start an editing activity
 * directly. One launcher, registered in initKotlinWidget, is shared by three picker buttons. Each
 * launch carries a request code, and the single result callback switches on that code to pick the
 * activity that receives the chosen items. The image, video and audio buttons stop with a toast
 * while the app-wide connection flag is false; splice, draw and web open without that check.
 */
package com.elnodor.one.screen.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.elnodor.one.screen.App
import com.elnodor.one.screen.R
import com.elnodor.one.screen.activity.AudioTPActivity
import com.elnodor.one.screen.activity.DrawActivity
import com.elnodor.one.screen.activity.ImageTPActivity
import com.elnodor.one.screen.activity.SplicingActivity
import com.elnodor.one.screen.activity.VideoTPActivity
import com.elnodor.one.screen.activity.WebInputActivity
import com.elnodor.one.screen.ad.AdFragment
import com.elnodor.one.screen.entity.PickerMediaParameter
import com.elnodor.one.screen.entity.PickerMediaResult
import com.elnodor.one.screen.view.PickerMediaContract
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.jetbrains.anko.internals.AnkoInternals

class CreationFragment : AdFragment() {
    /**
     * Stays null until initKotlinWidget registers it; the click handlers launch through a safe
     * call, so a launch attempted while it is null does nothing.
     */
    private var pickerMedia: ActivityResultLauncher<PickerMediaParameter>? = null
    override fun initKotlinWidget() {
        val tv1 = requireView().findViewById<TextView>(R.id.tv_1)
        val layoutParams1 = tv1.layoutParams as ConstraintLayout.LayoutParams
        // Pushes the title below the status bar: status bar height plus 20 dp in pixels, e.g. a 72
        // px status bar at density 3 gives 72 + 60 = 132 px.
        layoutParams1.topMargin =
            QMUIDisplayHelper.getStatusBarHeight(mContext) + QMUIDisplayHelper.dp2px(mContext, 20)
        // Assigning the params back, not only mutating them, makes the view request a new layout
        // so the new margin takes effect.
        requireView().findViewById<TextView>(R.id.tv_1).layoutParams = layoutParams1

        // Request codes: 1 = images, 2 = video, 3 = images to splice
        pickerMedia = registerForActivityResult(PickerMediaContract(), object : ActivityResultCallback<PickerMediaResult> {
                // A result whose isPicker flag is false starts nothing, and a request code other
                // than 1, 2 or 3 falls through the when without action.
                override fun onActivityResult(data: PickerMediaResult) {
                    if (data.isPicker) {
                        when (data.requestCode) {
                            // Each branch forwards the picked resultData as the MODEL_LIST extra
                            // of the intent that Anko's internalStartActivity builds and starts.
                            1 -> {
                                AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    ImageTPActivity::class.java,
                                    arrayOf("MODEL_LIST" to data.resultData)
                                )
                            }
                            2 -> {
                                AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    VideoTPActivity::class.java,
                                    arrayOf("MODEL_LIST" to data.resultData)
                                )
                            }
                            3 -> {
                                AnkoInternals.internalStartActivity(
                                    requireActivity(),
                                    SplicingActivity::class.java,
                                    arrayOf("MODEL_LIST" to data.resultData)
                                )
                            }
                        }
                    }
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_image).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // Image, video and audio flows need a connected device: with the App flag
                    // false a long toast is shown and nothing is launched.
                    if (!App.getContext().isConnected) {
                        ToastUtils.showLong("请先连接设备")
                        return
                    }
                    // Up to 20 pictures with request code 1, so the callback opens
                    // ImageTPActivity.
                    pickerMedia?.launch(PickerMediaParameter().picture().max(20).requestCode(1))
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_video).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    if (!App.getContext().isConnected) {
                        ToastUtils.showLong("请先连接设备")
                        return
                    }
                    // Exactly one video at most, request code 2, routed to VideoTPActivity.
                    pickerMedia?.launch(PickerMediaParameter().video().max(1).requestCode(2))
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_audio).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    if (!App.getContext().isConnected) {
                        ToastUtils.showLong("请先连接设备")
                        return
                    }
                    // Audio skips the picker and opens AudioTPActivity with no extras.
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        AudioTPActivity::class.java,
                        emptyArray()
                    )
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_pj).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // Splicing asks for 2 to 9 pictures and has no connection check; request code
                    // 3 sends them to SplicingActivity.
                    pickerMedia?.launch(PickerMediaParameter().picture().max(9).min(2).requestCode(3))
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_ht).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // Drawing and web input open their activities directly, with no picker, extras
                    // or connection check.
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        DrawActivity::class.java,
                        emptyArray()
                    )
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_wy).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        WebInputActivity::class.java,
                        emptyArray()
                    )
                }
            })
    }

    /**
     * Each id looked up in initKotlinWidget must exist in this layout, or findViewById returns
     * null and the following call throws.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_creation
    }
}
